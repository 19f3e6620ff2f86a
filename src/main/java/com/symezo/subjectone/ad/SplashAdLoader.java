/*
 * Shows a splash ad and relays the ad SDK's listener events to a SplashAdCallback. showSplash
 * stores the caller's callback, then asks SplashAD to fetch an ad and show it in the given
 * container, with this loader as the SDK listener. Each SDK callback then forwards to the stored
 * callback when one is set, so the caller only sees SplashAdCallback methods.
 */
package com.symezo.subjectone.ad;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.symezo.subjectone.ads.AdPolicy;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

public class SplashAdLoader extends AdBase implements SplashADListener {
    /**
     * Replaced on every showSplash call, so events go to the most recent callback. It is null
     * until the first call, and events arriving then are dropped.
     */
    private SplashAdCallback splashListener;

    public SplashAdLoader(Context context, Activity activity) {
        super(context, activity);
    }

    /**
     * Returns true at once, without waiting for the fetch. Success or failure arrives later
     * through the listener methods below, and the activity used comes from AdBase.
     */
    public boolean showSplash(ViewGroup parentView, SplashAdCallback onADListener) {
        this.splashListener = onADListener;
        new SplashAD(activity, AdPolicy.getSplashId(), this, 0).fetchAndShowIn(parentView);
        return true;
    }

    @Override
    public void onADClicked() {
        if(splashListener != null) {
            splashListener.onADClicked();
        }
    }

    @Override
    public void onADDismissed() {
        if(splashListener != null) {
            splashListener.onADDismissed();
        }
    }

    @Override
    public void onADExposure() {
        if(splashListener != null) {
            splashListener.onADExposure();
        }
    }

    @Override
    public void onADLoaded(long expireTimestamp) {
        if(splashListener != null) {
            splashListener.onADLoaded(expireTimestamp);
        }
    }

    @Override
    public void onADPresent() {
        if(splashListener != null) {
            splashListener.onADPresent();
        }
    }

    @Override
    public void onADTick(long timeLeft) {
        if(splashListener != null) {
            splashListener.onADTick(timeLeft);
        }
    }

    /**
     * The AdError is not passed on, so the callback gets onNoAd with no code or message. The
     * callback's onError method is not called anywhere in this class.
     */
    @Override
    public void onNoAD(AdError adError) {
        if(splashListener != null) {
            splashListener.onNoAd();
        }
    }
}
