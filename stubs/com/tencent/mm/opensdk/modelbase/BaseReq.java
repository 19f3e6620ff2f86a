// Stand-in for the WeChat open SDK (a sign-in and pay service that cannot run here): a request sent to WeChat.
package com.tencent.mm.opensdk.modelbase;

/**
 * A request; its type is one of the ConstantsAPI commands.
 */
public abstract class BaseReq {

    public abstract int getType();
}
