// Stand-in: ad and billing services are not rebuilt. Ads never load (see AdDispatcher/GdtAdManager); the VIP gate stays on.
package com.symezo.subjectone.ads;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/** Channel-level switches for ads, downloads and the VIP gate. */
public class AdPolicy {
    private static final String SPLASH_ID = "YOUR_SPLASH_AD_ID";

    /** Whether this channel shows ads and the parts that go with them (download links, exam modes). */
    public static boolean isAdAllowed(Context context) {
        return true;
    }

    /** Whether the VIP modes need payment. */
    public static boolean isPayNeeded(Context context) {
        return true;
    }

    /** Whether the forum shows the server's banners. */
    public static boolean isBannerShown(Context context) {
        return true;
    }

    /** Layout params of a bottom banner in a RelativeLayout. */
    public static ViewGroup.LayoutParams createBannerLayoutParams(Activity activity) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        return params;
    }

    public static String getSplashId() {
        return SPLASH_ID;
    }
}
