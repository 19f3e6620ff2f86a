/*
 * Robolectric tests for the second home screen. Clicking each entry must start the expected
 * activity with the expected exercise_type extra, or none. The exam ring must show the pass rate
 * of stored results. A missing question bank must come back before the rings refresh. Every entry
 * is checked against one MainActivity instance, and assertEntry consumes one started intent per
 * click, so entries are checked strictly one at a time. Exam results go through the shared
 * ExamDatabase instance, so the pass-rate test reads whatever that database holds when the screen
 * is built.
 */
package com.symezo.subjectone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.symezo.subjectone.config.AppConfig;
import com.symezo.subjectone.data.ExamDatabase;
import com.symezo.subjectone.database.entity.ExamResult;
import com.symezo.subjectone.ui.activity.CityPickActivity;
import com.symezo.subjectone.ui.activity.ExamAttentionActivity;
import com.symezo.subjectone.ui.activity.ExamOfHistoryActivity;
import com.symezo.subjectone.ui.activity.ExamOfPreparationActivity;
import com.symezo.subjectone.ui.activity.ExerciseOfChapterActivity;
import com.symezo.subjectone.ui.activity.ExerciseOfSpecialActivity;
import com.symezo.subjectone.ui.activity.ExerciseOfStatisticsActivity;
import com.symezo.subjectone.ui.activity.ExerciseWithModeActivity;
import com.symezo.subjectone.ui.activity.MainActivity;
import com.symezo.subjectone.ui.activity.OnlineBookExamActivity;
import com.symezo.subjectone.ui.activity.SettingsActivity;
import com.symezo.subjectone.ui.activity.TestProcessActivity;
import com.symezo.subjectone.ui.activity.TrafficSignTypeListActivity;
import com.symezo.subjectone.ui.activity.WebPageActivity;
import com.symezo.subjectone.ui.widget.CircleProgress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * MainActivity, the second home screen: registered, started by no code.
 */
@RunWith(RobolectricTestRunner.class)
public class InfoMainActivityTest {

    @Test
    public void entriesOpenTheirScreens() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("科目一 小车", InfoKnowHowTest.text(main, R.id.mTvTitle));

        // Chapter, mistake and collection all open the chapter list and differ only in the
        // exercise_type extra. Random, undo and sequential share ExerciseWithModeActivity the same
        // way.
        assertEntry(main, R.id.chapter_btn, ExerciseOfChapterActivity.class, "chapter");
        assertEntry(main, R.id.special_btn, ExerciseOfSpecialActivity.class, null);
        assertEntry(main, R.id.random_btn, ExerciseWithModeActivity.class, "random");
        assertEntry(main, R.id.undo_btn, ExerciseWithModeActivity.class, "undo");
        assertEntry(main, R.id.history_btn, ExamOfHistoryActivity.class, null);
        assertEntry(main, R.id.mistake_btn, ExerciseOfChapterActivity.class, "mistake");
        assertEntry(main, R.id.collection_btn, ExerciseOfChapterActivity.class, "collection");
        assertEntry(main, R.id.statistics_btn, ExerciseOfStatisticsActivity.class, null);
        // The progress rings are entries too: the sequential ring opens sequential practice and
        // the preparation ring opens exam preparation.
        assertEntry(main, R.id.sequential_progress, ExerciseWithModeActivity.class, "sequential");
        assertEntry(main, R.id.preparation_progress, ExamOfPreparationActivity.class, null);
        assertEntry(main, R.id.test_process_layout, TestProcessActivity.class, null);
        assertEntry(main, R.id.online_book_layout, OnlineBookExamActivity.class, null);
        assertEntry(main, R.id.atention_layout, ExamAttentionActivity.class, null);
        assertEntry(main, R.id.traffic_sign_layout, TrafficSignTypeListActivity.class, null);
        assertEntry(main, R.id.mIvRight, SettingsActivity.class, null);
        assertEntry(main, R.id.mTvLeft, CityPickActivity.class, null);

        // This entry opens a bundled HTML asset in the generic web page, so the title and the
        // loaded asset URL identify it rather than the activity class.
        Activity tips = InfoKnowHowTest.open(main, R.id.conclusion_layout, WebPageActivity.class);
        assertEquals("答题技巧总结", InfoKnowHowTest.text(tips, R.id.mTvTitle));
        assertEquals("file:///android_asset/web/101715473876.html", InfoWebPageTest.loadedUrl(tips));

        // WeChat login goes to the sign-in stand-in, which answers through WXEntryActivity.
        main.findViewById(R.id.share_btn).performClick();
        // The login start is recorded on the application rather than on main, so the application's
        // shadow is queried for it.
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.symezo.subjectone.wxapi.WXEntryActivity", login.getComponent().getClassName());
    }

    /** The exam ring shows the share of passed exams (90 or more) of this bank. */
    @Test
    public void examRingShowsPassRate() {
        // Of 95, 88 and 90, two reach the pass mark of 90. Two of three is 66.6…, and the ring is
        // expected to show 66, so the share is cut off, not rounded.
        for (int score : new int[]{95, 88, 90}) {
            ExamResult result = new ExamResult();
            // Car type and subject come from AppConfig, so the results belong to the bank the
            // screen reads.
            result.setCarType(AppConfig.carType);
            result.setSubject(AppConfig.subject);
            result.setScore(score);
            ExamDatabase.getInstance().insertExamResult(result);
        }
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The ring is read right after setup, without idling the looper, so the rate must already
        // be set while the activity is created.
        assertEquals(66, ((CircleProgress) main.findViewById(R.id.preparation_progress)).getProgress());
    }

    /** A missing bank is synced in the background, and the rings refresh once it is back, however long that takes. */
    @Test
    public void missingBankIsSyncedBeforeTheRingsRefresh() throws Exception {
        // Starts from a freshly built database before the shared helper removes the bank and
        // watches this screen's sequential ring.
        ExamDatabaseTest.freshDatabase();
        PracticeHomeTest.assertRingsWaitForTheBank(MainActivity.class, R.id.sequential_progress);
    }

    private static void assertEntry(Activity main, int id, Class<? extends Activity> target, String exerciseType) {
        main.findViewById(id).performClick();
        // Each click must start exactly one activity, because one intent is consumed per entry.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(target.getName(), intent.getComponent().getClassName());
        // Entries that send no extra pass only where null is expected, since getStringExtra then
        // returns null.
        assertEquals(exerciseType, intent.getStringExtra("exercise_type"));
    }
}
