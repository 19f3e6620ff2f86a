/*
 * Holds the signed-in user's WeChat profile (openid, nickname, sex, head image, unionid, errcode)
 * plus the app's VIP experience. It is Serializable, so it can be serialized as one object. Only
 * nickname, head image and experience have setters, so those are the only fields callers can
 * change after it is built.
 */
package com.symezo.subjectone.entity;

import java.io.Serializable;

/** WeChat profile of the signed-in user, plus the app's VIP experience. */
public class UserInfoEntity implements Serializable {
    private String openid;
    private String nickname;
    /** 1 male, 2 female */
    private int sex;
    private String headimgurl;
    private String unionid;
    /** 0 on success */
    private int errcode;
    /** above 0 for a VIP */
    private int experience;

    public String getOpenid() {
        return openid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getSex() {
        return sex;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }

    public void setHeadimgurl(String headimgurl) {
        this.headimgurl = headimgurl;
    }

    public String getUnionid() {
        return unionid;
    }

    public int getErrcode() {
        return errcode;
    }

    public int getExperience() {
        return experience;
    }

    /**
     * Setting 0 or less makes the user non-VIP by the field's rule.
     */
    public void setExperience(int experience) {
        this.experience = experience;
    }
}
