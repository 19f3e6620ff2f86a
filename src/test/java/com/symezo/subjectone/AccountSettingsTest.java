/*
 * Walks the settings screen reached from 我的 with a signed-in user, then deletes the account. It
 * checks the labels filled from cache size, car type and the stored city, which screen or web page
 * each item opens, and the update toast. It then confirms deletion and checks that the user is
 * gone on both the server and the phone. Each item is tapped through opened, which takes the next
 * started intent off Robolectric's queue, so each tap must start exactly one activity.
 */
package com.symezo.subjectone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.symezo.subjectone.config.AppConfig;
import com.symezo.subjectone.entity.UserInfoEntity;
import com.symezo.subjectone.ui.activity.CityPickActivity;
import com.symezo.subjectone.ui.activity.QuestionBankTypeActivity;
import com.symezo.subjectone.ui.activity.SettingsActivity;
import com.symezo.subjectone.ui.activity.WebPageActivity;
import com.symezo.subjectone.util.AppUtils;
import com.symezo.subjectone.util.SpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings screen's items, and deleting the account on the server, which logs out locally. */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingsTest extends AccountTestBase {

    @Test
    public void settingsItemsAndDeleteAccount() throws Exception {
        openHome();
        UserInfoEntity user = signIn();
        personal.getView().findViewById(R.id.layout_personal_settings).performClick();
        SettingsActivity settings = launchNext(SettingsActivity.class);

        assertEquals(AppUtils.getCacheSize(settings), ((TextView) settings.findViewById(R.id.tv_settings_cache)).getText().toString());
        assertEquals(AppUtils.getCarTypeName(AppConfig.carType), ((TextView) settings.findViewById(R.id.tv_bank_name)).getText().toString());
        // The expected city comes from the city_name value the base class stores before each test.
        assertEquals("北京", ((TextView) settings.findViewById(R.id.tv_city_name)).getText().toString());
        assertEquals(QuestionBankTypeActivity.class.getName(), opened(settings, R.id.ll_activity_settings_question_bank).getComponent().getClassName());
        assertEquals(CityPickActivity.class.getName(), opened(settings, R.id.ll_activity_settings_city_pick).getComponent().getClassName());
        // Web items are checked only by the detail_url extra that openedPage reads after asserting
        // WebPageActivity; no page is loaded.
        assertEquals("file:///android_asset/web/011310324062.html", openedPage(settings, R.id.ll_activity_settings_service));
        assertEquals("https://www.privacy-host.example/privacy/one/", openedPage(settings, R.id.ll_activity_settings_privacy));
        assertEquals("https://beian.miit.gov.cn/", openedPage(settings, R.id.ll_activity_settings_icp_beian));
        settings.findViewById(R.id.ll_activity_settings_update).performClick();
        // The update item gives a toast, not a screen, so the latest toast text is its only
        // visible result.
        assertEquals("已是最新版本~", ShadowToast.getTextOfLatestToast());

        settings.findViewById(R.id.ll_activity_settings_cancel).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_second).performClick();
        // The default of true means a missing is_login key does not end the wait early; only an
        // explicit false does.
        waitFor(() -> !SpUtils.getBoolean(app, "is_login", true));

        assertEquals("注销成功", ShadowToast.getTextOfLatestToast());
        // Deletion holds on both sides: the server no longer knows the unionid, user_info is
        // emptied and 我的 shows its signed-out label.
        assertNull(server.user(user.getUnionid()));
        assertEquals("", SpUtils.getString(app, "user_info"));
        assertEquals("未登录，点击微信登录~", text(personal, R.id.tv_personal_user_nickname));
    }

    /** Taps the item and returns the screen it opens. */
    private Intent opened(SettingsActivity settings, int item) {
        settings.findViewById(item).performClick();
        // getNextStartedActivity removes the intent it returns, so each call sees only what its
        // own click started.
        return shadowOf(app).getNextStartedActivity();
    }

    /** Taps the item and returns the address of the web page it opens. */
    private String openedPage(SettingsActivity settings, int item) {
        Intent intent = opened(settings, item);
        assertEquals(WebPageActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra("detail_url");
    }
}
