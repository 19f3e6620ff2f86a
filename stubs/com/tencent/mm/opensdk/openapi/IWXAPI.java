// Stand-in for the WeChat open SDK (a sign-in and pay service that cannot run here): the app's handle on WeChat.
package com.tencent.mm.opensdk.openapi;

import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;

/**
 * Sends requests to WeChat and reads its answers back from an intent.
 */
public interface IWXAPI {

    /** Sends {@code req}; false when it could not be sent. */
    boolean sendReq(BaseReq req);

    /** Passes the answer carried by {@code intent} to {@code handler}; false when it carries none. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
