package com.video.downloader.activities.home.speeddial.shortcut;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.video.downloader.AppApplication;
import com.video.downloader.activities.home.speeddial.CSpeedDialShortCutAdapter;

import app.speeddial.ShortCutRefreshTask;

/**
 * The speed dial's shortcut section: a grid of the stored shortcuts.
 */
public class ShortCutViewHolder extends RecyclerView.ViewHolder {

    /**
     * One adapter per holder; SpeedDialAdapter redraws it on each bind.
     */
    public final CSpeedDialShortCutAdapter adapter = new CSpeedDialShortCutAdapter();

    public ShortCutViewHolder(RecyclerView grid) {
        super(grid);
        // Four tiles per row.
        grid.setLayoutManager(new GridLayoutManager(grid.getContext(), 4));
        grid.setAdapter(adapter);
    }

    /**
     * Reads the shortcuts again off the main thread and shows them.
     */
    public void refresh() {
        AppApplication.executor.execute(new ShortCutRefreshTask(this));
    }
}
