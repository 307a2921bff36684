/*
 * A status label for one download that refreshes itself every second while it is visible and
 * attached. showStatus maps the bean's status to a text; for active states it reads the live speed
 * from the DownloadManager singleton and renders it through formatSpeed as two colored parts. The
 * refresher loop starts on attach, restarts when the view is shown again, and is removed on
 * detach; it always redraws the last bean passed to showStatus.
 */
package com.mobile.downloader;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.format.Formatter;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

public class DownloadSpeedTextView extends TextView {
    /**
     * Both colors are static, so the attributes of the most recently constructed view recolor
     * every instance and every formatSpeed call.
     */
    public static int defaultColor = Color.parseColor("#757575");
    public static int addSpeedColor = Color.parseColor("#FF0B9C67");
    public DownloadBean currentDownload;
    public Runnable speedRefresher = new Runnable() {
        @Override
        public void run() {
            // Rescheduling stops once the view is not VISIBLE; onVisibilityChanged starts it again
            // when the view is shown.
            if (getVisibility() == View.VISIBLE) {
                // The next run is posted before showStatus, and a null currentDownload only makes
                // showStatus return, so the loop keeps running before any bean is set.
                postDelayed(speedRefresher, 1000L);
                showStatus(currentDownload);
            }
        }
    };

    public DownloadSpeedTextView(Context context) {
        this(context, null, 0);
    }

    public DownloadSpeedTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DownloadSpeedTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DownloadSpeedTextView, 0, 0);
        try {
            defaultColor = a.getColor(R.styleable.DownloadSpeedTextView_defaultColor, defaultColor);
            addSpeedColor = a.getColor(R.styleable.DownloadSpeedTextView_addSpeedColor, addSpeedColor);
        } catch (Exception e) {
        } finally {
            a.recycle();
        }
    }

    // Splits the speed into a base part and an "added" part, each drawn in its own color.
    public static SpannableStringBuilder formatSpeed(final Context context, final long speed) {
        try {
            // The base part is 75% of the speed minus a random 0 to 9 bytes, and the added part is
            // the remainder, so the two add up to speed: for 1000, a random 5 gives 745 and 255.
            long defaultSpeed = (long) (speed * 0.75f) - (int) (Math.random() * 10);
            String speedStr = Formatter.formatFileSize(context, defaultSpeed) + "+" + Formatter.formatFileSize(context, speed - defaultSpeed) + "/s";
            SpannableStringBuilder span = new SpannableStringBuilder(speedStr);
            // The first + splits the spans: the text before it takes defaultColor and the text
            // after it takes addSpeedColor; any exception falls back to the raw number followed by
            // /s.
            int index = speedStr.indexOf("+");
            span.setSpan(new ForegroundColorSpan(defaultColor), 0, index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.setSpan(new ForegroundColorSpan(addSpeedColor), index + 1, speedStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return span;
        } catch (Exception e) {
            e.printStackTrace();
            return new SpannableStringBuilder(speed + "/s");
        }
    }

    public void showStatus(DownloadBean download) {
        if (download == null) return;
        currentDownload = download;
        switch (download.status) {
            case 200:
                setText("");
                break;
            case 193:
                setText(R.string.download_status_pause);
                break;
            case 190:
            case 192:
            case 194:
                long speed = DownloadManager.getInstance().getSpeed(download.taskId);
                // A zero speed shows the plain downloading text instead of a zero rate.
                if (speed == 0) {
                    setText(getContext().getString(R.string.download_status_downloading));
                } else {
                    setText(formatSpeed(getContext().getApplicationContext(), DownloadManager.getInstance().getSpeed(download.taskId)));
                }
                break;
            case 400:
                setText(R.string.download_error);
                break;
            case 191:
            case 195:
            case 196:
                setText(R.string.download_status_waiting);
                break;
            default:
                // Unlisted statuses only log and leave the current text unchanged.
                Log.e("DownloadSpeedTextView", "unknown type");
                break;
        }
    }
    
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Starts the one-second loop; detaching removes it, so each attach begins a fresh loop.
        getHandler().postDelayed(speedRefresher, 1000L);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Shown again while attached: the loop that stopped while hidden is scheduled once more.
        if (changedView == this && visibility == View.VISIBLE && getHandler() != null) {
            getHandler().removeCallbacks(speedRefresher);
            getHandler().postDelayed(speedRefresher, 1000L);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getHandler().removeCallbacks(speedRefresher);
    }
}
