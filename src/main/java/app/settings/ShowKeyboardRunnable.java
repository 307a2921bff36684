/*
 * Opens the soft keyboard for the given EditText and puts the cursor after its last character.
 */
package app.settings;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.video.downloader.activities.settings.DeveloperActivity;

public class ShowKeyboardRunnable implements Runnable {
    public final DeveloperActivity activity;
    public final EditText text;

    public ShowKeyboardRunnable(DeveloperActivity activity, EditText text) {
        this.activity = activity;
        this.text = text;
    }

    @Override
    public void run() {
        // Shows the keyboard with no extra flags, then selects at the text length, which leaves
        // the cursor at the end, such as position 3 for "abc".
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.showSoftInput(text, 0);//显示键盘
        //设置光标位置
        text.setSelection(text.getText().length());
    }
}
