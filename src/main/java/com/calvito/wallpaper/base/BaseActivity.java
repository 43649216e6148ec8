/*
 * Base for the app's activities. onCreate builds a Retrofit instance from RetrofitFactory for
 * subclasses to use, the window is kept fullscreen, and Baidu StatService is told of each resume
 * and pause. The empty On* hooks are never called here; subclasses override them and call them
 * from their own onCreate after super.onCreate.
 */
package com.calvito.wallpaper.base;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManager;

import com.baidu.mobstat.StatService;
import com.calvito.wallpaper.config.retrofit.RetrofitFactory;

import retrofit2.Retrofit;

public class BaseActivity<T> extends FragmentActivity {
    protected Retrofit retrofit;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs inside super.onCreate, before any subclass code after that call, so retrofit
        // is ready when subclasses create their API proxies.
        initNetWork();
    }

    protected void initNetWork() {
        retrofit = RetrofitFactory.creatRetrofit(getBaseContext());

    }

    protected void OnNetWork() {

    }

    protected void OnInitArgs() {

    }

    protected void OnInitUI() {

    }

    protected void OnInitAction() {

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // hideStatusBar is called from both onWindowFocusChanged and onResume, so the bar is
        // hidden again whenever the window regains focus or the activity comes back.
        hideStatusBar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        hideStatusBar();
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    public void hideStatusBar() {
        // API 20 and up use sticky immersive system UI flags; API 19 and below fall back to the
        // window fullscreen flag.
        if (Build.VERSION.SDK_INT > 19) {
            getWindow().getDecorView()
                    .setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_FULLSCREEN);
        } else {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
}
