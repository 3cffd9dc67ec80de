package com.zallalor.timber.models;

import com.zallalor.timber.data.Playlist;

import java.util.List;

/**
 * Pairs an integer id with a list of Playlist items, stored as given.
 */
public class IdItemList extends IdHolder {

	public List<Playlist> items;

    public IdItemList(int id,List<Playlist> list) {
        super(id);

        this.items = list;
    }
}
