package com.zallalor.timber.service;

/**
 * What MusicService offers through its binder. Positions are queue indexes, -1 when nothing is
 * open; times are in milliseconds.
 */
public interface IMusicService {

    /**
     * Replaces the queue and plays it from the position; a negative position starts at a random
     * track.
     */
    void open(long[] list, int position);

    /**
     * Inserts the tracks after the playing one, or appends them.
     */
    void enqueue(long[] list, boolean next);

    void moveQueueItem(int from, int to);

    /**
     * Returns how many entries were removed.
     */
    int removeTrack(long id);

    void clearQueue();

    void setQueuePosition(int position);

    long[] getQueue();

    int getQueuePosition();

    boolean isPlaying();

    void play();

    void pause();

    /**
     * A forced skip always moves on; otherwise repeat one replays and the end of the queue stops
     * unless repeat all is on.
     */
    void next(boolean force);

    /**
     * Unless forced, a track played past two seconds starts over instead.
     */
    void prev(boolean force);

    int getShuffleMode();

    void setShuffleMode(int mode);

    int getRepeatMode();

    void setRepeatMode(int mode);

    long position();

    void seek(long position);

    long getAudioId();

    String getTrackName();

    String getArtistName();

    long getAlbumId();

    int getAudioSessionId();

    void refresh();
}
