/*
 * Shows a wide-screen dialog with an optional title, optional body text and up to two buttons,
 * sized to 62% of the screen width. The constructors only store the texts, labels, listeners and
 * body gravity. onCreate inflates the layout, then runs setView, setListener and setData in that
 * order, because the last two use the views that setView looks up. Taps outside never cancel it,
 * and setBackPressFail can block the back key.
 */
package com.symezo.subjectone.ui.widget.common;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.symezo.subjectone.R;
import com.symezo.subjectone.util.AppUtils;

/**
 * @Description 通用电脑端Dialog
 **/
public class CommonComputerDialog extends AlertDialog {

    private ConstraintLayout mClCommon;
    private TextView mTvTitle, mTvContent;
    private Button mBtnFirst, mBtnSecond;
    public String[] mButtonNames;
    private String mTitle, mContent;
    private Context mContext;
    private boolean mIsBackFailed;
    public View.OnClickListener[] mListeners;
    private int mContentGravity;


    /**
     * Defaults the body text to start-edge alignment.
     */
    public CommonComputerDialog(Context context, String title, String content, String[] buttonNames, View.OnClickListener[] listeners) {
        this(context, title, content, buttonNames, listeners, Gravity.START);
    }

    public CommonComputerDialog(Context context, String title, String content, String[] buttonNames, View.OnClickListener[] listeners, int contentGravity) {
        super(context, R.style.Dialog);
        this.mContext = context;
        this.mTitle = title;
        this.mContent = content;
        this.mButtonNames = buttonNames;
        this.mListeners = listeners;
        this.mContentGravity = contentGravity;
    }

    /**
     * Hides the title or body when its string is null or empty. Button labels come from the first
     * two entries of mButtonNames. With one label or none, control falls through to hide the
     * second button; with two or more it returns early with both shown, and extra labels are
     * ignored.
     */
    private void setData() {
        if (TextUtils.isEmpty(mTitle)) {
            mTvTitle.setVisibility(View.GONE);
        } else {
            mTvTitle.setVisibility(View.VISIBLE);
            mTvTitle.setText(mTitle);
        }

        if (TextUtils.isEmpty(mContent)) {
            mTvContent.setVisibility(View.GONE);
        } else {
            mTvContent.setVisibility(View.VISIBLE);
            mTvContent.setText(mContent);
        }

        if (mButtonNames == null || mButtonNames.length <= 0) {
            mBtnFirst.setVisibility(View.GONE);
        } else {
            if (mButtonNames.length == 1) {
                mBtnFirst.setVisibility(View.VISIBLE);
                mBtnFirst.setText(mButtonNames[0]);
            } else {
                mBtnFirst.setVisibility(View.VISIBLE);
                mBtnFirst.setText(mButtonNames[0]);

                mBtnSecond.setVisibility(View.VISIBLE);
                mBtnSecond.setText(mButtonNames[1]);

                return;
            }
        }

        mBtnSecond.setVisibility(View.GONE);
    }

    /**
     * Pairs listeners with buttons by index, so a missing entry leaves that button with no click
     * handler and extra entries are ignored. The buttons come from the custom layout, so a click
     * closes nothing unless the listener calls dismiss.
     */
    private void setListener() {
        if (mListeners != null && mListeners.length >= 1) {
            mBtnFirst.setOnClickListener(mListeners[0]);
        }
        if (mListeners != null && mListeners.length >= 2) {
            mBtnSecond.setOnClickListener(mListeners[1]);
        }
    }

    private void setView() {
        mClCommon = findViewById(R.id.cl_common);
        int width = AppUtils.getScreenWidth(mContext);
        ViewGroup.LayoutParams layoutParams = mClCommon.getLayoutParams();
        // The cast truncates to whole pixels; for example, a 1920-pixel-wide screen gives (int)
        // 1190.4 = 1190.
        layoutParams.width = (int) (width * 0.62);
        mClCommon.setLayoutParams(layoutParams);

        mTvTitle = findViewById(R.id.tv_title);
        mTvContent = findViewById(R.id.tv_content);
        mTvContent.setGravity(mContentGravity);
        mBtnFirst = findViewById(R.id.btn_first);
        mBtnSecond = findViewById(R.id.btn_second);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onBackPressed() {
        // mIsBackFailed starts false, so the back key closes the dialog until
        // setBackPressFail(true) blocks it.
        if (!mIsBackFailed) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_common_computer);
        setView();
        setListener();
        setData();
    }

    public void setBackPressFail(boolean backPressFail) {
        this.mIsBackFailed = backPressFail;
    }
}
