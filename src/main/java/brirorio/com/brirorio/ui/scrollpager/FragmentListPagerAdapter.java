/*
 * Pager adapter that hands out fragments from a caller-supplied list by index. The list is held by
 * reference and its size is the page count.
 */
package brirorio.com.brirorio.ui.scrollpager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import brirorio.com.brirorio.fragment.BaseFragment;

import java.util.List;

/**
 * Pages over a fixed list of fragments.
 */
public class FragmentListPagerAdapter extends FragmentPagerAdapter {
    private final List<BaseFragment> fragments;

    public FragmentListPagerAdapter(FragmentManager manager, List<BaseFragment> fragments) {
        super(manager);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter asks for a page only when it holds no fragment for that position,
        // so each list entry serves its own position.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
