/*
 * Robolectric test that starts the home screen, clicks four know-how entries one after another and
 * checks the title and text of each page that starts. It also checks that the reserve button
 * starts an intent to view a store listing. The static helpers are also used by other test
 * classes. open clicks an entry and passes to started, which takes the intent the source activity
 * recorded, checks its target class and builds that activity from the same intent. Every page
 * comes from one home activity, so each click's intent must be taken by started before the next
 * click.
 */
package com.symezo.subjectone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.symezo.subjectone.ui.activity.AprilChangesActivity;
import com.symezo.subjectone.ui.activity.ExamAttentionActivity;
import com.symezo.subjectone.ui.activity.MainAllActivity;
import com.symezo.subjectone.ui.activity.OnlineBookExamActivity;
import com.symezo.subjectone.ui.activity.TestProcessActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

/**
 * Exam know-how pages opened from the 主页 tab.
 */
@RunWith(RobolectricTestRunner.class)
public class InfoKnowHowTest {

    @Test
    public void knowHowPagesShowTheirTexts() {
        Activity home = Robolectric.buildActivity(MainAllActivity.class).setup().get();
        // Runs the work the home screen posted during setup, so its entries are ready before they
        // are clicked.
        shadowOf(Looper.getMainLooper()).idle();
        // The expected titles begin with the current calendar year followed by 年, computed at run
        // time rather than fixed in the test.
        String year = Calendar.getInstance().get(Calendar.YEAR) + "年";

        Activity page = open(home, R.id.layout_process_test, TestProcessActivity.class);
        assertEquals(year + "考驾照流程", text(page, R.id.mTvTitle));
        assertTrue(text(page, R.id.activity_test_process_3).contains("100道题目"));

        page = open(home, R.id.layout_online_book, OnlineBookExamActivity.class);
        assertEquals(year + "考试预约流程", text(page, R.id.mTvTitle));
        page.findViewById(R.id.online_book_exam_reserve_button).performClick();
        // The started intent carries the store intent in its EXTRA_INTENT extra, so it is
        // unwrapped before its action and data are checked.
        Intent store = shadowOf(page).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.tmri.app.main", store.getDataString());

        page = open(home, R.id.layout_exam_attention, ExamAttentionActivity.class);
        assertTrue(text(page, R.id.tv_introduction).contains(year + "最新驾考科目一"));
        // The notice starts with two ideographic spaces as an indent, then the first numbered
        // item.
        assertTrue(text(page, R.id.tv_notice).startsWith("　　1、"));

        page = open(home, R.id.layout_april_changes, AprilChangesActivity.class);
        // Expected values come from string resources, so a change of wording in the resources does
        // not break the check.
        assertEquals(page.getString(R.string.info_april_changes_title), text(page, R.id.mTvTitle));
        assertEquals(page.getString(R.string.info_april_changes_text), text(page, R.id.info_april_changes_text));
    }

    /** Clicks an entry of the home screen and starts the page it asks for. */
    static Activity open(Activity from, int entryId, Class<? extends Activity> expected) {
        from.findViewById(entryId).performClick();
        return started(from, expected);
    }

    /** Starts the page the last click asked for. */
    static Activity started(Activity from, Class<? extends Activity> expected) {
        // Takes the oldest started intent not yet consumed, so calls must alternate with clicks.
        // If nothing was started it is null and the getComponent call below fails.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // Building from the recorded intent hands the page exactly the extras the click sent.
        Activity page = Robolectric.buildActivity(expected, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    static String text(Activity activity, int id) {
        // The id must name a TextView or a subclass of it; an id not found in the activity gives a
        // NullPointerException.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
