/*
 * Serves a fixed list of picture fragments to a pager by index; the count follows the list size,
 * and a null list gives no pages.
 */
package com.symezo.subjectone.ui.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class PictureFragmentPageAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;

    public PictureFragmentPageAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments != null ? fragments.size() : 0;
    }

}
