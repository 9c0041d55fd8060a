/*
 * Turns setUserVisibleHint calls into onFragmentVisibleChange callbacks that fire only while a
 * view exists, and runs onFragmentFirstVisible the first time the page is shown. A hint that
 * arrives before the view exists is replayed from onViewCreated. onDestroyView resets the view, so
 * a recreated view can dispatch again. startTimeReport is reset whenever the page becomes visible,
 * or resumes while visible.
 */
package tv.huan.unity.ui.common;

import android.app.Fragment;
import android.os.Bundle;
import android.view.View;

import tv.huan.unity.util.DateUtils;

/**
 * Fragment 基类：按 setUserVisibleHint 回调可见性变化（懒加载），并记录统计用的来源页与显示时间
 */
public class BaseFragment extends Fragment {

    // 本页面名称，作为访问路径统计的来源页
    protected String fromPage;
    // 页面显示的时间，作为访问路径统计的开始时间
    protected String startTimeReport;

    private View rootView;
    /**
     * Set false after the first dispatch and never set back, so onFragmentFirstVisible runs once
     * per fragment instance, even across view recreation.
     */
    private boolean isFirstVisible = true;
    private boolean isFragmentVisible;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fromPage = getClass().getSimpleName();
        startTimeReport = DateUtils.getNowTime();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // 视图未创建时，等 onViewCreated 再回调
        if (rootView == null) {
            return;
        }
        if (isVisibleToUser) {
            dispatchVisible();
        } else if (isFragmentVisible) {
            isFragmentVisible = false;
            onFragmentVisibleChange(false);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // rootView is null again after onDestroyView, so a recreated view also replays a visible
        // hint that is already set.
        if (rootView == null) {
            rootView = view;
            if (getUserVisibleHint()) {
                dispatchVisible();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint()) {
            startTimeReport = DateUtils.getNowTime();
        }
    }

    @Override
    public void onDestroyView() {
        rootView = null;
        // Cleared without calling onFragmentVisibleChange(false), so the next visible hint
        // dispatches as a fresh change.
        isFragmentVisible = false;
        super.onDestroyView();
    }

    private void dispatchVisible() {
        startTimeReport = DateUtils.getNowTime();
        if (isFirstVisible) {
            isFirstVisible = false;
            onFragmentFirstVisible();
        }
        isFragmentVisible = true;
        onFragmentVisibleChange(true);
    }

    /**
     * 第一次对用户可见
     */
    protected void onFragmentFirstVisible() {
    }

    /**
     * 可见性变化
     */
    protected void onFragmentVisibleChange(boolean isVisible) {
    }
}
