/*
 * Runs the file-upload flow for a WebView file chooser. openFileChooser requests camera and media
 * permissions, stores the page's callback in the shared static uploadCallback, and starts a
 * chooser that offers camera, camcorder or sound-recorder capture beside a GET_CONTENT picker. The
 * camera intent writes to a new file whose path and URI are kept in cameraPhotoPath and
 * cameraPhotoUri. The activity must pass the result to onActivityResults, which either rewrites
 * the camera photo upright with EXIF rotation applied or collects the picked URIs, hands them to
 * the callback, and clears the three static fields.
 */
package com.video.downloader.utils;

import all.video.downloader.video.saver.R;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import androidx.core.content.FileProvider;

import com.video.downloader.AppApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import common.BitmapUtils;
import app.ui.LogUtils;
import app.ui.ScreenUtils;

import core.AppContextHolder;

public class FileUploadUtil {

    /**
     * Callback of the page waiting for a file. openFileChooser sets it, and it is cleared at the
     * end of onActivityResults or replaced by the next request.
     */
    public static ValueCallback<Object> uploadCallback ;
    /**
     * Absolute path of the file the camera writes to. handleImage also overwrites this file with
     * an upright copy of a picked image.
     */
    public static String cameraPhotoPath;
    /**
     * On N and later this is a FileProvider content URI; earlier it is a file URI. When it is
     * non-null and the result intent is null, onActivityResults treats the result as a finished
     * camera capture.
     */
    public static Uri cameraPhotoUri;

    public static Intent createCamcorderIntent() {
        return new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
    }

    /**
     * Each call creates a new file in the upload directory, named after System.currentTimeMillis()
     * with a .jpg suffix. It also overwrites both static camera fields.
     */
    public static Intent createCameraIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File path = FileUtil.getFileUploadPath();
        if (!path.exists()) {
            path.mkdirs();
        }
        File photo = new File(path, System.currentTimeMillis() + ".jpg");
        cameraPhotoPath = photo.getAbsolutePath();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
	        // The FileProvider authority is the package name, so the manifest's provider must
	        // declare that same authority. Passing a file URI to another app on N and later raises
	        // FileUriExposedException.
	        cameraPhotoUri = FileProvider.getUriForFile(AppApplication.getAppContext(),
	                AppApplication.getAppContext().getPackageName(), photo);
        } else {
        	cameraPhotoUri = Uri.fromFile(photo);
        }
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraPhotoUri);
        // These grants let the camera app write the photo into the content URI and read it back.
        takePictureIntent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return takePictureIntent;
    }

    /**
     * The given intents become extra entries beside the main EXTRA_INTENT, which the caller adds
     * afterwards. The title comes from a string resource.
     */
    public static Intent createChooserIntent(Activity activity, Intent... intents) {
        Intent chooser = new Intent(Intent.ACTION_CHOOSER);
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents);
        chooser.putExtra(Intent.EXTRA_TITLE, activity.getString(R.string.w_web_choose_upload));
        return chooser;
    }

    public static Intent createOpenableIntent(String type, boolean saf) {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, saf);
        i.setType(type);
        return i;
    }

    public static Intent createSoundRecorderIntent() {
        return new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
    }


    /**
     * The activity must call this with the chooser's result. Every path past the null check ends
     * with uploadCallback, cameraPhotoUri and cameraPhotoPath cleared, so the next request starts
     * from empty state.
     */
    public static void onActivityResults(Activity context, int resultCode, Intent intent) {
        if (uploadCallback == null) {
            return;
        }

        if (resultCode == Activity.RESULT_OK) {
            Uri[] results = null;
            try {
                // A null result intent with a pending camera URI means the camera saved its photo
                // to EXTRA_OUTPUT rather than returning data.
                if(intent == null && cameraPhotoUri != null){
                    try {
                        // A file URI's path is used directly. Any other URI's path is resolved
                        // under external storage, and if no file exists there the stored
                        // cameraPhotoPath is used instead.
                        File oldFile = "file".equals(cameraPhotoUri.getScheme())?
                                new File(cameraPhotoUri.getPath()):
                                new File(Environment.getExternalStorageDirectory(),cameraPhotoUri.getPath());
                        if(!oldFile.exists()){
                            oldFile = new File(cameraPhotoPath);
                        }
                        // The photo is decoded scaled toward the screen size, rotated by its EXIF
                        // tag, and rewritten over the same file as JPEG at quality 70. Any failure
                        // here is only logged, and the unmodified file is still offered.
                        Bitmap bitmap = BitmapUtils.decodeBitmap(cameraPhotoUri,ScreenUtils.getScreenWidth(),
                                ScreenUtils.getScreenHeight());
                        int rotate = 0;
                        ExifInterface exif;
                        try {
                            exif = new ExifInterface(cameraPhotoPath);
                            // Only the 90, 180 and 270 tags change rotate. Any other value,
                            // including the mirror tags, leaves it at 0.
                            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                                rotate = 90;
                            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                                rotate = 180;
                            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                                rotate = 270;
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        bitmap = BitmapUtils.rotateBitmap(bitmap,rotate);
                        try (FileOutputStream out = new FileOutputStream(oldFile)) {
                            bitmap.compress(Bitmap.CompressFormat.JPEG,70,out);
                        }
                    }catch (Exception e){
                        LogUtils.logDebug("bitmap compress error");
                    }
                    // Opening the URI for reading checks that the photo can be reached. On failure
                    // the callback gets null and all state is cleared before returning.
                    try (ParcelFileDescriptor probe = context.getContentResolver().openFileDescriptor(cameraPhotoUri, "r")) {
                    }catch (Exception exception){
                        LogUtils.logError(exception);
                        uploadCallback.onReceiveValue(null);
                        uploadCallback = null;
                        cameraPhotoUri = null;
                        cameraPhotoPath = null;
                        return;
                    }
                    // The bare URI is tried first. If that call throws, the URI is passed again
                    // inside a one-element array, which is the form a Uri[] callback expects.
                    try {
                        uploadCallback.onReceiveValue(cameraPhotoUri);
                    }catch (Exception e){
                        uploadCallback.onReceiveValue(new Uri[]{cameraPhotoUri});
                    }
                }else{
                    // check if the result includes a single image or a list of images
                    String dataString = intent.getDataString();
                    ClipData clipData = intent.getClipData();


                    // ClipData from a multiple selection takes precedence over the data string.
                    // Three picked items give a results array of length 3.
                    if (clipData != null) {
                        results = new Uri[clipData.getItemCount()];
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            results[i] = clipData.getItemAt(i).getUri();
                        }
                    } else if (dataString != null) {
                        Uri uri = Uri.parse(dataString);
                        // For a single image, handleImage tries to save an upright copy to
                        // cameraPhotoPath. On success the camera URI, which points to that copy,
                        // is sent instead of the picked URI.
                        if(context.getContentResolver().getType(uri).contains("image")){
                            if(handleImage(uri)){
                                results = new Uri[]{cameraPhotoUri};
                            }else {
                                results = new Uri[]{uri};
                            }
                        }else{
                            results = new Uri[]{uri};
                        }
                    }
                    // If the intent carries neither clip data nor a data string, results stays
                    // null and the callback receives null.
                    uploadCallback.onReceiveValue(results);
                }

            } catch (Exception e) {
                // Any exception in either branch still answers the callback, with null.
                e.printStackTrace();
                uploadCallback.onReceiveValue(null);
            }
            uploadCallback = null;
        } else {
            // A cancelled result must still answer the callback with null, or the WebView will not
            // open its file chooser again.
            uploadCallback.onReceiveValue(null);
        }
        uploadCallback = null;
        cameraPhotoUri = null;
        cameraPhotoPath = null;
    }

    public static void openFileChooser(final Activity context, final ValueCallback<?> filePathCallback, final String acceptType, WebChromeClient.FileChooserParams fileChooserParams) {

        String[] permissions_30 = new String[]{Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE};
        String[] permissions_33 = new String[]{Manifest.permission.CAMERA,Manifest.permission.READ_MEDIA_IMAGES,Manifest.permission.READ_MEDIA_VIDEO};
        // Above S_V2, the API 33 media-read permissions replace WRITE_EXTERNAL_STORAGE.
        String[] permissions = Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2 ? permissions_33 : permissions_30;

        PermissionUtil.requestPermission(context,
                permissions,
                new PermissionUtil.PermissionListener() {
                    @Override
                    public void onGranted() {

                        // An earlier callback that is still pending is answered with null before
                        // being replaced, so that page does not keep waiting.
                        if (uploadCallback != null) {
                            uploadCallback.onReceiveValue(null);
                        }
                        uploadCallback = (ValueCallback<Object>) filePathCallback;
                        String finalType = acceptType;
                        ArrayList<Intent> intentList = new ArrayList<>();

                        if (TextUtils.isEmpty(finalType.trim())) {
                            finalType = "*/*";
                        }

                        if (finalType.equals("*/*") || finalType.contains("image")) {
                            intentList.add(createCameraIntent());
                        }
                        if (finalType.equals("*/*") || finalType.contains("video")) {
                            intentList.add(createCamcorderIntent());
                        }
                        if (finalType.equals("*/*") || finalType.contains("audio")) {
                            intentList.add(createSoundRecorderIntent());
                        }
                        Intent chooser = createChooserIntent(context, intentList.toArray(new Intent[intentList.size()]));
                        // Multiple selection is allowed only when the page asked for
                        // MODE_OPEN_MULTIPLE.
                        boolean saf = fileChooserParams.getMode() == WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE;
                        chooser.putExtra(Intent.EXTRA_INTENT, createOpenableIntent(!TextUtils.isEmpty(finalType)?finalType:"*/*", saf));

                        // The activity has to route this result to onActivityResults, which reads
                        // the shared static state set above.
                        context.startActivityForResult(chooser, 2);
                    }

                    @Override
                    public void onDenied() {
                        // On denial the given callback is answered directly with null, and
                        // uploadCallback is left unchanged.
                        filePathCallback.onReceiveValue(null);
                    }
                });
    }

    /**
     * Returns true only when the image decodes, is rotated by its EXIF tag, and is written as JPEG
     * at quality 70 to cameraPhotoPath. Before N no rotation is applied, since the EXIF data is
     * read from a stream. Any failure returns false, and the caller then sends the original URI.
     */
    public static boolean handleImage(Uri uri) {
        try {
            Bitmap bitmap = BitmapUtils.decodeBitmap(uri, ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight());
            if (bitmap == null) {
                return false;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                InputStream in = null;
                int rotate = 0;
                try {
                    in = AppContextHolder.getInstance().context.getContentResolver().openInputStream(uri);
                    ExifInterface exifInterface = new ExifInterface(in);
                    int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                    switch (orientation) {
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            rotate = 90;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_180:
                            rotate = 180;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_270:
                            rotate = 270;
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            // intentionally blank
                        }
                    }
                }
                bitmap = BitmapUtils.rotateBitmap(bitmap, rotate);
            }
            // The compressed copy overwrites the camera file, and compress()'s result becomes the
            // return value.
            try (FileOutputStream out = new FileOutputStream(cameraPhotoPath)) {
                return bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
