package com.zallalor.timber.adapters;

import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;

import com.zallalor.timber.MusicPlayer;
import com.zallalor.timber.data.Song2;
import com.zallalor.timber.ui.MusicUtils;

import java.util.ArrayList;

/**
 * SongAdapter over a song list that keeps its list object: a new data set is copied into it, so a
 * list handed out live, such as the library's, stays the one shown. A tapped row plays the list
 * from that row.
 */
public class SongAdapter3 extends SongAdapter {

    private AppCompatActivity activity;
    private ArrayList<Song2> newSongs;

    /**
     * The flag and the id are taken as SongListFragment passes them (false, -101); no row depends
     * on them.
     */
    public SongAdapter3(AppCompatActivity activity, ArrayList<Song2> songs, boolean isPlaylist, long playlistId) {
        super(activity, songs);
        this.activity = activity;
    }

    /**
     * May run off the UI thread; the songs are taken over by refresh, on the UI thread.
     */
    public void updateDataSet(ArrayList<Song2> songs) {
        newSongs = songs;
    }

    public void refresh() {
        if (newSongs != null && newSongs != songs) {
            songs.clear();
            songs.addAll(newSongs);
        }
        newSongs = null;
        notifyDataSetChanged();
    }

    public void updatePlayingState(long id, boolean playing) {
        onPlaybackChanged(id, playing);
    }

    @Override
    public SongViewHolder createSongViewHolder(ViewGroup parent, int viewType) {
        return new SongViewHolder(super.createSongViewHolder(parent, viewType).itemView) {
            @Override
            public void onClick(View v) {
                MusicPlayer.playAll(activity, getSongIds(), getAdapterPosition(), -1, MusicUtils.ItemType.NA, false);
            }
        };
    }
}
