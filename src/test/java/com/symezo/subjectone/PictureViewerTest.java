/*
 * Robolectric tests for two flows that start from exam screens. The first reviews a stored exam
 * result with one image question, taps the image to open the picture viewer and closes the viewer
 * with a tap beside the picture. The second opens the coupon page from an exam report. Results are
 * made with ExamHistoryTest.storeResult. The ExamDatabase singleton field is cleared before each
 * test. The tap helper sends a down and up pair and then lets time pass, so the gesture is taken
 * as a single tap.
 */
package com.symezo.subjectone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.symezo.subjectone.data.ExamDatabase;
import com.symezo.subjectone.database.entity.ExamResult;
import com.symezo.subjectone.ui.activity.CouponActivity;
import com.symezo.subjectone.ui.activity.ExamOfCheckActivity;
import com.symezo.subjectone.ui.activity.ExamOfReportActivity;
import com.symezo.subjectone.ui.activity.ViewPictureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/**
 * Picture viewer opened from a question image, and the report's coupon entry.
 */
@RunWith(RobolectricTestRunner.class)
public class PictureViewerTest {

    @Before
    public void freshDatabase() {
        // Sets ExamDatabase's private static field named instance to null by reflection, so no
        // cached object carries over between tests. If that field is renamed, this setup throws.
        ReflectionHelpers.setStaticField(ExamDatabase.class, "instance", null);
    }

    @Test
    public void questionImageOpensTheViewerAndATapBesideItCloses() {
        ExamResult result = ExamHistoryTest.storeResult(0, 1, 0, 1000L);
        // Limits the reviewed exam to one question id, so the pager's first page is that question
        // with its image.
        result.setQuestionIds("1010004");
        Intent review = new Intent().putExtra("exam_result", result).putExtra("check_mode", 0);
        ExamOfCheckActivity check = Robolectric.buildActivity(ExamOfCheckActivity.class, review).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = check.findViewById(R.id.questionPager);
        View image = pager.getChildAt(0).findViewById(R.id.img_question);
        assertEquals(View.VISIBLE, image.getVisibility());
        image.performClick();
        Intent viewer = shadowOf(check).getNextStartedActivity();
        assertEquals(ViewPictureActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer receives the picture name as an extra, here "q4" for this question.
        assertEquals("q4", viewer.getStringExtra("picture_name"));

        // visible() attaches the window so the image view gets laid out, which the tap at the top
        // corner depends on.
        ViewPictureActivity picture = Robolectric.buildActivity(ViewPictureActivity.class, viewer).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        ImageView photo = picture.findViewById(R.id.image_view_picture);
        assertNotNull(photo.getDrawable());
        assertFalse(picture.isFinishing());
        // a single tap in the top corner, beside the fitted picture
        tap(photo, 1, 1);
        // A single tap outside the fitted picture must finish the viewer.
        assertTrue(picture.isFinishing());
    }

    @Test
    public void reportCouponEntryShowsTheCoupon() {
        ExamResult result = ExamHistoryTest.storeResult(0, 1, 96, 1000L);
        ExamOfReportActivity report = Robolectric.buildActivity(ExamOfReportActivity.class,
                new Intent().putExtra("exam_result", result)).setup().get();
        report.findViewById(R.id.tv_coupon).performClick();
        Intent next = shadowOf(report).getNextStartedActivity();
        // The report's coupon entry must start CouponActivity; that intent is then used to build
        // it.
        assertEquals(CouponActivity.class.getName(), next.getComponent().getClassName());

        CouponActivity coupon = Robolectric.buildActivity(CouponActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The looper is idled first, so work posted during setup has run before the drawable is
        // checked.
        assertNotNull(((ImageView) coupon.findViewById(R.id.iv_coupon)).getDrawable());
    }

    /**
     * Both events share one down time, which makes them a single gesture; the up comes 50 ms after
     * the down.
     */
    static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The 400 ms idle that follows is longer than the platform's 300 ms double-tap timeout, so
        // the detector reports a confirmed single tap.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // the tap counts as single once the double-tap timeout has passed
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }
}
