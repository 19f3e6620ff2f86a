/*
 * Main-screen header holding a title, a left text and a right image. The title can also come from
 * the mtb_title attribute; everything else is configured by callers. Unlike the other bars, it
 * installs no back navigation and no default click handling, so every listener comes from the
 * setters.
 */
package com.symezo.subjectone.ui.widget.titlebar;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.symezo.subjectone.R;

public class MainTitleBar extends ConstraintLayout {

    private Context mContext;

    private TextView mTvTitle;
    private ImageView mIvRight;
    private TextView mTvLeft;

    public MainTitleBar(Context context) {
        this(context, null);
    }

    public MainTitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MainTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext  = context;
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.MainTitleBar, defStyleAttr, 0);

        // Null when the attribute is absent, which leaves the title view empty.
        String titleName = typedArray.getString(R.styleable.MainTitleBar_mtb_title);
        typedArray.recycle();

        LayoutInflater.from(context).inflate(R.layout.view_main_title_bar, this);
        mTvTitle = findViewById(R.id.mTvTitle);
        mTvTitle.setText(titleName);

        mIvRight = findViewById(R.id.mIvRight);
        mTvLeft = findViewById(R.id.mTvLeft);
    }

    public void setTitle(String title) {
        mTvTitle.setText(title);
    }

    public void setRightClickListener(OnClickListener onClickListener) {
        // The null check makes the setter do nothing when the inflated layout has no view with
        // this id.
        if (mIvRight != null) {
            mIvRight.setOnClickListener(onClickListener);
        }
    }

    public void setLeftClickListener(OnClickListener onClickListener) {
        if (mTvLeft != null) {
            mTvLeft.setOnClickListener(onClickListener);
        }
    }

    /**
     * Takes a View visibility constant such as VISIBLE or GONE and passes it through unchanged.
     */
    public void setRightVisible(int visibility) {
        if (mIvRight != null) {
            mIvRight.setVisibility(visibility);
        }
    }

    /**
     * Sets the text only; the left view's visibility is never changed here.
     */
    public void setLeftText(String content) {
        if (mTvLeft != null) {
            mTvLeft.setText(content);
        }
    }
}
