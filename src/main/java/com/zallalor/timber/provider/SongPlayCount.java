/*
 * Keeps a per-track play counter in its own table of the MusicDB database, keyed by track id.
 * Callers share one instance from getInstance. bumpSongCount creates or increments a row,
 * removeItem and deleteAll delete rows, and onCreate, onUpgrade and onDowngrade build or rebuild
 * the table on the database handle passed in.
 */
package com.zallalor.timber.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * How many times each track has been played.
 */
public class SongPlayCount {

    public interface SongPlayCountColumns {

        public static final String TABLE_NAME = "SongPlayCount";

        public static final String COL_NAME_ID = "_id";

        public static final String COL_NAME_COUNT = "_count";
    }

    /**
     * Created on the first getInstance call and reused after that; getInstance is synchronized, so
     * two first calls at the same time still make one instance.
     */
    private static SongPlayCount sInstance = null;

    private MusicDB mMusicDatabase = null;

    public SongPlayCount(final Context context) {
        mMusicDatabase = MusicDB.getInstance(context);
    }

    public static final synchronized SongPlayCount getInstance(final Context context) {
        if (sInstance == null) {
            sInstance = new SongPlayCount(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * Records a play: a new track starts at 1, a known one counts up.
     */
    public void bumpSongCount(final long id) {
        final SQLiteDatabase database = mMusicDatabase.getWritableDatabase();
        // Both statements share one transaction, so the insert and the increment commit together;
        // if either throws, endTransaction runs without setTransactionSuccessful and both are
        // rolled back.
        database.beginTransaction();
        try {
            // "insert or ignore" leaves an existing row alone, so a new id gets count 0 and the
            // update below makes it 1, while an id already at 2 goes straight to 3.
            database.execSQL("insert or ignore into " + SongPlayCountColumns.TABLE_NAME + "("
                    + SongPlayCountColumns.COL_NAME_ID + ", " + SongPlayCountColumns.COL_NAME_COUNT + ") values(?, 0)",
                    new Object[]{id});
            database.execSQL("update " + SongPlayCountColumns.TABLE_NAME + " set " + SongPlayCountColumns.COL_NAME_COUNT
                    + " = " + SongPlayCountColumns.COL_NAME_COUNT + " + 1 where " + SongPlayCountColumns.COL_NAME_ID + " = ?",
                    new Object[]{id});
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    public void removeItem(final long id) {
        mMusicDatabase.getWritableDatabase().delete(SongPlayCountColumns.TABLE_NAME,
                SongPlayCountColumns.COL_NAME_ID + " = ?", new String[]{String.valueOf(id)});
    }

    public void deleteAll() {
        mMusicDatabase.getWritableDatabase().delete(SongPlayCountColumns.TABLE_NAME, null, null);
    }

    public void onCreate(final SQLiteDatabase db) {
        // "if not exists" lets onUpgrade call this again without failing when the table is already
        // there.
        db.execSQL("create table if not exists " + SongPlayCountColumns.TABLE_NAME + "("
                + SongPlayCountColumns.COL_NAME_ID + " long primary key, "
                + SongPlayCountColumns.COL_NAME_COUNT + " int)");
    }

    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        // An upgrade keeps the existing counts and only creates the table if it is missing.
        onCreate(db);
    }

    public void onDowngrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        // A downgrade drops the table, so all counts are lost before the empty table is recreated.
        db.execSQL("drop table if exists " + SongPlayCountColumns.TABLE_NAME);
        onCreate(db);
    }
}
