/*
 * Runs a settings screen that loads stored preferences (automatic wallpaper change, Wi-Fi change,
 * boy or girl type), shows them as switch icons and check marks, and writes each tap back through
 * SettingConfig. onCreate runs OnInitArgs, OnInitUI and OnInitAction in that order: first a
 * snapshot of "sex", then view binding, status rendering and an async cache-size read, then click
 * wiring. Both switch states live in their ImageView tags as Boolean values, which onClick reads
 * and flips. Clearing the Glide disk cache runs on an io thread, and the UI updates on the main
 * thread. On leaving, the result code tells the caller whether the type changed since the screen
 * opened.
 */
package com.calvito.wallpaper.page.setting;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvito.wallpaper.R;
import com.calvito.wallpaper.base.BaseActivity;
import com.calvito.wallpaper.page.DownLoadActivity;
import com.calvito.wallpaper.services.ListenSevices;
import com.calvito.wallpaper.setting.SettingConfig;
import com.calvito.wallpaper.util.CacheUtils;
import com.calvito.wallpaper.util.ScreenShots;
import com.calvito.wallpaper.util.UIUtils;
import com.bumptech.glide.Glide;

import java.io.File;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * One click listener, onClick, handles every clickable row and switch, dispatching on the view id.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Result codes passed to setResult in close(); SETTING_CHANGE is used only when the stored
     * "sex" differs from temp_sex.
     */
    public static final int SETTING_CHANGE = 1003;
    public static final int SETTING_NOT_CHANGE = 1004;

    private View mContainerChangeWallpager;
    private ImageView mSwitchChangewallpager;
    private View mContainerWifichange;
    private ImageView mSwitchWifichange;
    private View mBoyTypeView;
    private View mGirlTypeView;
    private View mBoyTypeCheckView;
    private View mGirlTypeCheckView;
    private View mClearCacheView;
    private View mAboutBcyView;
    private ImageView mBackContainer;


    private TextView mCacheSizeTv;
    private CoordinatorLayout mSnack;
    /**
     * Value of "sex" read in OnInitArgs, before readStatus can write a default; close() compares
     * against it.
     */
    private String temp_sex;
    /**
     * True while a cache clear is running; clearCache shows no confirmation prompt while it is
     * set.
     */
    private boolean mClearFlag = false;


    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // OnInitArgs must come before OnInitUI so the snapshot is taken before readStatus writes
        // any default.
        OnInitArgs();
        OnInitUI();
        OnInitAction();
    }

    @Override protected void OnInitArgs() {
        temp_sex = SettingConfig.ReadSettingString(getBaseContext(), "sex");
    }

    @Override protected void OnInitUI() {
        mContainerChangeWallpager = findViewById(R.id.setting_changewallpager_container);
        mSwitchChangewallpager = (ImageView) findViewById(R.id.setting_changewallpager_switch);
        mContainerWifichange = findViewById(R.id.setting_wifichange_container);
        mSwitchWifichange = (ImageView) findViewById(R.id.setting_wifichange_switch);
        mBoyTypeView = findViewById(R.id.setting_boytype_view);
        mGirlTypeView = findViewById(R.id.setting_girltype_view);
        mBoyTypeCheckView = findViewById(R.id.setting_boytype_checkicon);
        mGirlTypeCheckView = findViewById(R.id.setting_girltype_checkicon);
        mClearCacheView = findViewById(R.id.setting_clearcache_view);
        mCacheSizeTv = (TextView) findViewById(R.id.setting_cache_size_tv);
        mAboutBcyView = findViewById(R.id.setting_about_bcy_view);
        mBackContainer = (ImageView) findViewById(R.id.back_container);
        mSnack = (CoordinatorLayout) findViewById(R.id.snack_container);

        // The backdrop is a screenshot file decoded from disk; BitmapFactory.decodeFile returns
        // null if it cannot be read, leaving the image empty.
        mBackContainer.setImageBitmap(BitmapFactory.decodeFile(ScreenShots.IMAGE_TEMP_URI + "screenshot.jpg"));

        readStatus();
        renderCacheSize();
    }

    private void readStatus() {


        // Missing keys get defaults first ("change" true, "wifi" true, "sex" "boy"), so the reads
        // below always find a stored value.
        if (!SettingConfig.isSettingExit(getBaseContext(), "change")) {
            SettingConfig.WriteSettingBoolean(getBaseContext(), "change", true);
        }
        if (!SettingConfig.isSettingExit(getBaseContext(), "wifi")) {
            SettingConfig.WriteSettingBoolean(getBaseContext(), "wifi", true);
        }
        if (!SettingConfig.isSettingExit(getBaseContext(), "sex")) {
            SettingConfig.WriteSettingString(getBaseContext(), "sex", "boy");
        }

        boolean change_flag = SettingConfig.ReadSettingBoolean(getBaseContext(), "change");
        boolean wifi_flag = SettingConfig.ReadSettingBoolean(getBaseContext(), "wifi");
        String sex = SettingConfig.ReadSettingString(getBaseContext(), "sex");

        // The tag must be set before any click, because onClick casts it straight to boolean. Only
        // the off state is applied here; the on appearance is left as inflated.
        mSwitchChangewallpager.setTag(change_flag);
        if (!change_flag) {
            setSwitchChangeOffView();
        }

        mSwitchWifichange.setImageResource(wifi_flag ? R.mipmap.ic_switch_on : R.mipmap.ic_switch_off);
        mSwitchWifichange.setTag(wifi_flag);


        // Any stored value other than "boy" shows the girl check mark.
        if (sex.equals("boy")) {
            mBoyTypeCheckView.setVisibility(View.VISIBLE);
            mGirlTypeCheckView.setVisibility(View.INVISIBLE);
        } else {
            mBoyTypeCheckView.setVisibility(View.INVISIBLE);
            mGirlTypeCheckView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Applies the off layout at once, without animation: the Wi-Fi row collapses to height 0 and
     * the change row shrinks to 44dp with the single-layer background.
     */
    private void setSwitchChangeOffView() {
        mSwitchChangewallpager.setImageResource(R.mipmap.ic_switch_off);
        mContainerChangeWallpager.setBackgroundResource(R.mipmap.ic_one_layer);
        ViewGroup.LayoutParams layoutParams = mContainerWifichange.getLayoutParams();
        layoutParams.height = 0;
        ViewGroup.LayoutParams changeWallPagerParams = mContainerChangeWallpager.getLayoutParams();
        changeWallPagerParams.height = UIUtils.dip2px(44, this);
        mContainerWifichange.setLayoutParams(layoutParams);
        mContainerChangeWallpager.setLayoutParams(changeWallPagerParams);
    }

    @Override protected void OnInitAction() {
        findViewById(R.id.setting_viewback).setOnClickListener(this);
        mSwitchChangewallpager.setOnClickListener(this);
        mSwitchWifichange.setOnClickListener(this);
        mBoyTypeView.setOnClickListener(this);
        mGirlTypeView.setOnClickListener(this);
        mClearCacheView.setOnClickListener(this);
        mAboutBcyView.setOnClickListener(this);
    }


    @Override public void onClick(View view) {
        switch (view.getId()) {
            case R.id.setting_viewback:
                close();
                break;
            case R.id.setting_changewallpager_switch:
                // A true tag means the switch is on. Turning it off animates the Wi-Fi row from
                // 44dp to 0 and stops ListenSevices; turning it on does the reverse and starts the
                // service. The tag is flipped and saved only after that.
                if ((boolean) mSwitchChangewallpager.getTag()) {
                    changeWallPagerSwitch(R.mipmap.ic_switch_off, R.mipmap.ic_one_layer, UIUtils.dip2px(44, this), 0);
                    stopService(new Intent(this, ListenSevices.class));
                } else {
                    changeWallPagerSwitch(R.mipmap.ic_switch_on, R.mipmap.ic_two_layer, 0, UIUtils.dip2px(44, this));
                    startService(new Intent(this, ListenSevices.class));
                }
                mSwitchChangewallpager.setTag(!(Boolean) mSwitchChangewallpager.getTag());
                SettingConfig.WriteSettingBoolean(getBaseContext(), "change", (Boolean) mSwitchChangewallpager.getTag());
                break;
            case R.id.setting_wifichange_switch:
                // The icon is chosen from the old tag before the flip, so a true tag (on) shows
                // the off icon.
                this.mSwitchWifichange
                        .setImageResource(((boolean) mSwitchWifichange.getTag()) ? R.mipmap.ic_switch_off : R.mipmap.ic_switch_on);
                mSwitchWifichange.setTag(!(boolean) mSwitchWifichange.getTag());
                SettingConfig.WriteSettingBoolean(getBaseContext(), "wifi", (Boolean) mSwitchWifichange.getTag());
                break;
            // The check marks switch at once, and the new type is saved immediately; close() later
            // reports whether it differs from the snapshot.
            case R.id.setting_boytype_view:
                mBoyTypeCheckView.setVisibility(View.VISIBLE);
                mGirlTypeCheckView.setVisibility(View.INVISIBLE);
                SettingConfig.WriteSettingString(getBaseContext(), "sex", "boy");
                break;
            case R.id.setting_girltype_view:
                mBoyTypeCheckView.setVisibility(View.INVISIBLE);
                mGirlTypeCheckView.setVisibility(View.VISIBLE);
                SettingConfig.WriteSettingString(getBaseContext(), "sex", "girl");
                break;
            case R.id.setting_clearcache_view:
                doPop();
                break;
            case R.id.setting_about_bcy_view:
                Intent intent = new Intent(this, DownLoadActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.umeng_socialize_fade_in, R.anim.umeng_socialize_fade_out);
                break;
        }
    }

    /**
     * Sets the switch icon and row background, then animates the Wi-Fi row height from
     * start_height to end_height in pixels.
     */
    private void changeWallPagerSwitch(int ic_switch_on, int layer_resource_id, int start_height, int end_height) {
        mSwitchChangewallpager.setImageResource(ic_switch_on);
        mContainerChangeWallpager.setBackgroundResource(layer_resource_id);
        ValueAnimator heightAnimator = ValueAnimator.ofInt(start_height, end_height);
        heightAnimator.addUpdateListener(getUpdateHeightAnimatorListener());
        heightAnimator.start();
    }

    /**
     * On each frame, the Wi-Fi row gets height val and the change row gets 44dp plus val, so the
     * outer row grows and shrinks around it. If dip2px(44) gives 132, a frame at val 66 makes the
     * rows 66 and 198.
     */
    @NonNull private ValueAnimator.AnimatorUpdateListener getUpdateHeightAnimatorListener() {
        return new ValueAnimator.AnimatorUpdateListener() {
            @Override public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int val = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = mContainerWifichange.getLayoutParams();
                layoutParams.height = val;
                mContainerWifichange.setLayoutParams(layoutParams);
                ViewGroup.LayoutParams changeWallPagerParams = mContainerChangeWallpager.getLayoutParams();
                changeWallPagerParams.height = UIUtils.dip2px(44, SettingActivity.this) + val;
                mContainerChangeWallpager.setLayoutParams(changeWallPagerParams);
            }
        };
    }

    /**
     * The directory size is summed off the main thread in doInBackground, and the text view is set
     * on the main thread in onPostExecute.
     */
    private void renderCacheSize() {
        new AsyncTask<Void, String, String>() {
            @Override protected String doInBackground(Void... params) {
                return getCacheSize();
            }

            @Override protected void onPostExecute(String s) {
                mCacheSizeTv.setText(s);
            }
        }.execute();
    }


    private void clearCache() {
        if (!mClearFlag) {
            // Asks for confirmation first; the cache is cleared only if the user taps the "yes"
            // action before the long Snackbar disappears.
            Snackbar snackbar = Snackbar.make(mSnack, getString(R.string.clear_yes_no), Snackbar.LENGTH_LONG);
            TextView text = (TextView) snackbar.getView().findViewById(android.support.design.R.id.snackbar_text);
            text.setTextColor(Color.WHITE);
            snackbar.setAction(getString(R.string.yes), new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // Glide's clearDiskCache must run off the main thread, so this work is
                    // subscribed on Schedulers.io(). The size is measured again after clearing and
                    // sent downstream.
                    Observable.create(new Observable.OnSubscribe<String>() {
                        @Override public void call(Subscriber<? super String> subscriber) {
                            mClearFlag = true;
                            Glide.get(getBaseContext()).clearDiskCache();
                            subscriber.onNext(getCacheSize());
                        }
                    })
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Action1<String>() {
                                @Override public void call(String s) {
                                    // Glide's clearMemory must run on the main thread, which
                                    // observeOn guarantees here; the flag is reset only after the
                                    // new size is shown.
                                    Glide.get(getBaseContext()).clearMemory();
                                    mCacheSizeTv.setText(s);
                                    mClearFlag = false;
                                }
                            });

                }
            }).show();

        }
    }

    /**
     * Size of Glide's "bcyWall_cache" photo cache directory, formatted for display; a missing
     * directory counts as 0 bytes.
     */
    private String getCacheSize() {
        File imageDirectory = Glide.getPhotoCacheDir(getBaseContext(), "bcyWall_cache");
        final long size;
        if (imageDirectory.exists()) {
            size = CacheUtils.getFilesSize(imageDirectory);
        } else {
            size = 0;
        }
        return CacheUtils.getFormatSize(size);
    }

    /**
     * Only delegates to clearCache, which shows the confirmation.
     */
    private void doPop() {

        clearCache();

    }

    private void close() {

        // Reads the current stored type to compare with the snapshot from onCreate; the wallpaper
        // and Wi-Fi switches do not affect the result code.
        String str = SettingConfig.ReadSettingString(getBaseContext(), "sex");

        if (!str.equals(temp_sex)) {
            setResult(SETTING_CHANGE);
        } else setResult(SETTING_NOT_CHANGE);

        // The fade transition is applied right after finish so it replaces the default exit
        // animation.
        finish();
        overridePendingTransition(R.anim.umeng_socialize_fade_in, R.anim.umeng_socialize_fade_out);
    }

    /**
     * Back presses go through close() so the caller always gets one of the two result codes.
     */
    @Override public void onBackPressed() {
        close();
    }
}
