/*
 * Dialog click callback that only calls dismiss on the CustomDialog that invokes it, whichever
 * dialog that is.
 */
package app.download.listener;

import com.video.downloader.activities.download.DownloadListFileActivity;
import com.video.downloader.widget.dialog.CustomDialog;

public class DismissDialogListener implements CustomDialog.OnDialogClickListener {
    public DismissDialogListener(DownloadListFileActivity activity) {}

    @Override
    public void onClick(CustomDialog dialog) {
        dialog.dismiss();
    }
}
