/*
 * ViewPager callbacks feed one pending FragmentTransaction. instantiateItem and destroyItem open
 * it when needed and queue add, attach or detach, and finishUpdate commits and runs it at the end
 * of each update pass. Pages are found again by a tag made from the container id and position, so
 * a position must always map to the same page.
 */
package tv.huan.unity.ui.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * PagerAdapter whose pages are framework fragments (android.app.Fragment), which the support
 * library's FragmentPagerAdapter cannot hold. A page once made stays in the FragmentManager: it is
 * detached when it leaves the pager and attached again when it comes back. The current page gets
 * setUserVisibleHint(true), the others false.
 */
public abstract class FragmentPagerAdapter extends PagerAdapter {

    private final FragmentManager mFragmentManager;
    /**
     * Holds the queued operations of the current update pass; it is null between passes.
     */
    private FragmentTransaction mCurTransaction = null;
    private Fragment mCurrentPrimaryItem = null;

    public FragmentPagerAdapter(FragmentManager fm) {
        mFragmentManager = fm;
    }

    /**
     * 返回指定位置的页面
     */
    public abstract Fragment getItem(int position);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        // Example: container id 2131 and position 3 give the tag "android:switcher:2131:3".
        String name = "android:switcher:" + container.getId() + ":" + position;
        Fragment fragment = mFragmentManager.findFragmentByTag(name);
        if (fragment != null) {
            // A page already in the manager is reattached with its saved state, and getItem is not
            // called again for that position.
            mCurTransaction.attach(fragment);
        } else {
            fragment = getItem(position);
            mCurTransaction.add(container.getId(), fragment, name);
        }
        // A new or reattached page starts with menu and user-visible hint off, and setPrimaryItem
        // turns them on for the current page.
        if (fragment != mCurrentPrimaryItem) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        // Detach removes the fragment's view but keeps the fragment in the manager, so
        // instantiateItem can find it again by tag.
        mCurTransaction.detach((Fragment) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        // Acts only when the page changes, so repeated calls for the same page do not fire
        // visibility changes again.
        if (fragment != mCurrentPrimaryItem) {
            if (mCurrentPrimaryItem != null) {
                mCurrentPrimaryItem.setMenuVisibility(false);
                mCurrentPrimaryItem.setUserVisibleHint(false);
            }
            fragment.setMenuVisibility(true);
            fragment.setUserVisibleHint(true);
            mCurrentPrimaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (mCurTransaction != null) {
            // The commit is allowed even after state was saved. executePendingTransactions then
            // applies it at once, so the page views exist before the pager uses them.
            mCurTransaction.commitAllowingStateLoss();
            mCurTransaction = null;
            mFragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The pager matches its child views to pages here; a fragment whose view is not created
        // yet returns null and matches no view.
        return ((Fragment) object).getView() == view;
    }
}
