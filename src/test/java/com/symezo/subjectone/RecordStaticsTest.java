/*
 * Exercises the records-and-statistics screens against data written straight into ExamDatabase,
 * exam results through ExamHistoryTest.storeResult and practice answers through practise. Each
 * test drops the cached database singleton, then checks the rates and the pie chart's undone
 * slice. It then clears through the title bar and confirms that both the stored data and the
 * displays fall back to empty. The clear, practise, text and undoneSlice helpers are
 * package-visible.
 */
package com.symezo.subjectone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.razerdp.widget.animatedpieview.data.IPieInfo;
import com.symezo.subjectone.data.ExamDatabase;
import com.symezo.subjectone.database.entity.ExerciseRecord;
import com.symezo.subjectone.ui.activity.ExamOfReportActivity;
import com.symezo.subjectone.ui.activity.ExerciseOfStatisticsActivity;
import com.symezo.subjectone.ui.activity.RecordStaticsActivity;
import com.symezo.subjectone.util.StringUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/**
 * Records and statistics: the exam-record tab, the practice-statistics tab and the statistics screen.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordStaticsTest {

    @Before
    public void freshDatabase() {
        // Nulling the static instance field drops any cached singleton, so
        // ExamDatabase.getInstance() here does not reuse one left from an earlier test.
        ReflectionHelpers.setStaticField(ExamDatabase.class, "instance", null);
    }

    @Test
    public void examRecordTabOpensAReportAndClears() {
        ExamHistoryTest.storeResult(0, 1, 92, 1000L);
        RecordStaticsActivity activity = Robolectric.buildActivity(RecordStaticsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.recycler_exam_record);
        // ExamHistoryTest.layout lays the list out so getChildAt returns rows: child 0 holds the
        // passed count, and child 1 the stored exam's result.
        ExamHistoryTest.layout(activity, list);
        assertEquals("1", ((TextView) list.getChildAt(0).findViewById(R.id.text_passed_ride)).getText().toString());
        assertEquals("合格", ((TextView) list.getChildAt(1).findViewById(R.id.text_result)).getText().toString());

        list.getChildAt(1).performClick();
        Intent report = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExamOfReportActivity.class.getName(), report.getComponent().getClassName());

        clear(activity.findViewById(R.id.tb_activity_record_statics));
        assertEquals(0, ExamDatabase.getInstance().queryExamResults(0, 1).size());
        ExamHistoryTest.layout(activity, list);
        // One item is left after clearing, the row at position 0, while the exam row is gone.
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void practiceTabShowsRatesAndClears() {
        // Results 1, 1 and -1 give 2/3 = 66.67 right and 1/3 = 33.33 wrong; 3 of 110 done is 3/110
        // = 2.73, leaving 107 undone.
        practise(1010001, 1);
        practise(1010002, 1);
        practise(1010003, -1);
        RecordStaticsActivity activity = Robolectric.buildActivity(RecordStaticsActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.vp_activity_record_statics)).setCurrentItem(1);
        // Idling after selecting tab 1 lets that page load its figures before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("66.67", text(activity.findViewById(R.id.tv_right_rate)));
        assertEquals("33.33", text(activity.findViewById(R.id.tv_wrong_rate)));
        // 3 of the 110 questions of the bank are done
        assertEquals("2.73", text(activity.findViewById(R.id.tv_complete_rate)));
        assertEquals("未做:107题", undoneSlice(activity.findViewById(R.id.apv_statics)));

        clear(activity.findViewById(R.id.tb_activity_record_statics));
        // The car type 0 and subject 1 that practise wrote now return no records.
        assertEquals(0, ExamDatabase.getInstance().queryExerciseRecords(0, 1, "", -1).size());
        // An empty record set shows the rate as plain 0, and the undone slice goes back to all
        // 110.
        assertEquals("0", text(activity.findViewById(R.id.tv_complete_rate)));
        assertEquals("未做:110题", undoneSlice(activity.findViewById(R.id.apv_statics)));
    }

    @Test
    public void statisticsScreenShowsRatesAndClears() {
        practise(1010001, 1);
        practise(1010003, -1);
        ExerciseOfStatisticsActivity activity = Robolectric.buildActivity(ExerciseOfStatisticsActivity.class).setup().get();
        // One right of two gives 50; 2 of 110 done is 1.82.
        assertEquals("50", text(activity.findViewById(R.id.tv_correct_rate)));
        assertEquals("1.82", text(activity.findViewById(R.id.tv_completion)));

        clear(activity.findViewById(R.id.title_bar_statistics));
        assertEquals("0", text(activity.findViewById(R.id.tv_completion)));
        assertEquals("未做:110题", undoneSlice(activity.findViewById(R.id.pieView)));
    }

    /** Taps the title bar's 清空 and confirms. */
    static void clear(View titleBar) {
        // The helper taps the dialog's btn_second, the confirming button.
        titleBar.findViewById(R.id.mTvRight).performClick();
        ExamMockTest.clickDialogButton(R.id.btn_second);
    }

    /**
     * Saves one practice record in car type 0, subject 1; the result is 1 for right and -1 for
     * wrong in these tests. The id is StringUtils.hash of the question id followed by 0, e.g.
     * 1010001 hashes "10100010", so one question always gets the same id.
     */
    static void practise(int questionId, int result) {
        ExerciseRecord record = new ExerciseRecord();
        record.setId(StringUtils.hash("" + questionId + 0));
        record.setQuestionId(questionId);
        record.setCarType(0);
        record.setSubject(1);
        record.setResult(result);
        ExamDatabase.getInstance().saveExerciseRecord(record);
    }

    /**
     * Casts without checking, so any view other than a TextView throws ClassCastException.
     */
    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /**
     * Reads the chart's private config.data list by reflection and returns the first slice
     * description starting with 未做, e.g. 未做:107题, or null when no slice matches; a renamed field
     * in the chart breaks it.
     */
    static String undoneSlice(View pieView) {
        List<IPieInfo> slices = ReflectionHelpers.getField(ReflectionHelpers.getField(pieView, "config"), "data");
        for (IPieInfo slice : slices) {
            if (slice.getDesc().startsWith("未做")) {
                return slice.getDesc();
            }
        }
        return null;
    }
}
