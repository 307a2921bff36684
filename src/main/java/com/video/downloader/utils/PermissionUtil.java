/*
 * Helpers for runtime permissions. They provide the permission groups to request, a wrapper that
 * asks PermissionManager and reports back through PermissionListener, a dialog that sends the user
 * to system settings, and a readability check for file and content URIs. requestPermission is the
 * entry point. On denial, its callback first opens the settings dialog through gotoSettings and
 * then notifies the listener.
 */
package com.video.downloader.utils;

import all.video.downloader.video.saver.R;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;

import app.permission.PermissionCallback;
import app.permission.PermissionManager;

import com.video.downloader.widget.dialog.CustomDialog;

import java.io.File;
import java.io.IOException;

public class PermissionUtil {

    /**
     * On API levels above 32, the media read permissions for images and video are requested; lower
     * levels use the external storage write and read pair.
     */
    public static final String[] PERMISSION_STORAGE = Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2 ? new String[]{Manifest.permission.READ_MEDIA_IMAGES,Manifest.permission.READ_MEDIA_VIDEO}: new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    public static final String[] PERMISSION_LOCATION = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
    public static final String[] PERMISSION_RECORD_AUDIO = new String[]{Manifest.permission.RECORD_AUDIO};

    /**
     * Shows a two-button dialog, and either button dismisses it. The positive button first tries a
     * settings action that carries the package name as an extra. When no activity resolves that
     * action, or launching throws, it opens the standard application details screen for this
     * package instead.
     */
    public static void gotoSettings(final Activity activity){
        new CustomDialog.Builder(activity).setMessage(R.string.permission_reset_alert)
                .setPositiveButton(R.string.bb_base_settings, new CustomDialog.OnDialogClickListener() {
                    @Override
                    public void onClick(CustomDialog dialog) {
                        try {
                            Intent intent = new Intent("com.android.setting.ACTION_GET_PERMISSION_DETAILS");
                            intent.putExtra("packagename", activity.getPackageName());
                            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                                //jump to the systems permission management interface
                                activity.startActivity(intent);
                            } else {
                                //jump to the application information interface
                                Intent localIntent = new Intent();
                                localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                                localIntent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                                activity.startActivity(localIntent);
                            }
                        } catch (Exception e) {
                            //jump to application information interface
                            Intent localIntent = new Intent();
                            localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                            localIntent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                            activity.startActivity(localIntent);
                        }
                        dialog.dismiss();
                    }
                }).setNegativeButton(R.string.bb_base_cancel, new CustomDialog.OnDialogClickListener() {
            @Override
            public void onClick(CustomDialog dialog) {
                dialog.dismiss();
            }
        }).create().show();
    }

    /**
     * A file URI is readable when its path exists, and a content URI when a read-only descriptor
     * opens; that descriptor is closed at once. An IOException, including a missing content entry,
     * gives false. Any other scheme, or a null scheme, gives true.
     */
    public static boolean isFileUriCanRead(Context context, Uri fileUri) {
        ContentResolver resolver = context.getContentResolver();
        try {
            if ("file".equals(fileUri.getScheme())) {
                File file=new File(fileUri.getPath());
                return file.exists();
            } else if ("content".equals(fileUri.getScheme())) {
                ParcelFileDescriptor descriptor = resolver.openFileDescriptor(fileUri, "r");
                if (descriptor != null) {
                    descriptor.close();
                }
            }

        } catch (IOException e) {
            return false;
        }

        return true;
    }

    /**
     * When PermissionManager reports the permissions held, calls onGranted synchronously and
     * returns true. Otherwise it starts an asynchronous request and returns false, so the outcome
     * must be read from the listener rather than the return value.
     */
    public static boolean requestPermission(final Activity activity, String[] permissions, final PermissionListener callback) {
        if (PermissionManager.getInstance().hasPermissions(activity, permissions)) {
            if (callback != null) {
                callback.onGranted();
            }
            return true;
        } 
        PermissionManager.getInstance().requestPermissions(activity,
                permissions, new PermissionCallback() {

                    @Override
                    public void onGranted() {
                        if (callback != null) {
                            callback.onGranted();
                        }
                    }

                    @Override
                    public void onDenied(String permission) {
                        gotoSettings(activity);
                        if (callback != null) {
                            callback.onDenied();
                        }
                    }
                });
        return false;
    }

    public interface PermissionListener {
        void onGranted();
        void onDenied();
    }
}
