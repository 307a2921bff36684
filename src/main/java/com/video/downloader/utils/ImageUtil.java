package com.video.downloader.utils;

import all.video.downloader.video.saver.R;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import manager.RequestManagerRetriever;

import signature.AppVersionSignature;
import signature.ImageUrlModel;

import loader.BitmapRequestBuilder;
import loader.ImageLoader;
import loader.RequestManager;

import util.Util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import request.ImageRequestOptions;
import request.RequestListener;

import key.Key;

import app.ui.AppUtils;

import pool.BitmapPool;

import transform.ConfigSettings;
import transform.TransformationUtils;

import gif.GifDrawable;

public class ImageUtil {

    /**
     * Clears any load on the view through the request manager that owns it: the nearest fragment,
     * else the activity, else the application. Both context checks throw NullPointerException when
     * the view has no Context.
     */
    public static void clear(View view) {
        Context context = view.getContext();
        Objects.requireNonNull(context,
            "You cannot start a load on a not yet attached View or a  Fragment where getActivity() returns null (which usually occurs when getActivity() is called before the Fragment is attached or after the Fragment is destroyed).");
        RequestManagerRetriever retriever = ImageLoader.get(context).requestManagerRetriever;
        Objects.requireNonNull(retriever);
        // Find the request manager owning this view (fragment, activity or application) and clear its load
        RequestManager requestManager;
        // Off the main thread only the application-level manager is used, so no fragment or
        // activity lookup happens there.
        if (Util.isOnBackgroundThread()) {
            requestManager = retriever.getForContext(view.getContext().getApplicationContext());
        } else {
            Objects.requireNonNull(view.getContext(), "Unable to obtain a request manager for a view without a Context");
            Activity activity = retriever.findActivity(view.getContext());
            if (activity != null) {
                if (activity instanceof FragmentActivity) {
                    FragmentActivity fragmentActivity = (FragmentActivity) activity;
                    Fragment fragment = null;
                    // The view-to-fragment map is shared on the retriever, so it is emptied before
                    // it is filled for this lookup.
                    retriever.tempViewToSupportFragment.clear();
                    RequestManagerRetriever.findAllSupportFragmentsWithViews(
                        fragmentActivity.getSupportFragmentManager().getFragments(),
                        retriever.tempViewToSupportFragment);
                    View content = fragmentActivity.findViewById(android.R.id.content);
                    // Walks up from the view toward the activity's content root and stops at the
                    // first view that belongs to a support fragment.
                    for (View current = view; !current.equals(content); current = (View) current.getParent()) {
                        fragment = retriever.tempViewToSupportFragment.get(current);
                        // A parent that is not a View ends the walk, which covers views outside
                        // the content hierarchy.
                        if (fragment != null || !(current.getParent() instanceof View)) {
                            break;
                        }
                    }
                    // Emptied again so the shared map does not keep views and fragments alive
                    // between calls.
                    retriever.tempViewToSupportFragment.clear();
                    if (fragment != null) {
                        Objects.requireNonNull(fragment.getActivity(),
                            "You cannot start a load on a fragment before it is attached or after it is destroyed");
                        if (Util.isOnBackgroundThread()) {
                            requestManager = retriever.getForContext(fragment.getActivity().getApplicationContext());
                        } else {
                            FragmentManager childFragmentManager = fragment.getChildFragmentManager();
                            requestManager = retriever.supportFragmentGet(fragment.getActivity(), childFragmentManager, fragment);
                        }
                    } else {
                        // No enclosing fragment, so the activity's manager owns the view.
                        requestManager = retriever.getForActivity(activity);
                    }
                } else {
                    // Same lookup as above, but for platform fragments in an activity that is not
                    // a FragmentActivity.
                    android.app.Fragment platformFragment = null;
                    retriever.tempViewToFragment.clear();
                    retriever.findAllFragmentsWithViews(activity.getFragmentManager(), retriever.tempViewToFragment);
                    View content = activity.findViewById(android.R.id.content);
                    for (View current = view; !current.equals(content); current = (View) current.getParent()) {
                        platformFragment = retriever.tempViewToFragment.get(current);
                        if (platformFragment != null || !(current.getParent() instanceof View)) {
                            break;
                        }
                    }
                    retriever.tempViewToFragment.clear();
                    if (platformFragment == null) {
                        requestManager = retriever.getForActivity(activity);
                    } else {
                        if (platformFragment.getActivity() == null) {
                            throw new IllegalArgumentException("You cannot start a load on a fragment before it is attached");
                        }
                        if (!Util.isOnBackgroundThread()) {
                            android.app.FragmentManager childFragmentManager = platformFragment.getChildFragmentManager();
                            requestManager = retriever.fragmentGet(platformFragment.getActivity(), childFragmentManager, platformFragment);
                        } else {
                            requestManager = retriever.getForContext(platformFragment.getActivity().getApplicationContext());
                        }
                    }
                }
            } else {
                // A context that does not lead to an Activity falls back to the application-level
                // manager.
                requestManager = retriever.getForContext(view.getContext().getApplicationContext());
            }
        }
        Objects.requireNonNull(requestManager);
        requestManager.clear(new RequestManager.ClearTarget(view));
    }

    /**
     * Returns null when either size is 0 or less. Drawables reporting opacity -1
     * (PixelFormat.OPAQUE) get RGB_565, and all others get ARGB_8888 so their alpha is kept.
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
            drawable.getOpacity() != -1 ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
        // 建立对应的 bitmap
        bitmap = Bitmap.createBitmap(width, height, config);
        // 建立对应 bitmap 的画布
        Canvas canvas = new Canvas(bitmap);
        // The drawable draws inside its bounds, so they are set to fill the whole bitmap.
        drawable.setBounds(0, 0, width, height);
        // 把 drawable 内容画到画布中
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Returns null for a null bitmap. PNG is lossless, so the quality value 70 has no effect on
     * the output.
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
     * Returns null when the asset cannot be opened or cannot be decoded.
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

    public static void loadBytes(ImageView view, byte[] url) {
        loadBytes(view, url, 0, true);
    }

    public static void loadFile(ImageView view, File obj) {
        loadFile(view, obj, 0, true);
    }

    public static void loadResource(ImageView view, int resource) {
        loadResource(view, resource, 0, true);
    }

    /**
     * Center-cropped, with the default color as placeholder; the listener is told the result of
     * the request.
     */
    public static void loadShortCutIcon(ImageView view, String url,
                                        RequestListener<Drawable> l) {
        ImageRequestOptions option = new ImageRequestOptions().
            centerCrop().
            placeholder(R.color.home_news_default_color);
        BitmapRequestBuilder builder = ImageLoader.with(view.getContext()).load(url);
        builder.apply(option);
        builder.requestListener = l;
        builder.into(view);
    }

    /**
     * Unlike the other two-argument overloads, this one fits the image with fitCenter and uses the
     * default color as placeholder.
     */
    public static void loadUri(ImageView view, Uri obj) {
        loadUri(view, obj, R.color.home_news_default_color, false);
    }

    /**
     * A string that Uri.parse rejects, such as null, leaves the model null and the load still goes
     * ahead.
     */
    public static void loadUriAsGif(ImageView view, String obj, int resource, boolean asCrop) {
        Uri uri = null;
        try {
            uri = Uri.parse(obj);
        } catch (Exception e) {
        }

        loadUriAsGif(view, uri, resource, asCrop);
    }

    public static void loadUrl(ImageView view, String url) {
        Uri uri = null;
        try {
            uri = Uri.parse(url);
        } catch (Exception e) {
        }

        loadUri(view, uri);
    }

    /**
     * The raw string is the model. The rounded-corner transform runs with the crop, and radius is
     * in pixels.
     */
    public static void loadUrlByRadius(ImageView view, String url, int placeholderRId, float radius) {
        final ImageRequestOptions option = new ImageRequestOptions().placeholder(placeholderRId).
                                                                     centerCrop().
                                                                     transform(new GlideRoundTransform(radius), true);
        BitmapRequestBuilder builder = ImageLoader.with(view.getContext()).asBitmap();
        builder.model = url;
        builder.isModelSet = true;
        builder.apply(option);
        builder.into(view);
    }

    public static void loadBytes(ImageView view, byte[] url, int resource) {
        loadBytes(view, url, resource, true);
    }

    public static void loadFile(ImageView view, File obj, int resource) {
        loadFile(view, obj, resource, true);
    }

    public static void loadResource(ImageView view, int resource, int placeholderRId) {
        loadResource(view, resource, placeholderRId, true);
    }

    public static void loadUri(ImageView view, Uri obj, int resource) {
        loadUri(view, obj, resource, true);
    }

    /**
     * The signature is the MD5 of the bytes, so different arrays get separate cache entries.
     * Transitions are off in both modes.
     */
    public static void loadBytes(ImageView view, byte[] url, int resource, boolean asCrop) {
        ImageRequestOptions option = null;
        if (asCrop) {
            option = new ImageRequestOptions().centerCrop().setTransitionEnabled(false)
                                              .signature(new ImageUrlModel(url != null ? AppUtils.md5(url) : "")).placeholder(resource);
        } else {
            option = new ImageRequestOptions().fitCenter().setTransitionEnabled(false)
                                              .signature(new ImageUrlModel(url != null ? AppUtils.md5(url) : "")).placeholder(resource);
        }

        BitmapRequestBuilder<Bitmap> builder = ImageLoader.with(view.getContext()).asBitmap();
        builder.apply(option);
        builder.load(url).into(view);
    }

    public static void loadFile(ImageView view, File obj, int resource, boolean asCrop) {
        ImageRequestOptions option = null;
        if (asCrop) {
            option = new ImageRequestOptions().centerCrop().placeholder(resource);
        } else {
            option = new ImageRequestOptions()
                .fitCenter()
                .placeholder(resource);
        }

        BitmapRequestBuilder builder = ImageLoader.with(view.getContext()).asBitmap();
        builder.model = obj;
        builder.isModelSet = true;
        builder.apply(option);
        builder.into(view);
    }

    public static void loadResource(ImageView view, int resource, int placeholderRId,
                                    boolean asCrop) {
        ImageRequestOptions option = null;
        if (asCrop) {
            option = new ImageRequestOptions().centerCrop().placeholder(placeholderRId);
        } else {
            option = new ImageRequestOptions().fitCenter().placeholder(placeholderRId);
        }

        BitmapRequestBuilder builder = ImageLoader.with(view.getContext()).asBitmap();
        builder.model = resource;
        builder.isModelSet = true;
        // Sign the resource with the app's version code, or a random id when it cannot be read
        Context context = builder.context;
        ConcurrentHashMap<String, Key> keys = AppVersionSignature.PACKAGE_NAME_TO_KEY;
        String packageName = context.getPackageName();
        Key versionKey = keys.get(packageName);
        // The version key is cached per package, so package info is read only once.
        if (versionKey == null) {
            PackageInfo packageInfo;
            try {
                packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                packageInfo = null;
            }
            // If package info cannot be read, a random UUID is used, so cached results are not
            // reused after a restart.
            String version = packageInfo != null ? String.valueOf(packageInfo.versionCode) : UUID.randomUUID().toString();
            versionKey = new ImageUrlModel(version);
            // If another thread stored a key first, that key is used, so every caller signs with
            // the same key.
            Key existing = keys.putIfAbsent(packageName, versionKey);
            if (existing != null) {
                versionKey = existing;
            }
        }
        builder.apply(new ImageRequestOptions().signature(versionKey));
        builder.apply(option);
        builder.into(view);
    }

    public static void loadUri(ImageView view, Uri obj, int resource, boolean asCrop) {
        ImageRequestOptions option = null;
        if (asCrop) {
            option = new ImageRequestOptions().centerCrop().placeholder(resource);
        } else {
            option = new ImageRequestOptions().fitCenter().placeholder(resource);
        }

        BitmapRequestBuilder builder = ImageLoader.with(view.getContext()).asBitmap();
        builder.model = obj;
        builder.isModelSet = true;
        builder.apply(option);
        builder.into(view);
    }

    /**
     * The GIF decode options go in before the caller's options.
     */
    public static void loadUriAsGif(final ImageView view, Uri obj, int resource, boolean asCrop) {
        ImageRequestOptions option = null;
        if (asCrop) {
            option = new ImageRequestOptions().centerCrop().placeholder(resource);
        } else {
            option = new ImageRequestOptions().fitCenter().placeholder(resource);
        }

        RequestManager requestManager = ImageLoader.with(view.getContext());
        Objects.requireNonNull(requestManager);
        BitmapRequestBuilder builder = requestManager.as(GifDrawable.class);
        builder.apply(RequestManager.GIF_DECODE_OPTIONS);
        builder.apply(option);
        builder.model = obj;
        builder.isModelSet = true;
        builder.into(view);
    }

    public static void loadUrl(ImageView view, String url, int resource) {
        Uri uri = null;
        try {
            uri = Uri.parse(url);
        } catch (Exception e) {
        }

        loadUri(view, uri, resource);
    }

    public static void loadUrl(ImageView view, String url, int resource, boolean asCrop) {
        Uri uri = null;
        try {
            uri = Uri.parse(url);
        } catch (Exception e) {
        }

        loadUri(view, uri, resource, asCrop);
    }

    /**
     * Unlike the other loadUrl overloads, the string is passed to the loader unparsed, and the
     * listener gets the result.
     */
    public static void loadUrl(ImageView view, String url, int resource, boolean asCrop,
                               RequestListener l) {
        ImageRequestOptions option = null;
        if (asCrop) {
            option = new ImageRequestOptions().centerCrop().placeholder(resource);
        } else {
            option = new ImageRequestOptions()
                .fitCenter()
                .placeholder(resource);
        }

        BitmapRequestBuilder builder = ImageLoader.with(view.getContext()).asBitmap();
        builder.model = url;
        builder.isModelSet = true;
        builder.apply(option);
        builder.requestListener = l;
        builder.into(view);
    }

    /**
     * Center-crops to the target size, then draws the image into a rounded rectangle with the
     * given corner radius.
     */
    public static class GlideRoundTransform extends ConfigSettings {
        public float radius = 0f;

        public GlideRoundTransform(float radius) {
            this.radius = radius;
        }

        @Override
        public Bitmap transform(BitmapPool pool, Bitmap toTransform,
                                int outWidth, int outHeight) {
            // Cropping first makes the rounded rectangle match the output size exactly.
            Bitmap bitmap =
                TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight);
            // ARGB_4444 keeps an alpha channel so the corners outside the rounded rectangle stay
            // transparent. A pooled bitmap is reused when one is available.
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
            paint.setAntiAlias(true);
            RectF rectF = new RectF(0f, 0f, bitmap.getWidth(), bitmap.getHeight());
            canvas.drawRoundRect(rectF, radius, radius, paint);

            return result;
        }

        @Override
        public void updateDiskCacheKey(MessageDigest messageDigest) {
        }

        /**
         * The radius is rounded, so 4.2 and 4.4 both give the same id, which ends in "4".
         */
        public String getId() {
            return getClass().getName() + Math.round(radius);
        }
    }
}
