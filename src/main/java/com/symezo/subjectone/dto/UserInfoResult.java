package com.symezo.subjectone.dto;

/** The app server's user record. */
public class UserInfoResult {
    private String head_img;
    private String name;
    /** above 0 for a VIP */
    private int experience;

    public String getHead_img() {
        return head_img;
    }

    public String getName() {
        return name;
    }

    public int getExperience() {
        return experience;
    }
}
