package com.symezo.subjectone.ad;

import android.view.View;

/** Callback of a banner or express ad. */
public interface AdCallback {
    void onAdLoaded(View adView);

    void onAdFailed();

    void onRenderSuccess(View adView);

    void onError(int errorCode, String message);

    void onDislike();

    void onADClosed();

    void onDownloadActive();
}
