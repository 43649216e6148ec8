/*
 * Measures the size of a folder tree in bytes by recursion, and renders a byte count with a binary
 * unit capped at GB.
 */
package com.calvito.wallpaper.util;

import java.io.File;
import java.text.DecimalFormat;

public class CacheUtils {
    private static final String[] UNITS = {"B", "KB", "MB", "GB"};

    /**
     * The bytes of every file below file, walking folders on disk.
     */
    public static long getFilesSize(File file) {
        File[] children = file.listFiles();
        // listFiles is null for a plain file, and also for a folder that cannot be listed, which
        // then counts only its own length.
        if (children == null) {
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += getFilesSize(child);
        }
        return size;
    }

    /**
     * For example 0 gives "0B" and 1536 gives "1.5KB".
     */
    public static String getFormatSize(long size) {
        double value = size;
        int unit = 0;
        // Divides by 1024 per unit but stops at GB, so 1099511627776 prints as 1024GB; a negative
        // size skips the loop and prints in B.
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        return new DecimalFormat("0.##").format(value) + UNITS[unit];
    }
}
