/*
 * Runnable that, when run, calls performClick on the stored TextView, so that view's click
 * listener fires as if the user tapped it.
 */
package app.download.listener;

import android.widget.TextView;

import com.video.downloader.activities.download.DownloadListFragment;

public class DelayedFragmentTitleClickRunnable implements Runnable {
    public final TextView titleView;

    public DelayedFragmentTitleClickRunnable(DownloadListFragment fragment, TextView textView) {
        this.titleView = textView;
    }

    @Override // java.lang.Runnable
    public void run() {
        this.titleView.performClick();
    }
}
