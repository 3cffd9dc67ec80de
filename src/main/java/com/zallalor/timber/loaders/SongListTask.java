/*
 * Queries the media store's audio table for all music with a title, using SongCountLoader's
 * selection, and builds one Song per row in TITLE_KEY order. It runs on BaseTask's background
 * thread, and the listener gets the list when the task completes. A null cursor yields an empty
 * list.
 */
package com.zallalor.timber.loaders;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.zallalor.timber.data.Song;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the whole library as Song records, by title.
 */
public class SongListTask extends BaseTask<List<Song>> {

    public interface SongListTaskListener extends TaskListener<List<Song>> {
    }

    public SongListTask(Context context) {
        super(context);
    }

    @Override
    protected List<Song> doInBackground(String... params) {
        List<Song> songs = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ALBUM,
                        MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.YEAR},
                SongCountLoader.SONG_SELECTION, null, MediaStore.Audio.Media.TITLE_KEY);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Columns 0 to 5 follow the projection order: _ID, TITLE, ALBUM, ALBUM_ID,
                // DURATION, YEAR.
                songs.add(new Song(cursor.getLong(0), cursor.getString(1), cursor.getString(2), cursor.getLong(3),
                        cursor.getInt(4), cursor.getInt(5)));
            }
            cursor.close();
        }
        return songs;
    }
}
