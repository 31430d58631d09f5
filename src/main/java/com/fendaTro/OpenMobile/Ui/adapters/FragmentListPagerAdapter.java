/*
 * Supplies a ViewPager with a caller-supplied list of fragments through FragmentPagerAdapter: the
 * page count is the list size, and page n is the nth element of the list.
 */
package com.fendaTro.OpenMobile.Ui.adapters;

import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

public class FragmentListPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;

    public FragmentListPagerAdapter(FragmentManager fragmentManager, List<Fragment> fragments) {

        super(fragmentManager);
        // The list is held by reference, not copied.
        this.fragments = fragments;
    }

    @Override
    public int getCount() {

        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {

        Fragment fragment = fragments.get(position);
        return fragment;
    }

}
