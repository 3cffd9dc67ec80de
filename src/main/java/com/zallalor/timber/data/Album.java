/*
 * Mutable album record with public fields; the empty constructor marks every field unset, using -1
 * for numbers and an empty name.
 */
package com.zallalor.timber.data;

public class Album {

    public long id;
    public String name;
    public int artistId;
    public int songCount;

    public Album() {

        this.id = -1;
        this.name = "";
        this.artistId = -1;
        this.songCount = -1;
    }

    /**
     * Arguments come as songCount then artistId, which is the reverse of the field order.
     */
    public Album(long _id, String _name, int _songCount, int _artistId) {
        this.id = _id;
        this.name = _name;
        this.artistId = _artistId;
        this.songCount = _songCount;
    }
}
