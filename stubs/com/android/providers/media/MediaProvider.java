// Stand-in for the OS media provider behind MediaStore (authority "media"): audio, albums, artists, playlists and their members, in SQLite.
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.ArrayList;

public class MediaProvider extends ContentProvider {

    private static final int AUDIO = 1, AUDIO_ID = 2, ALBUMS = 3, ARTISTS = 4, PLAYLISTS = 5, PLAYLIST_ID = 6,
            MEMBERS = 7, MEMBER_ID = 8;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    private static final String[] TABLES = {null, "audio", "audio", "albums", "artists", "playlists", "playlists",
            "members_view", "members"};

    static {
        MATCHER.addURI("media", "*/audio/media", AUDIO);
        MATCHER.addURI("media", "*/audio/media/#", AUDIO_ID);
        MATCHER.addURI("media", "*/audio/albums", ALBUMS);
        MATCHER.addURI("media", "*/audio/artists", ARTISTS);
        MATCHER.addURI("media", "*/audio/playlists", PLAYLISTS);
        MATCHER.addURI("media", "*/audio/playlists/#", PLAYLIST_ID);
        MATCHER.addURI("media", "*/audio/playlists/#/members", MEMBERS);
        MATCHER.addURI("media", "*/audio/playlists/#/members/#", MEMBER_ID);
    }

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // The database lives in memory, so each provider instance starts with no audio, playlists
        // or members. The platform provider keeps its data on storage.
        db = SQLiteDatabase.create(null);
        db.execSQL("create table audio (_id integer primary key, _data text, title text, title_key text, artist text,"
                + " artist_id integer, album text, album_id integer, duration integer, year integer, track integer,"
                + " date_added integer, is_music integer default 1)");
        db.execSQL("create table artist_names (_id integer primary key, name text unique)");
        db.execSQL("create table album_names (_id integer primary key, name text unique)");
        // These views give only the listed columns. The platform's albums also carry album_key and
        // album_art, and its artists carry artist_key; callers will not find those here.
        db.execSQL("create view albums as select album_id as _id, album, artist, artist_id, count(*) as numsongs,"
                + " min(year) as minyear, max(year) as maxyear from audio group by album_id");
        db.execSQL("create view artists as select artist_id as _id, artist, count(distinct album_id) as number_of_albums,"
                + " count(*) as number_of_tracks from audio group by artist_id");
        db.execSQL("create table playlists (_id integer primary key, name text, date_added integer, date_modified integer)");
        db.execSQL("create table members (_id integer primary key, playlist_id integer, audio_id integer, play_order integer)");
        db.execSQL("create view members_view as select members._id as _id, playlist_id, audio_id, play_order, _data, title,"
                + " title_key, artist, artist_id, album, album_id, duration, year, track, date_added, is_music"
                + " from members join audio on audio._id = audio_id");
        db.execSQL("create trigger audio_cleanup delete on audio begin delete from members where audio_id = old._id; end");
        db.execSQL("create trigger playlist_cleanup delete on playlists begin delete from members where playlist_id = old._id; end");
        return true;
    }

    private static int match(Uri uri) {
        int match = MATCHER.match(uri);
        if (match == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return match;
    }

    /**
     * Narrows the selection to the row or playlist the URI names: [selection, args...].
     */
    private static String[] scope(Uri uri, int match, String selection, String[] selectionArgs) {
        String column = match == AUDIO_ID || match == PLAYLIST_ID || match == MEMBER_ID ? "_id"
                : match == MEMBERS ? "playlist_id" : null;
        String[] args = selectionArgs == null ? new String[0] : selectionArgs;
        if (column == null) {
            return concat(selection, args);
        }
        String value = match == MEMBERS ? uri.getPathSegments().get(3) : uri.getLastPathSegment();
        return concat(column + " = ?" + (selection == null ? "" : " AND (" + selection + ")"), concat(value, args));
    }

    private static String[] concat(String first, String[] rest) {
        String[] all = new String[rest.length + 1];
        all[0] = first;
        System.arraycopy(rest, 0, all, 1, rest.length);
        return all;
    }

    private static String[] tail(String[] scoped) {
        String[] args = new String[scoped.length - 1];
        System.arraycopy(scoped, 1, args, 0, args.length);
        return args;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int match = match(uri);
        String[] scoped = scope(uri, match, selection, selectionArgs);
        Cursor cursor = db.query(TABLES[match], projection, scoped[0], tail(scoped), null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    private long nameId(String table, String name) {
        db.execSQL("insert or ignore into " + table + " (name) values (?)", new Object[]{name});
        Cursor cursor = db.rawQuery("select _id from " + table + " where name = ?", new String[]{name});
        cursor.moveToFirst();
        long id = cursor.getLong(0);
        cursor.close();
        return id;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = match(uri);
        values = new ContentValues(values);
        String table = match == MEMBERS ? "members" : TABLES[match];
        if (match == AUDIO) {
            values.put("artist_id", nameId("artist_names", values.getAsString("artist")));
            values.put("album_id", nameId("album_names", values.getAsString("album")));
            if (!values.containsKey("title_key")) {
                values.put("title_key", values.getAsString("title").toLowerCase());
            }
        } else if (match == PLAYLISTS) {
            values.put("date_added", System.currentTimeMillis() / 1000);
        } else if (match == MEMBERS) {
            values.put("playlist_id", Long.parseLong(uri.getPathSegments().get(3)));
        } else {
            throw new IllegalArgumentException("Cannot insert into " + uri);
        }
        long id = db.insert(table, null, values);
        if (id == -1) {
            return null;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = match(uri);
        String[] scoped = scope(uri, match, selection, selectionArgs);
        int count = db.delete(match == MEMBERS ? "members" : TABLES[match], scoped[0], tail(scoped));
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    /**
     * A members item URI with ?move=true moves the member at that index to the index in
     * play_order, as MediaStore.Audio.Playlists.Members.moveItem asks.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int match = match(uri);
        int count;
        if (match == MEMBER_ID && "true".equals(uri.getQueryParameter("move"))) {
            count = move(uri.getPathSegments().get(3), Integer.parseInt(uri.getLastPathSegment()),
                    values.getAsInteger("play_order"));
        } else {
            String[] scoped = scope(uri, match, selection, selectionArgs);
            count = db.update(match == MEMBERS ? "members" : TABLES[match], values, scoped[0], tail(scoped));
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    private int move(String playlistId, int from, int to) {
        Cursor cursor = db.rawQuery("select _id from members where playlist_id = ? order by play_order, _id",
                new String[]{playlistId});
        ArrayList<Long> ids = new ArrayList<>();
        while (cursor.moveToNext()) {
            ids.add(cursor.getLong(0));
        }
        cursor.close();
        if (from < 0 || to < 0 || from >= ids.size() || to >= ids.size()) {
            return 0;
        }
        ids.add(to, ids.remove(from));
        for (int i = 0; i < ids.size(); i++) {
            db.execSQL("update members set play_order = ? where _id = ?", new Object[]{i, ids.get(i)});
        }
        return 1;
    }

    @Override
    public String getType(Uri uri) {
        // Gives no MIME type for any URI, where the platform provider answers with the audio and
        // playlist types.
        return null;
    }
}
