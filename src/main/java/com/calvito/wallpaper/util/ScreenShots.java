/*
 * Writes bitmaps as full-quality JPEG files into one fixed temp folder on external storage,
 * creating the folder on first use; takeShot renders the held view first.
 */
package com.calvito.wallpaper.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves a view, or a given bitmap, as a JPEG in IMAGE_TEMP_URI.
 */
public class ScreenShots {
    /**
     * Ends with a slash so that readers can append a file name directly, as in IMAGE_TEMP_URI +
     * "screenshot.jpg".
     */
    public static final String IMAGE_TEMP_URI = Environment.getExternalStorageDirectory() + "/wallpaper/temp/";
    private final View view;

    public ScreenShots(View view) {
        this.view = view;
    }

    public void takeShot() {
        // The view must already be laid out, because a zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        saveBitmap(bitmap, "screenshot.jpg");
    }

    public void saveBitmap(Bitmap bitmap, String name) {
        File folder = new File(IMAGE_TEMP_URI);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        // An existing file of the same name is overwritten. An IOException is printed and
        // swallowed, so callers get no signal of failure.
        try (FileOutputStream out = new FileOutputStream(new File(folder, name))) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
