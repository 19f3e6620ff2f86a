/*
 * Shows a full-screen pager of picture pages with a circle indicator, built from the picture name
 * and load mode passed in the launching intent. initWidget looks up the indicator and the pager,
 * and initListener depends on both: it builds a single PictureFragment carrying the same two
 * extras as arguments, sizes the navigator to the fragment count and attaches the adapter. The
 * pager and the indicator are linked both ways. Tapping a circle moves the pager, and initView
 * forwards every pager scroll event to the indicator.
 */
package com.symezo.subjectone.ui.activity;

import android.os.Bundle;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.symezo.subjectone.R;
import com.symezo.subjectone.ui.adapter.PictureFragmentPageAdapter;
import com.symezo.subjectone.ui.base.BaseActivity;
import com.symezo.subjectone.ui.fragment.PictureFragment;
import com.symezo.subjectone.ui.widget.pager.CommonViewPager;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.circlenavigator.CircleNavigator;

public class ViewPictureActivity extends BaseActivity {

    /** MagicIndicator **/
    private MagicIndicator magicIndicator;
    /** 导航栏 **/
    private CircleNavigator circleNavigator;

    /** 自定义ViewPager **/
    private CommonViewPager viewPager;
    /** PagerAdapter **/
    private PictureFragmentPageAdapter pageAdapter;
    /** Fragment集合 **/
    private List<Fragment> fragments;
    /** 图片名称 **/
    private String pictureName;
    /**
     * Defaults to 0 when the intent has no load_mode extra, and is passed unchanged to the
     * fragment.
     */
    private int loadMode;

    @Override
    protected void initData() {
        setContentView(R.layout.activity_view_picture);
    }

    @Override
    protected void initListener() {
        // Without an intent both values keep their defaults, null and 0, and the fragment is still
        // built with them.
        if (getIntent() != null) {
            pictureName = getIntent().getStringExtra("picture_name");
            loadMode = getIntent().getIntExtra("load_mode", 0);
        }
        circleNavigator = new CircleNavigator(context);

        fragments = new ArrayList<>();
        Fragment pictureFragment = new PictureFragment();
        Bundle pictureBundle = new Bundle();
        pictureBundle.putString("picture_name", pictureName);
        pictureBundle.putInt("load_mode", loadMode);
        pictureFragment.setArguments(pictureBundle);
        fragments.add(pictureFragment);

        // One circle per fragment, so the single fragment here gives one circle.
        circleNavigator.setCircleCount(fragments.size());
        circleNavigator.setCircleColor(ContextCompat.getColor(context, R.color.white));
        circleNavigator.setCircleClickListener(new CircleNavigator.OnCircleClickListener() {
            @Override
            public void onClick(int index) {
                // A circle index equals a page position, because the circles are counted from the
                // same fragment list the adapter uses.
                viewPager.setCurrentItem(index);
            }
        });
        magicIndicator.setNavigator(circleNavigator);
        // Retains up to two pages on either side of the current one instead of recreating them.
        viewPager.setOffscreenPageLimit(2);
        pageAdapter = new PictureFragmentPageAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pageAdapter);
        viewPager.setCurrentItem(0);

    }

    @Override
    protected void initView() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                magicIndicator.onPageScrollStateChanged(state);
            }
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                magicIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
            @Override
            public void onPageSelected(int position) {
                magicIndicator.onPageSelected(position);
            }
        });
    }

    @Override
    protected void setStatusBarColor() {
        // Despite the method name, this hides the status bar by making the window full screen
        // rather than colouring it.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    protected void initWidget() {
        /** 获取控件 **/
        magicIndicator = findViewById(R.id.magic_indicator);
        viewPager = findViewById(R.id.view_pager_picture);
    }

    @Override
    public void onBackPressed() {
        // Sets the picture_in and picture_stay animations for the closing transition, right after
        // finish.
        finish();
        overridePendingTransition(R.anim.picture_in, R.anim.picture_stay);
    }
}
