/*
 * Static helpers used across the app. They convert dp and sp to pixels and read the screen size
 * from the display metrics. They map car-type, subject and chapter numbers to Chinese names
 * through bounds-checked lookup tables. They derive exam rules from car type and subject. The rest
 * are Android chores: reading the channel meta-data, opening the picture viewer, measuring the
 * caches and setting status-bar flags and shaped backgrounds. Points per question and exam time
 * share the isShortPaper test, so changing it moves both together.
 */
package com.symezo.subjectone.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.symezo.subjectone.ui.activity.ViewPictureActivity;

import java.io.File;
import java.util.Locale;

public class AppUtils {
    /**
     * Indexed directly by car type, so type 0 is a valid entry and has no blank placeholder.
     */
    private static final String[] CAR_TYPE_NAMES = {"小车", "货车", "客车", "摩托车"};
    /**
     * Index 0 is a blank placeholder so subject numbers 1..4 index directly; getSubjectName
     * rejects 0 anyway.
     */
    private static final String[] SUBJECT_NAMES = {"", "科目一", "科目二", "科目三", "科目四"};
    /**
     * Same 1-based layout as SUBJECT_NAMES; any id outside 1..4 other than -1 falls back to "第N章"
     * in getChapterName.
     */
    private static final String[] CHAPTER_NAMES = {"", "道路交通安全法律、法规和规章", "道路交通信号",
            "安全行车、文明驾驶基础知识", "机动车驾驶操作相关基础知识"};

    /** dp to px */
    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to nearest instead of truncating, e.g. 10dp at
        // density 2.75 is 27.5, and 27.5 + 0.5 = 28.0 gives 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** sp to px */
    public static int sp2px(Context context, float sp) {
        // Uses scaledDensity so the user's font-size setting is included, rounded the same way as
        // dp2px.
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** Lower-case channel from the UMENG_CHANNEL meta-data, "" when absent. */
    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            // metaData is null when the manifest declares no meta-data, so it is checked before
            // the lookup; the value is read as an Object and turned into text with toString, so a
            // non-String entry still gives a channel.
            Object channel = meta == null ? null : meta.get("UMENG_CHANNEL");
            return channel == null ? "" : channel.toString().toLowerCase(Locale.ROOT);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** Vehicle type name: 0 小车, 1 货车, 2 客车, 3 摩托车. */
    public static String getCarTypeName(int carType) {
        // Out-of-range types, negatives included, give "" instead of an
        // ArrayIndexOutOfBoundsException.
        return carType >= 0 && carType < CAR_TYPE_NAMES.length ? CAR_TYPE_NAMES[carType] : "";
    }

    /** Subject name: 1 科目一 ... 4 科目四. */
    public static String getSubjectName(int subject) {
        // subject > 0 skips the blank placeholder, so 0 and 5 both give "".
        return subject > 0 && subject < SUBJECT_NAMES.length ? SUBJECT_NAMES[subject] : "";
    }

    /** Chapter name; -1 stands for all chapters. */
    public static String getChapterName(int chapterId) {
        // Checked first because -1 would otherwise fall through to "第-1章".
        if (chapterId == -1) return "全部章节";
        return chapterId > 0 && chapterId < CHAPTER_NAMES.length ? CHAPTER_NAMES[chapterId] : "第" + chapterId + "章";
    }

    /** Motorcycle papers and subject four have 50 questions, the others 100. */
    private static boolean isShortPaper(int carType, int subject) {
        // Car type 3 (motorcycle) or subject 4 makes the 50-question paper.
        return carType == 3 || subject == 4;
    }

    /** Points per question: 2 on a 50-question paper, else 1. */
    public static int getScorePerQuestion(int carType, int subject) {
        // Keeps every paper at 100 points: 50 × 2 or 100 × 1.
        return isShortPaper(carType, subject) ? 2 : 1;
    }

    /** Wrong points allowed before failing: 100 points, pass mark 90. */
    public static int getMaxWrongScore(int carType, int subject) {
        // Ignores both arguments. With 100 points and a pass mark of 90, ten points may be lost on
        // any paper: ten wrong answers on a long paper, five at 2 points on a short one.
        return 10;
    }

    /** Exam time in seconds: 30 minutes on a 50-question paper, else 45. */
    public static int getExamDuration(int carType, int subject) {
        // Car type 3 gives 30 × 60 = 1800 seconds; a car on subject 1 gives 45 × 60 = 2700.
        return (isShortPaper(carType, subject) ? 30 : 45) * 60;
    }

    /** Shows a question picture from the assets. */
    public static void showImage(Context context, String pictureName) {
        Intent intent = new Intent(context, ViewPictureActivity.class);
        intent.putExtra("picture_name", pictureName);
        intent.putExtra("load_mode", 0);
        // Starting an activity from a non-Activity context such as the application needs
        // FLAG_ACTIVITY_NEW_TASK, otherwise startActivity throws.
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Returns true whatever the context, so the forum is on in every case.
     */
    public static boolean isForumEnabled(Context context) {
        return true;
    }

    public static boolean shouldShowMyTopic(Context context) {
        return true;
    }

    public static boolean isShowCoupon() {
        return true;
    }

    /** Size of the app caches, e.g. "1.2M". */
    public static String getCacheSize(Context context) {
        // getExternalCacheDir returns null when external storage is unavailable; dirSize counts a
        // null directory as 0.
        long size = dirSize(context.getCacheDir()) + dirSize(context.getExternalCacheDir());
        // Below 1 MiB the size is shown in K, otherwise in M, e.g. 1,258,291 bytes / 1,048,576 ≈
        // 1.2 gives "1.2M". Locale.ROOT keeps the decimal point a dot.
        return size < 1024 * 1024 ? String.format(Locale.ROOT, "%.1fK", size / 1024f)
                : String.format(Locale.ROOT, "%.1fM", size / (1024f * 1024f));
    }

    private static long dirSize(File file) {
        if (file == null || !file.exists()) return 0;
        if (file.isFile()) return file.length();
        long size = 0;
        // listFiles returns null for an unreadable directory, which is then counted as 0 instead
        // of throwing; subdirectories are summed recursively.
        File[] children = file.listFiles();
        if (children != null) for (File child : children) size += dirSize(child);
        return size;
    }

    public static int getVersionCode(Context context) {
        try {
            // Gives 0 when the app's own package can't be looked up.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /** Dark status bar icons when light is true (API 23+). */
    public static void setLightStatusBar(Activity activity, boolean light) {
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists only from API 23, so older versions return
        // unchanged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;
        View decor = activity.getWindow().getDecorView();
        // Starts from the current flags so only the light-status-bar bit is set or cleared and the
        // other system UI flags stay as they are.
        int flags = decor.getSystemUiVisibility();
        flags = light ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decor.setSystemUiVisibility(flags);
    }

    /** Sets a GradientDrawable background (shape as GradientDrawable.RECTANGLE/OVAL). */
    public static void setShapeBackground(View view, int shape, int strokeWidth, int strokeColor,
                                          int cornerRadius, int color) {
        // A new drawable for each call, so views never share one drawable's state. Stroke width
        // and corner radius are in pixels; dp2px converts dp values to pixels.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(shape);
        drawable.setColor(color);
        drawable.setStroke(strokeWidth, strokeColor);
        drawable.setCornerRadius(cornerRadius);
        view.setBackground(drawable);
    }
}
