package com.symezo.subjectone.config;

/**
 * Process-wide settings shared by the screens.
 */
public class AppConfig {

    /** Question bank (vehicle) type: 0 small car, 1 truck, 2 bus, 3 motorcycle. */
    public static int carType = 0;

    /** Subject: 1 for 科目一, 4 for 科目四. */
    public static int subject = 1;

    /** Shared counter that picks which ad source shows next. */
    public static int adRotation;

    /** Splash ad counter, mirrors SP "init_ad_type". */
    public static int initAdType;

    /** Set when the schema was upgraded and chapter data on records must be migrated. */
    public static boolean needDbUpgrade;
}
