package com.symezo.subjectone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.symezo.subjectone.entity.UserInfoEntity;
import com.symezo.subjectone.ui.activity.MainAllActivity;
import com.symezo.subjectone.ui.fragment.PersonalFragment;
import com.symezo.subjectone.util.JsonUtils;
import com.symezo.subjectone.util.SpUtils;
import com.symezo.subjectone.wxapi.WXEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.StandInServer;

/**
 * Account tests: the stand-in server on port 0, the home screen's 我的 page and the sign-in through it.
 * They run in a sandbox of their own (any instrumentation setting gives one): screens that other test
 * classes leave open stay subscribed to the app-wide event bus and would take part in the sign-in.
 */
@Config(instrumentedPackages = "com.umeng")
abstract class AccountTestBase {
    StandInServer server;
    Application app;
    MainAllActivity home;
    PersonalFragment personal;
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start(0);
        System.setProperty("api.server", server.url());
        app = RuntimeEnvironment.getApplication();
        SpUtils.putString(app, "city_name", "北京");
    }

    @After
    public void stopServer() {
        // the event bus outlives a test: destroyed screens unsubscribe from it
        for (ActivityController<?> controller : controllers) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
            }
        }
        server.stop();
        System.clearProperty("api.server");
    }

    <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** Launches the activity the app started last, checking that it is of the given type. */
    <T extends Activity> T launchNext(Class<T> type) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return launch(type, intent);
    }

    /** Opens the home screen, as the start-up screen does once a city is chosen, and finds 我的. */
    void openHome() {
        home = launch(MainAllActivity.class, new Intent(app, MainAllActivity.class));
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PersonalFragment) personal = (PersonalFragment) fragment;
        }
        assertNotNull(personal);
    }

    /** Taps 我的's user card, lets the WeChat stand-in answer, and waits until 我的 shows the signed-in user. */
    UserInfoEntity signIn() throws Exception {
        personal.getView().findViewById(R.id.container_personal_user_info).performClick();
        launchNext(WXEntryActivity.class);
        waitFor(() -> SpUtils.getBoolean(app, "is_login", false));
        final UserInfoEntity user = JsonUtils.fromJson(SpUtils.getString(app, "user_info"), UserInfoEntity.class);
        waitFor(() -> server.user(user.getUnionid()) != null && server.user(user.getUnionid()).get("name")
                .equals(text(personal, R.id.tv_personal_user_nickname)));
        return user;
    }

    static String text(Fragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    /** Runs the main looper, where replies arrive, until the condition holds. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(10);
        }
        fail("timed out");
    }
}
