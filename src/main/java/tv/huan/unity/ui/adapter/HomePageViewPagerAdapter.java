/*
 * Hands prebuilt fragments to the pager in list order. The count is 0 for a null list, and the
 * base class calls getItem only when no fragment is tagged for that position.
 */
package tv.huan.unity.ui.adapter;

import android.app.Fragment;
import android.app.FragmentManager;

import java.util.List;

/**
 * 首页右侧竖向翻页：按给定顺序显示已建好的页面。
 */
public class HomePageViewPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;

    public HomePageViewPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }
}
