package com.symezo.subjectone;

import android.app.Application;

import com.symezo.subjectone.config.AppConfig;
import com.symezo.subjectone.util.AppUtils;
import com.symezo.subjectone.util.SpUtils;
import com.umeng.commonsdk.UMConfigure;

public class DriverExamOneApplication extends Application {
    /** Umeng app key (placeholder) */
    public static final String UMENG_APP_KEY = "YOUR_UMENG_APP_KEY";
    /** Umeng push secret (placeholder) */
    public static final String UMENG_PUSH_SECRET = "";

    private static DriverExamOneApplication instance;

    public static DriverExamOneApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // restore the chosen vehicle type and subject
        AppConfig.carType = SpUtils.getInt(this, "car_type", 0);
        AppConfig.subject = SpUtils.getInt(this, "subject", 1);
        // consent given on an earlier launch: StartUpActivity then only tells LocationClient
        if (SpUtils.getBoolean(this, "privacy_allow", false)) {
            initSdks();
        }
    }

    /** Starts the analytics SDK; called once the user accepted the privacy policy. */
    public static void initSdks() {
        UMConfigure.init(instance, UMENG_APP_KEY, AppUtils.getChannel(instance),
                UMConfigure.DEVICE_TYPE_PHONE, UMENG_PUSH_SECRET);
    }
}
