/*
 * Title bar for a timed screen, with a back button, an optional right-hand text from the
 * etb_right_text attribute, and a time label that the caller fills in and restyles. The
 * constructor wires only back navigation and the right text. The time text, its colour state and
 * every click handler other than back are left to callers through the setters.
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
import androidx.core.content.ContextCompat;

import com.symezo.subjectone.R;

public class ExamTitleBar extends ConstraintLayout {

    private Context mContext;

    private ImageView mIvBack;
    private TextView mTvRight;
    private TextView mTvTime;

    public ExamTitleBar(Context context) {
        this(context, null);
    }

    public ExamTitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExamTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext  = context;
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.ExamTitleBar, defStyleAttr, 0);

        // Null when the attribute is not set, which the isEmpty check below treats the same as an
        // empty string.
        String rightText = typedArray.getString(R.styleable.ExamTitleBar_etb_right_text);
        typedArray.recycle();

        LayoutInflater.from(context).inflate(R.layout.view_exam_title_bar, this);
        mIvBack = findViewById(R.id.mIvBack);
        mTvRight = findViewById(R.id.mTvRight);
        mTvTime = findViewById(R.id.mTvTime);

        mIvBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = v.getContext();
                if (context instanceof Activity) {
                    ((Activity) context).onBackPressed();
                }
            }
        });

        // The right text is shown only when it is non-empty; otherwise GONE removes it from the
        // layout.
        if (TextUtils.isEmpty(rightText)) {
            mTvRight.setVisibility(View.GONE);
        } else {
            mTvRight.setText(rightText);
            mTvRight.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Takes an already formatted time string; nothing here formats or counts time.
     */
    public void setExamTime(String time) {
        mTvTime.setText(time);
    }

    /**
     * true applies the exam_time_paused colour and the selected state, and false applies
     * colorPrimaryDark and clears the selection, so the colour and the selected flag always change
     * together.
     */
    public void setExamTimeState(boolean isTipState) {
        mTvTime.setTextColor(ContextCompat.getColor(mContext, isTipState ? R.color.exam_time_paused : R.color.colorPrimaryDark));
        mTvTime.setSelected(isTipState);
    }

    public void setRightClickListener(OnClickListener onClickListener) {
        mTvRight.setOnClickListener(onClickListener);
    }

    /**
     * Only the time label gets this listener; back and the right text keep their own handlers.
     */
    public void setTimeClickListener(OnClickListener onClickListener) {
        mTvTime.setOnClickListener(onClickListener);
    }
}
