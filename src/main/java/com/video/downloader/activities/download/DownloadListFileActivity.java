/*
 * Shows the finished downloads handed over in the intent and lets the user open, rename, share or
 * delete them. It reuses DownloadListFragment's Adapter and its static openFile and selectedIds
 * helpers. The adapter's selectMode flag is this screen's only select-mode state, and each bean's
 * marked flag is the selection. setSelectMode is the one place that switches the bars and resets
 * every mark, so cancel, back and a finished delete all pass through it. No download listener is
 * registered here, so the list changes only through this screen's own delete.
 */
package com.video.downloader.activities.download;

import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.mobile.downloader.DownloadBean;
import com.mobile.downloader.DownloadManager;
import com.video.downloader.base.XXBaseActivity;
import com.video.downloader.widget.TitleBarView;
import com.video.downloader.widget.dialog.CustomDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import all.video.downloader.video.saver.R;
import app.download.listener.DelayedTitleClickRunnable;
import app.download.listener.DismissDialogListener;
import app.download.listener.RenameDownloadActivityListener;
import app.download.listener.RenameFieldClickListener;
import app.download.listener.ViewSelectionToggleListener;

/**
 * One category's finished downloads (extras info and title). A tap opens a file, a row's rename
 * opens the rename dialog, a long press turns on select mode, whose bars share or delete the
 * selected files (the bean's marked flag tells a selected row).
 */
public class DownloadListFileActivity extends XXBaseActivity {

    /**
     * The adapter is built on this same list object, so removing from it and then calling
     * notifyDataSetChanged is how rows disappear.
     */
    public ArrayList<DownloadBean> beans;
    public DownloadListFragment.Adapter adapter;
    public View topBarView;
    public View bottomBarView;

    @Override
    public int getLayoutId() {
        return R.layout.act_download_list_file;
    }

    @Override
    public void initView(View rootView) {
        // A missing extra gives an empty list, so the empty view shows instead of the adapter
        // being handed null.
        beans = getIntent().getParcelableArrayListExtra("info");
        if (beans == null) {
            beans = new ArrayList<>();
        }
        ((TitleBarView) rootView.findViewById(R.id.title_bar)).setHeaderTitle(getIntent().getStringExtra("title"));
        topBarView = rootView.findViewById(R.id.rl_delete_top_bar);
        bottomBarView = rootView.findViewById(R.id.ll_download_bottom_bar);
        ListView listView = rootView.findViewById(R.id.lv_download_list);
        listView.setEmptyView(rootView.findViewById(R.id.v_download_empty));
        // Each row's rename button carries its bean as tag, which is how this listener knows which
        // download to rename.
        adapter = new DownloadListFragment.Adapter(beans, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRenameDialog((DownloadBean) v.getTag());
            }
        });
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                // The toggle runs first and the checkbox's new selected state is then copied into
                // the bean; share and delete read only marked, so without that copy they would not
                // see the choice.
                if (adapter.selectMode) {
                    View checkbox = row.findViewById(R.id.iv_download_list_image_checkbox);
                    new ViewSelectionToggleListener(DownloadListFileActivity.this, checkbox).onClick(row);
                    beans.get(position).marked = checkbox.isSelected();
                } else {
                    DownloadListFragment.openFile(DownloadListFileActivity.this, beans.get(position));
                }
            }
        });
        // Returning true consumes the long press, so the item click listener does not also fire
        // and open or toggle the row.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View row, int position, long id) {
                setSelectMode(true);
                return true;
            }
        });
        rootView.findViewById(R.id.tv_cancel_top_bar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectMode(false);
            }
        });
        rootView.findViewById(R.id.rl_download_bottom_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareSelected();
            }
        });
        rootView.findViewById(R.id.rl_download_bottom_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDelete();
            }
        });
    }

    /**
     * Only redraws the rows from the current list; the bean argument is not read.
     */
    public static void onBeanRenamed(DownloadListFileActivity activity, DownloadBean bean) {
        activity.adapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        if (adapter.selectMode) {
            setSelectMode(false);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Marks are cleared when entering and when leaving, so a new selection always starts empty and
     * a cancelled one leaves nothing marked.
     */
    public void setSelectMode(boolean on) {
        adapter.selectMode = on;
        for (DownloadBean bean : beans) {
            bean.marked = false;
        }
        topBarView.setVisibility(on ? View.VISIBLE : View.GONE);
        bottomBarView.setVisibility(on ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
    }

    /**
     * Sends the selected files with their common type ("video/*" for videos only), else any type.
     */
    public void shareSelected() {
        ArrayList<Uri> uris = new ArrayList<>();
        String type = null;
        for (DownloadBean bean : beans) {
            if (bean.marked) {
                // The package name is used as the FileProvider authority, and the stored localUri
                // is parsed only for its path.
                uris.add(FileProvider.getUriForFile(this, getPackageName(), new File(Uri.parse(bean.localUri).getPath())));
                String group = bean.mimeType.substring(0, bean.mimeType.indexOf('/') + 1) + "*";
                type = type == null || type.equals(group) ? group : "*/*";
            }
        }
        if (uris.isEmpty()) {
            return;
        }
        // One file goes as ACTION_SEND with a single stream extra, several as ACTION_SEND_MULTIPLE
        // with the list.
        Intent intent = new Intent(uris.size() > 1 ? Intent.ACTION_SEND_MULTIPLE : Intent.ACTION_SEND).setType(type);
        if (uris.size() > 1) {
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        } else {
            intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        }
        startActivity(Intent.createChooser(intent, ""));
    }

    public void confirmDelete() {
        // The task ids are taken when the dialog opens; with no row marked no dialog is shown.
        final int[] ids = DownloadListFragment.selectedIds(beans);
        if (ids.length == 0) {
            return;
        }
        new CustomDialog.Builder(this)
                .setMessage(R.string.download_delete_confirm)
                .setNegativeButton(R.string.bb_base_cancel, new DismissDialogListener(this))
                .setPositiveButton(R.string.bb_base_delete, new CustomDialog.OnDialogClickListener() {
                    @Override
                    public void onClick(CustomDialog dialog) {
                        dialog.dismiss();
                        DownloadManager.getInstance().delete(ids);
                        // Marked rows are removed before setSelectMode runs, because that call
                        // clears every mark and afterwards nothing would tell which rows were
                        // deleted.
                        for (Iterator<DownloadBean> it = beans.iterator(); it.hasNext(); ) {
                            if (it.next().marked) {
                                it.remove();
                            }
                        }
                        setSelectMode(false);
                    }
                })
                .create().show();
    }

    public void showRenameDialog(DownloadBean bean) {
        // Inflated without a parent since the dialog hosts the view; the label and the field both
        // start with the current file name.
        View view = LayoutInflater.from(this).inflate(R.layout.d_dialog_rename, null);
        TextView title = view.findViewById(R.id.tv_download_name);
        EditText input = view.findViewById(R.id.et_download_name);
        title.setText(bean.fileName);
        input.setText(bean.fileName);
        title.setOnClickListener(new RenameFieldClickListener(this, input, title));
        new CustomDialog.Builder(this)
                .setTitle(R.string.bb_base_rename)
                .setView(view)
                .setNegativeButton(R.string.bb_base_cancel, new DismissDialogListener(this))
                .setPositiveButton(R.string.bb_base_ok, new RenameDownloadActivityListener(this, input, bean))
                .create().show();
        // the edit field opens once the dialog is up
        title.postDelayed(new DelayedTitleClickRunnable(this, title), 200);
    }
}
