package com.symezo.subjectone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.symezo.subjectone.entity.UserInfoEntity;
import com.symezo.subjectone.event.EventBus;
import com.symezo.subjectone.event.EventMessage;
import com.symezo.subjectone.util.SpUtils;

import io.reactivex.plugins.RxJavaPlugins;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Sign in from 我的 through WeChat and the app server, then log out. */
@RunWith(RobolectricTestRunner.class)
public class AccountLoginTest extends AccountTestBase {

    @Test
    public void signInShowsServerUserAndLogoutClearsIt() throws Exception {
        openHome();
        UserInfoEntity user = signIn();

        // the server holds the signed-in user, without VIP; 我的 shows it
        assertEquals(user.getNickname(), server.user(user.getUnionid()).get("name"));
        assertEquals(0, ((Number) server.user(user.getUnionid()).get("experience")).intValue());
        assertEquals(user.getNickname(), text(personal, R.id.tv_personal_user_nickname));
        assertEquals(View.GONE, personal.getView().findViewById(R.id.image_personal_vip).getVisibility());
        assertEquals(View.VISIBLE, personal.getView().findViewById(R.id.btn_personal_logout).getVisibility());
        // the head picture from WeChat shows: the stand-in's is 96 px wide, the default head 48 px.
        // Picasso hands its results over in batches 200 ms apart, so the clock moves on while waiting.
        final ImageView avatar = personal.getView().findViewById(R.id.image_personal_user_avatar);
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return avatar.getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 96;
        });

        // a payment's result asks the server for the user again; the logout comes before the answer
        List<Throwable> crashes = new ArrayList<>();
        RxJavaPlugins.setErrorHandler(crashes::add);
        EventBus.getInstance().post(EventMessage.create(1012, 0));
        personal.getView().findViewById(R.id.btn_personal_logout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_second).performClick();
        for (int i = 0; i < 5; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        RxJavaPlugins.reset();
        assertEquals(new ArrayList<Throwable>(), crashes);

        assertFalse(SpUtils.getBoolean(app, "is_login", true));
        assertEquals("", SpUtils.getString(app, "user_info"));
        assertEquals("未登录，点击微信登录~", text(personal, R.id.tv_personal_user_nickname));
    }
}
