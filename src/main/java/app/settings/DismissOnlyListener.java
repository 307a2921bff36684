/*
 * Dialog click handler that only dismisses the clicked dialog, using dismiss rather than
 * forceDismiss.
 */
package app.settings;

import com.video.downloader.activities.settings.SelectListActivity;
import com.video.downloader.widget.dialog.CustomDialog;

public class DismissOnlyListener implements CustomDialog.OnDialogClickListener {
    public DismissOnlyListener(SelectListActivity activity) {
        //构造函数
    }

    @Override
    public void onClick(final CustomDialog dialog) {
        dialog.dismiss();
    }
}
