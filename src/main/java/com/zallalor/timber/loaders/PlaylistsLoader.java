/*
 * Builds the playlist list in two stages: one Playlist per MusicUtils.SpecialPlaylist value, then
 * the media store playlists in name order. Every entry starts with count 0 and the art key
 * "nosongs". Each entry is then passed to MusicUtils.fillPlaylistInfo, and the finished list
 * reaches listeners through BaseLoader.
 */
package com.zallalor.timber.loaders;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.zallalor.timber.data.Playlist;
import com.zallalor.timber.ui.MusicUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the automatic playlists (negative ids) followed by the user's playlists by name, each
 * with its song count and art.
 */
public class PlaylistsLoader extends BaseLoader<List<Playlist>> {

    public interface Listener extends BaseLoader.Listener<List<Playlist>> {
    }

    public PlaylistsLoader(Context context) {
        super(context);
    }

    @Override
    protected List<Playlist> doInBackground(String... params) {
        List<Playlist> playlists = new ArrayList<>();
        for (MusicUtils.SpecialPlaylist special : MusicUtils.SpecialPlaylist.values()) {
            // Special playlists go in first, in their enum order, ahead of any user playlist.
            playlists.add(new Playlist(special.id, context.getString(special.nameResId), 0, "nosongs"));
        }
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Playlists._ID, MediaStore.Audio.Playlists.NAME}, null, null,
                MediaStore.Audio.Playlists.NAME);
        // A null cursor leaves only the special playlists.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                playlists.add(new Playlist(cursor.getLong(0), cursor.getString(1), 0, "nosongs"));
            }
            cursor.close();
        }
        // Runs after both stages, so special and user playlists pass through the same step.
        for (Playlist playlist : playlists) {
            MusicUtils.fillPlaylistInfo(context, playlist);
        }
        return playlists;
    }
}
