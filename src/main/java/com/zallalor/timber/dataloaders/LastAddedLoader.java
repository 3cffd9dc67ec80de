package com.zallalor.timber.dataloaders;

import android.content.Context;
import android.provider.MediaStore;

import com.zallalor.timber.data.Song2;
import com.zallalor.timber.loaders.SongCountLoader;
import com.zallalor.timber.ui.AppSettings;

import java.util.List;

public class LastAddedLoader {

    /**
     * Songs added after the time stored in AppSettings (reset by clearing the last added list),
     * newest first.
     */
    public static List<Song2> getLastAddedSongs(Context context) {
        long cutoff = AppSettings.getInstance(context).getTimestamp() / 1000;
        return SongCountLoader.getSongs(SongCountLoader.querySongs(context, MediaStore.Audio.Media.DATE_ADDED + " > ?",
                new String[]{String.valueOf(cutoff)}, MediaStore.Audio.Media.DATE_ADDED + " DESC"));
    }
}
