/*
 * Checks the mistakes-and-collections screen. A chapter 3 question answered wrong and then
 * collected must be counted in both tabs. Practising the mistake list and removing that mistake
 * must empty it, and clearing the collection tab must reset its count. Both lists come from the
 * activity's fragments by tab index, and their rows are indexed by chapter. Screens share state
 * only through the database from freshDatabase, which countMarkedQuestions reads directly to
 * confirm each removal.
 */
package com.symezo.subjectone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.symezo.subjectone.data.ExamDatabase;
import com.symezo.subjectone.database.entity.ExamQuestions;
import com.symezo.subjectone.ui.activity.ExerciseWithModeActivity;
import com.symezo.subjectone.ui.activity.MainAllActivity;
import com.symezo.subjectone.ui.activity.WrongCollectActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** 错题收藏: a wrong answer and a collected question show up there, can be practised and cleared. */
@RunWith(RobolectricTestRunner.class)
public class PracticeWrongCollectTest {

    @Test
    public void markedQuestionsAppearAndCanBeCleared() throws Exception {
        ExamDatabase db = ExamDatabaseTest.freshDatabase();
        // A question of chapter 3, answered wrong and collected in chapter practice.
        ExamQuestions question = db.queryQuestions(0, 1, "chapter", 3, -1, null).get(0);
        // The same chapter mode and chapter 3 as the query make the screen open on that very
        // question.
        ExerciseWithModeActivity practice = PracticeSequentialTest.open(
                new Intent().putExtra("exercise_type", "chapter").putExtra("chapter_type", 3));
        PracticeSequentialTest.answer(practice, question, false);
        // On the practice screen, the title bar's right-hand control collects the current
        // question, so it also appears in the collections list below.
        practice.findViewById(R.id.view_do_exercise_title).findViewById(R.id.mTvRight).performClick();

        MainAllActivity home = Robolectric.buildActivity(MainAllActivity.class).setup().get();
        home.findViewById(R.id.text_wrong_collect).performClick();
        WrongCollectActivity marks = Robolectric.buildActivity(WrongCollectActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        // Advancing 50 ms of main-looper time lets work posted with a short delay run, so both
        // tabs' rows exist before they are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        RecyclerView mistakes = list(marks, 0);
        RecyclerView collections = list(marks, 1);
        // Row 2 is chapter 3 in both lists.
        assertEquals("1题", count(mistakes, 2));
        assertEquals("1题", count(collections, 2));

        mistakes.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent intent = shadowOf(marks).getNextStartedActivity();
        assertEquals("mistake", intent.getStringExtra("exercise_type"));
        ExerciseWithModeActivity review = PracticeSequentialTest.open(intent);
        // 1/1: mistake mode holds only the single wrong answer made above.
        assertEquals("1/1", PracticeSequentialTest.text(review, R.id.tv_question_progress));
        // 移出错题 empties the list and closes the screen.
        review.findViewById(R.id.view_do_exercise_title).findViewById(R.id.mTvRight).performClick();
        assertTrue(review.isFinishing());
        // The fourth argument picks the list checked: 0 here after the mistake is removed, and 1
        // further down after the collections are cleared.
        assertEquals(0, db.countMarkedQuestions(0, 1, -1, 0, -1));

        // 清空 on the collection tab.
        ((ViewPager) marks.findViewById(R.id.vp_wrong_collect)).setCurrentItem(1);
        // With tab 1 selected, the title bar's right control acts on the collection list.
        marks.findViewById(R.id.common_titlebar_wrong).findViewById(R.id.mTvRight).performClick();
        // btn_second on the confirmation dialog carries out the clear; the idle after it lets the
        // lists reload.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_second).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertEquals(0, db.countMarkedQuestions(0, 1, -1, 1, -1));
        // The holder read earlier now shows 0题, so the collection list is refreshed in place, not
        // rebuilt.
        assertEquals("0题", count(collections, 2));
    }

    /**
     * Relies on the fragment manager listing the tab fragments in tab order, 0 mistakes and 1
     * collections; a fragment whose view is not yet created gives null from getView.
     */
    private static RecyclerView list(WrongCollectActivity activity, int tab) {
        Fragment fragment = activity.getSupportFragmentManager().getFragments().get(tab);
        return fragment.getView().findViewById(R.id.rvAll);
    }

    /**
     * The row must be laid out, since findViewHolderForAdapterPosition gives null for a row not on
     * screen.
     */
    private static String count(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.countText)).getText().toString();
    }
}
