package com.zallalor.timber.loaders;

import android.content.Context;
import android.provider.MediaStore;

import com.zallalor.timber.data.Song2;
import com.zallalor.timber.dataloaders.LastAddedLoader;
import com.zallalor.timber.dataloaders.RecentSongsQuery;
import com.zallalor.timber.ui.MusicUtils;

import java.util.List;

/**
 * Loads the songs of one playlist in play order. The automatic last added and recently played
 * playlists come from their own sources.
 */
public class PlaylistSongsLoader extends BaseLoader<List<Song2>> {

    public interface Listener extends BaseLoader.Listener<List<Song2>> {
    }

    private final long playlistId;

    public PlaylistSongsLoader(Context context, long playlistId) {
        super(context);
        this.playlistId = playlistId;
    }

    @Override
    protected List<Song2> doInBackground(String... params) {
        if (playlistId == MusicUtils.SpecialPlaylist.LastAdded.id) {
            return LastAddedLoader.getLastAddedSongs(context);
        }
        if (playlistId == MusicUtils.SpecialPlaylist.RecentlyPlayed.id) {
            return SongCountLoader.getSongs(RecentSongsQuery.query(context));
        }
        // The members carry the song columns; the song's id is in audio_id.
        String[] projection = SongCountLoader.PROJECTION.clone();
        projection[0] = MediaStore.Audio.Playlists.Members.AUDIO_ID;
        return SongCountLoader.getSongs(context.getContentResolver().query(
                MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId), projection,
                SongCountLoader.SONG_SELECTION, null, MediaStore.Audio.Playlists.Members.PLAY_ORDER));
    }
}
