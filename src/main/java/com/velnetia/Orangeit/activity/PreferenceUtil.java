package com.velnetia.Orangeit.activity;

import android.content.Context;

/**
 * Reads and writes the app's login values in the "smsGuruJi" preferences. A missing key reads as
 * an empty string.
 */
public class PreferenceUtil {

    public static String getData(String key, Context context) {
        return context.getSharedPreferences(Utils.appName, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void saveData(String key, String value, Context context) {
        context.getSharedPreferences(Utils.appName, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
