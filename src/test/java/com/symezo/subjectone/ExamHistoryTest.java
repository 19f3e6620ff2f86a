/*
 * Stores three results, two for bank 0/1 and one for 1/1, then opens the history screen. It checks
 * the summary header and that tapping a row starts the report for that result. It also checks that
 * clearing through the title bar removes only this bank's results. layout measures and lays out
 * the list by hand at 720 by 2000 so that its child views exist to be read.
 */
package com.symezo.subjectone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.symezo.subjectone.data.ExamDatabase;
import com.symezo.subjectone.database.entity.ExamResult;
import com.symezo.subjectone.ui.activity.ExamOfHistoryActivity;
import com.symezo.subjectone.ui.activity.ExamOfReportActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * Exam history: lists the bank's results under a summary, opens a report, clears them.
 */
@RunWith(RobolectricTestRunner.class)
public class ExamHistoryTest {

    @Before
    public void freshDatabase() {
        // A new singleton keeps results from earlier tests out of the list and the summary.
        ReflectionHelpers.setStaticField(ExamDatabase.class, "instance", null);
    }

    @Test
    public void historyListsOpensAndClearsResults() {
        storeResult(0, 1, 80, 1000L);
        storeResult(0, 1, 95, 2000L);
        storeResult(1, 1, 70, 3000L);

        ExamOfHistoryActivity history = Robolectric.buildActivity(ExamOfHistoryActivity.class).setup().get();
        RecyclerView list = history.findViewById(R.id.recordList);
        layout(history, list);
        assertEquals(3, list.getAdapter().getItemCount());
        View header = list.getChildAt(0);
        // Only the two bank 0/1 results count: (80 + 95) / 2 = 87.5 is shown as 87.
        assertEquals("87", ((TextView) header.findViewById(R.id.text_average_score)).getText().toString());
        assertEquals("2", ((TextView) header.findViewById(R.id.text_total_ride)).getText().toString());
        // 80 does not count as passed and 95 does.
        assertEquals("1", ((TextView) header.findViewById(R.id.text_passed_ride)).getText().toString());

        // Row 1, the first after the header, is the 95 stored with the later time, so the newest
        // result comes first.
        list.getChildAt(1).performClick();
        Intent report = shadowOf(history).getNextStartedActivity();
        assertEquals(ExamOfReportActivity.class.getName(), report.getComponent().getClassName());
        assertEquals(95, ((ExamResult) report.getSerializableExtra("exam_result")).getScore());

        history.findViewById(R.id.common_titlebar_history).findViewById(R.id.mTvRight).performClick();
        ExamMockTest.clickDialogButton(R.id.btn_second);
        layout(history, list);
        // After clearing, only the header is left, and it shows 0 results.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("0", ((TextView) list.getChildAt(0).findViewById(R.id.text_total_ride)).getText().toString());
        assertEquals(0, ExamDatabase.getInstance().queryExamResults(0, 1).size());
        // another bank's results stay
        assertEquals(1, ExamDatabase.getInstance().queryExamResults(1, 1).size());
    }

    static ExamResult storeResult(int carType, int subject, int score, long createTime) {
        ExamResult result = new ExamResult();
        result.setCarType(carType);
        result.setSubject(subject);
        result.setScore(score);
        // Duration, time and question ids only fill the row; the checks here read score, bank and
        // order.
        result.setDuration(125);
        result.setCreateTime(createTime);
        result.setQuestionIds("1010001;1010002");
        result.setWrongIds("");
        ExamDatabase.getInstance().insertExamResult(result);
        return result;
    }

    static void layout(Activity activity, RecyclerView list) {
        // Idling first lets data loaded through the looper reach the adapter before the manual
        // layout creates child views.
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 2000);
    }
}
