/*
 * Creates one AllPlaceholderFragment per category, passing its position, type and id. The count is
 * 0 for a null list, and the base class builds each page only when none is tagged for that
 * position.
 */
package tv.huan.unity.ui.adapter;

import android.app.Fragment;
import android.app.FragmentManager;

import java.util.List;

import tv.huan.unity.api.bean.response.Category;
import tv.huan.unity.ui.fragment.AllPlaceholderFragment;

/**
 * 全部分类右侧竖向翻页：每个分类一页，页面位置与左侧分类标签的位置相同。
 */
public class VerticalViewPagerAdapter extends FragmentPagerAdapter {

    private List<Category> list;

    public VerticalViewPagerAdapter(FragmentManager fm, List<Category> list) {
        super(fm);
        this.list = list;
    }

    @Override
    public Fragment getItem(int position) {
        // 分类的 type 决定三列或四列的布局
        Category category = list.get(position);
        // Example: position 2 becomes newInstance(2, type, id) of the third category in the list.
        return AllPlaceholderFragment.newInstance(position, category.getType(), category.getId());
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }
}
