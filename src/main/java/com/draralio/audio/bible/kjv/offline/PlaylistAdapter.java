/*
 * Adapts a Playlist to a list view. The count and items come from the playlist, with none while it
 * is null. Each row is inflated from the given layout or reused, then filled from the AudioItem at
 * its position. setPlaylist swaps the list and makes the view redraw.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * The rows of a track list: each row (the given layout, with views R.id.row_title and
 * R.id.row_description) shows an item's title and its description, hidden when empty.
 */
public class PlaylistAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final int rowLayoutResId;
    private Playlist playlist;

    public PlaylistAdapter(Context context, Playlist playlist, int rowLayoutResId) {
        this.inflater = LayoutInflater.from(context);
        this.playlist = playlist;
        this.rowLayoutResId = rowLayoutResId;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        // Makes the list view call getCount and getView again, so the new playlist's rows replace
        // the old ones.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return (playlist != null) ? playlist.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return (playlist != null) ? playlist.getItem(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = (convertView != null) ? convertView : inflater.inflate(rowLayoutResId, parent, false);
        // The list view asks only for positions below getCount, which is 0 while playlist is null.
        AudioItem item = playlist.getItem(position);
        ((TextView) row.findViewById(R.id.row_title)).setText(item.getTitle());
        TextView description = (TextView) row.findViewById(R.id.row_description);
        description.setText(item.getDescription());
        // VISIBLE must be set again because a reused row may have been hidden for an earlier item.
        description.setVisibility((item.getDescription() != null && item.getDescription().length() > 0) ? View.VISIBLE : View.GONE);
        return row;
    }
}
