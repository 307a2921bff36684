package com.video.downloader.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import com.video.downloader.bean.EventInfo;
import com.video.downloader.utils.ChangeLanguageUtil;

import all.video.downloader.video.saver.R;
import app.events.EventDispatcher;
import butterknife.ButterKnife;

/**
 * The app's screens: the layout of {@link #getLayoutId()} with its ButterKnife bindings, then
 * {@link #initView} and {@link #initData}; posted events reach {@link #onEvent} while the screen
 * lives, and a night-mode change (event 5016) also calls {@link #onNightMode()}.
 */
public abstract class XXBaseActivity extends FragmentActivity {

    public View rootView;

    private final EventDispatcher.Subscriber subscriber = new EventDispatcher.Subscriber() {
        @Override
        public void onEvent(EventInfo eventInfo) {
            // The night-mode hook runs before the general onEvent.
            if (eventInfo.getId() == 5016) {
                onNightMode();
            }
            XXBaseActivity.this.onEvent(eventInfo);
        }
    };

    public abstract int getLayoutId();

    public abstract void initView(View rootView);

    public void initData() {
    }

    public void onEvent(EventInfo eventInfo) {
    }

    public void onNightMode() {
    }

    /**
     * The screen shows the app's language (the setting language_name).
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        // The language is applied here, before any resource is read; applying it later would leave
        // the screen in the old language.
        super.attachBaseContext(ChangeLanguageUtil.wrapContext(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No parent is passed, so the root's layout parameters come from setContentView.
        rootView = LayoutInflater.from(this).inflate(getLayoutId(), null);
        setContentView(rootView);
        // Bound after setContentView, so the views to bind already exist.
        ButterKnife.bind(this);
        // Registered before initView and initData, so events posted from them already arrive.
        EventDispatcher.getInstance().register(subscriber);
        initView(rootView);
        initData();
    }

    /**
     * Shows or hides the screen's title bar (the view with id title_bar), where it has one.
     */
    public void setTitleBarVisible(boolean visible) {
        View titleBar = findViewById(R.id.title_bar);
        if (titleBar != null) {
            titleBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Lays the window out full screen, or with the status bar.
     */
    public void setupWindow(boolean fullScreen) {
        if (fullScreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Stops the events and drops the view bindings; the screen gets no more callbacks after it.
     */
    public void releaseResources() {
        // After this, the screen receives no more posted events.
        EventDispatcher.getInstance().unregister(subscriber);
        ButterKnife.unbind(this);
    }

    @Override
    protected void onDestroy() {
        releaseResources();
        // Released before the platform's own teardown.
        super.onDestroy();
    }
}
