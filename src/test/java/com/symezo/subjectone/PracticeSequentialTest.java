/*
 * Robolectric tests for sequential practice. A right answer moves on to the next question. Right
 * and wrong answers are counted, and a wrong one is marked. The title's right button toggles a
 * collection mark. Reopening resumes at the last question. The help icon reads the question
 * through text-to-speech, and clearing from the sliding panel resets the counts. Each test starts
 * from a fresh database and keeps the sequential list in bank; pager pages are matched to it by
 * question text. The static helpers are shared with the other practice tests. answer finds a
 * question's page through page and clicks the checkbox of the letter it picks.
 */
package com.symezo.subjectone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.symezo.subjectone.data.ExamDatabase;
import com.symezo.subjectone.database.entity.ExamQuestions;
import com.symezo.subjectone.ui.activity.ExerciseWithModeActivity;
import com.symezo.subjectone.ui.activity.MainAllActivity;
import com.symezo.subjectone.ui.widget.CircleProgress;
import com.symezo.subjectone.util.AssistantManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

/** Sequential practice from the home ring: answering, counts, collecting, resuming, reading aloud, clearing. */
@RunWith(RobolectricTestRunner.class)
public class PracticeSequentialTest {

    /**
     * The freshly built database, also queried directly to check marks, records and counts.
     */
    private ExamDatabase db;
    /**
     * The sequential question list in the order the screen shows it, so bank.get(0) is question 1
     * and bank.size() is the total shown in the progress.
     */
    private List<ExamQuestions> bank;

    @Before
    public void setUp() throws Exception {
        db = ExamDatabaseTest.freshDatabase();
        bank = db.queryQuestions(0, 1, "sequential", 0, -1, null);
    }

    @Test
    public void answersAreCountedCollectedAndResumed() throws Exception {
        ActivityController<MainAllActivity> homeController = Robolectric.buildActivity(MainAllActivity.class).setup();
        MainAllActivity home = homeController.get();
        // The home ring itself is the entry to sequential practice.
        home.findViewById(R.id.progress_sequential).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals("sequential", intent.getStringExtra("exercise_type"));

        ExerciseWithModeActivity screen = open(intent);
        assertEquals("1/" + bank.size(), text(screen, R.id.tv_question_progress));
        answer(screen, bank.get(0), true);
        // A right answer moves on to the next question.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // After the 600 ms idle the screen has moved on, so progress reads 2 of the bank size.
        assertEquals("2/" + bank.size(), text(screen, R.id.tv_question_progress));
        answer(screen, bank.get(1), false);
        assertEquals("1", text(screen, R.id.tv_question_right));
        assertEquals("1", text(screen, R.id.tv_question_wrong));
        // With 0 as its fourth argument, countMarkedQuestions counts the wrong-answer mark; the
        // same call with 1 further down counts the collection mark.
        assertEquals(1, db.countMarkedQuestions(0, 1, -1, 0, bank.get(1).getQuestionId()));

        TextView collect = screen.findViewById(R.id.view_do_exercise_title).findViewById(R.id.mTvRight);
        // The same title button toggles: the first click adds the collection mark and the second
        // removes it.
        collect.performClick();
        assertEquals(1, db.countMarkedQuestions(0, 1, -1, 1, bank.get(1).getQuestionId()));
        collect.performClick();
        assertEquals(0, db.countMarkedQuestions(0, 1, -1, 1, bank.get(1).getQuestionId()));

        // Reopening resumes at the last question with the earlier answers.
        ExerciseWithModeActivity again = open(intent);
        // A new screen built from the same intent restores the position and both counts from the
        // stored answers.
        assertEquals("2/" + bank.size(), text(again, R.id.tv_question_progress));
        assertEquals("1", text(again, R.id.tv_question_right));
        assertEquals("1", text(again, R.id.tv_question_wrong));

        // The ring is read only after the home activity goes through stop, restart and resume,
        // where it picks up the answers given since it was created.
        homeController.pause().stop().restart().start().resume();
        assertEquals(1, ((CircleProgress) home.findViewById(R.id.progress_sequential)).getProgress());
    }

    @Test
    public void theHelpIconReadsTheQuestionAloud() throws Exception {
        // Clearing AssistantManager's static instance makes this test's help click create a new
        // TextToSpeech, which getLastTextToSpeechInstance then returns.
        Field field = AssistantManager.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
        ExerciseWithModeActivity screen = open(new Intent().putExtra("exercise_type", "sequential"));
        page(screen, bank.get(0)).findViewById(R.id.image_help_icon).performClick();

        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The test calls the init listener itself with SUCCESS so the manager can go on and speak.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // The spoken text starts with the question text followed by "...A.", the start of the
        // options.
        assertTrue(shadowOf(tts).getLastSpokenText().startsWith(bank.get(0).getQuestion() + "...A."));
    }

    @Test
    public void clearingForgetsTheAnswers() {
        ExerciseWithModeActivity screen = open(new Intent().putExtra("exercise_type", "sequential"));
        answer(screen, bank.get(0), false);
        SlidingUpPanelLayout panel = screen.findViewById(R.id.sliding_panel);
        // The panel is expected to reach EXPANDED after the request.
        panel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        // The slide settles as frames are drawn.
        for (int frame = 0; frame < 10 && panel.getPanelState() != SlidingUpPanelLayout.PanelState.EXPANDED; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            panel.computeScroll();
        }
        screen.findViewById(R.id.tv_clear_record).performClick();
        // btn_second of the confirm dialog is the button that goes on with clearing, as the reset
        // counts below show.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_second).performClick();

        assertEquals("0", text(screen, R.id.tv_question_wrong));
        // Clearing removes the stored answers too, not just the wrong count on screen.
        assertEquals(0, db.countDoneQuestions(0, 1));
    }

    static ExerciseWithModeActivity open(Intent intent) {
        ExerciseWithModeActivity screen = Robolectric.buildActivity(ExerciseWithModeActivity.class, intent).setup().get();
        // A 50 ms idle lets the screen run what it posted during setup, such as loading its first
        // questions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return screen;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The pager page that shows this question. */
    static View page(ExerciseWithModeActivity screen, ExamQuestions question) {
        ViewPager pager = screen.findViewById(R.id.view_pager_question);
        for (int i = 0; i < pager.getChildCount(); i++) {
            TextView title = pager.getChildAt(i).findViewById(R.id.title_view);
            // Only pages the pager has created are searched, so the question must be on the
            // current page or a neighbour the pager keeps. endsWith allows text shown before the
            // question in the title.
            if (title != null && title.getText().toString().endsWith(question.getQuestion())) {
                return pager.getChildAt(i);
            }
        }
        // Failing here names the question text, which shows which question had no page created.
        throw new AssertionError("no page shows " + question.getQuestion());
    }

    /** Ticks the right option of the question, or a wrong one. */
    static void answer(ExerciseWithModeActivity screen, ExamQuestions question, boolean right) {
        // For a wrong answer, any right answer other than A gives A and A gives B. For example,
        // right answer "C" with right false ticks A.
        String letter = right ? question.getAnswer() : ("A".equals(question.getAnswer()) ? "B" : "A");
        // Letters other than A, B and C fall through to the D checkbox.
        int id = "A".equals(letter) ? R.id.checkbox_item_aoptions : "B".equals(letter) ? R.id.checkbox_item_boptions
                : "C".equals(letter) ? R.id.checkbox_item_couptions : R.id.checkbox_item_doptions;
        page(screen, question).findViewById(id).performClick();
    }
}
