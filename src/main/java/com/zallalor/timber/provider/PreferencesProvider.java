/*
 * Exposes the app's default SharedPreferences through ContentProvider.call, so boolean and string
 * values can be read and written by key. Each call reads the key from extras, performs one get or
 * put, and returns a Bundle that carries "value" only for the two get methods. query, insert,
 * update, delete and getType do no work and return null or 0.
 */
package com.zallalor.timber.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;

/**
 * Answers PreferencesUtils' calls from any process over the app's default SharedPreferences.
 * Declared in the manifest under R.string.authorities_multisp.
 */
public class PreferencesProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        // Nothing is set up here; the preferences are looked up again on each call.
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        // Every call must pass extras, since the key is read from it for every method; a missing
        // key reads as null.
        String key = extras.getString("key");
        Bundle reply = new Bundle();
        switch (method) {
            case "get_boolean":
                // The caller's default is returned when the key is absent: get_boolean with
                // default_value true on an unset key replies true.
                reply.putBoolean("value", prefs.getBoolean(key, extras.getBoolean("default_value")));
                break;
            case "get_string":
                reply.putString("value", prefs.getString(key, extras.getString("default_value")));
                break;
            case "put_boolean":
                // apply writes asynchronously, and the reply to a put is an empty Bundle.
                prefs.edit().putBoolean(key, extras.getBoolean("value")).apply();
                break;
            case "put_string":
                prefs.edit().putString(key, extras.getString("value")).apply();
                break;
        }
        // A method name that matches no case also gets an empty reply.
        return reply;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
