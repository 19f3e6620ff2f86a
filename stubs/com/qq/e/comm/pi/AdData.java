// Stand-in for the GDT ad SDK (com.qq.e, not served on Maven Central): data bound to a native ad view.
package com.qq.e.comm.pi;

/**
 * Data behind a loaded native ad.
 */
public interface AdData {

    /** The ad's pattern, e.g. 2 for a native video ad. */
    int getAdPatternType();

    /** A typed property of the ad, or null. */
    <T> T getProperty(Class<T> type);

    /** Playback state of a video ad. */
    interface VideoPlayer {
        int getVideoState();

        int getDuration();

        int getCurrentPosition();
    }
}
