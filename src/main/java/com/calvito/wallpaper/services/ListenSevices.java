/*
 * Keeps a daily timer that launches ChangeSevices. onCreate schedules a TimerTask for the coming
 * midnight and every 24 hours after that. Each run checks CHANGE; when WIFI is also on, the run
 * also requires a Wi-Fi connection before it starts the change. The service is sticky, and
 * onDestroy cancels the timer and broadcasts "change.restart" so that RestartListener can start it
 * again.
 */
package com.calvito.wallpaper.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.calvito.wallpaper.setting.SettingConfig;
import com.calvito.wallpaper.util.NetUtils;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class ListenSevices extends Service{
    private Timer timer;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Calendar calendar = Calendar.getInstance();
        // A lenient Calendar rolls HOUR_OF_DAY 24 over to 00:00 of the next day, so a service
        // created at 15:30 first fires at the following midnight.
        calendar.set(Calendar.HOUR_OF_DAY, 24);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set( Calendar.MILLISECOND, 0 );
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (SettingConfig.ReadSettingBoolean(getBaseContext(),SettingConfig.CHANGE)){
                    if (SettingConfig.ReadSettingBoolean(getBaseContext(),SettingConfig.WIFI)){
                        if (NetUtils.isWifi(getBaseContext())) {
                            Intent sIntent = new Intent(getBaseContext(),ChangeSevices.class);
                            startService(sIntent);
                        }
                    }else {
                        Intent sIntent = new Intent(getBaseContext(),ChangeSevices.class);
                        startService(sIntent);
                    }
                }
            }
        }, calendar.getTime(), TimeUnit.MILLISECONDS.convert(1, TimeUnit.DAYS));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops the old schedule, so a restarted instance does not leave two timers
        // firing.
        timer.cancel();
        Intent intent = new Intent();
        intent.setAction("change.restart");
        getBaseContext().sendBroadcast(intent);
    }
}
