/*
 * Wraps Glide to load images from bytes, files, resource ids, URIs and URL strings into
 * ImageViews, and adds a few plain Bitmap helpers for drawables, assets and PNG bytes. The short
 * overloads fill in a placeholder and a crop mode, then forward to the four-argument loadBytes,
 * loadFile, loadResource or loadUri. The URL-string overloads parse the string into a Uri first.
 * Each full loader builds a RequestOptions that picks center-crop or fit-center plus a
 * placeholder, and hands the model to a Glide request bound to the view's context.
 * GlideRoundTransform is the bitmap transformation that loadUrlByRadius uses to crop the image and
 * round its corners.
 */
package com.video.downloader.utils;

import all.video.downloader.video.saver.R;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.signature.ApplicationVersionSignature;
import com.bumptech.glide.signature.ObjectKey;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.Glide;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.RequestListener;

import app.ui.AppUtils;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

public class ImageUtil {

    /**
     * Cancels any Glide request tied to this view and releases what it loaded, so a reused view
     * does not later receive an old image.
     */
    public static void clear(View view) {
        Glide.with(view).clear(view);
    }

    /**
     * Logs and returns null when either size is zero or negative; otherwise renders the drawable
     * at exactly width by height, whatever its own size.
     */
    public static Bitmap drawable2Bitmap(Drawable drawable, int width, int height) {
        Bitmap bitmap = null;
        if (width <= 0) {
            Log.e("drawableToBitMap", "Drawable width must > 0");
            return null;
        }

        if (height <= 0) {
            Log.e("drawableToBitMap", "Drawable height must > 0");
            return null;
        }

        // 取 drawable 的色彩格式
        Bitmap.Config config =
            drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
        // 建立对应的 bitmap
        bitmap = Bitmap.createBitmap(width, height, config);
        // 建立对应 bitmap 的画布
        Canvas canvas = new Canvas(bitmap);
        // Setting the bounds to the whole bitmap makes the drawable stretch to fill it; without
        // this the drawable would draw at its current bounds.
        drawable.setBounds(0, 0, width, height);
        // 把 drawable 内容画到画布中
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * PNG is lossless, so the quality argument of 70 does not reduce the output. A null bitmap
     * gives null rather than an empty array.
     */
    public static byte[] getBytesFromBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            ByteArrayOutputStream result = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 70, result);
            return result.toByteArray();
        } else {
            return null;
        }
    }

    /**
     * Opens the asset by its relative path. Returns null when the asset cannot be opened, in which
     * case the IOException is only printed, or when BitmapFactory cannot decode its contents.
     */
    public static Bitmap getImageFromAssetsFile(String fileName) {
        Bitmap image = null;
        AssetManager am = AppUtils.getResources().getAssets();
        try {
            InputStream is = am.open(fileName);
            image = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return image;
    }

    /**
     * Defaults to placeholder id 0 and center-crop; the two-argument loadFile and loadResource
     * below default the same way.
     */
    public static void loadBytes(ImageView view, byte[] bytes) {
        loadBytes(view, bytes, 0, true);
    }

    public static void loadFile(ImageView view, File file) {
        loadFile(view, file, 0, true);
    }

    public static void loadResource(ImageView view, int resource) {
        loadResource(view, resource, 0, true);
    }

    /**
     * Loads the URL as a Drawable rather than a Bitmap, which matches the Drawable-typed listener;
     * the listener is told of success or failure.
     */
    public static void loadShortCutIcon(ImageView view, String url,
                                        RequestListener<Drawable> listener) {
        RequestOptions option = new RequestOptions().
            centerCrop().
            placeholder(R.color.home_news_default_color);
        RequestBuilder builder = Glide.with(view.getContext()).load(url);
        builder.apply(option);
        builder.listener(listener);
        builder.into(view);
    }

    /**
     * Unlike the other two-argument loaders, uses the news color placeholder and fit-center
     * instead of id 0 and center-crop.
     */
    public static void loadUri(ImageView view, Uri uri) {
        loadUri(view, uri, R.color.home_news_default_color, false);
    }

    /**
     * If Uri.parse throws, the exception is dropped and a null Uri is still handed to the Uri
     * overload.
     */
    public static void loadUriAsGif(ImageView view, String url, int resource, boolean asCrop) {
        Uri uri = null;
        try {
            uri = Uri.parse(url);
        } catch (Exception e) {
        }

        loadUriAsGif(view, uri, resource, asCrop);
    }

    /**
     * Same parse-then-forward pattern, ending in loadUri's color placeholder with fit-center.
     */
    public static void loadUrl(ImageView view, String url) {
        Uri uri = null;
        try {
            uri = Uri.parse(url);
        } catch (Exception e) {
        }

        loadUri(view, uri);
    }

    /**
     * GlideRoundTransform center-crops the bitmap itself before rounding, so the image fills the
     * view. The radius is in pixels of the output bitmap.
     */
    public static void loadUrlByRadius(ImageView view, String url, int placeholderRId, float radius) {
        final RequestOptions option = new RequestOptions().placeholder(placeholderRId).
                                                                     centerCrop().
                                                                     transform(new GlideRoundTransform(radius));
        RequestBuilder builder = Glide.with(view.getContext()).asBitmap();
        builder.load(url);
        builder.apply(option);
        builder.into(view);
    }

    public static void loadBytes(ImageView view, byte[] bytes, int resource) {
        loadBytes(view, bytes, resource, true);
    }

    public static void loadFile(ImageView view, File file, int resource) {
        loadFile(view, file, resource, true);
    }

    public static void loadResource(ImageView view, int resource, int placeholderRId) {
        loadResource(view, resource, placeholderRId, true);
    }

    public static void loadUri(ImageView view, Uri uri, int resource) {
        loadUri(view, uri, resource, true);
    }

    /**
     * The MD5 of the bytes becomes the cache signature, so identical arrays share cache entries
     * and differing arrays get different keys. All null arrays share one fixed key. dontAnimate
     * skips the fade that the other loaders keep.
     */
    public static void loadBytes(ImageView view, byte[] bytes, int resource, boolean asCrop) {
        RequestOptions option = null;
        if (asCrop) {
            option = new RequestOptions().centerCrop().dontAnimate()
                                              .signature(new ObjectKey(bytes != null ? AppUtils.md5(bytes) : "")).placeholder(resource);
        } else {
            option = new RequestOptions().fitCenter().dontAnimate()
                                              .signature(new ObjectKey(bytes != null ? AppUtils.md5(bytes) : "")).placeholder(resource);
        }

        RequestBuilder<Bitmap> builder = Glide.with(view.getContext()).asBitmap();
        builder.apply(option);
        builder.load(bytes).into(view);
    }

    /**
     * Same crop-or-fit choice as loadBytes, but with no signature and no dontAnimate.
     */
    public static void loadFile(ImageView view, File file, int resource, boolean asCrop) {
        RequestOptions option = null;
        if (asCrop) {
            option = new RequestOptions().centerCrop().placeholder(resource);
        } else {
            option = new RequestOptions()
                .fitCenter()
                .placeholder(resource);
        }

        RequestBuilder builder = Glide.with(view.getContext()).asBitmap();
        builder.load(file);
        builder.apply(option);
        builder.into(view);
    }

    /**
     * resource is the drawable to show, and placeholderRId is what appears while it loads. The
     * (Object) cast selects the generic load(Object) overload rather than the resource-id one,
     * which is why the version signature is added here explicitly.
     */
    public static void loadResource(ImageView view, int resource, int placeholderRId,
                                    boolean asCrop) {
        RequestOptions option = null;
        if (asCrop) {
            option = new RequestOptions().centerCrop().placeholder(placeholderRId);
        } else {
            option = new RequestOptions().fitCenter().placeholder(placeholderRId);
        }

        RequestBuilder builder = Glide.with(view.getContext()).asBitmap();
        builder.load((Object) resource);
        // Sign the resource with the app's version code, or a random id when it cannot be read
        builder.apply(new RequestOptions().signature(ApplicationVersionSignature.obtain(view.getContext())));
        builder.apply(option);
        builder.into(view);
    }

    /**
     * Core of the Uri and URL-string loaders; a null uri is passed to Glide unchanged.
     */
    public static void loadUri(ImageView view, Uri uri, int resource, boolean asCrop) {
        RequestOptions option = null;
        if (asCrop) {
            option = new RequestOptions().centerCrop().placeholder(resource);
        } else {
            option = new RequestOptions().fitCenter().placeholder(resource);
        }

        RequestBuilder builder = Glide.with(view.getContext()).asBitmap();
        builder.load(uri);
        builder.apply(option);
        builder.into(view);
    }

    /**
     * Requests GIF decoding, so the request only succeeds if the source decodes as a GIF.
     */
    public static void loadUriAsGif(final ImageView view, Uri uri, int resource, boolean asCrop) {
        RequestOptions option = null;
        if (asCrop) {
            option = new RequestOptions().centerCrop().placeholder(resource);
        } else {
            option = new RequestOptions().fitCenter().placeholder(resource);
        }

        RequestBuilder builder = Glide.with(view.getContext()).asGif();
        builder.apply(option);
        builder.load(uri);
        builder.into(view);
    }

    /**
     * A parse failure is swallowed and a null Uri is forwarded, as in the two-argument loadUrl.
     */
    public static void loadUrl(ImageView view, String url, int resource) {
        Uri uri = null;
        try {
            uri = Uri.parse(url);
        } catch (Exception e) {
        }

        loadUri(view, uri, resource);
    }

    /**
     * Same as above, but the caller also picks crop or fit.
     */
    public static void loadUrl(ImageView view, String url, int resource, boolean asCrop) {
        Uri uri = null;
        try {
            uri = Uri.parse(url);
        } catch (Exception e) {
        }

        loadUri(view, uri, resource, asCrop);
    }

    /**
     * Unlike the other URL overloads, passes the raw string straight to Glide without parsing it
     * into a Uri, and attaches a listener to the Bitmap request.
     */
    public static void loadUrl(ImageView view, String url, int resource, boolean asCrop,
                               RequestListener listener) {
        RequestOptions option = null;
        if (asCrop) {
            option = new RequestOptions().centerCrop().placeholder(resource);
        } else {
            option = new RequestOptions()
                .fitCenter()
                .placeholder(resource);
        }

        RequestBuilder builder = Glide.with(view.getContext()).asBitmap();
        builder.load(url);
        builder.apply(option);
        builder.listener(listener);
        builder.into(view);
    }

    /**
     * Glide bitmap transformation that center-crops to the requested size and draws the result as
     * a rounded rectangle with the given corner radius.
     */
    public static class GlideRoundTransform extends BitmapTransformation {
        public float radius = 0f;

        public GlideRoundTransform(float radius) {
            this.radius = radius;
        }

        /**
         * Works in three steps. First it center-crops toTransform to outWidth by outHeight. Then
         * it takes a same-size ARGB_4444 bitmap from the pool, or creates one. Finally it paints a
         * rounded rectangle filled by a clamped shader of the cropped image, so only the corners
         * outside the arcs stay unpainted. Example: a 200 by 100 output with radius 12 keeps the
         * whole image except 12-pixel arcs at each corner.
         */
        @Override
        public Bitmap transform(BitmapPool pool, Bitmap toTransform,
                                int outWidth, int outHeight) {
            Bitmap bitmap =
                TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight);
            // ARGB_4444 keeps an alpha channel for the cut corners at half the memory of
            // ARGB_8888, at the cost of fewer color bits.
            Bitmap result = pool
                .get(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_4444);

            if (result == null) {
                result = Bitmap
                    .createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                        Bitmap.Config.ARGB_4444);
            }
            Canvas canvas = new Canvas(result);
            Paint paint = new Paint();
            BitmapShader shader =
                new BitmapShader(bitmap, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);
            paint.setShader(shader);
            // Anti-aliasing smooths the curved edges of the corners.
            paint.setAntiAlias(true);
            RectF rectF = new RectF(0f, 0f, bitmap.getWidth(), bitmap.getHeight());
            canvas.drawRoundRect(rectF, radius, radius, paint);

            return result;
        }

        @Override
        public void updateDiskCacheKey(MessageDigest messageDigest) {
        }

        /**
         * Builds an id from the class name plus the radius rounded to a whole number. For example,
         * radius 7.6 gives the class name followed by 8, so radii that round alike share one id.
         */
        public String getId() {
            return getClass().getName() + Math.round(radius);
        }
    }
}
