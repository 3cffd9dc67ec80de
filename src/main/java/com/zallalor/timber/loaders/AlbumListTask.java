/*
 * Runs ArtistSongLoader.queryAlbums with no selection on BaseTask's background thread, so the
 * listener receives every album in the media store, ordered by album name.
 */
package com.zallalor.timber.loaders;

import android.content.Context;

import com.zallalor.timber.data.Album;

import java.util.List;

/**
 * Loads every album in the library, by name.
 */
public class AlbumListTask extends BaseTask<List<Album>> {

    public interface AlbumListTaskListener extends TaskListener<List<Album>> {
    }

    public AlbumListTask(Context context) {
        super(context);
    }

    @Override
    protected List<Album> doInBackground(String... params) {
        return ArtistSongLoader.queryAlbums(context, null, null);
    }
}
