// Stand-in: the ad service is not rebuilt. Every load answers "no ad", so the callers' own fallbacks run.
package com.symezo.subjectone.ads;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.symezo.subjectone.ad.AdBase;
import com.symezo.subjectone.ad.AdCallback;
import com.symezo.subjectone.ad.NativeAdCallback;
import com.symezo.subjectone.ad.SplashAdCallback;

/** Backup ad network: splash, native, bottom banner and interstitial ads. */
public class GdtAdManager extends AdBase {

    public GdtAdManager(Context context, Activity activity) {
        super(context, activity);
    }

    /** Splash into the container; false when none is shown. */
    public boolean loadSplashAd(ViewGroup container, SplashAdCallback callback) {
        return false;
    }

    /** Native ad; the callback hears only of a loaded ad. */
    public void loadNativeAd(NativeAdCallback callback) {
    }

    /** Bottom banner; false when none is shown. */
    public boolean loadBannerAd(AdCallback callback) {
        return false;
    }

    /** Interstitial ad; the callback may be null. */
    public void loadInterstitialAd(AdCallback callback) {
    }

    public void destroyNativeAd() {
    }

    public void destroyBannerAd() {
    }

    public void destroyInterstitialAd() {
    }

    public void destroy() {
    }
}
