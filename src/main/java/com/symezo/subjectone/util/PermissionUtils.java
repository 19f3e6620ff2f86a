package com.symezo.subjectone.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {
    /** Asked for at start-up: storage for the question bank, device info for diagnostics. */
    private static final String[] STARTUP_PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE};

    private static String[] missing(Activity activity, String... permissions) {
        List<String> list = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                list.add(permission);
            }
        }
        return list.toArray(new String[0]);
    }

    /** Whether a start-up permission is still missing; firstCheck is the launch check. */
    public static boolean needRequestPermissions(Activity activity, boolean firstCheck) {
        return missing(activity, STARTUP_PERMISSIONS).length > 0;
    }

    /** Requests the missing start-up permissions; the answer comes to onRequestPermissionsResult. */
    public static void requestPermissions(Activity activity, int requestCode) {
        String[] permissions = missing(activity, STARTUP_PERMISSIONS);
        if (permissions.length > 0) ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /** Whether to explain before asking: type 3 camera and storage, 5 storage. */
    public static boolean shouldShowAuthorityDialog(Activity activity, int type) {
        String[] permissions = type == 3
                ? new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}
                : new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
        return missing(activity, permissions).length > 0;
    }
}
