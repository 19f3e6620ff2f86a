/*
 * Callback contract for native ad events, which passes the ad view on load and on render.
 */
package com.symezo.subjectone.ad;

import android.view.View;

public interface NativeAdCallback {
    void onADLoaded(View nativeAdView);
    void onRenderSuccess(View nativeAdView);
    void onADClosed();
    void onDislike();
    void onDownloadActive();
}
