/*
 * Shows a playlist's songs and handles taps on them. Two values together mark the playing row:
 * playingPosition, set by setPlayingPosition, and playingId, set by setPlayingState. A row gets
 * the accent color only when both match it. The remove button deletes the song from the list and
 * from the playlist through PlaylistManager, then shifts playingPosition so it stays on the same
 * song. A tap on any other part of the row plays the whole list from that row.
 */
package com.zallalor.timber.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zallalor.timber.MusicPlayer;
import com.zallalor.timber.R;
import com.zallalor.timber.activities.BaseActivity;
import com.zallalor.timber.data.PlaylistManager;
import com.zallalor.timber.data.Song2;
import com.zallalor.timber.ui.AppInfoUtils;
import com.zallalor.timber.ui.MusicUtils;

import java.util.ArrayList;

/**
 * Rows of a playlist screen: a tap plays the playlist from that row, the handle R.id.reorder drags
 * the row, and in a user playlist the remove button takes the song out of the playlist.
 */
public class SongListAdapter extends RecyclerView.Adapter<SongListAdapter.ViewHolder> {

    private BaseActivity activity;
    private ArrayList<Song2> songs;
    private long playlistId;
    private boolean isAutoPlaylist;
    /**
     * The theme name is read once, here. Colors looked up in onBindViewHolder use this value.
     */
    private String themeKey;

    /**
     * Row of the playing song, or -1.
     */
    public int playingPosition = -1;
    /**
     * -1 while nothing is playing, so no row's id matches it.
     */
    private long playingId = -1;

    public SongListAdapter(BaseActivity activity, ArrayList<Song2> songs, long playlistId, boolean isAutoPlaylist) {
        this.activity = activity;
        this.songs = songs;
        this.playlistId = playlistId;
        this.isAutoPlaylist = isAutoPlaylist;
        themeKey = AppInfoUtils.getThemeName(activity);
    }

    /**
     * Only a playing song is marked.
     */
    public void setPlayingState(long songId, boolean playing) {
        // Does not redraw; the new value shows on the next bind.
        playingId = playing ? songId : -1;
    }

    /**
     * A song can stand in a playlist more than once; index, the queue position, tells which row
     * plays when the queue came from this playlist.
     */
    public void setPlayingPosition(int index, long songId, boolean playing) {
        // Worked example: ids [5, 7, 5], songId 5, index 2. At i=0 the value is -1, so it is set
        // to 0. At i=2 the row equals index, so it becomes 2. With index 1 it stays 0, the first
        // match. If no row has the id, it stays -1.
        playingPosition = -1;
        for (int i = 0; i < songs.size(); i++) {
            if (songs.get(i).id == songId && (playingPosition == -1 || i == index)) {
                playingPosition = i;
            }
        }
        notifyDataSetChanged();
    }

    public Song2 getSongAt(int position) {
        return songs.get(position);
    }

    /**
     * removeSongAt and addSongAt change only the local list; they do not call notify or
     * PlaylistManager.
     */
    public void removeSongAt(int position) {
        songs.remove(position);
    }

    public void addSongAt(int position, Song2 song) {
        songs.add(position, song);
    }

    public long[] getSongIds() {
        long[] ids = new long[songs.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = songs.get(i).id;
        }
        return ids;
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_playlist_song, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Song2 song = songs.get(position);
        holder.title.setText(song.title);
        holder.artist.setText(song.artistName);
        holder.title.setTextColor(position == playingPosition && song.id == playingId
                ? com.afollestad.appthemeengine.Config.accentColor(activity, themeKey) : com.afollestad.appthemeengine.Config.textColorPrimary(activity, themeKey));
        // Auto playlists hide the remove button, so their rows cannot be deleted from here.
        holder.remove.setVisibility(isAutoPlaylist ? View.GONE : View.VISIBLE);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView title;
        private TextView artist;
        private View remove;

        public ViewHolder(View v) {
            super(v);
            title = (TextView) v.findViewById(R.id.song_title);
            artist = (TextView) v.findViewById(R.id.song_artist);
            remove = v.findViewById(R.id.remove);
            v.setOnClickListener(this);
            remove.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            if (v == remove) {
                // songs.remove returns the removed song, so its id is passed to PlaylistManager
                // while the list shrinks by one.
                PlaylistManager.getInstance(activity).removeFromPlaylist(songs.remove(position).id, playlistId);
                // Example: playing row 4 and row 2 removed, so the song moves to row 3. If the
                // playing row itself is removed, nothing is marked.
                if (position < playingPosition) {
                    playingPosition--;
                } else if (position == playingPosition) {
                    playingPosition = -1;
                }
                notifyItemRemoved(position);
            } else {
                // The ids are passed in row order, so position marks where playback starts inside
                // this playlist.
                MusicPlayer.playAll(activity, getSongIds(), position, playlistId, MusicUtils.ItemType.Playlist, false);
            }
        }
    }
}
