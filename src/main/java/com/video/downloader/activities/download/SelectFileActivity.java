/*
 * Browses folders starting at the current download folder and saves the shown one as the new
 * download folder. show fills the folders list and the adapter's names together, so a clicked
 * position maps straight to its File. choose stores the path, updates the downloader's config when
 * one exists, refreshes the download path and closes the screen.
 */
package com.video.downloader.activities.download;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mobile.downloader.DownloadConfig;
import com.mobile.downloader.DownloadManager;
import com.mobile.utils.SPUtils;
import com.video.downloader.base.XXBaseActivity;
import com.video.downloader.utils.DownloadUtil;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import all.video.downloader.video.saver.R;
import app.config.DownloadDirHelper;
import app.download.SendConfigTask;

/**
 * Picks the download folder: the folders under the one shown (".." goes up), and a button that
 * takes the shown folder for the downloads to come.
 */
public class SelectFileActivity extends XXBaseActivity {

    /**
     * Set by every show call; the ok button saves this folder, not the last row that was tapped.
     */
    public File currentDir;
    public final List<File> folders = new ArrayList<>();
    public ArrayAdapter<String> adapter;
    public TextView tvPath;

    @Override
    public int getLayoutId() {
        return R.layout.act_select_file;
    }

    @Override
    public void initView(View rootView) {
        tvPath = rootView.findViewById(R.id.tv_select_path);
        ListView list = rootView.findViewById(R.id.lv_select_folder);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                show(folders.get(position));
            }
        });
        rootView.findViewById(R.id.tv_select_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choose(currentDir);
            }
        });
        show(DownloadDirHelper.getDownloadDir());
    }

    public void show(File dir) {
        currentDir = dir;
        tvPath.setText(dir.getAbsolutePath());
        folders.clear();
        adapter.clear();
        // The parent, if any, goes first as "..", which keeps folder and adapter positions
        // aligned; the filesystem root has no parent and so no "..".
        if (dir.getParentFile() != null) {
            folders.add(dir.getParentFile());
            adapter.add("..");
        }
        // Only directories that are not hidden are listed; listFiles gives null for a folder it
        // cannot read, which leaves just the ".." row.
        File[] children = dir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.isDirectory() && !file.isHidden();
            }
        });
        if (children != null) {
            // File compares by path name, so subfolders appear in name order.
            Arrays.sort(children);
            for (File child : children) {
                folders.add(child);
                adapter.add(child.getName());
            }
        }
    }

    /**
     * Stores the folder, hands it to the downloader and refreshes the open download dialog.
     */
    public void choose(File dir) {
        SPUtils.put("download_path", dir.getAbsolutePath());
        DownloadManager manager = DownloadManager.getInstance();
        DownloadConfig config = manager.config;
        // Without a config only the saved preference changes; with one, the new folder is set and
        // sent through the manager's executor.
        if (config != null) {
            config.downloadDir = dir.getAbsolutePath();
            manager.executor.execute(new SendConfigTask(manager));
        }
        DownloadUtil.updateDownloadPath();
        finish();
    }
}
