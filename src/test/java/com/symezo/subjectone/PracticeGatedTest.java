/*
 * Robolectric test that marks a user as logged in through preferences and checks that both gated
 * home entries start the VIP pay screen. It then builds the guarded practice screens directly,
 * with the exercise_type values "simplify" and "dense_roll". Answering one dense_roll question
 * must count as one done question in the database. Progress from these lists therefore lands in
 * the same records as other practice.
 */
package com.symezo.subjectone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.symezo.subjectone.data.ExamDatabase;
import com.symezo.subjectone.ui.activity.ExerciseWithModeActivity;
import com.symezo.subjectone.ui.activity.MainAllActivity;
import com.symezo.subjectone.ui.activity.VipPayActivity;
import com.symezo.subjectone.util.SpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/**
 * 精简500题 and 考前密卷: the login and VIP gate keeps asking to pay; the screens behind it are opened
 * with the extras the gate passes on.
 */
@RunWith(RobolectricTestRunner.class)
public class PracticeGatedTest {

    @Test
    public void theGateAsksToPayAndTheListsHoldTheirQuestions() throws Exception {
        ExamDatabase db = ExamDatabaseTest.freshDatabase();
        Application app = RuntimeEnvironment.getApplication();
        // Login state lives in shared preferences: a true is_login flag and a user_info JSON
        // string with unionid, nickname and experience.
        SpUtils.putBoolean(app, "is_login", true);
        SpUtils.putString(app, "user_info", "{\"unionid\":\"u1\",\"nickname\":\"n\",\"experience\":0}");
        MainAllActivity home = Robolectric.buildActivity(MainAllActivity.class).setup().get();

        home.findViewById(R.id.text_simplify).performClick();
        // Even with a logged-in user, each gated entry starts VipPayActivity, so the lists are
        // reached here only by building them with the extras the gate passes on.
        assertEquals(VipPayActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.text_random).performClick();
        assertEquals(VipPayActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        ExerciseWithModeActivity simplify = PracticeSequentialTest.open(new Intent().putExtra("exercise_type", "simplify"));
        assertEquals("1/35", PracticeSequentialTest.text(simplify, R.id.tv_question_progress));
        ExerciseWithModeActivity denseRoll = PracticeSequentialTest.open(new Intent().putExtra("exercise_type", "dense_roll"));
        // In this bank the simplify list holds 35 questions and the dense_roll list 6.
        assertEquals("1/6", PracticeSequentialTest.text(denseRoll, R.id.tv_question_progress));
        // The lookup with a single id fetches question 1010024, which is answered right on the
        // dense_roll screen.
        PracticeSequentialTest.answer(denseRoll, db.queryQuestions(0, 1, "", -1, -1, Collections.singletonList(1010024)).get(0), true);
        // Starting from the fresh database, one answer gives exactly one done question.
        assertEquals(1, db.countDoneQuestions(0, 1));
    }
}
