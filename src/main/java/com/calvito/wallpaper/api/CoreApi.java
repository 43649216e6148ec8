/*
 * Declares three Retrofit POST endpoints. Each sends one form-encoded field named data and emits
 * the raw response as a Gson JsonObject on an RxJava Observable, leaving parsing to callers.
 */
package com.calvito.wallpaper.api;

import com.google.gson.JsonObject;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

public interface CoreApi {
    @POST("wallpaper/dataSync")
    @FormUrlEncoded
    Observable<JsonObject> getCount(@Field("data") String property);

    @POST("wallpaper/listAll")
    @FormUrlEncoded
    Observable<JsonObject> getList(@Field("data") String data);

    @POST("wallpaper/dailyPaper")
    @FormUrlEncoded
    Observable<JsonObject> getSingle(@Field("data") String s);


}
