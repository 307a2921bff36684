/*
 * Builds download requests from a URL, queues them on the download manager, and shows the dialogs
 * that the manager's callbacks ask for. Each request carries a listener from
 * getGlobalDownloadListener. When an add needs confirming, that listener either shows the
 * name-and-path dialog or starts the download directly. A negative start result opens the
 * overwrite dialog, and a finished download updates a stored counter. customDialog holds the open
 * confirm or overwrite dialog so updateDownloadPath can refresh it, and isConfirmDialogShow is set
 * back to true by every add path and by every dialog dismissal.
 */
package com.video.downloader.utils;

import all.video.downloader.video.saver.R;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.download.DownloadCallbackStub;
import app.download.DownloadHelpers;
import app.download.RemoteDownloadCaller;
import app.download.ServiceBinderHolder;

import com.mobile.downloader.DownloadBean;
import com.mobile.downloader.DownloadManager;
import com.mobile.downloader.DownloadRequest;
import com.mobile.utils.SPUtils;
import com.video.downloader.AppApplication;
import com.video.downloader.activities.download.SelectFileActivity;
import com.video.downloader.analyze.AnalyticsUtil;
import com.video.downloader.widget.DownloadCompleteToast;
import com.video.downloader.widget.XToast;
import com.video.downloader.widget.dialog.CustomDialog;

import app.config.DownloadDirHelper;

import app.thirdparty.ThirdPartyDownloaders;

import app.ui.AppUtils;
import app.ui.KeyboardUtils;
import app.ui.LogUtils;
import app.ui.ScreenUtils;
import app.ui.ViewUtils;

import core.AppContextHolder;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.URI;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DownloadUtil {
    /**
     * Set when confirmDownload or downloadExistDialog creates a dialog, and cleared to null by
     * their dismiss listeners and buttons. updateDownloadPath reads it to find the path text of
     * the open dialog.
     */
    public static CustomDialog customDialog;
    /**
     * When true, a non-image add shows the confirm dialog with its path row, and the download
     * button rebuilds the destination in the current download folder. When false, the request
     * starts without a dialog and keeps the destination it already has.
     */
    public static boolean isConfirmDialogShow = true;

    /**
     * The manager later calls onDownloadAddConfirm on the attached listener, so this method only
     * prepares and queues the request. An empty name falls back to one guessed from the url, the
     * content disposition and the type.
     */
    public static void addRequest(Context context, String downloadUrl, String contentDisposition, String mimeType, String url, String name) {
        // Restores a default download folder before any file name is resolved or any dialog reads
        // getDownloadDir.
        if (!DownloadDirHelper.hasDownloadPath()) {
            DownloadDirHelper.resetDownloadPath();
        }

        isConfirmDialogShow = true;

        DownloadRequest request = new DownloadRequest(downloadUrl);
        if (TextUtils.isEmpty(name))
            name = DownloadHelpers.guessFileName(downloadUrl, contentDisposition, mimeType);
        // 文件名可能会冲突，选择一下在个
        name = DownloadHelpers.getAvailableFilePath(name);
        // destination receives the result of getAvailableFilePath, so it may differ from the name
        // that was passed in.
        request.destination = name;

        // With a content disposition, or with no server type, the type comes from the
        // destination's extension. The next check then falls back to the server's mimeType when
        // that lookup is empty or gives application/unknown.
        if (!TextUtils.isEmpty(contentDisposition) || TextUtils.isEmpty(mimeType)) {
            request.mimeType = DownloadHelpers.getMimeType(request.destination);
        }

        if (TextUtils.isEmpty(request.mimeType) || "application/unknown".equals(request.mimeType)) {
            request.mimeType = mimeType;
        }

        request.referer = url;
        // Each call builds a new listener tagged with this context's hash code, so callbacks show
        // dialogs on this context.
        request.listener = getGlobalDownloadListener(context);

        DownloadManager.getInstance().add(request);
    }

    /**
     * Returns a callback bound to the given context, tagged with the string of its hashCode. It
     * handles three callbacks: confirming an add, confirming the network, and a changed status.
     */
    public static DownloadCallbackStub getGlobalDownloadListener(final Context context) {
        return new DownloadCallbackStub() {

            @Override
            public void onDownloadAddConfirm(final DownloadRequest request, final RemoteDownloadCaller caller) {
                if (request == null || caller == null)
                    return;

                // Image types never get the confirm dialog, even while isConfirmDialogShow is
                // true.
                boolean isImageFile = !TextUtils.isEmpty(request.mimeType) && request.mimeType.contains("image/");
                if (isConfirmDialogShow && !isImageFile) {
                    confirmDownload(context, request, caller);
                } else {
                    // The type is recomputed from the destination before starting. A negative
                    // index opens the overwrite dialog. A positive index posts event 6011 for
                    // non-images when isMobileNetworkAvailable is false. An index of 0 does
                    // nothing more.
                    request.mimeType = DownloadHelpers.getMimeType(request.destination);
                    int index = caller.startDownload(request);

                    if (index < 0)
                        downloadExistDialog(context, request, caller);
                    else if (index > 0 && !DownloadHelpers.isMobileNetworkAvailable()) {
                        if (!request.mimeType.contains("image/"))
                            EventUtil.post(6011);
                    }
                }
            }

            @Override
            public void onDownloadNetworkConfirm(DownloadBean request, final ServiceBinderHolder holder) {
                if (request == null || holder == null)
                    return;

                // The holder's service is cancelled or confirmed from the dialog that
                // confirmNetwork shows.
                confirmNetwork(context, request, holder);
            }

            @Override
            public void onDownloadStatusChanged(final DownloadBean download) {

                // Acts only once per finished download: status 200 and not marked. Package
                // archives end here without counting or a toast.
                if (download.status == 200 && !download.marked) {
                    if (download.mimeType != null && download.mimeType.contains("application/vnd.android")) {
                        return;
                    }
                    // The count is read before it is incremented, so only a stored value of 3
                    // posts event 6013. Counting from 0, downloads that find 0, 1 or 2 get the
                    // completion toast, the one that finds 3 posts the event, and later ones get
                    // the toast again.
                    int downloadNum = SPUtils.getInt("download_num");
                    if (downloadNum == 3) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("downNum", downloadNum);
                        EventUtil.post(6013, bundle);
                        LogUtils.logVerbose("please give us five stars");
                    } else if (DownloadCompleteToast.downloadCompleteToast == null && ViewUtils.isContextAlive(context))
                        DownloadCompleteToast.getInstance(context).show(download);
                    downloadNum++;
                    SPUtils.put("download_num", downloadNum);
                    // Only above API level Q is the finished file's path and name handed to
                    // FileUtil.copyPrivateToDownload. This runs on the app executor, so file work
                    // stays off the callback's thread.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                        Runnable bgRunnable = new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // localUri must be an absolute file: URI. Anything else throws
                                    // inside the try and skips the copy.
                                    File file = new File(new URI(download.localUri));
                                    FileUtil.copyPrivateToDownload(AppContextHolder.getInstance().context,
                                            file.getAbsolutePath(), file.getName(), download);
                                } catch (final Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        };

                        AppApplication.executor.execute(bgRunnable);
                    }
                }
            }

        }.setTag(String.valueOf(context.hashCode()));
    }

    /**
     * Every early exit calls caller.cancel, so the pending add never stays open without a dialog.
     * A dialog needs an Activity that is not finishing, and the type checks later in this method
     * need a non-null mimeType.
     */
    public static void confirmDownload(final Context context, final DownloadRequest request, final RemoteDownloadCaller caller) {
        if (context == null || !(context instanceof Activity)) {
            caller.cancel();
            return;
        }
        if (((Activity) context).isFinishing()) {
            caller.cancel();
            return;
        }
        if (request == null || request.mimeType == null) {
            caller.cancel();
            return;
        }

        CustomDialog.Builder builder = new CustomDialog.Builder(context);
        builder.setMargin(ScreenUtils.dpToPx(25));
        // Runs on every dismissal, including after the download button, and always calls
        // caller.cancel. It then hides the keyboard, clears the shared dialog reference and sets
        // the confirm flag back to true.
        builder.setDismissListener(new CustomDialog.OnDismissListener() {
            @Override
            public void onDismiss() {
                caller.cancel();
                if (customDialog != null && customDialog.getContentView() != null) {
                    KeyboardUtils.hideKeyboard(customDialog.getContentView());
                }
                customDialog = null;
                isConfirmDialogShow = true;
            }
        });
        final View view = AppUtils.inflateView(R.layout.d_dialog_download_view);

        final TextView tvFileName = view.findViewById(R.id.tv_download_file);
        final TextView tvPath = view.findViewById(R.id.tv_download_path);
        final EditText etFileName = view.findViewById(R.id.et_download_file);
        final TextView tvFileSize = view.findViewById(R.id.tv_file_size);

        final LinearLayout layoutThirdParty = view.findViewById(R.id.ll_download_third_party);
        final TextView tvThirdParty = view.findViewById(R.id.tv_download_third_party);
        final ImageView ivThirdParty = view.findViewById(R.id.iv_download_third_party);
        // The third-party row appears only when that setting is on and getThirdPartyDownloader
        // finds an installed app. Its label and icon come from that map.
        if (DownloadDirHelper.isThirdPartyDownloader()) {
            HashMap thirdPartyMap = getThirdPartyDownloader();
            if (thirdPartyMap != null) {
                layoutThirdParty.setVisibility(View.VISIBLE);
                tvThirdParty.setText(thirdPartyMap.get("appName").toString());
                ivThirdParty.setImageDrawable((Drawable) thirdPartyMap.get("icon"));
            }
        }

        // The path row is shown only while the flag is true, and it is always hidden above API
        // level Q.
        if (!isConfirmDialogShow) {
            view.findViewById(R.id.flayout_download_path).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.flayout_download_path).setVisibility(View.VISIBLE);
        }

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            view.findViewById(R.id.flayout_download_path).setVisibility(View.GONE);
        }

        ImageView ivAllow = view.findViewById(R.id.iv_allow);
        // Right-to-left layouts turn the arrow around and right-align the path.
        if (AppUtils.isRtlLanguage()) {
            ivAllow.setRotation(180);
            tvPath.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        }

        tvPath.setText(DownloadDirHelper.getDownloadDir().getAbsolutePath());
        // Opens SelectFileActivity to choose a folder. The path text here is not refreshed by this
        // click; updateDownloadPath can refresh it later through customDialog.
        view.findViewById(R.id.layout_save_path).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtils.hideKeyboard(v);
                Intent intent = new Intent(context, SelectFileActivity.class);
                context.startActivity(intent);
            }
        });

        // Swaps the label for the edit field and preselects the text before the last occurrence of
        // character 46. When that character is missing or at position 0, the whole name is
        // selected instead.
        tvFileName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = etFileName.getEditableText().toString();
                int point = title.lastIndexOf(46);
                if (point > 0) {
                    etFileName.setSelection(0, point);
                } else {
                    etFileName.selectAll();
                }
                tvFileName.setVisibility(View.GONE);
                etFileName.setVisibility(View.VISIBLE);
                etFileName.requestFocus();
                KeyboardUtils.showKeyboard(etFileName);
            }
        });
        builder.setView(view);
        // The label and the edit field both start from request.fileName, so an unedited dialog
        // keeps the name the request already had.
        String fileName = request.fileName;
        tvFileName.setText(fileName);
        etFileName.setText(fileName);

        builder.setNegativeButton(R.string.bb_base_cancel, new CustomDialog.OnDialogClickListener() {
            @Override
            public void onClick(CustomDialog dialog) {
                dialog.dismiss();
            }
        });

        builder.setPositiveButtonColor(AppUtils.getColor(R.color.dialog_button_confirm_color));
        // When the third-party setting is on and an installed app is found, the url goes to that
        // app and nothing is started here. Otherwise the edited name is checked, written to the
        // request and started.
        builder.setPositiveButton(R.string.bb_base_download, new CustomDialog.OnDialogClickListener() {
            @Override
            public void onClick(CustomDialog dialog) {

                HashMap<String, String> thirdPartyMap = getThirdPartyDownloader();
                if (DownloadDirHelper.isThirdPartyDownloader() && thirdPartyMap != null) {
                    dialog.dismiss();
                    downloadByThirdPartyDownloader(context, request.url);
                } else {
                    // Rejects a blank name and a name that is only "." after trimming, then
                    // returns with the dialog still open.
                    if (TextUtils.isEmpty(etFileName.getText().toString())
                            || etFileName.getText().toString().trim().equals(".")) {
                        XToast.showToast(context.getResources().getString(R.string.dialog_download_title_empty));
                        return;
                    }

                    if (dialog != null && dialog.getContentView() != null) {
                        KeyboardUtils.hideKeyboard(dialog.getContentView());
                    }
                    String finalName = etFileName.getText().toString();
                    request.fileName = finalName;
                    // The destination moves to the currently chosen folder only while the flag is
                    // true. The type is then taken from the final destination's extension.
                    if (isConfirmDialogShow) {
                        request.destination = new File(DownloadDirHelper.getDownloadDir(), finalName).toString();
                    }
                    request.mimeType = DownloadHelpers.getMimeType(request.destination);
                    if (TextUtils.isEmpty(finalName)) {
                        XToast.showToast(R.string.menu_addbookmark_title_not_none);

                        return;
                    }
                    // Logs the text after the last dot as the file type. For example, "clip.mp4"
                    // logs "mp4".
                    if (finalName.contains(".")) {
                        try {
                            String endStr = finalName.substring(finalName.lastIndexOf(".") + 1);
                            AnalyticsUtil.logEvent("download_file", "download_file_type", endStr);
                        } catch (Exception ex) {
                        }
                    }
                    dialog.dismiss();
                    // The dialog is dismissed, which runs the dismiss listener, before the start
                    // result is read. A result of -2 shows the no-space toast. Any other negative
                    // result opens the overwrite dialog. A positive result for a non-image with no
                    // mobile network posts event 6011.
                    int index = caller.startDownload(request);
                    if (index < 0) {
                        if (index == -2) {
                            XToast.showToast(R.string.msg_no_enough_space);
                            return;
                        }
                        downloadExistDialog(context, request, caller);
                    } else if (index > 0 && !DownloadHelpers.isMobileNetworkAvailable() && !request.mimeType.contains("image/")) {
                        EventUtil.post(6011);
                    }
                }
            }
        });

        customDialog = builder.create();
        customDialog.show();

        final String sizeText = AppUtils.getString2(R.string.dialog_download_size);
        // The size lookup runs on the executor after the dialog is shown. The weak reference lets
        // the TextView be collected if the dialog goes away during the network call, and a cleared
        // reference ends the task before posting.
        final WeakReference<TextView> reference = new WeakReference<>(tvFileSize);
        Runnable bgRunnable = new Runnable() {
            @Override
            public void run() {
                if (reference != null) {
                    final long size = DownloadHelpers.getRemoteFileSize(request.url);
                    final String strSize = DownloadHelpers.formatFileSize(size);
                    final TextView sizeView = reference.get();
                    if (sizeView == null)
                        return;

                    // The result is posted back to the view's thread. A size of 0 or less hides
                    // the label but keeps its space, and an exception while setting it does the
                    // same.
                    sizeView.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (size > 0) {
                                    sizeView.setVisibility(View.VISIBLE);
                                    sizeView.setText(sizeText + ": " + strSize);
                                } else {
                                    sizeView.setVisibility(View.INVISIBLE);
                                }
                            } catch (Exception e) {
                                LogUtils.logError(e);
                                sizeView.setVisibility(View.INVISIBLE);
                            }
                        }
                    });
                }
            }
        };

        AppApplication.executor.execute(bgRunnable);
    }

    /**
     * Asks whether to keep downloading over the current network. The answer goes to the remote
     * service through holder.service.
     */
    public static void confirmNetwork(Context context, final DownloadBean request, final ServiceBinderHolder holder) {
        final CustomDialog.Builder builder = new CustomDialog.Builder(context);
        builder.setDismissListener(new CustomDialog.OnDismissListener() {
            @Override
            public void onDismiss() {
                // confirmed is set only by the continue button, so the cancel here applies only when
                // the user did not confirm.
                if (!holder.confirmed && holder.service != null) {
                    try {
                        holder.service.cancel();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                isConfirmDialogShow = true;
            }
        });

        builder.setMessage(R.string.download_network_confirm);
        builder.setNegativeButton(R.string.bb_base_cancel, new CustomDialog.OnDialogClickListener() {
            @Override
            public void onClick(CustomDialog dialog) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.bb_base_continue, new CustomDialog.OnDialogClickListener() {
            @Override
            public void onClick(CustomDialog dialog) {
                if (holder.service != null) {
                    try {
                        // confirmed is set before confirm and before dismiss. Without it, the
                        // dismiss listener would cancel the download the user just confirmed.
                        holder.confirmed = true;
                        holder.service.confirm();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                dialog.dismiss();
                // Event 6011 is posted only for a bean whose lastModified is 0 and whose type is
                // not an image.
                if (request.lastModified == 0 && !request.mimeType.contains("image/"))
                    EventUtil.post(6011);
            }
        });
        builder.create().show();
    }

    /**
     * Offers to overwrite a file that already exists. The download button sets overwrite and
     * starts the request again. Every dismissal calls caller.cancel and resets the shared dialog
     * state, the same as confirmDownload.
     */
    public static void downloadExistDialog(Context context, final DownloadRequest request, final RemoteDownloadCaller caller) {
        final CustomDialog.Builder builder = new CustomDialog.Builder(context);
        builder.setMargin(ScreenUtils.dpToPx(25));
        builder.setDismissListener(new CustomDialog.OnDismissListener() {
            @Override
            public void onDismiss() {
                caller.cancel();
                if (customDialog != null && customDialog.getContentView() != null) {
                    KeyboardUtils.hideKeyboard(customDialog.getContentView());
                }
                customDialog = null;
                isConfirmDialogShow = true;
            }
        });
        builder.setTitle(request.fileName);
        builder.setMessage(R.string.download_exist_alert);
        customDialog = builder.setNegativeButton(R.string.bb_base_cancel, new CustomDialog.OnDialogClickListener() {
            @Override
            public void onClick(CustomDialog dialog) {
                dialog.dismiss();
                customDialog = null;
            }
        }).setPositiveButton(R.string.bb_base_download, new CustomDialog.OnDialogClickListener() {
            @Override
            public void onClick(CustomDialog dialog) {
                // The type is recomputed from the destination before the restart. The download
                // starts before dismiss, so the listener's cancel runs after startDownload.
                request.overwrite = true;
                request.mimeType = DownloadHelpers.getMimeType(request.destination);
                caller.startDownload(request);
                dialog.dismiss();
                if (!DownloadHelpers.isMobileNetworkAvailable() && !request.mimeType.contains("image/")) {
                    EventUtil.post(6011);
                }
                customDialog = null;
            }
        }).create();
        customDialog.show();

    }

    /**
     * Opens the url in the first installed app from ThirdPartyDownloaders.apps, in the map's
     * iteration order, through an explicit component with an ACTION_VIEW intent. A null context or
     * an empty url does nothing, and any exception is only printed.
     */
    public static void downloadByThirdPartyDownloader(Context context, String url) {
        try {
            if (context == null)
                return;

            if (TextUtils.isEmpty(url))
                return;

            String targetPackage = null;
            String targetClass = null;
            Iterator<Map.Entry<String, String>> iterator = ThirdPartyDownloaders.apps.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                if (AppUtils.isPackageInstalled(entry.getKey())) {
                    targetPackage = entry.getKey();
                    targetClass = entry.getValue();
                    break;
                }
            }

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setClassName(targetPackage, targetClass);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.parse(url));
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the package, class, label and icon of the first app in ThirdPartyDownloaders.apps
     * whose package appears among the installed packages, compared ignoring case. It returns null
     * when none is found. The raw map holds a CharSequence label and a Drawable icon, so callers
     * cast them or call toString. The installed list is fetched again for every entry.
     */
    public static HashMap<String, String> getThirdPartyDownloader() {
        HashMap resultMap = new HashMap<>();
        Context context = AppContextHolder.getInstance().context;
        Iterator<Map.Entry<String, String>> iterator = ThirdPartyDownloaders.apps.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            PackageInfo packageInfo = null;
            String packageName = entry.getKey();
            try {
                List<PackageInfo> packages = AppContextHolder.getInstance().context.getPackageManager().getInstalledPackages(0);
                if (packages != null) {
                    for (int i = 0; i < packages.size(); i++) {
                        String packName = packages.get(i).packageName;
                        if (packName.equalsIgnoreCase(packageName)) {
                            packageInfo = packages.get(i);
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (packageInfo != null) {
                resultMap.put("package", entry.getKey());
                resultMap.put("class", entry.getValue());
                resultMap.put("appName", packageInfo.applicationInfo.loadLabel(context.getPackageManager()));
                resultMap.put("icon", packageInfo.applicationInfo.loadIcon(context.getPackageManager()));
                return resultMap;
            }
        }
        return null;
    }

    /**
     * Queues a download under a hashed file name. The referer argument is the page's url and
     * must not be null.
     */
    public static void startSimpleRequest(Context context, String url, String referer) {
        // The name is hashed from the url. When the referer contains facebook.com and the name
        // contains ".php", that part becomes ".jpg", so "a1b2.php" becomes "a1b2.jpg". An empty or
        // application/unknown type becomes null. An empty url is only logged.
        if (!TextUtils.isEmpty(url)) {
            isConfirmDialogShow = true;

            DownloadRequest request = new DownloadRequest(url);
            String fileName = DownloadHelpers.createHashedFileName(url, null, null);
            if(referer.contains("facebook.com")&&fileName.contains(".php")){
                fileName=fileName.replace(".php",".jpg");
            }
            request.destination = DownloadHelpers.getAvailableFilePath(fileName);

            if (!TextUtils.isEmpty(null) || TextUtils.isEmpty(null)) {
                request.mimeType = DownloadHelpers.getMimeType(request.destination);
            }
            if (TextUtils.isEmpty(request.mimeType) || "application/unknown".equals(request.mimeType)) {
                request.mimeType = null;
            }

            request.referer = referer;
            request.listener = getGlobalDownloadListener(context);

            DownloadManager.getInstance().add(request);
        } else {
            LogUtils.logVerbose("download url ====" + url);
        }
    }

    /**
     * Refreshes the path text in the open dialog after the folder changes. It does nothing when no
     * dialog is open, or when the open dialog has no tv_download_path view, as with the overwrite
     * dialog.
     */
    public static void updateDownloadPath() {
        if (customDialog == null || customDialog.getContentView() == null)
            return;

        TextView tvSavePath = customDialog.getContentView().findViewById(R.id.tv_download_path);
        if (tvSavePath != null)
            tvSavePath.setText(DownloadDirHelper.getDownloadDir().getAbsolutePath());
    }

    /**
     * Same as the six-argument addRequest, except the name is always guessed from the url, the
     * content disposition and the type.
     */
    public static void addRequest(Context context, String downloadUrl, String contentDisposition, String mimeType, String url) {
        if (!DownloadDirHelper.hasDownloadPath()) {
            DownloadDirHelper.resetDownloadPath();
        }

        isConfirmDialogShow = true;

        DownloadRequest request = new DownloadRequest(downloadUrl);
        request.destination = DownloadHelpers.getAvailableFilePath(
                DownloadHelpers.guessFileName(downloadUrl, contentDisposition, mimeType));

        if (!TextUtils.isEmpty(contentDisposition) || TextUtils.isEmpty(mimeType)) {
            request.mimeType = DownloadHelpers.getMimeType(request.destination);
        }

        if (TextUtils.isEmpty(request.mimeType) || "application/unknown".equals(request.mimeType)) {
            request.mimeType = mimeType;
        }

        request.referer = url;
        request.listener = getGlobalDownloadListener(context);

        DownloadManager.getInstance().add(request);
    }

}
