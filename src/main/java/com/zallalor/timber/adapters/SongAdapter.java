/*
 * Lists songs with title, artist, album art and a popup menu, and marks the one currently playing.
 * playingSong tracks that song: the constructor finds it from the player's current audio id, and
 * onPlaybackChanged() moves it and calls notifyUpdate() on each song affected. bindSong()
 * registers each holder with its song through setNotifier() and styles the row directly from
 * MusicPlayer. onSongChanged() applies the same styling later, but only while the holder still
 * shows that song. Row positions serve directly as queue and id indices, since getSongIds()
 * returns one id per row in list order.
 */
package com.zallalor.timber.adapters;

import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zallalor.timber.MusicPlayer;
import com.zallalor.timber.R;
import com.zallalor.timber.data.Song2;
import com.zallalor.timber.dialog.AddToPlaylistDialog;
import com.zallalor.timber.ui.AppInfoUtils;
import com.zallalor.timber.ui.MusicUtils;
import com.zallalor.timber.ui.NavigationUtils;

import java.util.List;

public class SongAdapter extends RecyclerView.Adapter {

    /**
     * Static, so the queue position read by the most recently built adapter is shared by every
     * instance.
     */
    public static int queuePosition;

    protected List<Song2> songs;
    private AppCompatActivity activity;
    /**
     * Theme name used to look up the accent and primary text colours.
     */
    private String themeKey;

    /**
     * First song whose id equals the current audio id, or null when none matches or playback has
     * stopped.
     */
    private Song2 playingSong;

    public SongAdapter(AppCompatActivity activity, List<Song2> songs) {
        this.songs = songs;
        this.activity = activity;

        queuePosition = MusicPlayer.getQueuePosition();
        long id = MusicPlayer.getCurrentAudioId();
        // songs must not be null here, although getItemCount() accepts null.
        for (Song2 song:songs) {
            if (song.id == id) {
                playingSong = song;
                break;
            }
        }
        themeKey = AppInfoUtils.getThemeName(activity);
    }

    @Override
    public int getItemCount() {
        return songs != null ? songs.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createSongViewHolder(parent, viewType);
    }

    public SongViewHolder createSongViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_song_timber1, null);
        return new SongViewHolder(v);
    }

    public class SongViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, Song2.SongListener {

        protected TextView titleText;

        protected TextView artistText;

        protected ImageView albumArt;

        protected ImageView menuButton;

        /**
         * Visible only while this row's song is the current one and is playing.
         */
        private ImageView visualizer;


        public SongViewHolder(View v) {
            super(v);

            titleText = (TextView) v.findViewById(R.id.song_title);
            artistText = (TextView) v.findViewById(R.id.song_artist);
            albumArt = (ImageView) v.findViewById(R.id.albumArt);
            menuButton = (ImageView) v.findViewById(R.id.popup_menu);
            visualizer = (ImageView) v.findViewById(R.id.visualizer);

            v.setOnClickListener(this);
        }

        @Override
        public void onSongChanged(Song2 audio, boolean isPlaying) {
            Log.d("BaseQueueAdapter", "onStatusChanged audioId:" + audio.id + ", isPlaying:" + isPlaying);
            // A holder reused for another song no longer shows this one.
            if (getAdapterPosition() == RecyclerView.NO_POSITION || songs.get(getAdapterPosition()) != audio)
                return;
            // While playing, the title takes the accent colour and the visualizer shows; otherwise
            // the title takes the primary text colour and the visualizer hides.
            if (isPlaying) {
                titleText.setTextColor(com.afollestad.appthemeengine.Config.accentColor(activity, themeKey));
                visualizer.setVisibility(View.VISIBLE);
            } else {
                titleText.setTextColor(com.afollestad.appthemeengine.Config.textColorPrimary(activity, themeKey));
                visualizer.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            // The position is read when the runnable runs 100 ms later, not at tap time, and is
            // used as the player's queue position. Rows therefore must follow the queue's order.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    MusicPlayer.setQueuePosition(getAdapterPosition());
                }
            }, 100);
        }


    }

    /**
     * Compares the new state with playingSong. A stop tells the tracked song false and clears it.
     * A play with no tracked song finds the first song matching audioId and tells it true. A play
     * of a different song tells the old one false, then the new one true. The same song is told
     * true again. For example, with playingSong id 7, a call (9, true) updates 7 with false and
     * then tracks the song with id 9. If no song matches in that case, playingSong keeps the old
     * song.
     */
    public void onPlaybackChanged(long audioId, boolean isPlaying) {
        Log.d("BaseQueueAdapter", "onMetaChanged audioId:" + audioId + ", isPlaying:" + isPlaying);
        if (!isPlaying && playingSong != null) {
            playingSong.notifyUpdate(isPlaying);
            playingSong = null;
        }
        if (isPlaying) {
            if (playingSong == null) {
                for (Song2 song:songs) {
                    if (song.id == audioId) {
                        playingSong = song;
                        playingSong.notifyUpdate(isPlaying);
                        break;
                    }
                }
            } else if (playingSong.id != audioId) {
                playingSong.notifyUpdate(false);
                for (Song2 song:songs) {
                    if (song.id == audioId) {
                        playingSong = song;
                        playingSong.notifyUpdate(isPlaying);
                        break;
                    }
                }
            } else {
                playingSong.notifyUpdate(isPlaying);
            }
        }
    }



    /**
     * The position is read when the item is clicked, since rows below a deleted one move up
     * without being bound again. It is used directly with both songs and getSongIds.
     */
    private void setupPopupMenu(final SongViewHolder holder) {
        holder.menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu menu = new PopupMenu(activity, v);
                menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        final int position = holder.getAdapterPosition();
                        switch (item.getItemId()) {
                            case R.id.popup_song_play:
                                MusicPlayer.playAll(activity, getSongIds(), position, -1, MusicUtils.ItemType.NA, false);
                                break;
                            case R.id.popup_song_addto_playlist:
                                AddToPlaylistDialog.newInstance(songs.get(position))
                                        .show(activity.getSupportFragmentManager(), "ADD_PLAYLIST");
                                break;
                            case R.id.popup_song_goto_album:
                                NavigationUtils.navigateToAlbum(activity, songs.get(position).albumId);
                                break;
                            case R.id.popup_song_goto_artist:
                                NavigationUtils.navigateToArtist(activity, songs.get(position).artistId);
                                break;
                            case R.id.popup_song_play_next:
                                long id[] = new long[1];
                                id[0] = songs.get(position).id;
                                MusicPlayer.playNext(activity, id,
                                        -1, MusicUtils.ItemType.NA);
                                break;
                            case R.id.popup_song_addto_queue:
                                long id2[] = new long[1];
                                id2[0] = songs.get(position).id;
                                MusicPlayer.addToQueue(activity, id2,
                                        -1, MusicUtils.ItemType.NA);
                                break;
                            case R.id.popup_song_delete:
                                MusicUtils.showDeleteDialog(activity, songs.get(position).title, songs.get(position).id, SongAdapter.this, position);
                                break;
                        }
                        return false;
                    }
                });
                menu.inflate(R.menu.popup_song);
                // Every menu item stays visible, including go-to-artist.
                menu.show();
            }
        });
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindSong((SongViewHolder) holder, position);
    }

    public void bindSong(SongViewHolder holder, int position) {
        Song2 localItem = songs.get(position);
        // The holder is handed to the song as its listener. A reused holder is handed to whichever
        // song it is bound to next, and ignores the songs it showed before.
        localItem.setNotifier(holder);

        holder.titleText.setText(localItem.title);
        holder.artistText.setText(localItem.artistName);

        // The current song gets the accent colour even when paused; the visualizer shows only
        // while the player is playing.
        if (MusicPlayer.getCurrentAudioId() == localItem.id) {
            holder.titleText.setTextColor(com.afollestad.appthemeengine.Config.accentColor(activity, themeKey));
            if (MusicPlayer.isPlaying())
                holder.visualizer.setVisibility(View.VISIBLE);
            else
                holder.visualizer.setVisibility(View.GONE);
        } else {
            holder.titleText.setTextColor(com.afollestad.appthemeengine.Config.textColorPrimary(activity, themeKey));
            holder.visualizer.setVisibility(View.GONE);
        }


        // Caching avoids reloading covers on rebinds, and resetViewBeforeLoading stops a reused
        // row from showing its previous cover while this one loads.
        ImageLoader.getInstance().displayImage(MusicUtils.getAlbumArtUri(localItem.albumId).toString(), holder.albumArt, new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true).imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY).showImageOnLoading(R.drawable
                        .ic_empty_music2).resetViewBeforeLoading(true).build());

        // Set again on every bind, replacing this holder's previous menu listener.
        setupPopupMenu(holder);
    }

    /**
     * One id per row in list order, so index i matches adapter position i. An empty list gives an
     * empty array.
     */
    public long[] getSongIds() {
        long[] ret = new long[getItemCount()];
        for (int i = 0; i < getItemCount(); i++) {
            ret[i] = songs.get(i).id;
        }
        return ret;
    }
}
