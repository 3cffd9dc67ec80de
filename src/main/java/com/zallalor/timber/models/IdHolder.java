/*
 * Mutable holder for a single public integer id.
 */
package com.zallalor.timber.models;

public class IdHolder {

    public int id;

    public IdHolder(int id) {
        this.id = id;
    }
}
