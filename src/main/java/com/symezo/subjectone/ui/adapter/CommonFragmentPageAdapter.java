/*
 * Serves a caller-supplied list of fragments to a ViewPager, one page per element in list order. A
 * null list yields zero pages.
 */
package com.symezo.subjectone.ui.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class CommonFragmentPageAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;


    public CommonFragmentPageAdapter(@NonNull FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        return this.fragments == null ? 0 : this.fragments.size();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Returns the caller's existing instance at this index instead of creating one. It is only
        // asked for positions below getCount.
        return this.fragments.get(position);
    }
}
