/*
 * Holds the key names for one private SharedPreferences file named "setting", plus static helpers
 * that read and write it. The writers use commit, so the value is already on disk when they
 * return.
 */
package com.calvito.wallpaper.setting;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingConfig {
    public static final String SETTING = "setting";
    public static final String CHANGE_TIEM = "change_time";
    public static final String WIFI = "wifi";
    public static final String CHANGE = "change";
    public static final String SEX = "sex";
    public static final String GIRL = "girl";
    public static final String BOY = "boy";

    public static void WriteSettingBoolean(Context mContext, String name,
                                           boolean setting) {
        SharedPreferences sp = mContext.getSharedPreferences(SETTING,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(name, setting);
        editor.commit();
    }

    public static void WriteSettingString(Context mContext, String name,
                                          String setting) {
        SharedPreferences sp = mContext.getSharedPreferences(SETTING,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(name, setting);
        editor.commit();
    }

    /**
     * A key that was never written returns true, so CHANGE and WIFI count as on until the user
     * turns them off.
     */
    public static boolean ReadSettingBoolean(Context mContext, String name) {
        SharedPreferences sp = mContext.getSharedPreferences(SETTING,
                Context.MODE_PRIVATE);
        return sp.getBoolean(name,true);
    }


    public static String ReadSettingString(Context mContext, String name) {
        SharedPreferences sp = mContext.getSharedPreferences(SETTING,
                Context.MODE_PRIVATE);
        // A missing key returns an empty string.
        return sp.getString(name, "");
    }

    /**
     * Separates a stored value from the defaults above, because ReadSettingBoolean cannot tell an
     * unset key from true.
     */
    public static boolean isSettingExit(Context mContext, String name) {
        SharedPreferences sp = mContext.getSharedPreferences(
                SETTING, Context.MODE_PRIVATE);

        return sp.contains(name);
    }
}
