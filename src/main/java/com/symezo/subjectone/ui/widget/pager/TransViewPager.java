package com.symezo.subjectone.ui.widget.pager;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/** ViewPager of the question screens (paged with DepthPageTransformer). */
public class TransViewPager extends ViewPager {
    public TransViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
