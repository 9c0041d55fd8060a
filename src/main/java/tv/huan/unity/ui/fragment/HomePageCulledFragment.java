/*
 * Inflates fragment_homepage_culled, with attachToRoot false because the fragment's view is
 * attached by its container. newInstance takes no arguments, so every page starts from the same
 * layout with no per-page data.
 */
package tv.huan.unity.ui.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tv.huan.unity.R;

/**
 * HomePageTertiaryActivity 右侧竖向翻页中的一页（一个菜单的精选内容），每个菜单一页。
 */
public class HomePageCulledFragment extends Fragment {

    public static HomePageCulledFragment newInstance() {
        return new HomePageCulledFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_homepage_culled, container, false);
    }
}
