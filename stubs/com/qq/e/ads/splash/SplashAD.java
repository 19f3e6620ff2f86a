// Stand-in for the GDT ad SDK (com.qq.e, not served on Maven Central): a splash ad service that always answers "no ad".
package com.qq.e.ads.splash;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.qq.e.comm.util.AdError;

/**
 * Splash ad; there is no ad server, so fetching reports onNoAD on the main thread.
 */
public class SplashAD {

    private final SplashADListener listener;

    public SplashAD(Context context, String posId, SplashADListener listener, int fetchDelay) {
        this.listener = listener;
    }

    /** Fetches an ad into {@code container}; answers "no ad" and leaves the container as it is. */
    public void fetchAndShowIn(ViewGroup container) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onNoAD(new AdError(1, "no ad: stand-in ad service"));
            }
        });
    }
}
