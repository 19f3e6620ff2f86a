/*
 * A ViewPager subclass that adds no behaviour; its one constructor is the two-argument form used
 * when inflating from layout XML.
 */
package com.symezo.subjectone.ui.widget.pager;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/** ViewPager for zoomable pictures. */
public class CommonViewPager extends ViewPager {
    public CommonViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
