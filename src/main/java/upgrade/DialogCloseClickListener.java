/*
 * Click listener that closes the CustomDialog it was built with by calling forceDismiss; the
 * clicked view is ignored.
 */
package upgrade;

import android.view.View;

import com.video.downloader.widget.dialog.CustomDialog;

/**
 * 强制关闭对话框<br/>
 */
public class DialogCloseClickListener implements View.OnClickListener {

    public final CustomDialog dialog;

    public DialogCloseClickListener(CustomDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.forceDismiss();
    }
}
