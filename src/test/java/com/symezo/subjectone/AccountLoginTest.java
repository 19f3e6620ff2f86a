package com.symezo.subjectone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;

import com.symezo.subjectone.entity.UserInfoEntity;
import com.symezo.subjectone.util.SpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 1: sign in from 我的 through WeChat and the app server, then log out. */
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

        personal.getView().findViewById(R.id.btn_personal_logout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_second).performClick();

        assertFalse(SpUtils.getBoolean(app, "is_login", true));
        assertEquals("", SpUtils.getString(app, "user_info"));
        assertEquals("未登录，点击微信登录~", text(personal, R.id.tv_personal_user_nickname));
    }
}
