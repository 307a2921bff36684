/*
 * Dialog click callback whose only effect is to call dismiss on the CustomDialog handed to
 * onClick.
 */
package app.download.listener;

import com.video.downloader.activities.download.DownloadListFragment;
import com.video.downloader.widget.dialog.CustomDialog;

public class DismissFragmentDialogListener implements CustomDialog.OnDialogClickListener {
    public DismissFragmentDialogListener(DownloadListFragment fragment) {}

    @Override
    public void onClick(CustomDialog dialog) {
        dialog.dismiss();
    }
}
