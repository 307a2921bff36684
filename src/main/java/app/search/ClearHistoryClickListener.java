/*
 * Asks for confirmation before clearing the current user's search history, then reloads the list.
 * Cancel only closes the dialog. OK dismisses it, clears the records through InputRecentDao and
 * queues a SearchHistoryTask so the fragment redraws from the store.
 */
package app.search;

import all.video.downloader.video.saver.R;

import android.view.Gravity;
import android.view.View;

import com.video.downloader.activities.search.BInputRecentFragment;
import com.video.downloader.widget.dialog.CustomDialog;

import app.async.TaskExecutor;
import app.storage.InputRecentDao;
import app.ui.AppUtils;

public class ClearHistoryClickListener implements View.OnClickListener {

    public final BInputRecentFragment fragment;

    public ClearHistoryClickListener(BInputRecentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        CustomDialog dialog = new CustomDialog.Builder(fragment.getActivity())
                .setTitle(AppUtils.getString2(R.string.i_input_clear_search_history))
                .setNegativeButton(AppUtils.getString2(R.string.bb_base_cancel), null)
                .setPositiveButton(AppUtils.getString2(R.string.bb_base_ok), new CustomDialog.OnDialogClickListener() {
                    @Override
                    public void onClick(CustomDialog dialog) {
                        dialog.dismiss();
                        // The reload is queued after the clear call, so the list is rebuilt from
                        // the store rather than edited in place.
                        InputRecentDao.getInstance().clearForUser();
                        TaskExecutor.getInstance().submit(new SearchHistoryTask(fragment));
                    }
                })
                .setGravity(Gravity.CENTER)
                .create();
        dialog.show();
    }
}
