/*
 * Builds a fresh Retrofit client on every call and caches nothing, so each caller owns the
 * instance it gets.
 */
package com.calvito.wallpaper.config.retrofit;

import android.content.Context;

import com.calvito.wallpaper.R;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit for the wallpaper server named by the base_url resource, with Gson bodies and RxJava calls.
 */
public class RetrofitFactory {
    public static Retrofit creatRetrofit(Context context) {
        // The base_url string must be an absolute URL ending in a slash, or Retrofit's builder
        // throws here.
        return new Retrofit.Builder()
                .baseUrl(context.getString(R.string.base_url))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
    }
}
