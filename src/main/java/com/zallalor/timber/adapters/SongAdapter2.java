/*
 * Shows a song list with check marks, one row per song title, and tracks which rows are checked.
 * The checks are stored by row position in a SparseBooleanArray, not by song, so they belong to
 * positions rather than to songs. A tap flips the row's check, redraws that row, and reports the
 * new state to the SelectionListener.
 */
package com.zallalor.timber.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import com.zallalor.timber.data.Song2;

import java.util.ArrayList;

/**
 * Song list whose rows are marked and unmarked by tapping; each change goes to the
 * SelectionListener with the row's position.
 */
public class SongAdapter2 extends RecyclerView.Adapter<SongAdapter2.ViewHolder> {

    private Activity activity;
    private ArrayList<Song2> songs;
    private SelectionListener listener;
    /**
     * A position that is missing from the array reads as false, so a row starts unchecked.
     */
    private SparseBooleanArray selected = new SparseBooleanArray();

    public SongAdapter2(Activity activity, ArrayList<Song2> songs, SelectionListener listener) {
        this.activity = activity;
        this.songs = songs;
        this.listener = listener;
    }

    /**
     * Does not redraw, and keeps the checks stored by position.
     */
    public void setSongs(ArrayList<Song2> songs) {
        this.songs = songs;
    }

    /**
     * Turning selection off unmarks every row; tapping marks rows again.
     */
    public void setSelectionEnabled(boolean enabled) {
        // Passing true changes nothing; the rows stay unchecked until they are tapped.
        if (!enabled) {
            selected.clear();
        }
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows instead of failing.
        return songs != null ? songs.size() : 0;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(activity)
                .inflate(android.R.layout.simple_list_item_multiple_choice, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.title.setText(songs.get(position).title);
        holder.title.setChecked(selected.get(position));
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private CheckedTextView title;

        public ViewHolder(View v) {
            super(v);
            title = (CheckedTextView) v.findViewById(android.R.id.text1);
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // add is the new state: an unchecked row (false) becomes true, and a checked one
            // becomes false.
            boolean add = !selected.get(position);
            selected.put(position, add);
            notifyItemChanged(position);
            // The listener is called after the row is redrawn, with the same position and the new
            // state.
            listener.onSongToggled(position, add);
        }
    }

    public interface SelectionListener {
        void onSongToggled(int position, boolean add);
    }
}
