/*
 * Dialog callback that renames one download from the text in nameInput, after dismissing the
 * dialog. A null bean or an empty trimmed name stops it. Sniffer videos are updated only in the
 * DownloadManager record with false. Other downloads are renamed on disk and then updated with
 * true. Both paths post event 4028. Unlike the activity listener, it leaves the bean's fileName
 * and localUri unchanged and calls no refresh.
 */
package app.download.listener;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.EditText;

import com.mobile.downloader.DownloadBean;
import com.mobile.downloader.DownloadManager;
import com.mobile.videoplayer.utils.FileUtils;
import com.video.downloader.activities.download.DownloadListFragment;
import com.video.downloader.utils.EventUtil;
import com.video.downloader.utils.FileUtil;
import com.video.downloader.widget.dialog.CustomDialog;

import java.io.File;

public class RenameDownloadFragmentListener implements CustomDialog.OnDialogClickListener {
    public final DownloadBean bean;
    public final EditText nameInput;

    public RenameDownloadFragmentListener(DownloadListFragment fragment, EditText editText, DownloadBean downloadBean) {
        this.nameInput = editText;
        this.bean = downloadBean;
    }

    @Override
    public void onClick(CustomDialog customDialog) {
        customDialog.dismiss();
        String newName = this.nameInput.getText().toString().trim();
        DownloadBean downloadBean = this.bean;
        if (downloadBean != null && !TextUtils.isEmpty(newName)) {
            if (FileUtils.isSnifferVideo(downloadBean.localUri)) {
                DownloadManager.getInstance().update(this.bean.taskId, newName, false);
                EventUtil.post(4028);
                return;
            }
            // The EditText's context must be an Activity for this cast.
            File file = FileUtil.uri2File((Activity) this.nameInput.getContext(), Uri.parse(this.bean.localUri));
            // If the file is absent or the rename fails, the record is left unchanged and no event
            // is posted.
            if (file != null && file.exists() && FileUtil.renameFileName(file.getAbsolutePath(), newName)) {
                DownloadManager.getInstance().update(this.bean.taskId, newName, true);
                EventUtil.post(4028);
            }
        }
    }
}
