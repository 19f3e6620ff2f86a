/*
 * Checks the download links on two home screens. A click on each must start a chooser that wraps
 * an ACTION_VIEW Intent for the given market URI, with no package set. assertStorePage takes the
 * chooser from the activity's started-activity queue and unwraps the inner Intent from
 * EXTRA_INTENT.
 */
package com.symezo.subjectone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.symezo.subjectone.ui.activity.MainActivity;
import com.symezo.subjectone.ui.activity.MainAllActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Download links: each opens a chooser on the store page of the named app.
 */
@RunWith(RobolectricTestRunner.class)
public class InfoDownloadTest {

    @Test
    public void downloadLinksOpenStorePages() {
        Activity home = Robolectric.buildActivity(MainAllActivity.class).setup().get();
        // Idling lets the home page's content settle before its links are clicked.
        shadowOf(Looper.getMainLooper()).idle();
        assertStorePage(home, R.id.text_download_subject4, "market://details?id=com.example.kmof");
        assertStorePage(home, R.id.text_download_subject1, "market://details?id=com.example.subjectone");
        assertStorePage(home, R.id.text_download_subject2, "market://details?id=com.sample.subjectall");

        // MainActivity has its own download buttons with other ids and targets.
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertStorePage(main, R.id.download_subject_one_btn, "market://details?id=com.cai.subjectone");
        assertStorePage(main, R.id.download_subject_all_btn, "market://details?id=com.symezo.subjectall");
    }

    private static void assertStorePage(Activity activity, int id, String uri) {
        activity.findViewById(id).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the store Intent in EXTRA_INTENT rather than being the view Intent
        // itself.
        Intent store = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(uri, store.getDataString());
        // No store is pinned unless the channel is huawei with ads off.
        assertEquals(null, store.getPackage());
    }
}
