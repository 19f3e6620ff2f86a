/*
 * Signs in, taps the high-wrong entry on 我的, picks a plan and pays, then leaves the pay screen
 * without paying. The server must hold one unpaid order of 1690 for this user. Backing out through
 * the dialog must give result code -1000, and home must then start nothing. Experience must stay 0
 * and the VIP badge hidden.
 */
package com.symezo.subjectone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.symezo.subjectone.entity.UserInfoEntity;
import com.symezo.subjectone.ui.activity.VipPayActivity;
import com.symezo.subjectone.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

/** The high-wrong gate opens VipPayActivity; the order is made on the server, payment stays unpaid, the gate stays closed. */
@RunWith(RobolectricTestRunner.class)
public class AccountVipTest extends AccountTestBase {

    @Test
    public void unpaidOrderLeavesUserWithoutVipAndGateClosed() throws Exception {
        openHome();
        UserInfoEntity user = signIn();

        personal.getView().findViewById(R.id.tv_high_wrong).performClick();
        // peek leaves the intent queued for launchNext; the copy is kept as the request whose
        // result home gets later.
        Intent payIntent = shadowOf(app).peekNextStartedActivity();
        VipPayActivity pay = launchNext(VipPayActivity.class);
        pay.findViewById(R.id.cl_vip_plan).performClick();
        pay.findViewById(R.id.btn_to_pay).performClick();
        // The payment screen starts only after the order reply is handled on the looper, so the
        // looper is run until an intent is queued.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        launchNext(WXPayEntryActivity.class);

        List<Map<String, Object>> orders = server.orders();
        assertEquals(1, orders.size());
        assertEquals(user.getUnionid(), orders.get(0).get("unionId"));
        assertEquals(1690, ((Number) orders.get(0).get("amount")).intValue());
        assertEquals(false, orders.get(0).get("paid"));
        assertFalse(pay.isFinishing());

        pay.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_second).performClick();
        assertEquals(-1000, shadowOf(pay).getResultCode());
        // Robolectric does not pass the result back by itself, so it is given to home by hand with
        // the original request.
        shadowOf(home).receiveResult(payIntent, shadowOf(pay).getResultCode(), null);

        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(0, ((Number) server.user(user.getUnionid()).get("experience")).intValue());
        assertEquals(View.GONE, personal.getView().findViewById(R.id.image_personal_vip).getVisibility());
    }
}
