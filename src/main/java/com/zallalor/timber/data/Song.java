/*
 * Song record whose fields are final except duration, which can be changed after construction; the
 * empty constructor marks every field unset with -1 or empty strings.
 */
package com.zallalor.timber.data;

public class Song {

    public final long id;
    public final String title;
    public final String album;
    public final long albumId;
    public int duration;
    public final int year;

    public Song() {

        this.id = -1;
        this.title = "";
        this.album = "";
        this.albumId = -1;
        this.duration = -1;
        this.year = -1;
    }


    public Song(long id, String title, String album, long albumId, int duration, int year) {
        this.id = id;
        this.title = title;
        this.album = album;
        this.albumId = albumId;
        this.duration = duration;
        this.year = year;
    }
}
