/*
 * Builds a tabbed browser of traffic sign groups from the json/traffic_sign.json asset. Each
 * parsed TrafficSignType adds its className as a tab title and a TrafficSignFragment made from its
 * url. A FragmentStatePagerAdapter serves the prebuilt fragments, and the TabLayout is tied to the
 * pager. initListener uses the views set in initWidget, so it depends on initWidget having run
 * first.
 */
package com.symezo.subjectone.ui.activity;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.symezo.subjectone.R;
import com.symezo.subjectone.entity.TrafficSignType;
import com.symezo.subjectone.ui.base.BaseActivity;
import com.symezo.subjectone.ui.fragment.TrafficSignFragment;
import com.symezo.subjectone.util.AssetImageLoader;
import com.symezo.subjectone.util.JsonUtils;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class TrafficSignTypeListActivity extends BaseActivity {

    private TabLayout tabLayout;
    private ViewPager mViewPager;

    private List<Fragment> mFragments;
    private List<String> mTabTitles;

    @Override
    protected void initData() {
        setContentView(R.layout.activity_traffic_sign_type);
    }

    @Override
    protected void initListener() {

        // If parsing returns null, both lists stay empty, so the pager has no pages and no tabs.
        String content = AssetImageLoader.readAssetText(this, "json/traffic_sign.json");
        List<TrafficSignType> trafficSignTypes = JsonUtils.fromJson(content, new TypeToken<ArrayList<TrafficSignType>>() {
        });
        // Both lists are filled in the same loop, so index i holds the title and the fragment of
        // the same sign group.
        mFragments = new ArrayList<>();
        mTabTitles = new ArrayList<>();

        if (trafficSignTypes != null) {
            for (TrafficSignType trafficSignType : trafficSignTypes) {
                mTabTitles.add(trafficSignType.getClassName());
                mFragments.add(TrafficSignFragment.newInstance(trafficSignType.getUrl()));
            }
        }

        // getItem returns the instances built above, and getCount and getPageTitle read the same
        // two lists.
        mViewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                super.destroyItem(container, position, object);
            }

            @Override
            public int getCount() {
                return mFragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return mFragments.get(position);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return mTabTitles.get(position);
            }
        });

        // Called after setAdapter so the tabs are built from getPageTitle; the offscreen limit
        // keeps two pages on each side of the current one loaded.
        tabLayout.setupWithViewPager(mViewPager);
        mViewPager.setOffscreenPageLimit(2);
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initWidget() {
        tabLayout = findViewById(R.id.activity_traffic_sign_type_tabLayout);
        mViewPager = findViewById(R.id.activity_traffic_sign_type_view_pager);
    }
}
