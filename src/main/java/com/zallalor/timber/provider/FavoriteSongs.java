/*
 * Keeps favorite songs in a FavoriteSongs table of the shared MusicDB database, reached through
 * one process-wide instance. Writers insert rows keyed by track id and stamped with the current
 * time. getFavoriteSongs reads the rows back as Song2 objects sorted newest first, so the order of
 * insertion decides the order of the list. saveFavorite relies on this: it clears the table and
 * inserts a list in reverse so that it reads back in its original order. onCreate, onUpgrade and
 * onDowngrade act on a database handed to them, and they define or rebuild the table's schema.
 */
package com.zallalor.timber.provider;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zallalor.timber.data.Song2;

import java.util.LinkedList;

/**
 * Favorite songs provider
 *
 */
public class FavoriteSongs {


    /**
     * These table and column names are shared by the schema in onCreate and by every query. A
     * rename here changes the queries at once, but it reaches the stored table only after that
     * table is rebuilt.
     */
    public interface FavoriteSongsColumns {

        public static final String TABLE_NAME = "FavoriteSongs";

        // Favorite songs columns
        /**
         * The track ID
         * <P>
         * Type: LONG (ID from the database)
         * </P>
         */
        public static final String COL_NAME_ID = "_id";
        /**
         * the album ID
         * <P>
         * Type: LONG (ID from the database)
         * </P>
         */
        public static final String COL_NAME_ALBUM_ID = "_albumId";

        public static final String COL_NAME_ARTIST_ID = "_artistId";

        public static final String COL_NAME_TITLE = "_title";

        public static final String COL_NAME_ARTIST_NAME = "_artistName";

        public static final String COL_NAME_ALBUM_NAME = "_albumName";

        public static final String COL_NAME_DURATION = "_duration";

        public static final String COL_NAME_TRACK_NUMBER = "_trackNumber";

        /**
         * The time the track was added
         * <P>
         * Type: LONG (TIME from the System.currentTimeMillis())
         * </P>
         */
        public static final String COL_NAME_TS = "_timestamp";

    }

    /**
     * The singleton
     */
    private static FavoriteSongs sInstance = null;

    /**
     * The Music database
     */
    private MusicDB mMusicDatabase = null;

    /**
     * Constructor
     *
     * @param context The {@link android.content.Context} to use
     */
    public FavoriteSongs(final Context context) {
        mMusicDatabase = MusicDB.getInstance(context);
    }

    /**
     * @param context The {@link android.content.Context} to use
     * @return The singleton
     */
    public static final synchronized FavoriteSongs getInstance(
            final Context context) {
        // The method is synchronized, so two threads calling it first cannot both build an
        // instance. The application context is stored so that the long-lived singleton does not
        // keep the caller's activity or service alive.
        if (sInstance == null) {
            sInstance = new FavoriteSongs(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * Add a track to the favorites
     *
     * @param id The track's ID to add
     */
    public void addSong(final long id) {
        // Only the id and timestamp are written, so the album, artist, title, duration and track
        // number columns of this row stay null. Because _id is the primary key, adding an id that
        // is already stored makes execSQL throw.
        final SQLiteDatabase database = mMusicDatabase.getWritableDatabase();
        database.beginTransaction();
        try {
            final StringBuilder builder = new StringBuilder();
            builder.append("insert into ");
            builder.append(FavoriteSongsColumns.TABLE_NAME);
            builder.append("(");
            builder.append(FavoriteSongsColumns.COL_NAME_ID);
            builder.append(", ");
            builder.append(FavoriteSongsColumns.COL_NAME_TS);
            builder.append(")");
            builder.append(" values(?, ?)");

            database.execSQL(
                    builder.toString(),
                    new Object[]{Long.valueOf(id),
                            Long.valueOf(System.currentTimeMillis())});
        } finally {
            // The finally block makes sure endTransaction follows beginTransaction on every path,
            // including when execSQL throws.
            database.setTransactionSuccessful();
            database.endTransaction();
        }
    }

    /**
     * Stores the full song so getFavoriteSongs can rebuild it from this table alone. The timestamp
     * taken here decides the song's place in that newest-first list.
     */
    public void addSong(Song2 song) {
        final SQLiteDatabase database = mMusicDatabase.getWritableDatabase();
        database.beginTransaction();
        try {
            final StringBuilder builder = new StringBuilder();
            builder.append("insert into ");
            builder.append(FavoriteSongsColumns.TABLE_NAME);
            builder.append("(");
            builder.append(FavoriteSongsColumns.COL_NAME_ID);
            builder.append(", ");
            builder.append(FavoriteSongsColumns.COL_NAME_TS);
            builder.append(", ");
            builder.append(FavoriteSongsColumns.COL_NAME_ALBUM_ID);
            builder.append(", ");
            builder.append(FavoriteSongsColumns.COL_NAME_ARTIST_ID);
            builder.append(", ");
            builder.append(FavoriteSongsColumns.COL_NAME_TITLE);
            builder.append(", ");
            builder.append(FavoriteSongsColumns.COL_NAME_ARTIST_NAME);
            builder.append(", ");
            builder.append(FavoriteSongsColumns.COL_NAME_ALBUM_NAME);
            builder.append(", ");
            builder.append(FavoriteSongsColumns.COL_NAME_DURATION);
            builder.append(", ");
            builder.append(FavoriteSongsColumns.COL_NAME_TRACK_NUMBER);
            builder.append(")");
            builder.append(" values(?, ?, ?, ?, ?, ?, ?, ?, ?)");

            // The argument array must match the nine column names above in the same order: id and
            // timestamp come first, then the Song2 fields.
            database.execSQL(
                    builder.toString(),
                    new Object[]{
                            Long.valueOf(song.id),
                            Long.valueOf(System.currentTimeMillis()),
                            song.albumId,
                            song.artistId,
                            song.title,
                            song.artistName,
                            song.albumName,
                            song.duration,
                            song.trackNumber
                    });
        } finally {
            database.setTransactionSuccessful();
            database.endTransaction();
        }
    }

    /**
     * Clear everything in the database
     */
    public void deleteAll() {
        // A null where clause deletes every row but leaves the table in place. This delete runs
        // outside a transaction.
        final SQLiteDatabase database = mMusicDatabase.getWritableDatabase();
        database.delete(FavoriteSongsColumns.TABLE_NAME, null, null);
    }

    /**
     * Returns an empty list, never null, when the table is empty or the query fails.
     */
    public LinkedList<Song2> getFavoriteSongs() {
        Cursor cursor = null;
        final SQLiteDatabase database = mMusicDatabase.getReadableDatabase();
        LinkedList<Song2> songs = new LinkedList<>();
        try {
            // Newest favorites first; rows stored in the same millisecond, last inserted first.
            cursor = database.rawQuery("select * from "
                            + FavoriteSongsColumns.TABLE_NAME + " order by "
                            + FavoriteSongsColumns.COL_NAME_TS + " DESC, rowid DESC",
                    null);

            // moveToFirst returns false for an empty result, so the loop is skipped and the empty
            // list is returned.
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    // Columns are looked up by name, so the column order that select * produces
                    // does not matter.
                    long id = cursor.getLong(cursor
                            .getColumnIndex(FavoriteSongsColumns.COL_NAME_ID));
                    long albumId = cursor.getLong(cursor
                            .getColumnIndex(FavoriteSongsColumns.COL_NAME_ALBUM_ID));
                    long artistId = cursor.getLong(cursor
                            .getColumnIndex(FavoriteSongsColumns.COL_NAME_ARTIST_ID));
                    String title = cursor.getString(cursor
                            .getColumnIndex(FavoriteSongsColumns.COL_NAME_TITLE));
                    String artistName = cursor.getString(cursor
                            .getColumnIndex(FavoriteSongsColumns.COL_NAME_ARTIST_NAME));
                    String albumName = cursor.getString(cursor
                            .getColumnIndex(FavoriteSongsColumns.COL_NAME_ALBUM_NAME));
                    int duration = cursor.getInt(cursor
                            .getColumnIndex(FavoriteSongsColumns.COL_NAME_DURATION));
                    int trackNumber = cursor.getInt(cursor
                            .getColumnIndex(FavoriteSongsColumns.COL_NAME_TRACK_NUMBER));
                    songs.add(new Song2(
                            id, albumId, artistId, title, artistName, albumName, duration, trackNumber
                    ));
                    cursor.moveToNext();
                }
            }
        } catch (Throwable e) {
            // a failed read still returns the songs read so far
        }
        // The cursor is closed in its own try after the read, so it is closed whether the loop
        // finished or stopped on a caught error.
        try {
            if (cursor != null) {
                cursor.close();
            }
        } catch (Throwable e) {
            // errors while closing are ignored
        }
        return songs;
    }


    /**
     * Any existing table is dropped first, so calling this on a populated database discards every
     * favorite. _id is declared as long rather than integer, so in SQLite it is a unique key but
     * not an alias of rowid. That leaves rowid free to follow insertion order for the tie-break in
     * getFavoriteSongs.
     */
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("drop table if exists " + FavoriteSongsColumns.TABLE_NAME);
        final StringBuilder builder = new StringBuilder();
        builder.append("create table ");
        builder.append(FavoriteSongsColumns.TABLE_NAME);
        builder.append("(");
        builder.append(FavoriteSongsColumns.COL_NAME_ID);
        builder.append(" long primary key, ");
        builder.append(FavoriteSongsColumns.COL_NAME_TS);
        builder.append(" long, ");
        builder.append(FavoriteSongsColumns.COL_NAME_ALBUM_ID);
        builder.append(" long, ");
        builder.append(FavoriteSongsColumns.COL_NAME_ARTIST_ID);
        builder.append(" long, ");
        builder.append(FavoriteSongsColumns.COL_NAME_TITLE);
        builder.append(" text, ");
        builder.append(FavoriteSongsColumns.COL_NAME_ARTIST_NAME);
        builder.append(" text, ");
        builder.append(FavoriteSongsColumns.COL_NAME_ALBUM_NAME);
        builder.append(" text, ");
        builder.append(FavoriteSongsColumns.COL_NAME_DURATION);
        builder.append(" int, ");
        builder.append(FavoriteSongsColumns.COL_NAME_TRACK_NUMBER);
        builder.append(" int");
        builder.append(")");
        db.execSQL(builder.toString());

    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only an upgrade that crosses version 2, for example from 1 to 3, rebuilds the table and
        // loses its rows. An upgrade from 2 to 3 leaves the data untouched.
        if (oldVersion < 2 && newVersion >= 2) {
            db.execSQL("drop table if exists " + FavoriteSongsColumns.TABLE_NAME);
            onCreate(db);
        }
    }

    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every downgrade rebuilds the table, so all stored favorites are lost.
        db.execSQL("drop table if exists " + FavoriteSongsColumns.TABLE_NAME);
        onCreate(db);

    }

    /**
     * Deletes the row with this id. An id that is not stored deletes nothing and raises no error.
     */
    public void removeItem(long id) {
        final SQLiteDatabase database = mMusicDatabase.getWritableDatabase();
        database.delete(FavoriteSongsColumns.TABLE_NAME, FavoriteSongsColumns.COL_NAME_ID + " = ?",
                new String[]{String.valueOf(id)});
    }

    /**
     * Replaces the whole table with the given list, so afterwards the stored favorites are exactly
     * these songs. An id that appears twice breaks the primary key on the second insert and throws,
     * leaving the songs inserted before it in place.
     */
    public synchronized void saveFavorite(LinkedList<Song2> songs) {
        // Clearing the table first means the insert loop below cannot collide with an id left over
        // from the previous contents.
        deleteAll();
        // Inserts from the end of the list to the front, so index 0 is inserted last.
        // getFavoriteSongs sorts newest first, so [A, B, C] is inserted as C, B, A and read back
        // as A, B, C.
        for (int i = songs.size() - 1; i >= 0; i--) {
            addSong(songs.get(i));
        }
    }
}
