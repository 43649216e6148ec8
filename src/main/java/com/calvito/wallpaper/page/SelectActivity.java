/*
 * First-choice screen: tapping boy or girl saves that choice as the sex setting, then opens
 * MainActivity with a fade and closes itself. On first focus it animates the title and the option
 * container into view.
 */
package com.calvito.wallpaper.page;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvito.wallpaper.R;
import com.calvito.wallpaper.base.BaseActivity;
import com.calvito.wallpaper.setting.SettingConfig;

public class SelectActivity extends BaseActivity implements View.OnClickListener {
    private TextView title;
    private TextView boy, girl;
    private LinearLayout select_container;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select);
        OnInitUI();
        OnInitAction();
    }

    @Override
    protected void OnInitUI() {
        title = (TextView) findViewById(R.id.set_title);
        boy = (TextView) findViewById(R.id.set_boy);
        girl = (TextView) findViewById(R.id.set_girl);
        select_container = (LinearLayout) findViewById(R.id.select_container);
    }

    @Override
    protected void OnInitAction() {
        boy.setOnClickListener(this);
        girl.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.set_girl:
                SettingConfig.WriteSettingString(getBaseContext(), "sex", "girl");
                break;
            case R.id.set_boy:
                SettingConfig.WriteSettingString(getBaseContext(), "sex", "boy");
                break;
            default:
                break;

        }
        Intent intent = new Intent(getBaseContext(), MainActivity.class);
        startActivity(intent);
        finish();
        // Calling this right after startActivity and finish replaces the default transition with
        // fade animations.
        overridePendingTransition(R.anim.umeng_socialize_fade_in, R.anim.umeng_socialize_fade_out);

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Posting to the container defers the animation to the main thread's message queue,
            // after the current focus callback returns.
            select_container.post(new Runnable() {
                @Override
                public void run() {
                    // The animation runs only while the title is GONE, so focus gains after it
                    // becomes visible don't replay the animations.
                    if (title.getVisibility() == View.GONE) {
                        title.startAnimation(
                                AnimationUtils.loadAnimation(getBaseContext(),
                                        R.anim.fly_top_fade_in));
                        select_container.startAnimation(
                                AnimationUtils.loadAnimation(getBaseContext(),
                                        R.anim.fly_bottom_fade_in));

                        title.setVisibility(View.VISIBLE);
                        select_container.setVisibility(View.VISIBLE);
                    }
                }
            });

        }
    }
}
