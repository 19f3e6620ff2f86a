/*
 * Title bar with a back button, a two-segment tab control and an optional right text taken from
 * the wtb_right_text attribute. The constructor reads the attribute and recycles the array,
 * inflates the layout, loads the two tab labels, sends back to the hosting Activity and shows the
 * right text only when it is non-empty. Which tab is active, and what happens when it changes, is
 * driven by the caller through setCurrentTab and setModeClickListener.
 */
package com.symezo.subjectone.ui.widget.titlebar;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.symezo.subjectone.R;
import com.flyco.tablayout.SegmentTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;

public class WrongCollectTitleBar extends ConstraintLayout {

    private Context mContext;
    /**
     * Tab labels in display order; position 0 is the first segment and position 1 the second.
     */
    private String[] mTitles = {"我的错题", "我的收藏"};

    private ImageView mIvBack;
    private TextView mTvRight;

    private SegmentTabLayout mStlMode;

    public WrongCollectTitleBar(Context context) {
        this(context, null);
    }

    public WrongCollectTitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WrongCollectTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext  = context;
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.WrongCollectTitleBar, defStyleAttr, 0);

        String rightText = typedArray.getString(R.styleable.WrongCollectTitleBar_wtb_right_text);
        typedArray.recycle();

        LayoutInflater.from(context).inflate(R.layout.view_wrong_collect_title_bar, this);
        mStlMode = findViewById(R.id.mStlMode);
        // The labels are loaded right after the lookup, so the control already holds both tabs
        // when the constructor returns.
        mStlMode.setTabData(mTitles);

        mIvBack = findViewById(R.id.mIvBack);
        mTvRight = findViewById(R.id.mTvRight);

        mIvBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = v.getContext();
                if (context instanceof Activity) {
                    ((Activity) context).onBackPressed();
                }
            }
        });

        // Non-empty text is shown; null or "" hides the view with GONE.
        if (!TextUtils.isEmpty(rightText)) {
            mTvRight.setText(rightText);
            mTvRight.setVisibility(View.VISIBLE);
        } else {
            mTvRight.setVisibility(View.GONE);
        }
    }

    /**
     * Index into mTitles: 0 for the first label, 1 for the second.
     */
    public void setCurrentTab(int currentTab) {
        mStlMode.setCurrentTab(currentTab);
    }

    /**
     * Receives the tab position the user selects, matching the order of mTitles.
     */
    public void setModeClickListener(OnTabSelectListener onTabSelectListener) {
        mStlMode.setOnTabSelectListener(onTabSelectListener);
    }

    public void setRightClickListener(OnClickListener onClickListener) {
        mTvRight.setOnClickListener(onClickListener);
    }
}
