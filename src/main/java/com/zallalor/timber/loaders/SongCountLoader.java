package com.zallalor.timber.loaders;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.MediaStore;

import com.zallalor.timber.data.Song2;
import com.zallalor.timber.ui.AppSettings;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Reads songs from the media store. Only music with a title counts as a song.
 */
public class SongCountLoader {

    static final String SONG_SELECTION = MediaStore.Audio.Media.IS_MUSIC + "=1 AND " + MediaStore.Audio.Media.TITLE + " != ''";

    static final String[] PROJECTION = {
            MediaStore.Audio.Media._ID, MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.ARTIST_ID,
            MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.TRACK};

    /**
     * A cursor over the songs with these columns, or null when the media store is not there.
     */
    public static Cursor querySongs(Context context, String selection, String[] selectionArgs, String sortOrder) {
        return context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, PROJECTION,
                selection == null ? SONG_SELECTION : SONG_SELECTION + " AND " + selection, selectionArgs, sortOrder);
    }

    /**
     * Reads and closes a cursor made by querySongs. A null cursor gives an empty list.
     */
    public static ArrayList<Song2> getSongs(Cursor cursor) {
        ArrayList<Song2> songs = new ArrayList<>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                songs.add(new Song2(cursor.getLong(0), cursor.getLong(1), cursor.getLong(2), cursor.getString(3),
                        cursor.getString(4), cursor.getString(5), cursor.getInt(6), cursor.getInt(7)));
            }
            cursor.close();
        }
        return songs;
    }

    /**
     * All songs in the sort order stored in AppSettings.
     */
    public static ArrayList<Song2> getAllSongs(Context context) {
        return getSongs(querySongs(context, null, null, AppSettings.getInstance(context).getSongSortOrder()));
    }

    public static int getSongCount(Context context) {
        Cursor cursor = querySongs(context, null, null, null);
        if (cursor == null) {
            return 0;
        }
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Null when no song has this id.
     */
    public static Song2 getSongForId(Context context, long id) {
        ArrayList<Song2> songs = getSongs(querySongs(context, MediaStore.Audio.Media._ID + " = ?",
                new String[]{String.valueOf(id)}, null));
        return songs.isEmpty() ? null : songs.get(0);
    }

    /**
     * The songs with these ids, in the order of the ids, as a cursor that getSongs reads. Ids no
     * longer in the media store are left out.
     */
    public static Cursor querySongsInOrder(Context context, long[] ids) {
        HashMap<Long, Object[]> rows = new HashMap<>();
        // Chunks keep each query under SQLite's limit on bound values.
        for (int start = 0; start < ids.length; start += 500) {
            int end = Math.min(ids.length, start + 500);
            StringBuilder selection = new StringBuilder(MediaStore.Audio.Media._ID + " IN (");
            String[] args = new String[end - start];
            for (int i = start; i < end; i++) {
                selection.append(i == start ? "?" : ",?");
                args[i - start] = String.valueOf(ids[i]);
            }
            Cursor cursor = querySongs(context, selection.append(")").toString(), args, null);
            if (cursor == null) {
                break;
            }
            while (cursor.moveToNext()) {
                Object[] row = new Object[PROJECTION.length];
                for (int c = 0; c < row.length; c++) {
                    row[c] = cursor.getString(c);
                }
                rows.put(cursor.getLong(0), row);
            }
            cursor.close();
        }
        MatrixCursor result = new MatrixCursor(PROJECTION, ids.length);
        for (long id : ids) {
            if (rows.containsKey(id)) {
                result.addRow(rows.get(id));
            }
        }
        return result;
    }
}
