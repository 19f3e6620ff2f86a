// Stand-in: the remote ad configuration is not rebuilt. Every slot names source 1; the loaders answer "no ad".
package com.symezo.subjectone.ads;

import android.content.Context;

/** Which ad source each slot uses (1-7; 5, 6 and 7 rotate). */
public class AdShowConfig {
    private static final int AD_SOURCE = 1;

    /** splash */
    public static int getAdShow(Context context) {
        return AD_SOURCE;
    }

    /** banner and feed */
    public static int getCommonAdShow(Context context) {
        return AD_SOURCE;
    }

    /** interstitial */
    public static int getDialogAdShow(Context context) {
        return AD_SOURCE;
    }

    /** native ad inside CommonDialog */
    public static int getAdType(Context context) {
        return AD_SOURCE;
    }
}
