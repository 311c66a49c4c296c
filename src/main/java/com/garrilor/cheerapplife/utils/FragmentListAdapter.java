/*
 * Feeds a pager from a list of fragments: addFragment appends, getItem returns the fragment at a
 * position and getCount gives the list size, so page order is the order of insertion.
 */
package com.garrilor.cheerapplife.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment adapter to display the app sections
 */
public class FragmentListAdapter extends FragmentPagerAdapter {

    private final List<Fragment> fragments = new ArrayList<>();

    public FragmentListAdapter(FragmentManager fm) {
        super(fm);
    }

    public void addFragment(Fragment theFragment) {
        fragments.add(theFragment);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
