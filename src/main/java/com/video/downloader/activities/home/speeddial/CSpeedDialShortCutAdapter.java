/*
 * Shows the stored shortcuts as tiles, each with its decoded icon and title, in the grid that
 * ShortCutViewHolder sets up. The list is filled from outside through the public items field and
 * is redrawn when SpeedDialAdapter binds its shortcut section. A tap posts event 4003 with the
 * shortcut's URL, the same event SearchActivity posts to open an address.
 */
package com.video.downloader.activities.home.speeddial;

import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.video.downloader.bean.ShortCutItem;
import com.video.downloader.utils.EventUtil;

import java.util.ArrayList;
import java.util.List;

import all.video.downloader.video.saver.R;

/**
 * The shortcut tiles of the speed dial; a tap opens the shortcut's site in the current tab.
 */
public class CSpeedDialShortCutAdapter extends RecyclerView.Adapter<CSpeedDialShortCutAdapter.TileHolder> {

    public List<ShortCutItem> items = new ArrayList<>();

    static class TileHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView title;

        TileHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.iv_shortcut_icon);
            title = view.findViewById(R.id.tv_shortcut_title);
        }
    }

    @Override
    public TileHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TileHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_speed_dial_shortcut, parent, false));
    }

    @Override
    public void onBindViewHolder(TileHolder holder, int position) {
        // The item is captured here, so the click listener opens the URL of the shortcut bound
        // now, not whatever sits at this position later.
        final ShortCutItem item = items.get(position);
        byte[] icon = item.getIconBytes();
        // The icon is decoded again on every bind. With no bytes, or bytes BitmapFactory cannot
        // decode (it then returns null), the image is cleared, so a recycled tile never keeps
        // another shortcut's icon.
        holder.icon.setImageBitmap(icon == null ? null : BitmapFactory.decodeByteArray(icon, 0, icon.length));
        holder.title.setText(item.getTitle());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventUtil.post(4003, item.getUrl());
            }
        });
    }

    @Override
    public int getItemCount() {
        // items is public and can be replaced, so a null list counts as empty instead of throwing.
        return items == null ? 0 : items.size();
    }
}
