/*
 * Loads one native express ad through the com.qq.e ads SDK, renders it and hands the view to a
 * NativeAdCallback. loadAd keeps the callback and starts a request with this object as the SDK
 * listener; onADLoaded then swaps the held view, attaches the video logger to video ads, renders
 * and reports. The held view is the state these calls share: each new ad destroys the previous
 * one, and destroyAd releases the current one. onADClosed forwards to the callback stored by
 * loadAd, so loadAd has to run before a close can arrive.
 */
package com.symezo.subjectone.ad;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.nativ.NativeExpressMediaListener;
import com.qq.e.comm.pi.AdData;
import com.qq.e.comm.util.AdError;

import java.util.List;

public class NativeAdLoader extends AdBase implements NativeExpressAD.NativeExpressADListener {
    private NativeAdCallback adListener;
    private NativeExpressADView adView;
    /**
     * Only logs video playback events; onADLoaded attaches it to video ads alone, and the events
     * that print player state format it through describePlayer.
     */
    private NativeExpressMediaListener mediaListener = new NativeExpressMediaListener() {
        @Override
        public void onVideoCached(NativeExpressADView view) {
            Log.i("liuqf", "onVideoCached");
        }
        @Override
        public void onVideoComplete(NativeExpressADView view) {
            Log.i("liuqf", "onVideoComplete: " + describePlayer(view.getBoundData().getProperty(AdData.VideoPlayer.class)));
        }
        @Override
        public void onVideoError(NativeExpressADView view, AdError error) {
            Log.i("liuqf", "onVideoError");
        }
        @Override
        public void onVideoInit(NativeExpressADView view) {
            Log.i("liuqf", "onVideoInit: " + describePlayer(view.getBoundData().getProperty(AdData.VideoPlayer.class)));
        }
        @Override
        public void onVideoLoading(NativeExpressADView view) {
            Log.i("liuqf", "onVideoLoading");
        }
        @Override
        public void onVideoPageClose(NativeExpressADView view) {
            Log.i("liuqf", "onVideoPageClose");
        }
        @Override
        public void onVideoPageOpen(NativeExpressADView view) {
            Log.i("liuqf", "onVideoPageOpen");
        }
        @Override
        public void onVideoPause(NativeExpressADView view) {
            Log.i("liuqf", "onVideoPause: " + describePlayer(view.getBoundData().getProperty(AdData.VideoPlayer.class)));
        }
        @Override
        public void onVideoReady(NativeExpressADView view, long videoDuration) {
            Log.i("liuqf", "onVideoReady");
        }
        @Override
        public void onVideoStart(NativeExpressADView view) {
            Log.i("liuqf", "onVideoStart: " + describePlayer(view.getBoundData().getProperty(AdData.VideoPlayer.class)));
        }
    };

    public NativeAdLoader(Context context, Activity activity) {
        super(context, activity);
    }

    /**
     * Gives null when the ad has no player, so the log line then ends in "null"; state 1, duration
     * 15000 and position 3000 give "{state:1,duration:15000,position:3000}".
     */
    private String describePlayer(AdData.VideoPlayer player) {
        return player != null ? new StringBuilder().append("{")
                .append("state:")
                .append(player.getVideoState())
                .append(",")
                .append("duration:")
                .append(player.getDuration())
                .append(",")
                .append("position:")
                .append(player.getCurrentPosition())
                .append("}").toString() : null;
    }

    /**
     * Does nothing before the first ad has arrived, since the field is only set in onADLoaded.
     */
    public void destroyAd() {
        if (adView != null) {
            adView.destroy();
        }
    }

    public void loadAd(String adid, NativeAdCallback adListener) {
        // Kept for onADLoaded and onADClosed, which arrive later through the SDK listener.
        this.adListener = adListener;
        ADSize adSize = new ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT);
        // The hosting activity from AdBase is passed to the SDK, and this loader receives every
        // load, render and click event.
        NativeExpressAD nativeExpressAD = new NativeExpressAD(activity, adSize, adid, this);
        // Video ads start muted, so autoplay makes no sound.
        nativeExpressAD.setVideoOption(new VideoOption.Builder()
                .setAutoPlayPolicy(0)
                .setAutoPlayMuted(true).build());
        // Asks for a single ad, which is why onADLoaded reads only index 0.
        nativeExpressAD.loadAD(1);
    }

    @Override
    public void onADLoaded(List<NativeExpressADView> list) {
        // The previous view is destroyed before its reference is overwritten, so at most one ad
        // view is held at a time.
        if (adView != null) {
            adView.destroy();
        }
        adView = list.get(0);
        // pattern type 2 is a native video ad
        if(adView.getBoundData().getAdPatternType() == 2) {
            Log.i("liuqf", "NATIVE_VIDEO");
            adView.setMediaListener(mediaListener);
        }
        // Rendering starts before the view is handed over; the render outcome goes to
        // onRenderSuccess or onRenderFail, which take no action here.
        adView.render();
        // With no callback the view is still rendered and held, and destroyAd can still release
        // it.
        if(adListener != null) {
            adListener.onADLoaded(adView);
        }
    }

    @Override
    public void onRenderFail(NativeExpressADView nativeExpressADView) {
    }

    @Override
    public void onRenderSuccess(NativeExpressADView nativeExpressADView) {
    }

    @Override
    public void onADExposure(NativeExpressADView nativeExpressADView) {
    }

    @Override
    public void onADClicked(NativeExpressADView nativeExpressADView) {
    }

    @Override
    public void onADClosed(NativeExpressADView nativeExpressADView) {
        // Passes the close on to the callback given in loadAd.
        adListener.onADClosed();
    }

    @Override
    public void onADLeftApplication(NativeExpressADView nativeExpressADView) {
    }

    @Override
    public void onNoAD(AdError adError) {
    }
}
