/*
 * Keeps one shared Toast: each message cancels the previous one, so messages replace each other
 * instead of queueing.
 */
package com.symezo.subjectone.ui.widget.common;

import android.content.Context;
import android.widget.Toast;

/** One reusable short toast. */
public class CommonToast {
    private static final CommonToast INSTANCE = new CommonToast();
    private Toast toast;

    public static CommonToast getInstance() {
        return INSTANCE;
    }

    public void showToast(Context context, String message) {
        if (toast != null) toast.cancel();
        // The application context stops the held toast from keeping an activity alive.
        toast = Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT);
        toast.show();
    }

    public void release() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }
}
