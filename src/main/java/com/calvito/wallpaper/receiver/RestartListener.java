/*
 * Restarts the daily wallpaper listener service on a "change.restart" broadcast, but only while
 * the CHANGE setting is on, which reads as true until some value has been stored.
 */
package com.calvito.wallpaper.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calvito.wallpaper.services.ListenSevices;
import com.calvito.wallpaper.setting.SettingConfig;

public class RestartListener extends BroadcastReceiver{
    @Override
    public void onReceive(Context context, Intent intent) {
        if ((intent.getAction().equals("change.restart"))){
            if (SettingConfig.ReadSettingBoolean(context,SettingConfig.CHANGE)) {
                Intent service = new Intent(context, ListenSevices.class);
                context.startService(service);
            }
        }
    }
}
