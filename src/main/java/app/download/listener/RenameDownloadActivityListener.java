/*
 * Dialog callback that applies a rename typed into nameInput to one download. The dialog is
 * dismissed first; a null bean or an empty trimmed name then does nothing more. Sniffer videos are
 * renamed only in the DownloadManager record. Other downloads are renamed on disk, and the record
 * is updated only when that succeeds. Both paths post event 4028, set the bean's fileName and call
 * onBeanRenamed so the activity can refresh.
 */
package app.download.listener;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.EditText;

import com.mobile.downloader.DownloadBean;
import com.mobile.downloader.DownloadManager;
import com.mobile.videoplayer.utils.FileUtils;
import com.video.downloader.activities.download.DownloadListFileActivity;
import com.video.downloader.utils.EventUtil;
import com.video.downloader.utils.FileUtil;
import com.video.downloader.widget.dialog.CustomDialog;

import java.io.File;

public class RenameDownloadActivityListener implements CustomDialog.OnDialogClickListener {
    public final DownloadBean bean;
    public final DownloadListFileActivity activity;
    public final EditText nameInput;

    public RenameDownloadActivityListener(DownloadListFileActivity activity, EditText editText, DownloadBean downloadBean) {
        this.activity = activity;
        this.nameInput = editText;
        this.bean = downloadBean;
    }

    @Override
    public void onClick(CustomDialog customDialog) {
        customDialog.dismiss();
        String newName = this.nameInput.getText().toString().trim();
        DownloadBean downloadBean = this.bean;
        if (downloadBean != null && !TextUtils.isEmpty(newName)) {
            // This path touches no file and passes false to update.
            if (FileUtils.isSnifferVideo(downloadBean.localUri)) {
                DownloadManager.getInstance().update(this.bean.taskId, newName, false);
                EventUtil.post(4028);
                this.bean.fileName = newName;
                DownloadListFileActivity.onBeanRenamed(this.activity,this.bean);
                return;
            }
            // The EditText's context is cast to Activity for uri2File, so the field must sit in an
            // Activity.
            File file = FileUtil.uri2File((Activity) this.nameInput.getContext(), Uri.parse(this.bean.localUri));
            // When the file is missing or the rename fails, nothing is updated and no event is
            // posted.
            if (file != null && file.exists() && FileUtil.renameFileName(file.getAbsolutePath(), newName)) {
                DownloadManager.getInstance().update(this.bean.taskId, newName, true);
                EventUtil.post(4028);
                this.bean.fileName = newName;
                String s = this.bean.localUri;
                // Replaces the text after the last "/" with the new name, e.g. ".../a.mp4" becomes
                // ".../b".
                this.bean.localUri = s.substring(0, s.lastIndexOf("/") + 1) + newName;
                DownloadListFileActivity.onBeanRenamed(this.activity,this.bean);
            }
        }
    }
}
