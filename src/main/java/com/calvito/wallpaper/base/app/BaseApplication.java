/*
 * Process start-up: initializes Bugly crash reporting, then starts ListenSevices if the CHANGE
 * setting is on, so the service starts again whenever the app process is created.
 */
package com.calvito.wallpaper.base.app;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.calvito.wallpaper.constants.Constants;
import com.calvito.wallpaper.services.ListenSevices;
import com.calvito.wallpaper.setting.SettingConfig;
import com.tencent.bugly.crashreport.CrashReport;

public class BaseApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        initBugly();
        if (SettingConfig.ReadSettingBoolean(this, SettingConfig.CHANGE)) {
            startService(new Intent(this, ListenSevices.class));
        }
    }

    /**
     * Reads the QQCrash_CHANNEL manifest meta-data. A non-empty value is set as the report
     * channel; otherwise crash reporting starts without a user strategy. Any exception is printed
     * and the remaining steps are skipped, so crash reporting may stay uninitialized.
     */
    private void initBugly() {
        try {
            CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(getApplicationContext());
            ApplicationInfo appInfo = this.getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            String channel = appInfo.metaData.getString("QQCrash_CHANNEL");
            if (!TextUtils.isEmpty(channel)) {
                strategy.setAppChannel(channel);
            } else {
                strategy = null;
            }
            if (strategy == null) {
                CrashReport.initCrashReport(this, Constants.CRASH_APP_ID, false);
            } else {
                CrashReport.initCrashReport(this, Constants.CRASH_APP_ID, false, strategy);
            }
            // use the device id as the crash report user id
            TelephonyManager tm = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
            String device_id = tm.getDeviceId();
            // A null or empty device id leaves the crash report user id unset.
            if (!TextUtils.isEmpty(device_id)) {
                CrashReport.setUserId(device_id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
