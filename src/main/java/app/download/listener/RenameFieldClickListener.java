/*
 * Click listener that puts the name into edit mode. It selects the name up to its last dot, or all
 * of it, hides the title view, shows and focuses the EditText and then opens the keyboard.
 */
package app.download.listener;

import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.ui.KeyboardUtils;

import com.video.downloader.activities.download.DownloadListFileActivity;

public class RenameFieldClickListener implements View.OnClickListener {
    public final TextView titleView;
    public final EditText editText;

    public RenameFieldClickListener(DownloadListFileActivity activity, EditText editText, TextView textView) {
        this.editText = editText;
        this.titleView = textView;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        Editable editableText = this.editText.getEditableText();
        String nameStr = editableText.toString();
        // Select the name without its extension, if there is one
        int p = nameStr.lastIndexOf('.');
        // For song.mp3 the dot is at 4 and song is selected; a name with no dot or a leading dot
        // such as .nomedia has p of -1 or 0, so all is selected.
        if (p > 0) {
            this.editText.setSelection(0, p);
        } else {
            this.editText.selectAll();
        }
        this.titleView.setVisibility(View.GONE);
        this.editText.setVisibility(View.VISIBLE);
        this.editText.requestFocus();
        KeyboardUtils.showKeyboard(this.editText);
    }
}
