/*
 * Click listener that flips the selected state of the view it was built with, whatever view
 * reports the click.
 */
package app.download.listener;

import android.view.View;

import com.video.downloader.activities.download.DownloadListFileActivity;

public class ViewSelectionToggleListener implements View.OnClickListener {
    public final View view;

    public ViewSelectionToggleListener(DownloadListFileActivity activity, View view) {
        this.view = view;
    }

    @Override
    public void onClick(View view) {
        this.view.setSelected(!this.view.isSelected());
    }
}
