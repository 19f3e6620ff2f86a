/*
 * Three failure paths of the account screens against the test server, each setting up its own
 * state: a stored user with no active network for the payment, an unknown union id for the rename,
 * and a WeChat answer used twice for sign-in.
 */
package com.symezo.subjectone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.symezo.subjectone.ui.activity.EditTextActivity;
import com.symezo.subjectone.ui.activity.VipPayActivity;
import com.symezo.subjectone.util.SpUtils;
import com.symezo.subjectone.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Error paths of the account screens: no network, a refused request, a reused sign-in code. */
@RunWith(RobolectricTestRunner.class)
public class AccountErrorTest extends AccountTestBase {

    @Test
    public void offlinePrepayShowsNetExceptionAndSendsNothing() throws Exception {
        // Writes user_info straight into preferences instead of going through a sign-in.
        SpUtils.putString(app, "user_info", "{\"openid\":\"o1\",\"unionid\":\"u1\",\"nickname\":\"甲\"}");
        // A null active network is what NetworkUtils.isNetworkAvailable reports as offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        VipPayActivity pay = launch(VipPayActivity.class, new Intent(app, VipPayActivity.class).putExtra("must_pay", true));

        pay.findViewById(R.id.btn_to_pay).performClick();

        assertEquals("预支付失败：网络不可用，请重试", ShadowToast.getTextOfLatestToast());
        // No order on the server shows that the network check stops the payment before any request
        // goes out.
        assertTrue(server.orders().isEmpty());
    }

    @Test
    public void refusedNameChangeKeepsScreenOpen() throws Exception {
        // the server knows no user "u-gone"
        EditTextActivity name = launch(EditTextActivity.class, new Intent(app, EditTextActivity.class)
                .putExtra("user_name", "甲").putExtra("union_id", "u-gone"));
        ((EditText) name.findViewById(R.id.et_name)).setText("乙");
        name.findViewById(R.id.common_titlebar).findViewById(R.id.mTvRight).performClick();
        // Waits for any toast and then checks its text, so a wrong message fails the assertion
        // instead of timing out.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("更新失败，请重试~", ShadowToast.getTextOfLatestToast());
        // The screen stays open after a refusal so the name can be sent again.
        assertFalse(name.isFinishing());
    }

    @Test
    public void reusedSignInCodeIsRefused() throws Exception {
        openHome();
        personal.getView().findViewById(R.id.container_personal_user_info).performClick();
        // The click in 我的 starts the WeChat sign-in; the started intent is fed back to
        // WXEntryActivity as WeChat's answer, once now and once again below.
        Intent answer = shadowOf(app).getNextStartedActivity();
        launch(WXEntryActivity.class, answer);
        waitFor(() -> "登录成功~".equals(ShadowToast.getTextOfLatestToast()));
        // Marks the user signed out so the second delivery of the same answer goes through sign-in
        // again, where the server refuses the used code.
        SpUtils.putBoolean(app, "is_login", false);

        launch(WXEntryActivity.class, answer);
        waitFor(() -> "登录失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
        // The refused code leaves the user signed out.
        assertFalse(SpUtils.getBoolean(app, "is_login", false));
    }
}
