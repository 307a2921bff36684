/*
 * Runs the search screen. The field's editor action and the go control both pass the field's text
 * to doSearch. doSearch trims the text, saves it to history on the app executor, posts event 4003
 * with the URL from toUrl and closes the screen. A long press on the field offers paste actions
 * for the clipboard's first text. The static state is 1 from initView until onDestroy.
 */
package com.video.downloader.activities.search;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.video.downloader.AppApplication;
import com.video.downloader.base.XXBaseActivity;
import com.video.downloader.utils.EventUtil;
import com.video.downloader.utils.SearchEngineUtil;
import com.video.downloader.widget.dialog.AMenuDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;

import all.video.downloader.video.saver.R;
import app.search.SaveSearchHistoryTask;
import app.search.SearchPopupItemClickListener;

/**
 * The search screen: the typed text opens as an address, or as a query of the chosen search
 * engine, in the current tab; the text is kept in the search history, which the screen lists
 * ({@link BInputRecentFragment}). A long press on the field with text on the clipboard offers to
 * paste it.
 */
public class SearchActivity extends XXBaseActivity {

    /**
     * 1 while the search screen is open.
     */
    public static int state = 0;

    public EditText et_search;
    public BInputRecentFragment recentFragment;

    @Override
    public int getLayoutId() {
        return R.layout.act_search;
    }

    @Override
    public void initView(View rootView) {
        state = 1;
        et_search = rootView.findViewById(R.id.et_search);
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any editor action runs the search, whatever its actionId, and returning true
                // consumes it.
                doSearch(et_search.getText().toString());
                return true;
            }
        });
        et_search.setImeOptions(EditorInfo.IME_ACTION_GO);
        rootView.findViewById(R.id.tv_search_go).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSearch(et_search.getText().toString());
            }
        });
        et_search.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ClipData clip = ((ClipboardManager) getSystemService(CLIPBOARD_SERVICE)).getPrimaryClip();
                // Only the first clip item's text is offered. A missing clip, an empty clip or an
                // item without text all give null.
                CharSequence text = clip == null || clip.getItemCount() == 0 ? null : clip.getItemAt(0).getText();
                if (TextUtils.isEmpty(text)) {
                    // Returning false leaves the long press unhandled, so the field's own
                    // long-press behaviour runs when there is nothing to paste.
                    return false;
                }
                List<String> items = Arrays.asList(getString(R.string.i_input_dialog_paste),
                        getString(R.string.i_input_dialog_paste_and_go), getString(R.string.i_input_dialog_select));
                // The click listener gets the same list that is shown, plus the clipboard text, so
                // the entries and their order go together.
                new AMenuDialog(SearchActivity.this).showItems(et_search, 0, et_search.getHeight(), items,
                        new SearchPopupItemClickListener(SearchActivity.this, items, text.toString()));
                return true;
            }
        });
        recentFragment = new BInputRecentFragment();
        // commitNow attaches the fragment synchronously, not at a later point in the main loop.
        getSupportFragmentManager().beginTransaction().replace(R.id.input_content_view, recentFragment).commitNow();
    }

    public void setSearchText(String text) {
        et_search.setText(text);
        // Places the cursor after the inserted text.
        et_search.setSelection(text.length());
    }

    public void doSearch(String keyword) {
        keyword = keyword.trim();
        // Text that is blank after trimming does nothing, and the screen stays open.
        if (keyword.isEmpty()) {
            return;
        }
        // The history is saved off the main thread, so the save may finish after the screen has
        // already closed.
        AppApplication.executor.execute(new SaveSearchHistoryTask(this, keyword));
        EventUtil.post(4003, toUrl(keyword));
        finish();
    }

    /**
     * An address as it is (http:// added when it has no scheme); other text as a query of the
     * current search engine.
     */
    public static String toUrl(String keyword) {
        if (keyword.contains("://") || Patterns.WEB_URL.matcher(keyword).matches() && !keyword.contains(" ")) {
            return keyword.contains("://") ? keyword : "http://" + keyword;
        }
        try {
            // The engine URL is used as a format string, with the keyword in its placeholder after
            // URL-encoding as UTF-8. For example, "cat videos" becomes "cat+videos".
            return String.format(SearchEngineUtil.getCurrentEngineUrl(), URLEncoder.encode(keyword, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }

    @Override
    protected void onDestroy() {
        // Reset before super, so the flag reads 0 once the screen is being torn down.
        state = 0;
        super.onDestroy();
    }
}
