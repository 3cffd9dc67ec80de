/*
 * Shows the playback queue as rows and edits it through SongsManager. The rows are read from the
 * list passed in, while removeSong, removeItem and addItem change SongsManager's list, so rows and
 * edits match only when both are the same list. playingPosition marks the selected row;
 * updatePlayingPosition moves the mark and redraws. Taps go to the Callback set by setCallback,
 * which also hears onReset after removeSong.
 */
package com.zallalor.timber.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zallalor.timber.MusicPlayer;
import com.zallalor.timber.R;
import com.zallalor.timber.data.Song2;
import com.zallalor.timber.data.SongsManager;
import com.zallalor.timber.listeners.Callback;

import java.util.ArrayList;

/**
 * The queue panel's rows, on the queue manager's live list, which its edits change through the
 * manager. A tap hands the row's position to the callback; rows are dragged by R.id.reorder.
 */
public class QueueAdapter extends RecyclerView.Adapter<QueueAdapter.ItemHolder> {

    /**
     * Row of the playing song, or -1.
     */
    public int playingPosition;
    private final Activity activity;
    private final ArrayList<Song2> songs;
    private Callback callback;

    public QueueAdapter(Activity activity, ArrayList<Song2> songs) {
        this.activity = activity;
        this.songs = songs;
        // Read once here; after that only updatePlayingPosition changes it.
        playingPosition = MusicPlayer.getQueuePosition();
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Ids follow row order, so index i of the array is row i.
     */
    public long[] getSongIds() {
        long[] ids = new long[songs.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = songs.get(i).id;
        }
        return ids;
    }

    /**
     * A full rebind is needed because two rows change: the old one loses its mark and the new one
     * gains it. Passing the current value again does nothing.
     */
    public void updatePlayingPosition(int position) {
        if (position != playingPosition) {
            playingPosition = position;
            notifyDataSetChanged();
        }
    }

    /**
     * Drops every row of a song that left the library, and tells the callback the queue changed.
     */
    public void removeSong(Song2 song) {
        // Every row with this song's id goes through the manager. The whole list is redrawn
        // because the rows removed need not be next to each other.
        SongsManager.getInstance(activity).removeById(song.id);
        notifyDataSetChanged();
        if (callback != null) {
            callback.onReset();
        }
    }

    public Song2 getItem(int position) {
        return songs.get(position);
    }

    /**
     * Neither removeItem nor addItem calls notify; the caller must tell the adapter about the
     * moved row.
     */
    public void removeItem(int position) {
        SongsManager.getInstance(activity).removeAt(position);
    }

    public void addItem(int position, Song2 song) {
        SongsManager.getInstance(activity).insertSong(position, song);
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(LayoutInflater.from(activity).inflate(R.layout.item_queue_song, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        Song2 song = songs.get(position);
        holder.title.setText(song.title);
        holder.artist.setText(song.artistName);
        // Selection only marks the row; how it looks comes from the layout's state drawables.
        holder.itemView.setSelected(position == playingPosition);
    }

    public class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView title, artist;

        public ItemHolder(View v) {
            super(v);
            title = (TextView) v.findViewById(R.id.song_title);
            artist = (TextView) v.findViewById(R.id.song_artist);
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The row's position is NO_POSITION while it is being removed or before a layout pass,
            // so no callback is sent then.
            if (callback != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                callback.onPositionChanged(getAdapterPosition());
            }
        }
    }
}
