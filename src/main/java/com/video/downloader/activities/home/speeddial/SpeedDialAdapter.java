/*
 * Lays out the speed dial's sections, one row per SpeedDialItem, using its dialType string as the
 * view type. The ad type gets an AdViewHolder that starts loading its banner as soon as it is
 * created. Any other type gets a four-column shortcut grid that starts reading its shortcuts at
 * once. The latest holder of each kind is kept in a public field, which SpeedDialFragment uses to
 * refresh the shortcuts.
 */
package com.video.downloader.activities.home.speeddial;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.video.downloader.activities.home.speeddial.ad.AdViewHolder;
import com.video.downloader.activities.home.speeddial.shortcut.ShortCutViewHolder;

import java.util.ArrayList;
import java.util.List;

import app.speeddial.SpeedDialItem;

/**
 * The sections of the home page's speed dial, by their dial type.
 */
public class SpeedDialAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public List<SpeedDialItem> items = new ArrayList<>();
    public ShortCutViewHolder shortCutViewHolder;
    public AdViewHolder adViewHolder;

    @Override
    public int getItemViewType(int position) {
        // dialType must be a decimal integer string, or parseInt throws NumberFormatException.
        return Integer.parseInt(items.get(position).dialType);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each new ad holder replaces the field and loads a fresh banner. Binding never reloads
        // it.
        if (viewType == Integer.parseInt(SpeedDialItem.TYPE_AD)) {
            adViewHolder = new AdViewHolder(new FrameLayout(parent.getContext()));
            adViewHolder.loadAd();
            return adViewHolder;
        }
        RecyclerView grid = new RecyclerView(parent.getContext());
        grid.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The field always points to the most recently created shortcut holder, which is the one
        // refreshDials refreshes.
        shortCutViewHolder = new ShortCutViewHolder(grid);
        shortCutViewHolder.refresh();
        return shortCutViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only the shortcut section needs binding: its inner grid redraws from its current list,
        // while the ad section keeps the banner it loaded when it was created.
        if (holder instanceof ShortCutViewHolder) {
            ((ShortCutViewHolder) holder).adapter.notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
