package com.symezo.subjectone.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * String helpers for parsing, number formatting and icon-prefixed titles.
 */
public class StringUtils {

    private static final String[] DIGITS = {"零", "一", "二", "三", "四", "五", "六", "七", "八", "九"};

    /** Parses an int; null or malformed input gives -1. */
    public static int toInt(String value) {
        if (TextUtils.isEmpty(value)) return -1;
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** Formats a number with at most two decimals, e.g. 33.3333 gives "33.33" and 25.0 gives "25". */
    public static String formatDecimal(double value) {
        return new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.US)).format(value);
    }

    /** Chinese numeral for 0..99, e.g. 3 gives "三", 12 gives "十二" and 40 gives "四十". */
    public static String formatNumber(int number) {
        if (number < 0 || number > 99) return String.valueOf(number);
        if (number < 10) return DIGITS[number];
        int tens = number / 10;
        int ones = number % 10;
        return (tens == 1 ? "" : DIGITS[tens]) + "十" + (ones == 0 ? "" : DIGITS[ones]);
    }

    /** First index of target in source, or -1 when either is null or it is not found. */
    public static int indexOf(String source, String target) {
        if (source == null || target == null) return -1;
        return source.indexOf(target);
    }

    /** Stable id for a key: the hex MD5 of its UTF-8 bytes. */
    public static String hash(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            return key;
        }
    }

    /** The text with the given drawable shown as an icon in front of it. */
    public static CharSequence addImageSpan(Context context, String text, int drawableRes) {
        String safeText = text == null ? "" : text;
        Drawable drawable = context.getResources().getDrawable(drawableRes, context.getTheme());
        if (drawable == null) return safeText;
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        SpannableString span = new SpannableString("  " + safeText);
        span.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }
}
