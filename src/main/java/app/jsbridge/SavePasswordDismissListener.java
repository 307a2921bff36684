/*
 * Clears the bridge's passwordDialog when the prompt closes, which lets SavePasswordPromptTask
 * show a later prompt.
 */
package app.jsbridge;

import com.video.downloader.widget.dialog.CustomDialog;

public class SavePasswordDismissListener implements CustomDialog.OnDismissListener {
    public final SavePasswordPromptTask prompt;

    public SavePasswordDismissListener(SavePasswordPromptTask savePasswordPromptTask) {
        this.prompt = savePasswordPromptTask;
    }

    @Override
    public void onDismiss() {
        prompt.bridge.passwordDialog = null;
    }
}
