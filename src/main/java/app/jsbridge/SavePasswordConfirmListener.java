/*
 * Handles the Save button of the password prompt: it stores the prompted key and value through the
 * bridge's setValue, closes the dialog and logs analytics events, adding the page host only when
 * the bridge view's URL parses.
 */
package app.jsbridge;

import com.video.downloader.analyze.AnalyticsUtil;
import com.video.downloader.widget.dialog.CustomDialog;

import java.net.URL;

public class SavePasswordConfirmListener implements CustomDialog.OnDialogClickListener {
    public final SavePasswordPromptTask prompt;

    public SavePasswordConfirmListener(SavePasswordPromptTask prompt) {
        this.prompt = prompt;
    }

    @Override
    public void onClick(CustomDialog dialog) {
        prompt.bridge.setValue(prompt.key, prompt.value);
        dialog.dismiss();
        AnalyticsUtil.logEvent("save_password_dialog_yes");
        String host = null;
        try {
            // A null or malformed URL throws here and is swallowed, leaving host null, so no host
            // event is sent.
            URL url = new URL(prompt.bridge.webView.getUrl());
            host = url.getHost();
        } catch (Exception e) {
        }
        if (host != null) {
            AnalyticsUtil.logEventMap("save_password_dialog_host", new SavePasswordHostParams(this, host));
        }
    }
}
