/*
 * Fetches one wallpaper description from the server and sets it as the device wallpaper.
 * onHandleIntent puts the stored SEX setting into a map as "type", encrypts it through
 * HttpUtils.getData and calls CoreApi.getSingle. The JSON reply becomes an Item only when its
 * status is 1. Both schedulers are immediate, so the whole chain, including the blocking Glide
 * download, runs on the IntentService worker thread before onHandleIntent returns.
 */
package com.calvito.wallpaper.services;

import android.app.IntentService;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.ThumbnailUtils;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import com.calvito.wallpaper.api.CoreApi;
import com.calvito.wallpaper.bean.Item;
import com.calvito.wallpaper.config.retrofit.RetrofitFactory;
import com.calvito.wallpaper.setting.SettingConfig;
import com.calvito.wallpaper.util.HttpUtils;
import com.calvito.wallpaper.util.JsonStatus;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Retrofit;

import rx.Observer;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ChangeSevices extends IntentService{
    public ChangeSevices(String name) {
        super(name);
    }

    /**
     * The system needs a no-argument constructor to create the service; the worker thread gets an
     * empty name.
     */
    public ChangeSevices() {
        super("");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final WallpaperManager wpManager = WallpaperManager.getInstance(ChangeSevices.this);
        Map<String,String> map = new HashMap<>();
        // An unset SEX setting sends an empty string as the type.
        map.put("type",SettingConfig.ReadSettingString(getBaseContext(), SettingConfig.SEX));
        Retrofit retrofit = RetrofitFactory.creatRetrofit(getBaseContext());
        CoreApi coreApi = retrofit.create(CoreApi.class);
        coreApi.getSingle(HttpUtils.getData(map))
                .subscribeOn(Schedulers.immediate())
                .map(new Func1<JsonObject, Item>() {
                    @Override
                    public Item call(JsonObject jsonObject) {
                        Gson gson = new Gson();
                        Item item = null;
                        // When status is not 1 the mapper returns null, so onNext receives a null
                        // Item.
                        if (JsonStatus.getJsonStatus(jsonObject)){
                            String result = jsonObject.get("data").toString();
                            item = gson.fromJson(result,Item.class);
                        }
                        return item;
                    }
                })
                .observeOn(Schedulers.immediate())
                .subscribe(new Observer<Item>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(Item item) {
                        try {
                            if (!TextUtils.isEmpty(item.getImg_src())){
                                // Height comes from the wallpaper manager's desired minimum and
                                // width from the display size; a 1080-wide screen with a desired
                                // height of 1920 gives a 1080x1920 target.
                                int height = wpManager.getDesiredMinimumHeight();
                                int width = getScreen().x;
                                // get() blocks until Glide has decoded the image, which is only
                                // possible here because this runs off the main thread;
                                // extractThumbnail then center-crops the image to exactly width by
                                // height.
                                Bitmap bitmap = Glide.with(getBaseContext()).load(item.getImg_src()).asBitmap().into(width,height).get();
                                Bitmap resel = ThumbnailUtils.extractThumbnail(bitmap,width,height);
                                wpManager.setBitmap(resel);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private Point getScreen(){
        WindowManager wm = (WindowManager) getBaseContext().getSystemService(getBaseContext().WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        return point;
    }
}
