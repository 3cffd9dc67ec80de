/*
 * Shows playlists as cards with name, song count and art, and opens the playlist's detail screen
 * on tap. For user playlists every card uses the same action and placeholder. With systemPlaylists
 * set, the playlist id picks both: one pair for last added, one for recently played, and a third
 * for any other id.
 */
package com.zallalor.timber.adapters;

import android.app.Activity;
import android.content.ContentUris;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zallalor.timber.R;
import com.zallalor.timber.data.Playlist;
import com.zallalor.timber.ui.MusicUtils;
import com.zallalor.timber.ui.NavigationUtils;

import java.util.List;

/**
 * Playlist cards of a home card's grid. A tap opens the playlist; system playlists open with the
 * action and art of their kind.
 */
public class HorizontalSongAdapter extends RecyclerView.Adapter<HorizontalSongAdapter.ItemHolder> {

    private final Activity activity;
    private final List<Playlist> playlists;
    private final boolean systemPlaylists;

    public HorizontalSongAdapter(Activity activity, List<Playlist> playlists, boolean systemPlaylists) {
        this.activity = activity;
        this.playlists = playlists;
        this.systemPlaylists = systemPlaylists;
    }

    @Override
    public int getItemCount() {
        // A null list shows no cards.
        return playlists != null ? playlists.size() : 0;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_playlist_card, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        final Playlist playlist = playlists.get(position);
        // Any system playlist whose id is neither last added nor recently played gets the
        // favorites action.
        final String action = !systemPlaylists ? "navigate_playlist"
                : playlist.id == MusicUtils.SpecialPlaylist.LastAdded.id ? "navigate_playlist_lastadded"
                : playlist.id == MusicUtils.SpecialPlaylist.RecentlyPlayed.id ? "navigate_playlist_recent"
                : "navigate_playlist_favorites";
        // Follows the same id test: last added shows bg_lastplayed, recently played shows
        // bg_mostplayed, and any other id shows bg_favorite.
        int placeholderId = !systemPlaylists ? R.mipmap.bg_album
                : playlist.id == MusicUtils.SpecialPlaylist.LastAdded.id ? R.mipmap.bg_lastplayed
                : playlist.id == MusicUtils.SpecialPlaylist.RecentlyPlayed.id ? R.mipmap.bg_mostplayed
                : R.mipmap.bg_favorite;
        holder.name.setText(playlist.name);
        holder.count.setText(activity.getString(R.string.count_songs, playlist.songCount));
        // The placeholder shows while loading and also when the art fails to load.
        ImageLoader.getInstance().displayImage(playlist.album, holder.art, new DisplayImageOptions.Builder()
                .cacheInMemory(true).showImageOnLoading(placeholderId).showImageOnFail(placeholderId).build());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The art is the album art of the playlist's first song, when it has one.
                long albumId = playlist.album.startsWith("content://") ? ContentUris.parseId(Uri.parse(playlist.album)) : -1;
                NavigationUtils.navigateToPlaylistDetail(activity, action, albumId, playlist.name, 0, playlist.id);
            }
        });
    }

    public class ItemHolder extends RecyclerView.ViewHolder {
        private final ImageView art;
        private final TextView name, count;

        public ItemHolder(View v) {
            super(v);
            art = (ImageView) v.findViewById(R.id.playlist_art);
            name = (TextView) v.findViewById(R.id.playlist_name);
            count = (TextView) v.findViewById(R.id.playlist_count);
        }
    }
}
