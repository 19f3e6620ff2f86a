/*
 * Reviews one wrongly answered exam question. It shows the question text, the four options for
 * type 1 questions, the correct answer beside the user's, an optional asset image and a ten-second
 * countdown. When the countdown ends the confirm button is clicked in code, so the caller's
 * listener runs as if the user pressed it. setData creates the Handler before starting the
 * countdown, each tick schedules the next one a second later, and dismiss removes pending ticks so
 * none fires after closing. The back key is ignored unless setBackPressFail(false) is called.
 */
package com.symezo.subjectone.ui.widget.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.symezo.subjectone.R;
import com.symezo.subjectone.database.entity.ExamQuestions;
import com.symezo.subjectone.util.AppUtils;
import com.symezo.subjectone.util.AssetImageLoader;

/**
 * @Description 错题练习Dialog，倒计时结束后自动确认
 */

public class ComputerWrongDialog extends AlertDialog {

    /**
     * Message code that tags countdown ticks, so they can be scheduled and removed together.
     */
    private static final int TIMER_PER_SECOND = 10001;

    private ConstraintLayout mClCommon;
    private TextView mTvTitle, mTvContent, mTvAnswer, mTvCountDown;
    private Button mBtnConfirm;
    /**
     * Starts true, so by default the back key does nothing.
     */
    private boolean mIsBackFailed = true;
    private Context mContext;
    private ExamQuestions mExamQuestions;
    private ImageView mIvImage;
    private Handler mHandler;
    private View.OnClickListener mOnClickListener;
    private int mTimeRemaining;


    public ComputerWrongDialog(Context context, ExamQuestions examQuestions, View.OnClickListener onClickListener) {
        super(context, R.style.Dialog);
        this.mContext = context;
        this.mExamQuestions = examQuestions;
        this.mOnClickListener = onClickListener;
        // Countdown length in seconds.
        this.mTimeRemaining = 10;
    }

    /**
     * Maps judge answers A to a tick and B to a cross, and returns any other value unchanged. The
     * answer must be non-null, because equals is called on it.
     */
    private String convertJudgeAnswer(String answer) {
        String showAnswer = answer;
        if (answer.equals("A")) {
            showAnswer = "✓";
        } else if (answer.equals("B")) {
            showAnswer = "✕";
        }
        return showAnswer;
    }

    private void initTime() {
        setTime();
    }

    private void setData() {
        // Created before initTime, because setTime posts to it at once.
        mHandler =  new DialogHandler();

        mTvTitle.setText("错题练习");

        StringBuffer contentBuffer = new StringBuffer();
        contentBuffer.append(mExamQuestions.getQuestion());
        if (mExamQuestions.getType() == 1) {
            // Only type 1 questions list options, each on its own line after the question.
            contentBuffer.append("\n").append(mExamQuestions.getOptionA()).append("\n").append(mExamQuestions.getOptionB()).append("\n").append(mExamQuestions.getOptionC()).append("\n").append(mExamQuestions.getOptionD());
        }

        mTvContent.setText(contentBuffer.toString());

        // Lets long text scroll inside the view instead of being cut off.
        mTvContent.setMovementMethod(new ScrollingMovementMethod());
        mTvContent.setScrollbarFadingEnabled(true);

        // getExamRecord() must be non-null here. Both answers are converted only for type 0
        // questions.
        mTvAnswer.setText(mContext.getString(R.string.correct_your_answer,
                mExamQuestions.getType() == 0 ? convertJudgeAnswer(mExamQuestions.getAnswer()) : mExamQuestions.getAnswer(),
                mExamQuestions.getType() == 0 ? convertJudgeAnswer(mExamQuestions.getExamRecord().getUserAnswer()) : mExamQuestions.getExamRecord().getUserAnswer()));

        // INVISIBLE rather than GONE keeps the image's space in the layout when there is no name
        // or the asset fails to load.
        if (!TextUtils.isEmpty(mExamQuestions.getImage())) {
            String imgUrl = "one/" + mExamQuestions.getImage() + ".webp";
            Bitmap bitmap = AssetImageLoader.loadBitmap(mContext, imgUrl);
            if (bitmap != null) {
                mIvImage.setImageBitmap(bitmap);
                mIvImage.setVisibility(View.VISIBLE);
            } else {
                mIvImage.setVisibility(View.INVISIBLE);
            }
        } else {
            mIvImage.setVisibility(View.INVISIBLE);
        }

        initTime();
    }

    private void setListener() {
        mBtnConfirm.setOnClickListener(mOnClickListener);
    }

    private void setTime() {
        // Each call shows the current value, decrements it and schedules the next call one second
        // later. Starting from 10, the text reads 10, 9, …, 1, and the eleventh call, about ten
        // seconds in, shows 0 and clicks confirm.
        if (mTimeRemaining > 0) {
            mTvCountDown.setText(mContext.getString(R.string.exam_count_down, mTimeRemaining));
            mTimeRemaining--;
            mHandler.sendEmptyMessageDelayed(TIMER_PER_SECOND, 1000);
        } else {
            mTvCountDown.setText(mContext.getString(R.string.exam_count_down, 0));
            mHandler.removeMessages(TIMER_PER_SECOND);
            // Runs the caller's listener; nothing here dismisses the dialog unless that listener
            // does.
            mBtnConfirm.performClick();
        }

    }

    private void setView() {
        mClCommon = findViewById(R.id.cl_common);
        int width = AppUtils.getScreenWidth(mContext);
        ViewGroup.LayoutParams layoutParams = mClCommon.getLayoutParams();
        layoutParams.width = (int) (width * 0.62);
        mClCommon.setLayoutParams(layoutParams);

        mTvTitle = findViewById(R.id.tv_title);
        mTvContent = findViewById(R.id.tv_content);
        mBtnConfirm = findViewById(R.id.btn_confirm);
        mTvAnswer = findViewById(R.id.tv_answer);
        mIvImage = findViewById(R.id.iv_image);
        mTvCountDown = findViewById(R.id.tv_count_down);
    }

    @Override
    public void dismiss() {
        Log.i("wangxy", "dismiss");
        // The handler is null until onCreate has run setData, so dismissing before that skips the
        // removal.
        if (mHandler != null) {
            mHandler.removeMessages(TIMER_PER_SECOND);
        }
        super.dismiss();
    }

    @Override
    public void onBackPressed() {
        if (!mIsBackFailed) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_mock_wrong);

        setView();
        setListener();
        setData();
    }


    public void setBackPressFail(boolean backPressFail) {
        this.mIsBackFailed = backPressFail;
    }

    @Override
    public void setOnDismissListener(@Nullable DialogInterface.OnDismissListener listener) {
        Log.i("wangxy", "setOnDismissListener");
        // Pending ticks are removed before the listener is stored, so calling this while the
        // countdown runs stops it before the automatic confirm.
        if (mHandler != null) {
            mHandler.removeMessages(TIMER_PER_SECOND);
        }
        super.setOnDismissListener(listener);
    }


    /**
     * Bound to the thread that creates it in setData. Tick messages call setTime, and any other
     * message code is ignored.
     */
    class DialogHandler extends Handler{

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case TIMER_PER_SECOND:
                    setTime();
                    break;
                default:
                    break;
            }
        }
    }

}
