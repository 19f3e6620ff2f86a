// Stand-in for the WeChat open SDK (a sign-in and pay service that cannot run here): WeChat's answer to a request.
package com.tencent.mm.opensdk.modelbase;

/**
 * A response; {@link #errCode} is one of {@link ErrCode}.
 */
public abstract class BaseResp {

    /** Outcomes of a request. */
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_COMM = -1;
        int ERR_USER_CANCEL = -2;
    }

    public int errCode;

    public abstract int getType();
}
