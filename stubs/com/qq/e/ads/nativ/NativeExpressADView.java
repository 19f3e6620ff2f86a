// Stand-in for the GDT ad SDK (com.qq.e, not served on Maven Central): the view of a loaded native ad (never filled, as no ad is served).
package com.qq.e.ads.nativ;

import android.content.Context;
import android.widget.FrameLayout;

import com.qq.e.comm.pi.AdData;

/**
 * View that shows one native express ad.
 */
public class NativeExpressADView extends FrameLayout {

    private final AdData boundData;
    private NativeExpressMediaListener mediaListener;

    public NativeExpressADView(Context context, AdData boundData) {
        super(context);
        this.boundData = boundData;
    }

    public AdData getBoundData() {
        return boundData;
    }

    public void setMediaListener(NativeExpressMediaListener mediaListener) {
        this.mediaListener = mediaListener;
    }

    /** Lays out the ad; a view with no content has nothing to render. */
    public void render() {
        requestLayout();
    }

    public void destroy() {
        removeAllViews();
        mediaListener = null;
    }
}
