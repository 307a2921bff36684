/*
 * Runs a small bar as its own application window. The user drags it by screen position, and on
 * release it glides to the nearer side edge in 16 ms steps and docks there. windowParams holds the
 * live position; touch handling, moveBy and show write it and push it with updateViewLayout while
 * the bar is attached. dockState records the dock: 0 free, 1 left, 2 right. A download button,
 * shown through setShowDownload with a short shake, posts an event when tapped and turns off its
 * stored pop-up preference.
 */
package com.video.downloader.widget;

import all.video.downloader.video.saver.R;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mobile.utils.SPUtils;
import com.video.downloader.utils.EventUtil;

import app.ui.AppUtils;

public class WebFloatBar extends LinearLayout {

    public static final int DEFAULT_STATE = 0;
    public WindowManager windowManager;
    public WindowManager.LayoutParams windowParams;
    public float touchStartRawX;
    public float touchStartRawY;
    public float deltaX;
    public float deltaY;
    public float startX;
    public float startY;
    public boolean showDownload = false;
    public int dockState = DEFAULT_STATE;
    public int screenWidth;
    public int screenHeight;
    public int bottomBarHeight;
    public int dockMargin;
    public int edgePadding;
    /**
     * Distance per snap step, a twentieth of the smaller screen side, e.g. 54 px on a 1080 by 2340
     * screen.
     */
    public int snapStep;
    public int touchSlop;
    public ImageView downloadButton;
    public boolean positionInitialized = false;
    public boolean downloadPopEnabled = true;
    // The step of the snap under way; a touch or a new snap drops it, so one chain moves the bar.
    public Runnable snapStepTask;

    public WebFloatBar(Context context) {
        this(context, null);
    }

    public WebFloatBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        dockMargin = (int) AppUtils.getDimension2(R.dimen.dp_40);
        bottomBarHeight = (int) AppUtils.getDimension2(R.dimen.bottom_bar_height);
        edgePadding = (int) AppUtils.getDimension2(R.dimen.dp_16);

        // The padding enlarges the area around the content and also enters the edge and pop-up
        // offsets below.
        setPadding(edgePadding, edgePadding, edgePadding, edgePadding);
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        screenWidth = windowManager.getDefaultDisplay().getWidth();
        screenHeight = windowManager.getDefaultDisplay().getHeight();
        int size = Math.min(screenHeight, screenWidth);
        snapStep = size / 20;

        windowParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                0, 0,
                PixelFormat.TRANSPARENT);
        windowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        // Not focusable and not touch-modal, so key input stays with the window below and touches
        // outside the bar pass through to it.
        windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        // Top-left gravity makes x and y plain pixel offsets from the screen's top-left corner.
        windowParams.gravity = Gravity.LEFT | Gravity.TOP;

        LayoutInflater.from(getContext()).inflate(R.layout.web_float_view_layout, this);

        downloadButton = (ImageView) findViewById(R.id.iv_download_btn);
        downloadButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                EventUtil.post(4025);
                SPUtils.put("show_download_video_pop", false);
                downloadPopEnabled = false;
            }
        });
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        // The stored preference, false when unset, replaces the field's initial true.
        downloadPopEnabled = SPUtils.getBoolean("show_download_video_pop", false);
    }

    /**
     * Places a video_pop_w by video_pop_h window beside the bar: left of it when docked right or
     * free, near the left edge when docked left. Its y is the bar's y less half the gap between
     * video_pop_h and dp_40, plus edgePadding.
     */
    public final void updateParamsPosition(WindowManager.LayoutParams params) {
        if (dockState == 2 || dockState == DEFAULT_STATE) {
            params.x = screenWidth
                    - (int) AppUtils.getDimension2(R.dimen.video_pop_w)
                    - (int) AppUtils.getDimension2(R.dimen.dp_40) - edgePadding;
        } else if (dockState == 1) {
            params.x = ((int) AppUtils.getDimension2(R.dimen.dp_40) + edgePadding);
        }
        params.y = windowParams.y - (((int) AppUtils.getDimension2(R.dimen.video_pop_h)) - (int) AppUtils.getDimension2(R.dimen.dp_40)) / 2 + edgePadding;
    }

    public final void initWindowParams() {
        try {
            // Nothing is built unless both the stored preference and the current download state
            // allow it.
            if (!downloadPopEnabled || !showDownload) return;
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    (int) AppUtils.getDimension2(R.dimen.video_pop_w),
                    (int) AppUtils.getDimension2(R.dimen.video_pop_h),
                    0, 0, PixelFormat.TRANSPARENT);
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
            params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            params.gravity = Gravity.LEFT | Gravity.TOP;
            updateParamsPosition(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void snapToEdge() {
        // When docked, a step of a full screen width pushes x out of range at once, so moveBy
        // clamps to the same edge in one call.
        if (dockState == 1) {
            moveBy(-screenWidth);
        } else if (dockState == 2) {
            moveBy(screenWidth);
        } else {
            // A free bar goes right when x passes half the width less dockMargin and edgePadding;
            // on a 1080 px screen with 120 and 48 px, that threshold is 372.
            if (windowParams.x > screenWidth / 2 - dockMargin - edgePadding) {
                moveBy(snapStep);
            } else {
                moveBy(-snapStep);
            }
        }
    }

    /**
     * Steps the bar by dx each frame until it reaches an edge, first clamping y above the bottom
     * bar; each step is a posted task, so the chain does not deepen the stack.
     */
    public final void moveBy(int dx) {
        removeCallbacks(snapStepTask);
        if (windowParams.y >= screenHeight - getHeight() - bottomBarHeight) {
            windowParams.y = screenHeight - getHeight() - bottomBarHeight;
        }
        windowParams.x += dx;
        // While x stays strictly between the edges, the next step runs 16 ms later, about one
        // frame, and pushes the position before stepping again.
        if (windowParams.x > 0 && windowParams.x < (screenWidth - getWidth())) {
            postDelayed(snapStepTask = new Runnable() {
                @Override
                public void run() {
                    if (isAttachedToWindow()) {
                        windowManager.updateViewLayout(WebFloatBar.this, windowParams);
                        moveBy(dx);
                    }
                }
            }, 16L);
        } else {
            // Reaching either edge clamps x onto it and records which side the bar docked on.
            if (windowParams.x <= 0) {
                windowParams.x = 0;
                dockState = 1;
            }
            if (windowParams.x >= screenWidth - getWidth()) {
                windowParams.x = screenWidth - getWidth();
                dockState = 2;
            }
            if (isAttachedToWindow())
                windowManager.updateViewLayout(WebFloatBar.this, windowParams);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Touching the bar stops its snap and clears the dock, so after the drag the nearer
                // half decides the snap.
                removeCallbacks(snapStepTask);
                dockState = DEFAULT_STATE;
                deltaX = 0;
                deltaY = 0;
                touchStartRawX = ev.getRawX();
                touchStartRawY = ev.getRawY();
                startX = windowParams.x;
                startY = windowParams.y;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                snapToEdge();
                // A release more than touchSlop from the down point, e.g. 28 px for a 20 by 20
                // drag against a slop of 24, returns before the children see it, so the download
                // button's click does not fire after a drag.
                if (Math.sqrt(deltaX * deltaX + deltaY * deltaY) > touchSlop) return false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Raw screen coordinates are used because the window moves under the finger, which
                // would shift view-local coordinates.
                deltaX = ev.getRawX() - touchStartRawX;
                deltaY = ev.getRawY() - touchStartRawY;
                windowParams.x = (int) (startX + deltaX);
                windowParams.y = (int) (startY + deltaY);
                break;
            default:
                break;
        }
        // Every handled event pushes the current position, so a move takes effect at once.
        if (isAttachedToWindow())
            windowManager.updateViewLayout(WebFloatBar.this, windowParams);
        return super.dispatchTouchEvent(ev);
    }

    public void hide() {
        // the window manager parents the bar at addView, before its first layout attaches it
        if (getParent() == null) return;
        // Removed synchronously, so the bar is gone before this returns.
        windowManager.removeViewImmediate(this);
    }

    /**
     * Re-reads the display size, e.g. after rotation, and snaps again with the kept dockState, so
     * a docked bar lands on the new edge.
     */
    public void reSetSize() {
        screenWidth = windowManager.getDefaultDisplay().getWidth();
        screenHeight = windowManager.getDefaultDisplay().getHeight();
        if (isAttachedToWindow()) {
            snapToEdge();
            initWindowParams();
        }
    }

    public void setShowDownload(boolean showDownload) {
        this.showDownload = showDownload;
        if (this.showDownload) {
            final int dy = (int) AppUtils.getDimension2(R.dimen.dp_2);
            // The button shakes by dp_2 up and down for 120 ms, repeated five more times, about
            // 720 ms in all.
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(downloadButton, "translationY", 0, dy, 0, -dy, 0);
            objectAnimator.setDuration(120);
            objectAnimator.setInterpolator(new LinearInterpolator());
            objectAnimator.setRepeatCount(5);
            objectAnimator.start();
        }

        // The bar is made visible whether or not the download button shows.
        setVisibility(VISIBLE);
        if (showDownload) {
            initWindowParams();
        }
        downloadButton.setVisibility(this.showDownload
                ? VISIBLE : GONE);
    }

    public void show() {
        // A parent means the bar is already in the window manager, so it is not added twice.
        if (getParent() != null)
            return;
        // Only the first show places the bar, at the bottom right above the bottom bar; later
        // shows keep where it was dragged or docked.
        if (!positionInitialized) {
            windowParams.x = screenWidth - getWidth();
            windowParams.y = screenHeight - AppUtils.getDimensionPixelOffset2(R.dimen.dp_80)
                    - edgePadding * 2 - bottomBarHeight;
            positionInitialized = true;
        }
        windowManager.addView(WebFloatBar.this, windowParams);
        if (showDownload) {
            downloadButton.setVisibility(VISIBLE);
        }
    }

}
