package com.symezo.subjectone.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {
    /** Shared storage needs a grant only below Android 13; from 13 on it can't be granted at all. */
    private static final boolean STORAGE_NEEDED = Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU;

    private static String[] missing(Activity activity, String... permissions) {
        List<String> list = new ArrayList<>();
        for (String permission : permissions) {
            if (!STORAGE_NEEDED && Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) continue;
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                list.add(permission);
            }
        }
        return list.toArray(new String[0]);
    }

    /** Whether storage (for the question bank) is still to be granted; firstCheck is the launch check. */
    public static boolean needRequestPermissions(Activity activity, boolean firstCheck) {
        return missing(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE).length > 0;
    }

    /** Requests the missing storage grant; the answer comes to onRequestPermissionsResult. */
    public static void requestPermissions(Activity activity, int requestCode) {
        String[] permissions = missing(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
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
