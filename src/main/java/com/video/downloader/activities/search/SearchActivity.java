package com.video.downloader.activities.search;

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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import all.video.downloader.video.saver.R;
import app.search.SaveSearchHistoryTask;

/**
 * The search screen: the typed text opens as an address, or as a query of the chosen search
 * engine, in the current tab; the text is kept in the search history.
 */
public class SearchActivity extends XXBaseActivity {

    /**
     * 1 while the search screen is open.
     */
    public static int state = 0;

    public EditText et_search;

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
    }

    public void setSearchText(String text) {
        et_search.setText(text);
        et_search.setSelection(text.length());
    }

    public void doSearch(String keyword) {
        keyword = keyword.trim();
        if (keyword.isEmpty()) {
            return;
        }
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
            return String.format(SearchEngineUtil.getCurrentEngineUrl(), URLEncoder.encode(keyword, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    protected void onDestroy() {
        state = 0;
        super.onDestroy();
    }
}
