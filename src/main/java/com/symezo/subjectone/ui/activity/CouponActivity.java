/*
 * Hosts a CouponFragment in coupon_container and hands it the asset picture name and an empty copy
 * text through its arguments bundle.
 */
package com.symezo.subjectone.ui.activity;

import android.os.Bundle;

import com.symezo.subjectone.R;
import com.symezo.subjectone.ui.base.BaseActivity;
import com.symezo.subjectone.ui.fragment.CouponFragment;

/**
 * 优惠券: shows the bundled coupon picture (assets coupon/) in a CouponFragment.
 */
public class CouponActivity extends BaseActivity {

    @Override
    protected void initData() {
        setContentView(R.layout.activity_coupon);
    }

    @Override
    protected void initListener() {
        CouponFragment couponFragment = new CouponFragment();
        Bundle bundle = new Bundle();
        bundle.putString("image_name", "coupon.png");
        bundle.putString("copy_str", "");
        couponFragment.setArguments(bundle);
        // replace swaps out whatever fragment the container already holds, so a repeated call
        // still leaves one coupon fragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.coupon_container, couponFragment).commit();
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initWidget() {
    }
}
