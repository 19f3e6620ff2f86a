/*
 * Robolectric test that goes from the home screen to the traffic sign list and checks the number
 * and labels of the tabs. It then selects the last tab and confirms that its pager page loads a
 * bundled asset. The tabs and the view pager are linked: selecting tab 3 moves the pager to item
 * 3. That item's WebView URL is then checked against the asset folder.
 */
package com.symezo.subjectone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;

import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.symezo.subjectone.ui.activity.MainAllActivity;
import com.symezo.subjectone.ui.activity.TrafficSignTypeListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * 主页 → traffic signs: one tab per entry of json/traffic_sign.json, each on a bundled page.
 */
@RunWith(RobolectricTestRunner.class)
public class InfoTrafficSignTest {

    @Test
    public void tabsShowBundledSignPages() throws Exception {
        Activity home = Robolectric.buildActivity(MainAllActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Activity signs = InfoKnowHowTest.open(home, R.id.layout_traffic_sign, TrafficSignTypeListActivity.class);

        TabLayout tabs = signs.findViewById(R.id.activity_traffic_sign_type_tabLayout);
        assertEquals(4, tabs.getTabCount());
        assertEquals("警告标志", tabs.getTabAt(0).getText());
        tabs.getTabAt(3).select();
        // Selecting a tab posts the pager change, so the looper runs before the pager's current
        // item is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("指路标志", tabs.getTabAt(3).getText());

        ViewPager pager = signs.findViewById(R.id.activity_traffic_sign_type_view_pager);
        assertEquals(3, pager.getCurrentItem());
        // getView() is non-null only if getItem returns the fragment the pager already shows; a
        // newly made fragment would have no view yet.
        WebView web = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(3).getView().findViewById(R.id.webView);
        // The shadow records the URL handed to the WebView without loading anything.
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals("file:///android_asset/web/sign_guide.html", url);
        // The page is bundled.
        signs.getAssets().open(url.substring("file:///android_asset/".length())).close();
    }
}
