/*
 * Hosts two pages, exam records and exercise statistics, in a ViewPager tied to a tab title bar,
 * plus a title-bar action that clears the data of the current page. currentTab is the shared
 * state: selecting a tab writes it and moves the pager, swiping a page writes it and moves the
 * tab, and the clear dialog reads it to pick which fragment to reset. initView and initListener
 * use titleBar and viewPager, which are assigned only in initWidget after initData has set the
 * layout, so those two steps must come first.
 */
package com.symezo.subjectone.ui.activity;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.symezo.subjectone.R;
import com.symezo.subjectone.ui.adapter.CommonFragmentPageAdapter;
import com.symezo.subjectone.ui.base.BaseActivity;
import com.symezo.subjectone.ui.fragment.ExamRecordFragment;
import com.symezo.subjectone.ui.fragment.ExerciseStaticsFragment;
import com.symezo.subjectone.ui.widget.common.CommonDialog;
import com.symezo.subjectone.ui.widget.titlebar.RecordStaticsTitleBar;
import com.flyco.tablayout.listener.OnTabSelectListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录统计界面
 */
public class RecordStaticsActivity extends BaseActivity {

    //FRAMEWORK

    @Override
    protected void initData() {
        setContentView(R.layout.activity_record_statics);
    }

    @Override
    protected void initView() {
        //设置点击事件
        titleBar.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If currentTab is neither 0 nor 1 the message stays empty and the delete button
                // clears nothing.
                String contentText = "";
                if (currentTab == 0) {
                    contentText = "您是否要清除考试记录？";
                } else if (currentTab == 1) {
                    contentText = "您是否要清除练习记录？";
                }
                //清除记录确认弹窗
                clearDialog = new CommonDialog(context,
                        context.getString(R.string.tips_delete_title), contentText,
                        new String[]{context.getString(R.string.cancel), context.getString(R.string.delete)},
                        new View.OnClickListener[]{new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                clearDialog.dismiss();
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // currentTab is read again when delete is pressed; index 0 maps to
                                // examRecordFragment and 1 to exerciseStaticsFragment, matching
                                // the order they were added to fragments.
                                if (currentTab == 0) {
                                    examRecordFragment.clearRecords();
                                } else if (currentTab == 1) {
                                    exerciseStaticsFragment.resetStatistics();
                                }
                                clearDialog.dismiss();
                            }
                        }
                        });
                // A new dialog replaces clearDialog on every click, so the dismiss calls inside
                // its buttons act on the one just shown.
                clearDialog.show();
            }
        });
        //选项卡点击事件
        titleBar.setModeClickListener(new OnTabSelectListener() {
            @Override
            public void onTabReselect(int position) {
            }

            @Override
            public void onTabSelect(int position) {
                //改变当前fragment
                currentTab = position;
                // Tab selection moves the pager and page selection moves the tab, so both widgets
                // and currentTab stay on the same index whichever one the user touches.
                viewPager.setCurrentItem(currentTab);
            }
        });
        //viewPager滑动事件
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                //更新当前fragment
                currentTab = position;
                titleBar.setCurrentTab(currentTab);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    protected void initListener() {
        //设置选项卡位置
        currentTab = 0;
        //初始化集合
        fragments = new ArrayList<>();
        examRecordFragment = new ExamRecordFragment();
        fragments.add(examRecordFragment);
        exerciseStaticsFragment = new ExerciseStaticsFragment();
        fragments.add(exerciseStaticsFragment);
        //设置viewPager
        viewPager.setOffscreenPageLimit(2);
        // The adapter shows pages in the order of fragments, so page 0 is exam records and page 1
        // exercise statistics; the offscreen limit of 2 keeps both pages loaded while switching.
        pageAdapter = new CommonFragmentPageAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pageAdapter);
        // Pager and title bar both start on tab 0, the value just set in currentTab.
        viewPager.setCurrentItem(currentTab);
        titleBar.setCurrentTab(currentTab);
    }

    @Override
    protected void initWidget() {
        titleBar = findViewById(R.id.tb_activity_record_statics);
        viewPager = findViewById(R.id.vp_activity_record_statics);
    }

    //VARIABLE
    private int currentTab;//当前选项卡位置
    /**
     * Page list handed to the adapter; its order fixes what each currentTab index means.
     */
    private List<Fragment> fragments;//两个碎片.. 没办法。
    private ExamRecordFragment examRecordFragment;//考试记录统计
    private ExerciseStaticsFragment exerciseStaticsFragment;//练习记录
    private CommonFragmentPageAdapter pageAdapter;//公共适配器

    private CommonDialog clearDialog;

    //querys
    private ViewPager viewPager;
    private RecordStaticsTitleBar titleBar;


}
