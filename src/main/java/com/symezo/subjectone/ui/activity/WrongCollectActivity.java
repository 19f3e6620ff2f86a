/*
 * Shows two pages of the same WrongCollectFragment, one with exercise_type mistake and one with
 * collection, under a title bar whose tabs mirror the pager. currentTab records the visible page
 * and is kept in step from both sides. A tab tap sets it and moves the pager, and a swipe sets it
 * and updates the title bar. The title bar's right button opens a confirmation dialog whose text
 * and action depend on currentTab, and it calls clearRecords on the matching fragment. initWidget
 * must run before initListener and initView, which use the views it finds.
 */
package com.symezo.subjectone.ui.activity;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.symezo.subjectone.R;
import com.symezo.subjectone.ui.adapter.CommonFragmentPageAdapter;
import com.symezo.subjectone.ui.base.BaseActivity;
import com.symezo.subjectone.ui.fragment.WrongCollectFragment;
import com.symezo.subjectone.ui.widget.common.CommonDialog;
import com.symezo.subjectone.ui.widget.titlebar.WrongCollectTitleBar;
import com.flyco.tablayout.listener.OnTabSelectListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 错题 收藏
 * */
public class WrongCollectActivity extends BaseActivity {

    //views
    private WrongCollectTitleBar titleBar;
    private ViewPager viewPager;
    /** PagerAdapter **/
    private CommonFragmentPageAdapter pageAdapter;
    /** Fragment集合 **/
    private List<Fragment> fragments;
    /** 错题、收藏 **/
    private WrongCollectFragment mistakeFragment;
    /**
     * Kept as fields as well as in the list, so the clear action can reach the right page
     * directly.
     */
    private WrongCollectFragment collectionFragment;
    /** 当前页 0：错题，1：收藏 **/
    private int currentTab;

    /** 弹窗 **/
    private CommonDialog confirmDialog;

    @Override
    protected void initData() {
        setContentView(R.layout.activity_wrong_collect);
    }

    @Override
    protected void initListener() {
        // Page 0 is the mistake list, matching the order in which the fragments are added below.
        currentTab = 0;
        fragments = new ArrayList<>();
        /** 错题 **/
        mistakeFragment = new WrongCollectFragment();
        Bundle mistakeBundle = new Bundle();
        mistakeBundle.putString("exercise_type", "mistake");
        mistakeFragment.setArguments(mistakeBundle);
        fragments.add(mistakeFragment);
        /** 收藏 **/
        collectionFragment = new WrongCollectFragment();
        Bundle collectionBundle = new Bundle();
        collectionBundle.putString("exercise_type", "collection");
        collectionFragment.setArguments(collectionBundle);
        fragments.add(collectionFragment);

        // With only two pages, a limit of 2 keeps both fragments alive, so switching tabs does not
        // rebuild them.
        viewPager.setOffscreenPageLimit(2);// 设置预加载页面
        pageAdapter = new CommonFragmentPageAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pageAdapter);
        viewPager.setCurrentItem(currentTab);
        // Sets the title bar's tab to match the pager's starting page.
        titleBar.setCurrentTab(currentTab);
    }

    @Override
    protected void initView() {
        /** titlebar clear **/
        titleBar.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String message = "";
                // For an index other than 0 or 1, the message stays empty and confirming clears
                // nothing.
                if (currentTab == 0) {
                    message = "您是否要清除收集的错题？";
                } else if (currentTab == 1) {
                    message = "您是否要清除收藏的题目？";
                }
                confirmDialog = new CommonDialog(WrongCollectActivity.this.context, context.getString(R.string.tip),
                        message,
                        new String[]{context.getString(R.string.cancel),
                                context.getString(R.string.sure)},
                        new View.OnClickListener[]{
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        confirmDialog.dismiss();
                                    }
                                },
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The confirm button clears only the page currently shown:
                                        // 0 clears the mistakes and 1 the collection.
                                        if (currentTab == 0) {
                                            mistakeFragment.clearRecords();
                                        } else if (currentTab == 1) {
                                            collectionFragment.clearRecords();
                                        }
                                        confirmDialog.dismiss();
                                    }
                                }
                        });
                confirmDialog.show();
            }
        });

        /** title mode **/
        titleBar.setModeClickListener(new OnTabSelectListener() {
            @Override
            public void onTabReselect(int index) {

            }
            @Override
            public void onTabSelect(int index) {
                // The pager move also fires onPageSelected, which sets currentTab to the same
                // value and updates the title bar to the tab already chosen.
                currentTab = index;
                viewPager.setCurrentItem(index);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
            @Override
            public void onPageSelected(int position) {
                currentTab = position;
                titleBar.setCurrentTab(position);
            }
            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void initWidget() {
        titleBar = findViewById(R.id.common_titlebar_wrong);
        viewPager = findViewById(R.id.vp_wrong_collect);
    }
}
