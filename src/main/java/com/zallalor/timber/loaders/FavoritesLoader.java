/*
 * Fetches FavoriteSongs' list on BaseLoader's background thread and delivers it unchanged to the
 * registered listeners.
 */
package com.zallalor.timber.loaders;

import android.content.Context;

import com.zallalor.timber.data.Song2;
import com.zallalor.timber.provider.FavoriteSongs;

import java.util.LinkedList;

/**
 * Loads the favorites stored in MusicDB, newest first.
 */
public class FavoritesLoader extends BaseLoader<LinkedList<Song2>> {

    /**
     * Gives screens a named type to implement without spelling out the generic result type.
     */
    public interface Listener extends BaseLoader.Listener<LinkedList<Song2>> {
    }

    public FavoritesLoader(Context context) {
        super(context);
    }

    @Override
    protected LinkedList<Song2> doInBackground(String... params) {
        return FavoriteSongs.getInstance(context).getFavoriteSongs();
    }
}
