/*
 * Keeps recently played track ids in the RecentStore table of MusicDB, keyed by id, with the last
 * play time in milliseconds. addSongId writes through insert or replace, getRecentIds reads the
 * ids back newest first, and removeItem and deleteAll clear rows. MusicDB calls onCreate,
 * onUpgrade and onDowngrade to manage the table, and getInstance shares one store per process.
 */
package com.zallalor.timber.provider;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Recently played songs, one row per track with the time it was last played.
 */
public class RecentStore {

    public interface RecentStoreColumns {

        public static final String TABLE_NAME = "RecentStore";

        /**
         * The primary key, so each track has at most one row.
         */
        public static final String COL_NAME_ID = "_id";

        public static final String COL_NAME_TS = "_timestamp";
    }

    private static RecentStore sInstance = null;

    private MusicDB mMusicDatabase = null;

    public RecentStore(final Context context) {
        mMusicDatabase = MusicDB.getInstance(context);
    }

    public static final synchronized RecentStore getInstance(final Context context) {
        if (sInstance == null) {
            sInstance = new RecentStore(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * Records a play. A track played before moves to the front.
     */
    public void addSongId(final long id) {
        final SQLiteDatabase database = mMusicDatabase.getWritableDatabase();
        // On a primary key conflict, SQLite's replace deletes the old row and inserts a new one,
        // so a replay updates the timestamp instead of adding a duplicate.
        database.execSQL("insert or replace into " + RecentStoreColumns.TABLE_NAME + "("
                        + RecentStoreColumns.COL_NAME_ID + ", " + RecentStoreColumns.COL_NAME_TS + ") values(?, ?)",
                new Object[]{id, System.currentTimeMillis()});
    }

    /**
     * The track ids, last played first. A replaced row gets a new rowid, which breaks ties
     * between plays in the same millisecond.
     */
    public long[] getRecentIds() {
        final SQLiteDatabase database = mMusicDatabase.getReadableDatabase();
        Cursor cursor = database.query(RecentStoreColumns.TABLE_NAME, new String[]{RecentStoreColumns.COL_NAME_ID},
                null, null, null, null, RecentStoreColumns.COL_NAME_TS + " DESC, rowid DESC");
        // The array is sized from the row count before reading, so it holds exactly one slot per
        // row; an empty table gives a zero-length array.
        long[] ids = new long[cursor.getCount()];
        // moveToNext drives the loop and i only counts rows, so three rows fill ids[0] through
        // ids[2].
        for (int i = 0; cursor.moveToNext(); i++) {
            ids[i] = cursor.getLong(0);
        }
        cursor.close();
        return ids;
    }

    public void removeItem(final long id) {
        // Removing an id that is not in the table deletes nothing.
        mMusicDatabase.getWritableDatabase().delete(RecentStoreColumns.TABLE_NAME,
                RecentStoreColumns.COL_NAME_ID + " = ?", new String[]{String.valueOf(id)});
    }

    public void deleteAll() {
        mMusicDatabase.getWritableDatabase().delete(RecentStoreColumns.TABLE_NAME, null, null);
    }

    public void onCreate(final SQLiteDatabase db) {
        db.execSQL("create table if not exists " + RecentStoreColumns.TABLE_NAME + "("
                + RecentStoreColumns.COL_NAME_ID + " long primary key, "
                + RecentStoreColumns.COL_NAME_TS + " long)");
    }

    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        // An upgrade only makes sure the table exists; existing rows and columns are kept as they
        // are.
        onCreate(db);
    }

    public void onDowngrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        // A downgrade drops all recent history and starts over with an empty table.
        db.execSQL("drop table if exists " + RecentStoreColumns.TABLE_NAME);
        onCreate(db);
    }
}
