// Stand-in for the WeChat open SDK (a sign-in and pay service that cannot run here): request/response type numbers.
package com.tencent.mm.opensdk.constants;

/**
 * Type numbers of requests and responses.
 */
public final class ConstantsAPI {

    public static final int COMMAND_SENDAUTH = 1;
    public static final int COMMAND_PAY_BY_WX = 5;

    private ConstantsAPI() {
    }
}
