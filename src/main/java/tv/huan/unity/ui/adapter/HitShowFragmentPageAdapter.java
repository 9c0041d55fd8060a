/*
 * Supplies one HitShowFragment per entry of the list, giving each its position and the whole list;
 * the count follows the list size, or 0 for a null list.
 */
package tv.huan.unity.ui.adapter;

import android.app.Fragment;
import android.app.FragmentManager;

import java.util.List;

import tv.huan.unity.api.bean.response.Datas;
import tv.huan.unity.ui.fragment.HitShowFragment;

/**
 * 热播榜翻页：每一页是一个 HitShowFragment，页面位置即列表下标。
 */
public class HitShowFragmentPageAdapter extends FragmentPagerAdapter {

    private List<Datas> dataList;

    public HitShowFragmentPageAdapter(FragmentManager fm, List<Datas> dataList) {
        super(fm);
        this.dataList = dataList;
    }

    @Override
    public Fragment getItem(int position) {
        // Called only when no fragment is tagged for this position yet.
        return HitShowFragment.newInstance(position, dataList);
    }

    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }
}
