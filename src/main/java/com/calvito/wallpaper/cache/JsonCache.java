/*
 * Stores and reads strings by key in the private SharedPreferences file named cache. MainActivity
 * keeps the last fetched wallpaper list there under COUNT.
 */
package com.calvito.wallpaper.cache;

import android.content.Context;
import android.content.SharedPreferences;

public class JsonCache {
    public static final String CACHE = "cache";
    public static final String COUNT = "count";

    public static void WriteCacheString(Context mContext, String title, String content) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(
                CACHE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(title, content);
        // commit writes to disk before returning; MainActivity calls this from its io-thread
        // fetch.
        editor.commit();
    }

    public static String ReadCacheString(Context mContext, String title) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(
                CACHE, Context.MODE_PRIVATE);
        // A missing key yields an empty string, which MainActivity treats as nothing cached.
        return sharedPreferences.getString(title, "");
    }

}
