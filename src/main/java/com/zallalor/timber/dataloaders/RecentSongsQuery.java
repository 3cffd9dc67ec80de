/*
 * Builds the cursor for recently played songs. It takes the ids from RecentStore and lets
 * SongCountLoader query them in that order.
 */
package com.zallalor.timber.dataloaders;

import android.content.Context;
import android.database.Cursor;

import com.zallalor.timber.loaders.SongCountLoader;
import com.zallalor.timber.provider.RecentStore;

public class RecentSongsQuery {

    /**
     * The recently played songs, last played first, for SongCountLoader.getSongs.
     */
    public static Cursor query(Context context) {
        return SongCountLoader.querySongsInOrder(context, RecentStore.getInstance(context).getRecentIds());
    }
}
