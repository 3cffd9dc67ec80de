/*
 * Immutable song description with a weakly held listener that notifyUpdate calls when the song
 * changes. The no-argument constructor gives a placeholder with -1 numbers and empty strings.
 */
package com.zallalor.timber.data;

import android.util.Log;

import java.lang.ref.WeakReference;

public class Song2 {

    public final long id;
    public final long albumId;
    public final long artistId;
    public final String title;
    public final String artistName;
    public final String albumName;
    public final int duration;
    public final int trackNumber;
    private WeakReference<SongListener> notifier;

    public Song2(long id, long albumId, long artistId, String title, String artistName, String albumName, int duration, int trackNumber) {
        this.id = id;
        this.albumId = albumId;
        this.artistId = artistId;
        this.title = title;
        this.artistName = artistName;
        this.albumName = albumName;
        this.duration = duration;
        this.trackNumber = trackNumber;
    }

    public Song2() {
        id = -1;
        albumId = -1;
        artistId = -1;
        title = "";
        artistName = "";
        albumName = "";
        duration = -1;
        trackNumber = -1;
    }

    /**
     * The weak reference lets the listener be collected while songs are still held; each call
     * replaces the previous notifier.
     */
    public void setNotifier(SongListener notifier) {
        this.notifier = new WeakReference<SongListener>(notifier);
    }

    /**
     * Does nothing if no notifier was set or it has been collected.
     */
    public void notifyUpdate(boolean onlyImage) {
        SongListener listener = null;
        if(notifier != null){
            listener = notifier.get();
        }
        Log.d("SongsListAdapter", "notifier:" + listener);
        if (listener != null) {
            listener.onSongChanged(this, onlyImage);
        }
    }

    @Override
    public String toString() {
        return "Song{" +
                "wrNotifier=" + notifier +
                ", albumId=" + albumId +
                ", albumName='" + albumName + '\'' +
                ", artistId=" + artistId +
                ", artistName='" + artistName + '\'' +
                ", duration=" + duration +
                ", id=" + id +
                ", title='" + title + '\'' +
                ", trackNumber=" + trackNumber +
                '}';
    }


    public interface SongListener {
        void onSongChanged(Song2 song, boolean onlyImage);
    }
}
