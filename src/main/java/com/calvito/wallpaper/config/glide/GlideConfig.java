/*
 * Glide module that sizes Glide's caches when Glide builds its singleton; registerComponents adds
 * nothing.
 */
package com.calvito.wallpaper.config.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.module.GlideModule;

public class GlideConfig implements GlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        final Runtime runtime = Runtime.getRuntime();
        final long maxMemory = runtime.maxMemory();
        // The disk cache is 360 MiB (377,487,360 bytes) under bcyWall_cache in internal storage.
        // The memory cache and the bitmap pool each get one twentieth of the max heap, so a 256
        // MiB heap gives 13,421,772 bytes each. The builder keeps the last decode format set,
        // PREFER_ARGB_8888.
        builder
                .setDiskCache(new InternalCacheDiskCacheFactory(context, "bcyWall_cache", 1024 * 1024 * 360))
                .setDecodeFormat(DecodeFormat.DEFAULT)
                .setMemoryCache(new LruResourceCache((int) (maxMemory / 20)))
                .setBitmapPool(new LruBitmapPool((int) (maxMemory / 20)))
                .setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);

    }

    @Override
    public void registerComponents(Context context, Glide glide) {

    }
}
