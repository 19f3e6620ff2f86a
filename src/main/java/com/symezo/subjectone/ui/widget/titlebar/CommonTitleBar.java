/*
 * Generic title bar with a back button, a title and an optional right-hand text, configured from
 * XML attributes at inflation and adjustable afterwards through setters. The constructor reads the
 * title, the right text and the right text's size and colour, falling back to app dimension and
 * colour resources. It then inflates the layout, styles the right text and shows it only when it
 * is non-empty. Back defaults to the hosting Activity's back action, and callers can replace or
 * hide it.
 */
package com.symezo.subjectone.ui.widget.titlebar;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.symezo.subjectone.R;

public class CommonTitleBar extends ConstraintLayout {

    private Context mContext;

    private ImageView mIvBack;
    private TextView mTvTitle;
    private TextView mTvRight;

    public CommonTitleBar(Context context) {
        this(context, null);
    }

    public CommonTitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext  = context;
        // The attributes are read and the array is recycled before inflation; the values survive
        // in locals until the views exist.
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.CommonTitleBar, defStyleAttr, 0);

        // Both strings are null when the attribute is absent.
        String titleName = typedArray.getString(R.styleable.CommonTitleBar_ctb_title);
        String rightText = typedArray.getString(R.styleable.CommonTitleBar_ctb_right_text);
        // getDimension returns pixels, which is why the size is later applied with
        // COMPLEX_UNIT_PX; passing the same number as the default sp unit would scale it by
        // density a second time.
        float rightTextSize = typedArray.getDimension(R.styleable.CommonTitleBar_ctb_right_text_size, getResources().getDimension(R.dimen.title_bar_right_text_size));
        // Falls back to the app's title_bar_right_text colour when the attribute is absent.
        int rightTextColor = typedArray.getColor(R.styleable.CommonTitleBar_ctb_right_text_color, getResources().getColor(R.color.title_bar_right_text));
        typedArray.recycle();

        LayoutInflater.from(context).inflate(R.layout.view_common_title_bar, this);
        mTvTitle = findViewById(R.id.mTvTitle);
        mIvBack = findViewById(R.id.mIvBack);
        mTvRight = findViewById(R.id.mTvRight);

        mTvRight.setTextSize(TypedValue.COMPLEX_UNIT_PX, rightTextSize);
        mTvRight.setTextColor(rightTextColor);

        // Back is forced visible at construction; setBackVisible can hide it later.
        mIvBack.setVisibility(View.VISIBLE);
        mIvBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = v.getContext();
                if (context instanceof Activity) {
                    ((Activity) context).onBackPressed();
                }
            }
        });

        // A null title from a missing attribute leaves the title view empty.
        mTvTitle.setText(titleName);

        // Empty or missing right text is hidden with GONE, so it takes no space in the layout.
        if (TextUtils.isEmpty(rightText)) {
            mTvRight.setVisibility(View.GONE);
        } else {
            mTvRight.setText(rightText);
            mTvRight.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Applies the same rule as construction: null or "" hides the right text, and anything else
     * sets it and shows it.
     */
    public void setTvRight(String right) {
        if (TextUtils.isEmpty(right)) {
            mTvRight.setVisibility(View.GONE);
        } else {
            mTvRight.setText(right);
            mTvRight.setVisibility(View.VISIBLE);
        }
    }

    public void setTitle(String title) {
        mTvTitle.setText(title);
    }

    public void setRightClickListener(OnClickListener onClickListener) {
        mTvRight.setOnClickListener(onClickListener);
    }

    public void setBackVisible(int visibility) {
        if (mIvBack != null) {
            mIvBack.setVisibility(visibility);
        }
    }

    /**
     * Replaces the default back-to-Activity handler installed by the constructor.
     */
    public void setBackOnClickListener(OnClickListener onClickListener) {
        mIvBack.setOnClickListener(onClickListener);
    }
}
