/*
 * Drives the mock exam through Robolectric activities. Each step builds an activity, clicks its
 * views, takes the Intent it started, and builds the next activity from that Intent, so data
 * travels in the same extras the app uses. Results are checked in three places: on screen, in the
 * activity's private questions list read by reflection, and in ExamDatabase. The answer and
 * clickDialogButton helpers idle the main looper before and after each click, so pager pages,
 * dialogs and posted work exist when the test looks them up.
 */
package com.symezo.subjectone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.symezo.subjectone.data.ExamDatabase;
import com.symezo.subjectone.database.entity.ExamQuestions;
import com.symezo.subjectone.database.entity.ExamRecord;
import com.symezo.subjectone.database.entity.ExamResult;
import com.symezo.subjectone.ui.activity.ExamOfCheckActivity;
import com.symezo.subjectone.ui.activity.ExamOfPreparationActivity;
import com.symezo.subjectone.ui.activity.ExamOfReportActivity;
import com.symezo.subjectone.ui.activity.ExamWithModeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/**
 * Mock exam: preparation, answering, submit, report and the review of the wrong answers.
 */
@RunWith(RobolectricTestRunner.class)
public class ExamMockTest {

    /** The database singleton outlives the test's application; each test opens its own. */
    @Before
    public void freshDatabase() {
        // Setting the static field to null makes the next ExamDatabase.getInstance() build a new
        // database. Without it, results stored by one test would reach the next, and counts such
        // as exactly one stored result would fail.
        ReflectionHelpers.setStaticField(ExamDatabase.class, "instance", null);
    }

    @Test
    public void mockExamRunsToReportAndReview() {
        // setup() runs create, start and resume, so the start button is laid out and can take a
        // click.
        ExamOfPreparationActivity preparation = Robolectric.buildActivity(ExamOfPreparationActivity.class).setup().get();
        preparation.findViewById(R.id.btn_start).performClick();
        // getNextStartedActivity only hands back the Intent and launches nothing; the test builds
        // the next activity from it itself.
        Intent examIntent = shadowOf(preparation).getNextStartedActivity();
        assertEquals(ExamWithModeActivity.class.getName(), examIntent.getComponent().getClassName());

        ExamWithModeActivity exam = Robolectric.buildActivity(ExamWithModeActivity.class, examIntent).setup().get();
        // The paper is read from the activity's private field so the test knows each question's
        // right answer; a mock paper holds 100 questions.
        List<ExamQuestions> questions = ReflectionHelpers.getField(exam, "questions");
        assertEquals(100, questions.size());
        ExamQuestions right = questions.get(0);
        ExamQuestions wrong = questions.get(1);
        answer(exam, right, right.getAnswer());
        // Any option other than the right one is wrong: B is picked when the answer is A,
        // otherwise A. One right pick and one wrong pick make both counters read 1.
        answer(exam, wrong, "A".equals(wrong.getAnswer()) ? "B" : "A");
        assertEquals("1", ((TextView) exam.findViewById(R.id.all_question_correct_text)).getText().toString());
        assertEquals("1", ((TextView) exam.findViewById(R.id.all_question_wrong_text)).getText().toString());

        // 交卷 asks for confirmation, then stores the result with its records and opens the report
        exam.findViewById(R.id.activity_exam_gift_set_title).findViewById(R.id.mTvRight).performClick();
        // btn_second is the confirming button of the dialog; leavingTheExamStoresNothing confirms
        // its dialog with the same id.
        clickDialogButton(R.id.btn_second);
        Intent reportIntent = shadowOf(exam).getNextStartedActivity();
        assertEquals(ExamOfReportActivity.class.getName(), reportIntent.getComponent().getClassName());
        ExamResult result = (ExamResult) reportIntent.getSerializableExtra("exam_result");
        // Exactly one result is stored, and its id matches the result passed to the report. One
        // right answer gives a score of 1, and wrongIds holds only the wrong question's id, so the
        // 98 unanswered questions are not listed there.
        List<ExamResult> stored = ExamDatabase.getInstance().queryExamResults(0, 1);
        assertEquals(1, stored.size());
        assertEquals(result.getId(), stored.get(0).getId());
        assertEquals(1, stored.get(0).getScore());
        assertEquals(String.valueOf(wrong.getQuestionId()), stored.get(0).getWrongIds());
        List<ExamRecord> records = ExamDatabase.getInstance().queryRecords(0, 1, result.getId());
        // Only the two answered questions get a record.
        assertEquals(2, records.size());

        ExamOfReportActivity report = Robolectric.buildActivity(ExamOfReportActivity.class, reportIntent).setup().get();
        assertEquals("1分", ((TextView) report.findViewById(R.id.tv_score)).getText().toString());
        // A score of 1 shows as 1分 with the 不合格 badge.
        assertEquals("不合格", ((TextView) report.findViewById(R.id.tv_badge_result)).getText().toString());

        // 查看错题 shows the wrong answer with its record, and collects it
        report.findViewById(R.id.tv_right).performClick();
        Intent checkIntent = shadowOf(report).getNextStartedActivity();
        // The wrong-answer button sends check_mode 1; the whole-paper review in the next test is
        // opened from tv_wrong instead.
        assertEquals(1, checkIntent.getIntExtra("check_mode", 0));
        ExamOfCheckActivity check = Robolectric.buildActivity(ExamOfCheckActivity.class, checkIntent).setup().get();
        // Only the one wrong question is reviewed, so progress reads 1/1, with 0 right and 1
        // wrong.
        assertEquals("1/1", ((TextView) check.findViewById(R.id.progressText)).getText().toString());
        assertEquals("0", ((TextView) check.findViewById(R.id.correctText)).getText().toString());
        assertEquals("1", ((TextView) check.findViewById(R.id.wrongText)).getText().toString());
        List<ExamQuestions> reviewed = ReflectionHelpers.getField(check, "questions");
        // The reviewed question carries its stored record, whose result -1 marks the wrong pick.
        assertEquals(-1, reviewed.get(0).getExamRecord().getResult().intValue());

        View collect = check.findViewById(R.id.common_titlebar_check).findViewById(R.id.mTvRight);
        collect.performClick();
        // Counted with this question's id, the mark is 1 after the first click and 0 after the
        // second, so the title-bar button toggles it.
        assertEquals(1, ExamDatabase.getInstance().countMarkedQuestions(0, 1, -1, 1, wrong.getQuestionId()));
        collect.performClick();
        assertEquals(0, ExamDatabase.getInstance().countMarkedQuestions(0, 1, -1, 1, wrong.getQuestionId()));
    }

    @Test
    public void wholePaperReviewCountsTheRightAnswers() {
        // Built with no Intent, the exam activity still loads a paper, as the questions.get(0)
        // below requires.
        ExamWithModeActivity exam = Robolectric.buildActivity(ExamWithModeActivity.class).setup().get();
        List<ExamQuestions> questions = ReflectionHelpers.getField(exam, "questions");
        answer(exam, questions.get(0), questions.get(0).getAnswer());
        exam.findViewById(R.id.activity_exam_gift_set_title).findViewById(R.id.mTvRight).performClick();
        clickDialogButton(R.id.btn_second);
        Intent reportIntent = shadowOf(exam).getNextStartedActivity();

        ExamOfReportActivity report = Robolectric.buildActivity(ExamOfReportActivity.class, reportIntent).setup().get();
        report.findViewById(R.id.tv_wrong).performClick();
        ExamOfCheckActivity check = Robolectric.buildActivity(ExamOfCheckActivity.class,
                shadowOf(report).getNextStartedActivity()).setup().get();
        // The whole paper is reviewed: 1 right answer, and all 99 others, unanswered ones
        // included, count as wrong.
        assertEquals("1/100", ((TextView) check.findViewById(R.id.progressText)).getText().toString());
        assertEquals("1", ((TextView) check.findViewById(R.id.correctText)).getText().toString());
        assertEquals("99", ((TextView) check.findViewById(R.id.wrongText)).getText().toString());
    }

    @Test
    public void leavingTheExamStoresNothing() {
        ExamWithModeActivity exam = Robolectric.buildActivity(ExamWithModeActivity.class).setup().get();
        // Back asks for confirmation; confirming finishes the activity and stores no result.
        exam.onBackPressed();
        clickDialogButton(R.id.btn_second);
        assertTrue(exam.isFinishing());
        assertEquals(0, ExamDatabase.getInstance().queryExamResults(0, 1).size());
    }

    /** Ticks the chosen option on the page that shows this question. */
    static void answer(Activity exam, ExamQuestions question, String letter) {
        // Idling first lets pending page creation finish before the pager is touched.
        shadowOf(Looper.getMainLooper()).idle();
        // The pager keeps only pages near its current item. So it is moved without animation to
        // the question's index and idled, and then its children are searched for the stem whose
        // text ends with the question; endsWith allows for text shown before the question.
        ViewGroup pager = exam.findViewById(R.id.activity_exam_task_container);
        ((androidx.viewpager.widget.ViewPager) pager).setCurrentItem(
                ((List<?>) ReflectionHelpers.getField(exam, "questions")).indexOf(question), false);
        shadowOf(Looper.getMainLooper()).idle();
        View page = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            TextView stem = pager.getChildAt(i).findViewById(R.id.text_question_state);
            if (stem.getText().toString().endsWith(question.getQuestion())) {
                page = pager.getChildAt(i);
            }
        }
        // Fails here when no child page shows the question.
        assertNotNull(page);
        // Any letter other than A, B or C falls to option D.
        int id = "A".equals(letter) ? R.id.check_option_A : "B".equals(letter) ? R.id.check_option_B
                : "C".equals(letter) ? R.id.check_option_C : R.id.check_option_D;
        ((CheckBox) page.findViewById(id)).performClick();
        // Idling after the click lets the answer handler's posted updates, such as the counters,
        // run before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Acts on the latest dialog shown. The first idle makes sure a dialog shown by posted work
     * exists; the second lets the click's effects, such as finishing or starting an activity, run.
     */
    static void clickDialogButton(int id) {
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
