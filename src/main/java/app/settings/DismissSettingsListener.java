/*
 * Dialog click handler that force-dismisses the dialog and clears the activity's inputDialog
 * reference, so the activity no longer holds the closed dialog.
 */
package app.settings;

import com.video.downloader.activities.settings.DeveloperActivity;
import com.video.downloader.widget.dialog.CustomDialog;

public class DismissSettingsListener implements CustomDialog.OnDialogClickListener {
    public final DeveloperActivity activity;

    public DismissSettingsListener(DeveloperActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final CustomDialog dialog) {
        dialog.forceDismiss();
        activity.inputDialog = null;
    }
}
