package com.symezo.subjectone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.symezo.subjectone.ui.activity.ContentAllianceActivity;
import com.symezo.subjectone.ui.activity.DiscoverActivity;
import com.symezo.subjectone.ui.activity.MainActivity;
import com.symezo.subjectone.ui.activity.MainAllActivity;
import com.symezo.subjectone.ui.activity.SettingsActivity;
import com.symezo.subjectone.ui.activity.WebPageActivity;
import com.symezo.subjectone.ui.fragment.MainFragment;
import com.symezo.subjectone.util.AssetImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Web pages: the user agreement and the ICP link from Settings, and the pages behind the hidden
 * 发现 tabs. Nothing is loaded from the network; the URL handed to the WebView is checked.
 */
@RunWith(RobolectricTestRunner.class)
public class InfoWebPageTest {

    @Test
    public void webPagesOpenWithTheirAddresses() {
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Activity page = InfoKnowHowTest.open(settings, R.id.ll_activity_settings_service, WebPageActivity.class);
        assertEquals("file:///android_asset/web/011310324062.html", loadedUrl(page));
        assertTrue(AssetImageLoader.readAssetText(page, "web/011310324062.html").contains("用户协议"));

        page = InfoKnowHowTest.open(settings, R.id.ll_activity_settings_icp_beian, WebPageActivity.class);
        assertEquals("https://beian.miit.gov.cn/", loadedUrl(page));

        // MainActivity's 发现 tab: with no remote setting it opens DiscoverActivity.
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        clickTab(main.findViewById(R.id.tab_main), 1);
        page = InfoKnowHowTest.started(main, DiscoverActivity.class);
        assertEquals("推荐", InfoKnowHowTest.text(page, R.id.mTvTitle));
        assertEquals(page.getIntent().getStringExtra("detail_url"), loadedUrl(page));

        // MainFragment's hidden tab opens the content page.
        MainAllActivity home = Robolectric.buildActivity(MainAllActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MainFragment) {
                clickTab(fragment.getView().findViewById(R.id.tab_layout), 1);
            }
        }
        page = InfoKnowHowTest.started(home, ContentAllianceActivity.class);
        assertEquals(page.getString(R.string.info_content_alliance_text),
                InfoKnowHowTest.text(page, R.id.info_content_alliance_text));
    }

    /** A secure page loads nothing over plain HTTP, and a download that no installed app can view leaves the page open. */
    @Test
    public void pageKeepsMixedContentOutAndSurvivesAnUnviewableDownload() {
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Activity page = InfoKnowHowTest.open(settings, R.id.ll_activity_settings_icp_beian, WebPageActivity.class);
        WebView webView = page.findViewById(R.id.web_view);
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.getSettings().getMixedContentMode());

        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(webView).getDownloadListener().onDownloadStart("https://example.com/app.apk", "", "",
                "application/vnd.android.package-archive", 1);
        assertFalse(page.isFinishing());
    }

    static String loadedUrl(Activity page) {
        return shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl();
    }

    /** Taps a tab of a CommonTabLayout, whose first child holds the tab views. */
    static void clickTab(ViewGroup tabLayout, int position) {
        ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(position).performClick();
    }
}
