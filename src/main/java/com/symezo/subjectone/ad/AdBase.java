package com.symezo.subjectone.ad;

import android.app.Activity;
import android.content.Context;

/** Base of the ad loaders: the context and the hosting activity. */
public class AdBase {
    protected Activity activity;
    protected Context context;

    public AdBase(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
    }
}
