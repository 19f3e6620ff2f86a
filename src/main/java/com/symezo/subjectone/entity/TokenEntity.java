/*
 * Parses the WeChat OAuth token reply; access_token and openid are meaningful only when errcode is
 * 0, and a reply without errcode also reads 0.
 */
package com.symezo.subjectone.entity;

/** WeChat OAuth access token reply. */
public class TokenEntity {
    private String access_token;
    private String openid;
    /** 0 on success */
    private int errcode;

    public String getAccess_token() {
        return access_token;
    }

    public String getOpenid() {
        return openid;
    }

    public int getErrcode() {
        return errcode;
    }
}
