/*
 * Shows one wallpaper item, read from the fragment arguments, with its image, author avatar, name
 * and text, and lets the user save, set, share or hide the controls. renderUi loads the image and
 * avatar through Glide when fetchData runs, and it uses the views bound in onCreateView. Two busy
 * flags block repeated taps while a save or a wallpaper set is still running. The wallpaper flag
 * is cleared by a receiver for the system wallpaper-changed broadcast, which is registered in
 * onCreate and unregistered in onDestroy.
 */
package com.calvito.wallpaper.page.display;

import android.animation.ObjectAnimator;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvito.wallpaper.R;
import com.calvito.wallpaper.bean.Item;
import com.calvito.wallpaper.page.DownLoadActivity;
import com.calvito.wallpaper.page.display.lazy.BasePageFragment;
import com.calvito.wallpaper.page.setting.SettingActivity;
import com.calvito.wallpaper.setting.SettingConfig;
import com.calvito.wallpaper.toast.MyToast;
import com.calvito.wallpaper.util.ScreenShots;
import com.calvito.wallpaper.util.UIUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

/**
 * Listens for clicks on its own views and routes each view id in onClick to a navigation, save,
 * wallpaper, share or show/hide action.
 */
public class DisplayFragment extends BasePageFragment implements View.OnClickListener {
    private TextView author;
    private ImageView avatar;
    private ImageView display_setting;
    private ImageView loading_back;
    private Item item;
    private RelativeLayout rl_info;
    private TextView info;
    private TextView download_tv;
    private TextView wallpaper_tv;
    private TextView share_tv;
    private LinearLayout ll_loading;
    /**
     * Holds seven progress bar colours, filled in onCreate, and onCreateView picks one of them by
     * a random index.
     */
    private int[] colors;
    private ProgressWheel progressWheel;
    /**
     * True from a wallpaper tap until the system reports the wallpaper changed or the background
     * task fails. While true, more taps only show a toast.
     */
    private boolean setting_process;
    /**
     * True while a download is loading or being written. It is cleared when the write finishes or
     * the image load fails.
     */
    private boolean download_process;
    private SuccessListener successListener;
    /**
     * Request code that onClick passes to startActivityForResult when it opens the settings
     * screen.
     */
    public static final int GO_SETTING = 1000;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects the arguments to hold a parcelable under the key "item". Rendering, saving,
        // setting and file naming all read from it.
        item = getArguments().getParcelable("item");
        successListener = new SuccessListener();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered on the host activity, so it must be unregistered there in onDestroy to stay
        // paired.
        getActivity().registerReceiver(successListener, intentFilter);
        // There are exactly seven entries, matching the bound of nextInt(7) in onCreateView.
        colors = new int[]{getResources().getColor(R.color.blue), getResources().getColor(R.color.light_blue),
                getResources().getColor(R.color.middle_blue), getResources().getColor(R.color.dark_blue),
                getResources().getColor(R.color.yellow), getResources().getColor(R.color.orange),
                getResources().getColor(R.color.red)};
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(successListener);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View viewroot = inflater.inflate(R.layout.display_fragment, container, false);
        loading_back = (ImageView) viewroot.findViewById(R.id.loading_back);
        ll_loading = (LinearLayout) viewroot.findViewById(R.id.loading_layout);
        display_setting = (ImageView) viewroot.findViewById(R.id.display_setting);
        download_tv = (TextView) viewroot.findViewById(R.id.download_tv);
        rl_info = (RelativeLayout) viewroot.findViewById(R.id.info_container);
        wallpaper_tv = (TextView) viewroot.findViewById(R.id.set_wallpaper_tv);
        share_tv = (TextView) viewroot.findViewById(R.id.share_tv);
        progressWheel = (ProgressWheel) viewroot.findViewById(R.id.progress_wheel);
        // Keeps a drawing cache for the image view so goShare can read the displayed bitmap with
        // getDrawingCache.
        loading_back.setDrawingCacheEnabled(true);
        author = (TextView) viewroot.findViewById(R.id.author_name);
        avatar = (ImageView) viewroot.findViewById(R.id.user_head);
        info = (TextView) viewroot.findViewById(R.id.author_info);
        display_setting.setOnClickListener(this);
        wallpaper_tv.setOnClickListener(this);
        download_tv.setOnClickListener(this);
        rl_info.setOnClickListener(this);
        loading_back.setOnClickListener(this);
        share_tv.setOnClickListener(this);
        // nextInt(7) returns 0 to 6, so every value is a valid index into colors. For example, 4
        // selects the yellow entry.
        int index = new Random().nextInt(7);
        progressWheel.setBarColor(colors[index]);
        return viewroot;
    }

    /**
     * Returns the default display size in pixels. setWallpaper uses its x value as the target
     * wallpaper width.
     */
    private Point getScreen() {
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        return point;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.loading_back:
                weigtContral();
                break;
            case R.id.display_setting:
                // Posts the screenshot of the image view's parent to run after this click handler
                // returns. The settings activity is started right after posting.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        ScreenShots screenShots = new ScreenShots((View) loading_back.getParent());
                        screenShots.takeShot();
                    }
                });
                Intent intent1 = new Intent(getActivity(), SettingActivity.class);
                startActivityForResult(intent1, GO_SETTING);
                getActivity().overridePendingTransition(R.anim.umeng_socialize_fade_in, R.anim.umeng_socialize_fade_out);
                break;
            case R.id.info_container:
                // Takes the same deferred screenshot as the settings case, then opens the download
                // activity with the same fade transition.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        ScreenShots screenShots = new ScreenShots((View) loading_back.getParent());
                        screenShots.takeShot();
                    }
                });
                Intent intent = new Intent(getActivity(), DownLoadActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.umeng_socialize_fade_in, R.anim.umeng_socialize_fade_out);
                break;
            case R.id.download_tv:
                setDownload();
                break;
            case R.id.set_wallpaper_tv:
                setWallpaper();
                break;
            case R.id.share_tv:
                goShare();
                break;

        }
    }

    private void goShare() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share));
        // A stored "sex" value of "boy" picks one share text, and any other value picks the other.
        if (SettingConfig.ReadSettingString(getActivity(), "sex").equals("boy")) {
            intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_boy));
        } else {
            intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_girl));
        }
        ScreenShots screenShots = new ScreenShots((View) loading_back.getParent());
        // Writes the current drawing cache as share.jpg and then builds the stream URI from
        // IMAGE_TEMP_URI plus the same name. Both file names must stay identical.
        screenShots.saveBitmap(loading_back.getDrawingCache(), "share.jpg");
        Uri u = Uri.fromFile(new File(ScreenShots.IMAGE_TEMP_URI + "share.jpg"));
        intent.putExtra(Intent.EXTRA_STREAM, u);
        startActivity(Intent.createChooser(intent, getString(R.string.share)));
    }

    @Override
    public void fetchData() {
        renderUi();
    }

    private void renderUi() {
        // A failed avatar load falls back to the default head image.
        Glide.with(this).load(item.getAvatar()).error(R.mipmap.default_head).into(avatar);
        // The loading layout is hidden on both success and failure, so it never stays on screen
        // after the request ends.
        Glide.with(this).load(item.getImg_src()).asBitmap().into(new BitmapImageViewTarget(loading_back) {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                super.onResourceReady(resource, glideAnimation);
                ll_loading.setVisibility(View.GONE);
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                super.onLoadFailed(e, errorDrawable);
                ll_loading.setVisibility(View.GONE);
            }
        });
        // The author name and text are set right away, while the images arrive later.
        author.setText(item.getUname());
        info.setText(item.getContent());
    }

    private void setWallpaper() {
        // setting_process is cleared by SuccessListener when the system broadcasts a wallpaper
        // change, or by the task below when it fails. Until then, another tap shows the
        // in-progress toast instead of starting a second task.
        if (!setting_process) {
            setting_process = true;
            MyToast.show(getActivity(), getString(R.string.setting_wallpaper));
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        WallpaperManager wpManager = WallpaperManager.getInstance(getActivity());
                        // Target size example: a desired minimum height of 1920 and a screen width
                        // of 1080 ask Glide for a 1080x1920 bitmap.
                        int height = wpManager.getDesiredMinimumHeight();
                        int width = getScreen().x;
                        // get() blocks until Glide has the bitmap, which is allowed here because
                        // doInBackground runs off the main thread.
                        Bitmap resource = Glide.with(getActivity()).load(item.getImg_src()).asBitmap().into(width, height).get();
                        Bitmap output;
                        // If the returned bitmap is shorter than the desired height, say 1200
                        // against 1920, it is used at its own size, and those dimensions are
                        // suggested. Otherwise ThumbnailUtils scales and centre-crops it to
                        // exactly width by height.
                        if (height > resource.getHeight()) {
                            output = ThumbnailUtils.extractThumbnail(resource, resource.getWidth(), resource.getHeight());
                            wpManager.suggestDesiredDimensions(resource.getWidth(), resource.getHeight());
                        }else {
                            output = ThumbnailUtils.extractThumbnail(resource, width, height);
                            wpManager.suggestDesiredDimensions(width, height);
                        }
                        // A successful set does not clear the flag here. The wallpaper-changed
                        // broadcast clears it and shows the success toast.
                        wpManager.setBitmap(output);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // On any exception the flag is reset so the user can try again. No toast
                        // is shown for the failure.
                        setting_process = false;
                    }

                    return null;
                }
            }.execute();
        } else {
            MyToast.show(getActivity(), getString(R.string.setting_wallpaper_process));
        }
    }

    private void setDownload() {
        // download_process blocks repeat taps and is cleared in onPostExecute once the write task
        // has finished, or in onLoadFailed when the image cannot be loaded.
        if (!download_process) {
            download_process = true;
            // Glide decodes the full image asynchronously, and the file write is then moved to a
            // background task.
            Glide.with(getActivity()).load(item.getImg_src()).asBitmap().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(final Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    new AsyncTask<Void, File, File>() {
                        @Override
                        protected File doInBackground(Void... params) {
                            File file;
                            try {
                                // Saves into one fixed folder under the external storage root.
                                // mkdir creates only that last level.
                                String dic = Environment.getExternalStorageDirectory() + "/半次元壁纸";
                                File dicf = new File(dic);
                                if (!dicf.exists()) {
                                    dicf.mkdir();
                                }
                                String name;
                                // Images with alpha are saved as PNG to keep transparency, and
                                // others as JPEG. The name comes from the item time, so saving the
                                // same item twice writes to the same path.
                                if (resource.hasAlpha()) {
                                    name = dic + "/" + item.getTime() + ".png";
                                } else {
                                    name = dic + "/" + item.getTime() + ".jpg";
                                }
                                file = new File(name);
                                FileOutputStream fos = new FileOutputStream(file);
                                if (resource.hasAlpha()) {
                                    // Quality 100 is passed for both formats, and PNG compression
                                    // ignores the quality value.
                                    resource.compress(Bitmap.CompressFormat.PNG, 100, fos);
                                } else {
                                    resource.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                                }
                                fos.close();
                            } catch (IOException e) {
                                // An IOException from creating or writing the file returns null,
                                // which onPostExecute reports as a failed save.
                                file = null;
                            }
                            return file;
                        }

                        @Override
                        protected void onPostExecute(File file) {
                            if (file != null) {
                                MyToast.show(getActivity(), getString(R.string.pic_saved));
                                Intent intent = new Intent(
                                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                Uri uri = Uri.fromFile(file);
                                intent.setData(uri);
                                getActivity().sendBroadcast(intent);
                            } else {
                                MyToast.show(getActivity(), getString(R.string.pic_save_failed));
                            }
                            // Cleared after either outcome so a later tap can start another
                            // download.
                            download_process = false;
                        }
                    }.execute();
                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    // A failed image load only releases the flag and shows no toast.
                    download_process = false;
                }
            });
        } else {
            MyToast.show(getActivity(), getString(R.string.download_process));
        }
    }

    /**
     * Uses the settings button's translationY as the toggle state. At exactly 0, the button moves
     * up by 74dp and the info container's parent moves down by 200dp over 300ms. At any other
     * value, including mid-animation, both animate back to 0.
     */
    private void weigtContral() {
        if (display_setting.getTranslationY() == 0) {
            ObjectAnimator transTop = ObjectAnimator.ofFloat(display_setting, "translationY", UIUtils.dip2px(-74, getActivity()));
            transTop.setDuration(300);
            transTop.setInterpolator(new DecelerateInterpolator());
            transTop.start();
            ObjectAnimator transBottom = ObjectAnimator.ofFloat(rl_info.getParent(), "translationY", UIUtils.dip2px(200, getActivity()));
            transBottom.setDuration(300);
            transBottom.setInterpolator(new DecelerateInterpolator());
            transBottom.start();
        } else {
            ObjectAnimator transTop = ObjectAnimator.ofFloat(display_setting, "translationY", UIUtils.dip2px(0, getActivity()));
            transTop.setDuration(300);
            transTop.setInterpolator(new DecelerateInterpolator());
            transTop.start();
            ObjectAnimator transBottom = ObjectAnimator.ofFloat(rl_info.getParent(), "translationY", UIUtils.dip2px(0, getActivity()));
            transBottom.setDuration(300);
            transBottom.setInterpolator(new DecelerateInterpolator());
            transBottom.start();
        }
    }

    /**
     * Reacts to every wallpaper-changed broadcast but acts only when this fragment started a set.
     * Changes made elsewhere are ignored.
     */
    private class SuccessListener extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (setting_process) {
                MyToast.show(getActivity(), getString(R.string.setting_wallpaper_succ));
                // Clearing the flag here lets the next tap start a new wallpaper set.
                setting_process = false;
            }
        }
    }
}
