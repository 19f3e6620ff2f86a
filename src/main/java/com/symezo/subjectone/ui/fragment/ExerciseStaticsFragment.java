/*
 * Shows practice progress for the current vehicle type and subject as an animated three-slice pie
 * chart of wrong, unanswered and correct answers, plus three percentage labels. refreshStatistics
 * counts correct and wrong answers from stored exercise records, derives the unanswered count from
 * the question total, and redraws the chart and labels. Both reload and resetStatistics run
 * through it. The question total is kept in a field after the first positive count.
 */
package com.symezo.subjectone.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.symezo.subjectone.R;
import com.symezo.subjectone.config.AppConfig;
import com.symezo.subjectone.data.ExamDatabase;
import com.symezo.subjectone.database.entity.ExerciseRecord;
import com.symezo.subjectone.ui.base.BaseFragment;
import com.symezo.subjectone.util.AppUtils;
import com.symezo.subjectone.util.StringUtils;
import com.razerdp.widget.animatedpieview.AnimatedPieView;
import com.razerdp.widget.animatedpieview.AnimatedPieViewConfig;
import com.razerdp.widget.animatedpieview.data.SimplePieInfo;

import java.util.List;

public class ExerciseStaticsFragment extends BaseFragment {

    private AnimatedPieView pieView;
    private TextView correctRateText;
    private TextView wrongRateText;
    private TextView doneRateText;
    private int correctCount = 0;
    private int wrongCount = 0;
    private int unansweredCount = 0;
    /**
     * -1 marks the total as not yet counted; any value of zero or below triggers a fresh count, so
     * a zero total is queried again on every refresh.
     */
    private int totalCount = -1;

    private void refreshStatistics() {
        // The counters restart on every refresh, so repeated calls do not accumulate.
        correctCount = 0;
        wrongCount = 0;
        if (totalCount <= 0) {
            totalCount = (int) ExamDatabase.getInstance().countQuestions(AppConfig.carType, AppConfig.subject, "", -1);
            unansweredCount = totalCount - correctCount - wrongCount;
        }
        if (totalCount > 0) {
            List<ExerciseRecord> records = ExamDatabase.getInstance().queryExerciseRecords(AppConfig.carType, AppConfig.subject, "", -1);
            if (records != null && records.size() > 0) {
                for (ExerciseRecord exerciseRecord : records) {
                    if (exerciseRecord != null) {
                        // Result 1 counts as correct and -1 as wrong; a record with any other
                        // value stays in the unanswered share.
                        if (exerciseRecord.getResult().intValue() == 1) {
                            correctCount++;
                        } else if (exerciseRecord.getResult().intValue() == -1) {
                            wrongCount++;
                        }
                    }
                }
            }
            // Example: 100 questions with 30 correct and 10 wrong records gives 60 unanswered.
            unansweredCount = totalCount - correctCount - wrongCount;
        } else {
            // A non-positive count is normalised to 0, which the rate checks below rely on to
            // avoid dividing by zero.
            totalCount = 0;
        }
        AnimatedPieViewConfig animatedPieViewConfig = new AnimatedPieViewConfig();
        // Slices are added in the order wrong, unanswered, correct, and drawing starts at -45
        // degrees.
        animatedPieViewConfig.startAngle(-45.0f);
        animatedPieViewConfig.addData(new SimplePieInfo(wrongCount, ContextCompat.getColor(this.context, R.color.color_dd7c60), "答错:" + wrongCount + "题"), false);
        animatedPieViewConfig.addData(new SimplePieInfo(unansweredCount, ContextCompat.getColor(this.context, R.color.color_63d4e4), "未做:" + unansweredCount + "题"), false);
        animatedPieViewConfig.addData(new SimplePieInfo(correctCount, ContextCompat.getColor(this.context, R.color.color_cbdc64), "答对:" + correctCount + "题"), false);
        animatedPieViewConfig.drawText(true);
        animatedPieViewConfig.duration(1000L);
        animatedPieViewConfig.textSize(AppUtils.dp2px(this.context, 12.0f));
        animatedPieViewConfig.strokeMode(false);
        this.pieView.applyConfig(animatedPieViewConfig);
        this.pieView.start();
        int correct = this.correctCount;
        int wrong = this.wrongCount;
        int answered = correct + wrong;
        // Done rate is relative to all questions, correct and wrong rates to the answered ones
        double correctRate = 0.0d;
        // Continuing the example: 40 answered out of 100 gives a done rate of 40, a correct rate
        // of 30/40 = 75 and a wrong rate of 10/40 = 25.
        double doneRate = totalCount > 0 ? ((double) answered / totalCount) * 100.0d : 0.0d;
        double wrongRate = answered > 0 ? ((double) wrong / answered) * 100.0d : 0.0d;
        if (answered > 0) {
            correctRate = ((double) correct / answered) * 100.0d;
        }
        // An exact zero is shown as the plain text "0" rather than going through formatDecimal.
        String doneText = doneRate == 0.0d ? "0" : StringUtils.formatDecimal(doneRate);
        String wrongText = wrongRate == 0.0d ? "0" : StringUtils.formatDecimal(wrongRate);
        String correctText = correctRate == 0.0d ? "0" : StringUtils.formatDecimal(correctRate);
        this.wrongRateText.setText(wrongText);
        this.correctRateText.setText(correctText);
        this.doneRateText.setText(doneText);
    }

    /**
     * Clears the exercise records for the current selection, then recounts; a positive cached
     * totalCount is reused, not queried again.
     */
    public void resetStatistics() {
        ExamDatabase.getInstance().clearExerciseRecords(AppConfig.carType, AppConfig.subject, "", -1, -1);
        refreshStatistics();
    }

    /**
     * Called from onCreateView after initViews, because refreshStatistics writes into the pie view
     * and the labels.
     */
    protected void reload() {
        refreshStatistics();
    }

    protected void initListeners() {
    }

    protected void initViews() {
        this.pieView = findViewOf(R.id.apv_statics);
        this.correctRateText = findViewOf(R.id.tv_right_rate);
        this.wrongRateText = findViewOf(R.id.tv_wrong_rate);
        this.doneRateText = findViewOf(R.id.tv_complete_rate);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        this.rootView = layoutInflater.inflate(R.layout.fragment_exercise_statics, viewGroup, false);
        initViews();
        initListeners();
        reload();
        return this.rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
