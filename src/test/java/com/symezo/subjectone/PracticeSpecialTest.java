/*
 * Drives the special-practice flow with Robolectric. The home screen's special entry yields an
 * intent, which is replayed twice into the special-practice list. Between the two openings, one
 * question is answered on the mode screen, and the second list shows the effect through the
 * database returned by freshDatabase. Question screens are opened, read and answered through
 * PracticeSequentialTest's static helpers.
 */
package com.symezo.subjectone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.symezo.subjectone.data.ExamDatabase;
import com.symezo.subjectone.ui.activity.ExerciseOfSpecialActivity;
import com.symezo.subjectone.ui.activity.ExerciseWithModeActivity;
import com.symezo.subjectone.ui.activity.MainAllActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** 专项练习: a special class, then the undone questions, then random practice. */
@RunWith(RobolectricTestRunner.class)
public class PracticeSpecialTest {

    @Test
    public void specialUndoneAndRandomOpenTheirQuestions() throws Exception {
        // The handle is kept so the test can fetch the exact first question of class 101 that the
        // screen shows, and answer it by its entity.
        ExamDatabase db = ExamDatabaseTest.freshDatabase();
        MainAllActivity home = Robolectric.buildActivity(MainAllActivity.class).setup().get();
        home.findViewById(R.id.text_special).performClick();
        Intent specialIntent = shadowOf(home).getNextStartedActivity();

        // Row 2 is class 101 (交通标志).
        ExerciseOfSpecialActivity special = openSpecial(specialIntent);
        RecyclerView.ViewHolder signs = ((RecyclerView) special.findViewById(R.id.rv_special)).findViewHolderForAdapterPosition(2);
        // The count cell gives the class size, and the progress text 1/22 further down must agree
        // with it.
        assertEquals("22", ((TextView) signs.itemView.findViewById(R.id.tv_type_number)).getText().toString());
        signs.itemView.performClick();
        Intent intent = shadowOf(special).getNextStartedActivity();
        assertEquals(101, intent.getIntExtra("special_type", -1));
        ExerciseWithModeActivity screen = PracticeSequentialTest.open(intent);
        assertEquals("1/22", PracticeSequentialTest.text(screen, R.id.tv_question_progress));
        // The same special mode and type 101 return the question shown first; false answers it
        // wrong, which still marks it as answered.
        PracticeSequentialTest.answer(screen, db.queryQuestions(0, 1, "special", -1, 101, null).get(0), false);

        // The answered question leaves 未做题.
        special = openSpecial(specialIntent);
        RecyclerView list = special.findViewById(R.id.rv_special);
        // Row 0 is the undone entry: 110 questions in the bank minus the one just answered leaves
        // 109.
        assertEquals("109", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_type_number)).getText().toString());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        screen = PracticeSequentialTest.open(shadowOf(special).getNextStartedActivity());
        assertEquals("1/109", PracticeSequentialTest.text(screen, R.id.tv_question_progress));

        // Row 1 starts random practice over the whole bank, so it still counts all 110 questions,
        // the answered one included.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent random = shadowOf(special).getNextStartedActivity();
        assertEquals("random", random.getStringExtra("exercise_type"));
        assertEquals("1/110", PracticeSequentialTest.text(PracticeSequentialTest.open(random), R.id.tv_question_progress));
    }

    /**
     * Builds and resumes the list from the given intent, then drains the main looper so work
     * posted during setup finishes before view holders are looked up; otherwise
     * findViewHolderForAdapterPosition could return null.
     */
    private static ExerciseOfSpecialActivity openSpecial(Intent intent) {
        ExerciseOfSpecialActivity special = Robolectric.buildActivity(ExerciseOfSpecialActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return special;
    }
}
