package com.zallalor.timber.loaders;

import android.content.Context;

import com.zallalor.timber.MusicPlayer;
import com.zallalor.timber.data.Song2;

import java.util.List;

/**
 * Loads the play queue: the player's track ids as songs, in queue order.
 */
public class SongsLoader extends BaseLoader<List<Song2>> {

    public interface Listener extends BaseLoader.Listener<List<Song2>> {
    }

    public SongsLoader(Context context) {
        super(context);
    }

    @Override
    protected List<Song2> doInBackground(String... params) {
        return SongCountLoader.getSongs(SongCountLoader.querySongsInOrder(context, MusicPlayer.getTrackIds()));
    }
}
