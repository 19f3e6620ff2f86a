/*
 * Title bar with a back button, two mode labels and an optional right-hand text. The constructor
 * reads the xtb_right_text attribute, inflates the layout, sends back to the hosting Activity and
 * shows the right text only when it is non-empty. Mode switching is left to callers: they attach
 * click listeners to the two mode labels and use the getters to reach the label views directly for
 * restyling.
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

public class ExerciseTitleBar extends ConstraintLayout {

    private Context mContext;

    private ImageView mIvBack;
    private TextView mTvRight;
    private TextView mTvDoMode;
    private TextView mTvReadMode;

    public ExerciseTitleBar(Context context) {
        this(context, null);
    }

    public ExerciseTitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExerciseTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext  = context;
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.ExerciseTitleBar, defStyleAttr, 0);

        // The array is recycled right after reading and before inflation, so the value survives
        // only in this local.
        String rightText = typedArray.getString(R.styleable.ExerciseTitleBar_xtb_right_text);
        typedArray.recycle();

        LayoutInflater.from(context).inflate(R.layout.view_exercise_title_bar, this);
        mTvDoMode = findViewById(R.id.mTvDoMode);
        mTvReadMode = findViewById(R.id.mTvReadMode);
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

        // Null or empty right text hides the view with GONE.
        if (TextUtils.isEmpty(rightText)) {
            mTvRight.setVisibility(View.GONE);
        } else {
            mTvRight.setText(rightText);
            mTvRight.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Can be called after construction to change or hide the right text; "" hides it, and any
     * non-empty string replaces the text and shows it.
     */
    public void setTvRight(String right) {
        if (TextUtils.isEmpty(right)) {
            mTvRight.setVisibility(View.GONE);
        } else {
            mTvRight.setText(right);
            mTvRight.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only registers the listener; selecting or highlighting a mode is the caller's job, for
     * example through getTvDoMode.
     */
    public void setDoModeClickListener(OnClickListener onClickListener) {
        mTvDoMode.setOnClickListener(onClickListener);
    }

    public void setReadModeClickListener(OnClickListener onClickListener) {
        mTvReadMode.setOnClickListener(onClickListener);
    }

    /**
     * Returns the label view itself, so callers can change its text, style or selected state.
     */
    public TextView getTvDoMode() {
        return mTvDoMode;
    }

    public TextView getTvReadMode() {
        return mTvReadMode;
    }

    public void setRightClickListener(OnClickListener onClickListener) {
        mTvRight.setOnClickListener(onClickListener);
    }
}
