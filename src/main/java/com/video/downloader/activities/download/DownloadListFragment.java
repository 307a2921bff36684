/*
 * Lists every download the engine reports and keeps the list in step through a callback registered
 * with DownloadManager in initView and removed in onDestroyView. A full load replaces the list,
 * and each status or progress change goes through onBeanChanged, which replaces, inserts or drops
 * one row by taskId. Row taps go through onRowClick, and select mode is switched only by
 * setSelectMode, which keeps the fragment's selectMode and its Adapter's selectMode equal. The
 * nested Adapter and the static selectedIds and openFile are shared with DownloadListFileActivity.
 */
package com.video.downloader.activities.download;

import android.content.Context;
import android.content.Intent;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mobile.ads.AdContainerView;
import com.mobile.downloader.DownloadBean;
import com.mobile.downloader.DownloadManager;
import com.mobile.downloader.DownloadQuery;
import com.mobile.downloader.DownloadSpeedTextView;
import com.video.downloader.base.XXBaseFragment;
import com.video.downloader.bean.EventInfo;
import com.video.downloader.widget.XToast;
import com.video.downloader.widget.dialog.CustomDialog;

import java.util.ArrayList;
import java.util.List;

import all.video.downloader.video.saver.R;
import app.ads.NativeAdLoader;
import app.config.VipManager;
import app.download.DownloadCallbackStub;
import app.download.DownloadHelpers;
import app.download.listener.DelayedFragmentTitleClickRunnable;
import app.download.listener.DismissFragmentDialogListener;
import app.download.listener.FragmentActionClickListener;
import app.download.listener.FragmentAdLoadListener;
import app.download.listener.FragmentRenameFieldClickListener;
import app.download.listener.FragmentViewSelectionToggleListener;
import app.download.listener.HideViewsAndBackClickListener;
import app.download.listener.RenameDownloadFragmentListener;
import app.download.listener.ShareSelectedClickListener;

/**
 * The download tab: the engine's downloads, newest first, with progress and speed. A tap on a
 * finished row opens its file, on a paused one resumes it, on a failed one starts it again and on
 * any other pauses it. The screen's action (fl_right_area) turns on select mode, whose bars share
 * or delete the selected rows (the bean's marked flag tells a selected row); a finished row's
 * rename opens the rename dialog. A rename (event 4028) reloads the list.
 */
public class DownloadListFragment extends XXBaseFragment {

    public static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000004";

    public AdContainerView fl_ad_container;
    public View topBarView;
    public View bottomBarView;
    /**
     * The adapter holds this same list object, so it is only ever changed in place (clear, addAll,
     * set, remove, add) and never reassigned.
     */
    public List<DownloadBean> downloadBeans = new ArrayList<>();
    public ListView listView;
    public Adapter adapter;
    /**
     * Mirrors Adapter.selectMode: onRowClick and onBackPressed read this field, while the rows
     * read the adapter's copy.
     */
    public boolean selectMode;

    /**
     * Every callback ends in adapter.notifyDataSetChanged, so it must not be registered before
     * initView has created the adapter.
     */
    public final DownloadCallbackStub listener = new DownloadCallbackStub() {
        @Override
        public void onDownloadListLoaded(DownloadQuery query, List<DownloadBean> items) {
            // A load replaces the whole list, which also drops any marks that were set on the old
            // beans.
            downloadBeans.clear();
            downloadBeans.addAll(items);
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onDownloadStatusChanged(DownloadBean bean) {
            onBeanChanged(bean);
        }

        @Override
        public void onDownloadProgressChanged(DownloadBean bean) {
            onBeanChanged(bean);
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.f_fragment_download_list;
    }

    @Override
    public void initView(View view) {
        topBarView = view.findViewById(R.id.rl_delete_top_bar);
        bottomBarView = view.findViewById(R.id.ll_download_bottom_bar);
        fl_ad_container = view.findViewById(R.id.fl_ad_container);
        listView = view.findViewById(R.id.lv_download_list);
        listView.setEmptyView(view.findViewById(R.id.v_download_empty));
        // Only finished rows outside select mode show the rename button, so this listener only
        // ever receives those beans.
        adapter = new Adapter(downloadBeans, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRenameDialog((DownloadBean) v.getTag());
            }
        });
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                onRowClick(row, downloadBeans.get(position));
            }
        });
        // Cancel and share are handled by listener classes that hold this fragment; delete goes
        // through confirmDelete.
        view.findViewById(R.id.tv_cancel_top_bar).setOnClickListener(new HideViewsAndBackClickListener(this));
        view.findViewById(R.id.rl_download_bottom_share).setOnClickListener(new ShareSelectedClickListener(this));
        view.findViewById(R.id.rl_download_bottom_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDelete();
            }
        });
        // The action view belongs to the host activity's layout, so it is looked up there and
        // skipped when that activity has none.
        View action = getActivity().findViewById(R.id.fl_right_area);
        if (action != null) {
            action.setOnClickListener(new FragmentActionClickListener(this));
        }
        // The native ad is loaded only when VipManager's ad_download_list flag is on; the loader
        // gets its listener and container before loadAd is called.
        if (VipManager.getInstance().getBoolean("ad_download_list")) {
            NativeAdLoader adLoader = new NativeAdLoader();
            adLoader.listener = new FragmentAdLoadListener(this);
            adLoader.attachToContainer(fl_ad_container);
            adLoader.loadAd(AD_UNIT_ID);
        }
        // The callback is registered before the query is issued; onDestroyView removes the same
        // instance.
        DownloadManager.getInstance().listeners.add(listener);
        DownloadManager.getInstance().query(new DownloadQuery());
    }

    @Override
    public void onDestroyView() {
        DownloadManager.getInstance().listeners.remove(listener);
        super.onDestroyView();
    }

    @Override
    public void onEvent(EventInfo event) {
        // Any other event id is ignored; 4028 reloads through a fresh query, so the list is
        // replaced on the next load callback.
        if (event.getId() == 4028) {
            DownloadManager.getInstance().query(new DownloadQuery());
        }
    }

    /**
     * A deleted download leaves the list, a new one comes first, any other takes its row's place
     * and keeps its selection.
     */
    public void onBeanChanged(DownloadBean bean) {
        // Rows are matched on taskId, not on object identity. Example: the list holds tasks 5 and
        // 7, with 7 marked. An update for 7 with marked false copies the mark onto the new bean
        // and puts it at index 1, while one with marked true removes index 1. An update for
        // unknown task 9 with marked false is inserted at index 0; with marked true it is ignored.
        for (int i = 0; i < downloadBeans.size(); i++) {
            if (downloadBeans.get(i).taskId == bean.taskId) {
                if (bean.marked) {
                    downloadBeans.remove(i);
                } else {
                    bean.marked = downloadBeans.get(i).marked;
                    downloadBeans.set(i, bean);
                }
                adapter.notifyDataSetChanged();
                return;
            }
        }
        if (!bean.marked) {
            downloadBeans.add(0, bean);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * In select mode the checkbox is toggled, its state is copied into the bean, and no task
     * action runs. Outside it, 200 opens the file, 193 resumes and 400 restarts, and every other
     * status, including any not listed, pauses the task.
     */
    public void onRowClick(View row, DownloadBean bean) {
        if (selectMode) {
            View checkbox = row.findViewById(R.id.iv_download_list_image_checkbox);
            new FragmentViewSelectionToggleListener(this, checkbox).onClick(row);
            bean.marked = checkbox.isSelected();
        } else if (bean.status == 200) {
            openFile(getActivity(), bean);
        } else if (bean.status == 193) {
            DownloadManager.getInstance().resume(bean.taskId);
        } else if (bean.status == 400) {
            DownloadManager.getInstance().restart(bean.taskId);
        } else {
            DownloadManager.getInstance().pause(bean.taskId);
        }
    }

    /**
     * The screen's action: select mode with its bars.
     */
    public static void handleActionClick(DownloadListFragment fragment) {
        fragment.setSelectMode(true);
    }

    /**
     * Back leaves select mode, or else the screen.
     */
    @Override
    public void onBackPressed() {
        if (selectMode) {
            setSelectMode(false);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * This is the only place both select flags are set, so they stay equal; marks are cleared when
     * entering and when leaving.
     */
    public void setSelectMode(boolean on) {
        selectMode = on;
        adapter.selectMode = on;
        for (DownloadBean bean : downloadBeans) {
            bean.marked = false;
        }
        topBarView.setVisibility(on ? View.VISIBLE : View.GONE);
        bottomBarView.setVisibility(on ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
    }

    public void confirmDelete() {
        // The task ids are read when the dialog opens; with nothing marked no dialog is shown.
        final int[] ids = selectedIds(downloadBeans);
        if (ids.length == 0) {
            return;
        }
        new CustomDialog.Builder(getActivity())
                .setMessage(R.string.download_delete_confirm)
                .setNegativeButton(R.string.bb_base_cancel, new DismissFragmentDialogListener(this))
                .setPositiveButton(R.string.bb_base_delete, new CustomDialog.OnDialogClickListener() {
                    @Override
                    public void onClick(CustomDialog dialog) {
                        dialog.dismiss();
                        // Unlike the file list screen, this removes no row itself; the list
                        // changes only through the download callback or a reload.
                        DownloadManager.getInstance().delete(ids);
                        setSelectMode(false);
                    }
                })
                .create().show();
    }

    public void showRenameDialog(DownloadBean bean) {
        // Same dialog as in DownloadListFileActivity, but built on the host activity, with
        // listeners that take this fragment.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.d_dialog_rename, null);
        TextView title = view.findViewById(R.id.tv_download_name);
        EditText input = view.findViewById(R.id.et_download_name);
        title.setText(bean.fileName);
        input.setText(bean.fileName);
        title.setOnClickListener(new FragmentRenameFieldClickListener(this, input, title));
        new CustomDialog.Builder(getActivity())
                .setTitle(R.string.bb_base_rename)
                .setView(view)
                .setNegativeButton(R.string.bb_base_cancel, new DismissFragmentDialogListener(this))
                .setPositiveButton(R.string.bb_base_ok, new RenameDownloadFragmentListener(this, input, bean))
                .create().show();
        // the edit field opens once the dialog is up
        title.postDelayed(new DelayedFragmentTitleClickRunnable(this, title), 200);
    }

    /**
     * Collects the taskIds of marked beans in list order into a plain int array. An empty list or
     * no marks gives a zero-length array, which both callers treat as nothing to do.
     */
    public static int[] selectedIds(List<DownloadBean> beans) {
        List<Integer> selected = new ArrayList<>();
        for (DownloadBean bean : beans) {
            if (bean.marked) {
                selected.add(bean.taskId);
            }
        }
        int[] ids = new int[selected.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = selected.get(i);
        }
        return ids;
    }

    /**
     * A video plays in the app's player (through DownloadHelpers.openDownloadedFile); any other
     * file opens in the app the system picks for its type.
     */
    public static void openFile(Context context, DownloadBean bean) {
        // A null mimeType skips the player path; this is a substring test, so any type containing
        // video/ counts.
        if (bean.mimeType != null && bean.mimeType.contains("video/")) {
            DownloadHelpers.openDownloadedFile(context, bean);
            return;
        }
        // createOpenFileIntent may return null, and then nothing opens. An exception from it or
        // from startActivity, such as no app handling the type, shows a toast instead.
        try {
            Intent intent = DownloadHelpers.createOpenFileIntent(context, bean);
            if (intent != null) {
                context.startActivity(intent);
            }
        } catch (Exception e) {
            XToast.showToast(R.string.download_no_application_title);
        }
    }

    /**
     * The rows of a download list; the rename button of a row carries its bean as tag.
     */
    public static class Adapter extends BaseAdapter {
        /**
         * The same list object the owning screen changes, so its edits show after
         * notifyDataSetChanged.
         */
        public final List<DownloadBean> beans;
        public final View.OnClickListener renameListener;
        public boolean selectMode;

        public Adapter(List<DownloadBean> beans, View.OnClickListener renameListener) {
            this.beans = beans;
            this.renameListener = renameListener;
        }

        @Override
        public int getCount() {
            return beans.size();
        }

        @Override
        public Object getItem(int position) {
            return beans.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are the task ids.
            return beans.get(position).taskId;
        }

        @Override
        public View getView(int position, View row, ViewGroup parent) {
            Context context = parent.getContext();
            // Rows are recycled, so every view below is set on each call, visibility included, to
            // clear what the previous bean left.
            if (row == null) {
                row = LayoutInflater.from(context).inflate(R.layout.item_download_list, parent, false);
            }
            DownloadBean bean = beans.get(position);
            boolean done = bean.status == 200;
            ((TextView) row.findViewById(R.id.tv_download_name)).setText(bean.fileName);
            ProgressBar progress = row.findViewById(R.id.pb_download);
            progress.setVisibility(done ? View.GONE : View.VISIBLE);
            // Percent is computed from bytes and is 0 when the total is zero or negative; e.g. 512
            // of 2048 bytes gives 25.
            progress.setProgress(bean.totalBytes > 0 ? (int) (bean.downloadedBytes * 100 / bean.totalBytes) : 0);
            ((TextView) row.findViewById(R.id.tv_download_bytes)).setText(done
                    ? Formatter.formatFileSize(context, bean.totalBytes)
                    : Formatter.formatFileSize(context, bean.downloadedBytes) + "/" + Formatter.formatFileSize(context, bean.totalBytes));
            ((DownloadSpeedTextView) row.findViewById(R.id.download_speed)).showStatus(bean);
            View checkbox = row.findViewById(R.id.iv_download_list_image_checkbox);
            checkbox.setVisibility(selectMode ? View.VISIBLE : View.GONE);
            checkbox.setSelected(bean.marked);
            View rename = row.findViewById(R.id.tv_download_modify);
            // The rename button shows only on finished rows outside select mode; its tag is reset
            // on each bind, so a recycled row renames its current bean.
            rename.setVisibility(done && !selectMode ? View.VISIBLE : View.GONE);
            rename.setTag(bean);
            rename.setOnClickListener(renameListener);
            return row;
        }
    }
}
