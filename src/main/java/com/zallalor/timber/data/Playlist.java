/*
 * Plain holder for a playlist's id, name, song count and album string; the no-argument constructor
 * keeps the -1 and placeholder defaults.
 */
package com.zallalor.timber.data;

public class Playlist {

    public long id = -1;
    public String name = "";
    public int songCount = -1;
    public String album = "nosongs";

    public Playlist(){

    }

    public Playlist(long id, String name, int songCount, String album){
        this.id = id;
        this.name = name;
        this.songCount = songCount;
        this.album = album;
    }

    @Override
    public String toString() {
        return "Playlist{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", songCount=" + songCount +
                ", album='" + album + '\'' +
                '}';
    }
}
