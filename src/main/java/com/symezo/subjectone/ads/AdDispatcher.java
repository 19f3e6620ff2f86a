// Stand-in: the ad service is not rebuilt. Every load answers "no ad", so the callers' own fallbacks run.
package com.symezo.subjectone.ads;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.symezo.subjectone.ad.AdBase;
import com.symezo.subjectone.ad.AdCallback;
import com.symezo.subjectone.ad.AdMarker;
import com.symezo.subjectone.ad.NativeAdCallback;
import com.symezo.subjectone.ad.SplashAdCallback;

/** Primary ad network: splash, native, bottom express and interstitial ads. */
public class AdDispatcher extends AdBase {

    public AdDispatcher(Context context, Activity activity) {
        super(context, activity);
    }

    /** Splash into the container; false when none is shown. */
    public boolean loadSplashAd(SplashAdCallback callback, ViewGroup container) {
        return false;
    }

    /** Native ad; the callback hears only of a loaded ad. */
    public void loadNativeAd(NativeAdCallback callback) {
    }

    /** Bottom express ad; false when none is shown. */
    public boolean loadRewardVideo(AdCallback callback) {
        return false;
    }

    /** Interstitial ad. */
    public void loadFeedAd(AdMarker marker) {
    }

    public void destroyBannerAd() {
    }

    public void destroyRewardAd() {
    }

    public void destroyFeedAd() {
    }

    public void destroy() {
    }
}
