/*
 * Converts between JSON and objects through one shared Gson instance, which is thread-safe, so all
 * callers can use it. The TypeToken variant keeps generic types such as List<T>, which a plain
 * Class would lose. Callers get null instead of an exception, so they must check for null.
 */
package com.symezo.subjectone.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

/**
 * Gson helpers. Null, empty or malformed input gives null.
 */
public class JsonUtils {

    private static final Gson GSON = new Gson();

    public static <T> T fromJson(String json, Class<T> clazz) {
        if (TextUtils.isEmpty(json)) return null;
        try {
            return GSON.fromJson(json, clazz);
        } catch (Exception e) {
            return null;
        }
    }

    public static <T> T fromJson(String json, TypeToken<T> typeToken) {
        if (TextUtils.isEmpty(json)) return null;
        try {
            return GSON.fromJson(json, typeToken.getType());
        } catch (Exception e) {
            return null;
        }
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }
}
