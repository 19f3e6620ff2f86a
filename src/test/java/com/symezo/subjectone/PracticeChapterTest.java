/*
 * Robolectric test that opens the chapter list from the home screen and picks the second chapter.
 * It then confirms that the practice screen shows only that chapter's questions and stores the
 * answer under that chapter. The chapter number sent in the intent is also the key for the direct
 * database queries that find the first question and count records per chapter.
 */
package com.symezo.subjectone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.symezo.subjectone.data.ExamDatabase;
import com.symezo.subjectone.database.entity.ExamQuestions;
import com.symezo.subjectone.ui.activity.ExerciseOfChapterActivity;
import com.symezo.subjectone.ui.activity.ExerciseWithModeActivity;
import com.symezo.subjectone.ui.activity.MainAllActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Chapter practice: 章节练习 → a chapter → its questions only. */
@RunWith(RobolectricTestRunner.class)
public class PracticeChapterTest {

    @Test
    public void aChapterOpensItsOwnQuestions() throws Exception {
        // A freshly built database makes the expected counts fixed: 27 questions in chapter 2 and
        // no records yet.
        ExamDatabase db = ExamDatabaseTest.freshDatabase();
        MainAllActivity home = Robolectric.buildActivity(MainAllActivity.class).setup().get();
        home.findViewById(R.id.text_chapter).performClick();

        ExerciseOfChapterActivity chapters = Robolectric.buildActivity(ExerciseOfChapterActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = chapters.findViewById(R.id.rv_chapter);
        // The bank has four chapters, and the second row's 27 matches the "1/27" progress once
        // that chapter is opened.
        assertEquals(4, list.getAdapter().getItemCount());
        // Returns a holder only for rows that have been laid out, which the row at position 1
        // needs to be.
        RecyclerView.ViewHolder second = list.findViewHolderForAdapterPosition(1);
        assertEquals("27题", ((TextView) second.itemView.findViewById(R.id.countText)).getText().toString());
        second.itemView.performClick();

        Intent intent = shadowOf(chapters).getNextStartedActivity();
        // The row at adapter position 1 sends chapter_type 2, so here the chapter number is the
        // position plus one.
        assertEquals(2, intent.getIntExtra("chapter_type", -1));
        ExerciseWithModeActivity screen = PracticeSequentialTest.open(intent);
        assertEquals("1/27", PracticeSequentialTest.text(screen, R.id.tv_question_progress));
        // Uses the same chapter key as the screen, so index 0 is the question shown first.
        ExamQuestions first = db.queryQuestions(0, 1, "chapter", 2, -1, null).get(0);
        PracticeSequentialTest.answer(screen, first, true);
        assertEquals(1, db.queryExerciseRecords(0, 1, "chapter", 2).size());
        // One answer in chapter 2 gives one record there and none in chapter 1, which shows
        // answers are filed by chapter.
        assertEquals(0, db.queryExerciseRecords(0, 1, "chapter", 1).size());
    }
}
