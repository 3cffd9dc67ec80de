package com.zallalor.timber.loaders;

import android.content.Context;

import com.zallalor.timber.data.Song2;

import java.util.ArrayList;

/**
 * Loads the whole library in the sort order stored in AppSettings.
 */
public class LibrarySongsTask extends BaseTask<ArrayList<Song2>> {

    public interface LibrarySongsTaskListener extends TaskListener<ArrayList<Song2>> {
    }

    public LibrarySongsTask(Context context) {
        super(context);
    }

    @Override
    protected ArrayList<Song2> doInBackground(String... params) {
        return SongCountLoader.getAllSongs(context);
    }
}
