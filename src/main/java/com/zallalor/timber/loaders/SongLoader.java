/*
 * Reuses SongCountLoader's query and cursor reader to fetch one artist's music, bound by artist id
 * and sorted by album name, then by track number.
 */
package com.zallalor.timber.loaders;

import android.content.Context;
import android.provider.MediaStore;

import com.zallalor.timber.data.Song2;

import java.util.ArrayList;

public class SongLoader {

    /**
     * The artist's songs, album by album in track order.
     */
    public static ArrayList<Song2> getSongsForArtist(Context context, long artistId) {
        return SongCountLoader.getSongs(SongCountLoader.querySongs(context, MediaStore.Audio.Media.ARTIST_ID + " = ?",
                new String[]{String.valueOf(artistId)}, MediaStore.Audio.Media.ALBUM + ", " + MediaStore.Audio.Media.TRACK));
    }
}
