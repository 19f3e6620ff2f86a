/*
 * Starts the screen the launcher resolves to and follows it through the privacy dialog and the
 * timed splash to the next screen. State comes from SpUtils. privacy_allow decides whether the
 * consent dialog shows, and city_name decides whether first run goes on to the bank choice or
 * straight home. Time advances by idling the main looper, either for five seconds to run the
 * splash out or once after the skip control.
 */
package com.symezo.subjectone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.symezo.subjectone.ui.activity.MainAllActivity;
import com.symezo.subjectone.ui.activity.QuestionBankTypeActivity;
import com.symezo.subjectone.ui.activity.StartUpActivity;
import com.symezo.subjectone.util.SpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The start-up job: privacy consent, then the splash, then the first screen. */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts the activity the launcher intent resolves to. */
    private StartUpActivity launch() {
        // Resolving through the package manager checks that the manifest makes StartUpActivity the
        // launcher entry, and the same intent then starts it.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(StartUpActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(StartUpActivity.class, intent).setup().get();
    }

    /** Runs the entry animation, the (absent) splash ad and its fallback delay. */
    private static void passSplash() {
        // Five seconds of looper time must cover the animation and the fallback delay; otherwise
        // the next-activity checks would find nothing started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    @Test
    public void acceptOnFirstRunOpensQuestionBankChoice() {
        StartUpActivity activity = launch();
        Dialog privacy = ShadowDialog.getLatestDialog();
        // btn_know accepts the privacy dialog.
        privacy.findViewById(R.id.btn_know).performClick();
        Dialog authority = ShadowDialog.getLatestDialog();
        // Acceptance may raise a second dialog; a different, showing one is dismissed with
        // btn_quit, and if none appeared the latest dialog is still the privacy one and is left
        // alone.
        if (authority != privacy && authority.isShowing()) {
            authority.findViewById(R.id.btn_quit).performClick();
        }
        passSplash();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(QuestionBankTypeActivity.class.getName(), next.getComponent().getClassName());
        // is_to_main is the flag QuestionBankChoiceTest also passes so that the bank choice
        // carries on toward home.
        assertTrue(next.getBooleanExtra("is_to_main", false));
        assertTrue(SpUtils.getBoolean(app, "privacy_allow", false));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void declineFinishesAndSavesNothing() {
        StartUpActivity activity = launch();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_quit).performClick();
        // Running the splash time after declining shows that no start is still pending.
        passSplash();

        assertTrue(activity.isFinishing());
        assertFalse(SpUtils.getBoolean(app, "privacy_allow", false));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void laterLaunchWithCityGoesHomeWithoutDialog() {
        SpUtils.putBoolean(app, "privacy_allow", true);
        SpUtils.putString(app, "city_name", "北京");
        StartUpActivity activity = launch();
        // With consent already stored, the dialog never shows, so getLatestDialog stays null.
        assertNull(ShadowDialog.getLatestDialog());
        passSplash();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainAllActivity.class.getName(), next.getComponent().getClassName());
    }

    /** The skip control moves on at once, without waiting out the splash. */
    @Test
    public void skipMovesOnAtOnce() {
        SpUtils.putBoolean(app, "privacy_allow", true);
        SpUtils.putString(app, "city_name", "北京");
        StartUpActivity activity = launch();
        activity.findViewById(R.id.activity_start_skip).performClick();
        // A single idle runs only what is due now, without advancing the clock, so reaching home
        // shows the skip does not wait for the splash delay.
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainAllActivity.class.getName(), next.getComponent().getClassName());
    }
}
