/*
 * Configures an image-loading builder. It sizes two builder objects from the heap limit, makes
 * ARGB_8888 the default decode format, and points disk caching at a 100 MiB "glide_cache"
 * directory. Any exception stops the remaining steps and is only printed.
 */
package com.video.downloader;

import android.content.Context;

import app.codec.c_2;

import i.d_2;

import java.io.File;
import java.util.Objects;

import l.b_2;

import p.i_2;

import q.h_2;

import v.k_2;

import app.ui.AppUtils;

import core.AppContextHolder;

import z.g_2;

public class AppGlideModule implements c_2 {

    @Override
    public void B(Context context, d_2 builder) {
        try {
            //设置缓存的大小为自己当前可用内存的1/8
            int memoryCacheSize = (int) Runtime.getRuntime().maxMemory() / 8;
            //设置内存类缓存大小
            builder.e = new h_2(memoryCacheSize);
            //设置Bitmap池大小
            builder.c = new i_2(memoryCacheSize);
            //把Bitmap设置为全局默认格式
            b_2 format = b_2.PREFER_ARGB_8888;
            Objects.requireNonNull(format, "Argument must not be null");
            builder.l = builder.l.a(new e0.d_2()
                    //设置默认图片解码格式
                    .r(k_2.f_3, format)
                    //设置动画格式
                    .r(g_2.a, format));
            File diskCacheDir = AppContextHolder.getInstance().context.getExternalFilesDir(null);
            // Falls back to AppUtils.getFilesDir() when getExternalFilesDir returns null because
            // shared storage is unavailable; 100 * 1024 * 1024 = 104857600 bytes.
            builder.h = new q.d_2((diskCacheDir == null ? AppUtils.getFilesDir() : diskCacheDir).getPath(), "glide_cache", 100 * 1024 * 1024);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void m(Context context, i.c_2 imageLoader, i.g_2 registry) {
    }
}
