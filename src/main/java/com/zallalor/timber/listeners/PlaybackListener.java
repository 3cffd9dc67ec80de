/*
 * Playback events delivered to registered listeners such as SongListFragment; most carry a song
 * id, a state flag and an index.
 */
package com.zallalor.timber.listeners;

public interface PlaybackListener {

    void onSongChanged(long songId, boolean metaChanged, int queuePosition);

    void onPlaySongChanged(long songId, boolean isPlaying, int index);

    void onPlayStateChanged(long songId, boolean isPlaying, int index);

    void onRefresh();

    void onQueueChanged(long songId, boolean isNowPlaying, int index);

    void onPlaylistChanged();

}
