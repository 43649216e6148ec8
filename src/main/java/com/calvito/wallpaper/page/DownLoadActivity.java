/*
 * Shows a static page whose background is decoded from the screenshot file in the ScreenShots temp
 * folder. It leaves through a fade whether the user taps the close view or presses back.
 */
package com.calvito.wallpaper.page;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.calvito.wallpaper.R;
import com.calvito.wallpaper.base.BaseActivity;
import com.calvito.wallpaper.util.ScreenShots;

/**
 * The about page: a short text over the screenshot that its caller saved just before opening it.
 */
public class DownLoadActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);
        // Runs after setContentView because both hooks look up views in that layout.
        OnInitUI();
        OnInitAction();
    }

    @Override
    protected void OnInitUI() {
        ImageView back = (ImageView) findViewById(R.id.download_back);
        // decodeFile returns null when the file is missing or cannot be decoded, which leaves the
        // image empty instead of failing.
        back.setImageBitmap(BitmapFactory.decodeFile(ScreenShots.IMAGE_TEMP_URI + "screenshot.jpg"));
    }

    @Override
    protected void OnInitAction() {
        findViewById(R.id.download_close).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        close();
    }

    @Override
    public void onBackPressed() {
        close();
    }

    private void close() {
        finish();
        // Called right after finish so that the fade replaces the default exit transition.
        overridePendingTransition(R.anim.umeng_socialize_fade_in, R.anim.umeng_socialize_fade_out);
    }
}
