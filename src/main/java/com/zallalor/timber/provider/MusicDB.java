/*
 * A single SQLiteOpenHelper over musicdb.db, obtained through getInstance, which keeps one
 * process-wide instance built on the application context. Creating, upgrading and downgrading
 * tables is delegated in a fixed order to FavoriteSongs, RecentStore and SongPlayCount, and each
 * is handed the open database.
 */
package com.zallalor.timber.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's own database. It holds the tables of FavoriteSongs, RecentStore and SongPlayCount,
 * each of which creates and upgrades its own table.
 */
public class MusicDB extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "musicdb.db";

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on an existing database; lowering it
     * makes it call onDowngrade.
     */
    private static final int VERSION = 2;

    private static MusicDB sInstance = null;

    private final Context mContext;

    public MusicDB(final Context context) {
        super(context, DATABASE_NAME, null, VERSION);
        mContext = context;
    }

    public static final synchronized MusicDB getInstance(final Context context) {
        if (sInstance == null) {
            // Using the application context keeps the shared helper from holding on to an
            // activity.
            sInstance = new MusicDB(context.getApplicationContext());
        }
        return sInstance;
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        // SQLiteOpenHelper calls this only when the database file is first created, and each store
        // adds its own table here.
        FavoriteSongs.getInstance(mContext).onCreate(db);
        RecentStore.getInstance(mContext).onCreate(db);
        SongPlayCount.getInstance(mContext).onCreate(db);
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        FavoriteSongs.getInstance(mContext).onUpgrade(db, oldVersion, newVersion);
        RecentStore.getInstance(mContext).onUpgrade(db, oldVersion, newVersion);
        SongPlayCount.getInstance(mContext).onUpgrade(db, oldVersion, newVersion);
    }

    @Override
    public void onDowngrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        // SQLiteOpenHelper's default downgrade throws; overriding it lets each store handle the
        // change itself, as RecentStore does by dropping and recreating its table.
        FavoriteSongs.getInstance(mContext).onDowngrade(db, oldVersion, newVersion);
        RecentStore.getInstance(mContext).onDowngrade(db, oldVersion, newVersion);
        SongPlayCount.getInstance(mContext).onDowngrade(db, oldVersion, newVersion);
    }
}
