package com.symezo.subjectone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.flyco.tablayout.CommonTabLayout;
import com.symezo.subjectone.config.AppConfig;
import com.symezo.subjectone.data.ExamDatabase;
import com.symezo.subjectone.ui.activity.MainAllActivity;
import com.symezo.subjectone.ui.widget.CircleProgress;
import com.symezo.subjectone.util.SpUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** The home screen: title, tabs, the rings of 主页, the database upgrade step and leaving. */
@RunWith(RobolectricTestRunner.class)
public class PracticeHomeTest {

    @Before
    public void setUp() throws Exception {
        ExamDatabaseTest.freshDatabase();
    }

    @Test
    public void homeShowsTheSavedBankAndLeavesOnASecondBack() throws Exception {
        AppConfig.carType = 2;
        AppConfig.needDbUpgrade = true;
        MainAllActivity home = Robolectric.buildActivity(MainAllActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        TextView title = home.findViewById(R.id.main_title_bar).findViewById(R.id.mTvTitle);
        assertEquals("客车 科目一", title.getText().toString());
        // The home tab bar is the last view of the screen (主页 has a hidden one of its own).
        ViewGroup root = (ViewGroup) home.findViewById(R.id.main_title_bar).getParent();
        CommonTabLayout tabs = (CommonTabLayout) root.getChildAt(root.getChildCount() - 1);
        assertEquals(3, tabs.getTabCount());
        CircleProgress ring = home.findViewById(R.id.progress_sequential);
        assertEquals(0, ring.getProgress());

        // The upgrade runs once, off the main thread.
        long end = System.currentTimeMillis() + 5000;
        while (!SpUtils.getBoolean(RuntimeEnvironment.getApplication(), "has_update_for_db", false)
                && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue(SpUtils.getBoolean(RuntimeEnvironment.getApplication(), "has_update_for_db", false));
        assertFalse(AppConfig.needDbUpgrade);

        home.onBackPressed();
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    /** A missing bank is rebuilt in the background, and the rings refresh once it is back, however long that takes. */
    @Test
    public void missingBankIsRebuiltBeforeTheRingsRefresh() throws Exception {
        AppConfig.carType = 0;
        assertRingsWaitForTheBank(MainAllActivity.class, R.id.progress_sequential);
    }

    /** Opens the screen on a missing bank and confirms its update prompt while the rebuild is held up. */
    static void assertRingsWaitForTheBank(Class<? extends Activity> type, int ringId) throws Exception {
        ExamDatabase db = ExamDatabase.getInstance();
        db.getWritableDatabase().delete("questions", null, null);
        Activity screen;
        // the rebuild waits for this lock, as a slow one would
        synchronized (db) {
            screen = Robolectric.buildActivity(type).setup().get();
            ExamMockTest.clickDialogButton(R.id.btn_first);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            assertFalse(screen.isFinishing());
        }
        CircleProgress ring = screen.findViewById(ringId);
        long end = System.currentTimeMillis() + 10000;
        while (!"0/110".equals(ReflectionHelpers.getField(ring, "centerContent")) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(20);
        }
        assertEquals("0/110", ReflectionHelpers.getField(ring, "centerContent"));
        assertFalse(screen.isFinishing());
    }
}
