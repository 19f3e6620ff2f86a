// Stand-in for the GDT ad SDK (com.qq.e, not served on Maven Central): the error an ad request reports.
package com.qq.e.comm.util;

/**
 * Why an ad request failed.
 */
public class AdError {

    private final int errorCode;
    private final String errorMsg;

    public AdError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
