/*
 * Click listener that flips the selected state of the view stored at construction, not of the view
 * that was clicked.
 */
package app.download.listener;

import android.view.View;

import com.video.downloader.activities.download.DownloadListFragment;

public class FragmentViewSelectionToggleListener implements View.OnClickListener {
    public final View view;

    public FragmentViewSelectionToggleListener(DownloadListFragment fragment, View view) {
        this.view = view;
    }

    @Override
    public void onClick(View view) {
        this.view.setSelected(!this.view.isSelected());
    }
}
