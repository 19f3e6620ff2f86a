/*
 * Shows how much of the current car type and subject has been practised: a pie chart of wrong,
 * undone and correct questions, plus the completion, correct and wrong rates. refreshStatistics
 * recomputes all of this from the stored exercise records. It runs once while the screen is set up
 * and again after the user confirms clearing the records from the title bar. The total question
 * count is kept in a field and reused across refreshes.
 */
package com.symezo.subjectone.ui.activity;

import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.symezo.subjectone.R;
import com.symezo.subjectone.config.AppConfig;
import com.symezo.subjectone.data.ExamDatabase;
import com.symezo.subjectone.database.entity.ExerciseRecord;
import com.symezo.subjectone.ui.base.BaseActivity;
import com.symezo.subjectone.ui.widget.common.CommonDialog;
import com.symezo.subjectone.ui.widget.titlebar.CommonTitleBar;
import com.symezo.subjectone.util.AppUtils;
import com.symezo.subjectone.util.StringUtils;
import com.razerdp.widget.animatedpieview.AnimatedPieView;
import com.razerdp.widget.animatedpieview.AnimatedPieViewConfig;

import java.util.List;

/**
 * 练习记录统计
 */

public class ExerciseOfStatisticsActivity extends BaseActivity {

    private AnimatedPieView pieView;

    private TextView correctRateText;
    private TextView wrongRateText;
    private TextView completionText;

    private CommonDialog clearDialog;

    private CommonTitleBar titleBar;

    private int correctCount = 0;//答对正确数

    private int wrongCount = 0;//答错错误数

    private int undoneCount = 0;//未做数

    /**
     * -1 means not loaded yet. refreshStatistics queries the total only while it is zero or less,
     * so a positive total is read once and then reused, including after the records are cleared.
     */
    private int totalCount = -1;//总数

    //更新饼形图统计数据
    private void refreshStatistics() {
        // Both counters are reset on every call, so repeated refreshes do not add to the previous
        // totals.
        correctCount = 0;
        wrongCount = 0;
        if (totalCount <= 0) {
            totalCount = (int)ExamDatabase.getInstance().countQuestions(AppConfig.carType, AppConfig.subject, "", -1);
            undoneCount = totalCount;
        }
        if (totalCount > 0) {
            List<ExerciseRecord> exerciseRecords = ExamDatabase.getInstance().queryExerciseRecords(AppConfig.carType, AppConfig.subject, "", -1);
            if (exerciseRecords != null && exerciseRecords.size() > 0) {
                for (ExerciseRecord exerciseRecord : exerciseRecords) {
                    if (exerciseRecord == null) {
                        continue;
                    }

                    // A result of 1 counts as correct and -1 as wrong. Any other value goes to
                    // neither counter and so ends up in the undone share.
                    if (exerciseRecord.getResult() == 1) {
                        correctCount++;
                    } else if (exerciseRecord.getResult() == -1) {
                        wrongCount++;
                    }
                }
            }
            // For example, a total of 1000 with 300 correct and 100 wrong leaves 600 undone.
            undoneCount = totalCount - correctCount - wrongCount;
        } else {
            // When the total is not positive, it is set to 0 and no records are queried, so the
            // rate guards below see zero and report 0.
            totalCount = 0;
        }

        AnimatedPieViewConfig config = new AnimatedPieViewConfig();
        // The slices are drawn in the order wrong, undone, correct, starting at -45 degrees, and
        // each label carries its count.
        config.startAngle(-45);
        config.addData(new com.razerdp.widget.animatedpieview.data.SimplePieInfo(wrongCount, ContextCompat.getColor(context, R.color.color_dd7c60), "答错:" + wrongCount + "题"), false);
        config.addData(new com.razerdp.widget.animatedpieview.data.SimplePieInfo(undoneCount, ContextCompat.getColor(context, R.color.color_63d4e4), "未做:" + undoneCount + "题"), false);
        config.addData(new com.razerdp.widget.animatedpieview.data.SimplePieInfo(correctCount, ContextCompat.getColor(context, R.color.color_cbdc64), "答对:" + correctCount + "题"), false);
        config.drawText(true);
        config.duration(1000);
        config.textSize(AppUtils.dp2px(context, 12));
        config.strokeMode(false);

        pieView.applyConfig(config);
        pieView.start();

        double correctRate, wrongRate, completionRate;

        // Completion divides by the total, while the correct and wrong rates divide by the
        // questions answered. With the numbers above, completion is 40, the correct rate 75 and
        // the wrong rate 25.
        int totalFinished = correctCount + wrongCount;

        //完成率
        completionRate = totalCount > 0 ? (double) totalFinished / totalCount * 100 : 0;
        //合格率(答对率)
        correctRate = totalFinished > 0 ? (double) correctCount / totalFinished * 100 : 0;
        //错误率
        wrongRate = totalFinished > 0 ? (double) wrongCount / totalFinished * 100 : 0;


        // An exact zero is shown as the plain string 0 and is not passed to formatDecimal.
        String sCompletionRate = (completionRate == 0 ? "0" : StringUtils.formatDecimal(completionRate));//完成率（已做数/总数）（以百分比形式，百分号除外）
        String sWrongRate = (wrongRate == 0 ? "0" : StringUtils.formatDecimal(wrongRate));//错误率（错误做题数/已做）（以百分比形式，百分号除外）
        String sCorrectRate = (correctRate == 0 ? "0" : StringUtils.formatDecimal(correctRate));//正确率（正确做题数/已做）（以百分比形式，百分号除外）

        wrongRateText.setText(sWrongRate);
        correctRateText.setText(sCorrectRate);
        completionText.setText(sCompletionRate);
    }

    @Override
    protected void initData() {
        setContentView(R.layout.activity_exercise_of_statistics);
    }

    @Override
    protected void initListener() {
        titleBar.setTvRight(context.getString(R.string.clear));

        refreshStatistics();
    }

    @Override
    protected void initView() {
        titleBar.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearDialog = new CommonDialog(context,
                        context.getString(R.string.tip),
                        "您是否要清除练习记录？",
                        new String[]{
                                context.getString(R.string.cancel),
                                context.getString(R.string.sure)
                        },
                        new View.OnClickListener[]{
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        clearDialog.dismiss();
                                    }
                                },
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Clears the records for the current car type and subject,
                                        // then refreshes. With the cached total and no records
                                        // left, every question is counted as undone.
                                        ExamDatabase.getInstance().clearExerciseRecords(AppConfig.carType, AppConfig.subject, "", -1, -1);
                                        clearDialog.dismiss();

                                        refreshStatistics();
                                    }
                                }
                        });
                clearDialog.show();
            }
        });
    }

    @Override
    protected void initWidget() {
        pieView = findViewById(R.id.pieView);
        correctRateText = findViewById(R.id.tv_correct_rate);
        wrongRateText = findViewById(R.id.tv_wrong_rate);
        completionText = findViewById(R.id.tv_completion);
        titleBar = findViewById(R.id.title_bar_statistics);
    }
}
