/*
 * Shows toasts built from the mytoast_layout view, centered on screen, and suppresses repeats.
 * addToMap keeps each shown toast in a static map keyed by its text for WAIT_TIME (2000 ms), and
 * it drops a toast without showing it when that text is already in the map. The three show methods
 * differ only in the icon and duration they set. All of them return silently on a null context or
 * empty text.
 */
package com.calvito.wallpaper.toast;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calvito.wallpaper.R;

import java.util.HashMap;
import java.util.Map;

public class MyToast {
    /**
     * All callers share this map, and the delayed handler removes its entries, so it only holds
     * texts shown in the last two seconds.
     */
    private static Map<String, Toast> mMap = new HashMap<String, Toast>();
    private static int WAIT_TIME = 2000;

    public static void show(Context mContext, String content, int rId) {
        if (mContext == null || TextUtils.isEmpty(content)) {
            return;
        }
        try {
            // A non-Activity context makes this cast throw, and the empty catch below then skips
            // the toast without any notice.
            Activity mActi = (Activity) mContext;
            View layout = mActi.getLayoutInflater().inflate(
                    R.layout.mytoast_layout, null);

            ImageView mIcon = (ImageView) layout
                    .findViewById(R.id.toast_icon_img);

            TextView mContent = (TextView) layout
                    .findViewById(R.id.toast_content_tx);

            Toast toast = new Toast(mContext.getApplicationContext());

            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setDuration(Toast.LENGTH_SHORT);
            mContent.setText(content);
            // API 21 added the getDrawable overload that takes a theme; older versions use the
            // single-argument form.
            if ((Build.VERSION.SDK_INT) >= 21) {
                mIcon.setImageDrawable(mContext.getResources().getDrawable(rId,
                        mContext.getTheme()));
            }else {
                mIcon.setImageDrawable(mContext.getResources().getDrawable(rId));
            }
            toast.setView(layout);
            addToMap(content, toast);
        } catch (Exception mE) {

        }
    }

    public static void show(Activity mContext, String content) {
        if (mContext == null || TextUtils.isEmpty(content)) {
            return;
        }
        try {
            View layout = mContext.getLayoutInflater().inflate(
                    R.layout.mytoast_layout, null);
            TextView mContent = (TextView) layout
                    .findViewById(R.id.toast_content_tx);

            Toast toast = new Toast(mContext.getApplicationContext());

            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setDuration(Toast.LENGTH_SHORT);
            mContent.setText(content);
            toast.setView(layout);
            addToMap(content, toast);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showLong(Context mContext, String content) {
        if (mContext == null || TextUtils.isEmpty(content)) {
            return;
        }
        try {
            Activity mActi = (Activity) mContext;
            View layout = mActi.getLayoutInflater().inflate(
                    R.layout.mytoast_layout, null);
            TextView mContent = (TextView) layout
                    .findViewById(R.id.toast_content_tx);

            Toast toast = new Toast(mContext.getApplicationContext());

            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setDuration(Toast.LENGTH_LONG);
            mContent.setText(content);
            toast.setView(layout);
            addToMap(content, toast);
        } catch (Exception e) {
        }
    }

    /**
     * Two calls with the same text 500 ms apart show only the first toast; a third call after 2000
     * ms shows again, because the entry has been removed by then. new Handler() binds to the
     * calling thread's looper, so this must run on a thread that has one, such as the main thread.
     */
    public static void addToMap(final String content, Toast toast) {
        if (mMap.get(content) == null) {
            mMap.put(content, toast);
            toast.show();
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    mMap.remove(content);
                }
            }, WAIT_TIME);

        }
    }
}
