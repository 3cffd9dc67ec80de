package com.zallalor.timber.listeners;

/**
 * Playback and queue events. SongListFragment receives them by registering with BaseActivity.
 */
public interface PlaybackListener {

    void onSongChanged(long songId, boolean metaChanged, int queuePosition);

    void onSongAdded(long songId, boolean isPlaying, int index);

    void onSongRemoved(long songId, boolean isPlaying, int index);

    void onDataCleared();

    void onSongDeleted(long songId, boolean isNowPlaying, int index);

    void onDataRefreshed();

}
