/*
 * Queries the media store's album table and turns each row into an Album. queryAlbums takes an
 * optional selection, and load narrows it to one artist id. Results come back ordered by album
 * name, and a null cursor yields an empty list.
 */
package com.zallalor.timber.loaders;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.zallalor.timber.data.Album;

import java.util.ArrayList;

/**
 * Reads albums from the media store, by name.
 */
public class ArtistSongLoader {

    static ArrayList<Album> queryAlbums(Context context, String selection, String[] selectionArgs) {
        ArrayList<Album> albums = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Albums._ID, MediaStore.Audio.Albums.ALBUM,
                        MediaStore.Audio.Albums.NUMBER_OF_SONGS, MediaStore.Audio.Albums.ARTIST_ID},
                selection, selectionArgs, MediaStore.Audio.Albums.ALBUM);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Columns 0 to 3 follow the projection order: _ID, ALBUM, NUMBER_OF_SONGS,
                // ARTIST_ID.
                albums.add(new Album(cursor.getLong(0), cursor.getString(1), cursor.getInt(2), cursor.getInt(3)));
            }
            cursor.close();
        }
        return albums;
    }

    /**
     * The albums of one artist.
     */
    public static ArrayList<Album> load(Context context, long artistId) {
        // The id is bound as a selection argument, so artist 42 gives "artist_id = ?" with the
        // argument "42".
        return queryAlbums(context, MediaStore.Audio.Albums.ARTIST_ID + " = ?", new String[]{String.valueOf(artistId)});
    }
}
