/*
 * Runnable that, when run, triggers the stored TextView's click handling through performClick, as
 * if the user had tapped the title.
 */
package app.download.listener;

import android.widget.TextView;

import com.video.downloader.activities.download.DownloadListFileActivity;

public class DelayedTitleClickRunnable implements Runnable {
    public final TextView titleView;

    public DelayedTitleClickRunnable(DownloadListFileActivity activity, TextView textView) {
        this.titleView = textView;
    }

    @Override
    public void run() {
        this.titleView.performClick();
    }
}
