/*
 * Wraps the bound playback service in static calls for the screens, and edits media store
 * playlists directly through the content resolver. bindToService starts and binds the service, and
 * the screens' ServiceConnection then sets the shared service field. Every getter and command
 * checks that field first, so a call made before binding returns -1, 0, null or an empty array, or
 * does nothing. Queue commands pass straight to the service, which keeps the queue, the position
 * and the modes; playAllSongs and shuffleAll first load all songs and turn them into ids.
 */
package com.zallalor.timber;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.zallalor.timber.data.Song2;
import com.zallalor.timber.loaders.SongCountLoader;
import com.zallalor.timber.service.IMusicService;
import com.zallalor.timber.ui.MusicUtils;

import java.util.ArrayList;

/**
 * Static access to the bound MusicService. The binding screens set service; while it is null the
 * getters answer "nothing playing" and the commands do nothing.
 */
public final class MusicPlayer {

    /**
     * Static, so every screen shares one binding and sees the same service.
     */
    public static IMusicService service;

    /**
     * The caller keeps this from bindToService and hands it to unbindFromService, which needs the
     * same context and connection that were bound.
     */
    public static final class ServiceToken {
        private final Context context;
        private final ServiceConnection connection;

        private ServiceToken(Context context, ServiceConnection connection) {
            this.context = context;
            this.connection = connection;
        }
    }

    /**
     * Starts the service, so it keeps playing after the last screen unbinds, and binds to it.
     * Returns null when it cannot be bound.
     */
    public static ServiceToken bindToService(Context context, ServiceConnection connection) {
        Intent intent = new Intent(context, MusicService.class);
        // Binding with flags 0 does not create the service itself, so it is started here first.
        context.startService(intent);
        return context.bindService(intent, connection, 0) ? new ServiceToken(context, connection) : null;
    }

    public static void unbindFromService(ServiceToken token) {
        // Pass only a token that bindToService returned non-null; a null token throws a
        // NullPointerException here.
        token.context.unbindService(token.connection);
    }

    public static boolean isPlaying() {
        return service != null && service.isPlaying();
    }

    public static int getQueuePosition() {
        return service != null ? service.getQueuePosition() : -1;
    }

    public static long getCurrentAudioId() {
        return service != null ? service.getAudioId() : -1;
    }

    public static String getTrackName() {
        return service != null ? service.getTrackName() : null;
    }

    public static String getArtistName() {
        return service != null ? service.getArtistName() : null;
    }

    public static long getAlbumId() {
        return service != null ? service.getAlbumId() : -1;
    }

    /**
     * The queue's track ids, in play order.
     */
    public static long[] getTrackIds() {
        // The empty array means no queue, so callers can take the length or loop without a null
        // check.
        return service != null ? service.getQueue() : new long[0];
    }

    public static int getQueueSize() {
        // Counts by copying the whole queue out of the service, so an unbound player gives 0.
        return getTrackIds().length;
    }

    public static int getAudioSessionId() {
        return service != null ? service.getAudioSessionId() : -1;
    }

    public static int getShuffleMode() {
        // 0 is shuffle off; cycleShuffle treats any other value as on.
        return service != null ? service.getShuffleMode() : 0;
    }

    public static int getRepeatMode() {
        // 0 is no repeat, 2 is repeat all and 1 is repeat one, the values cycleRepeat steps
        // through.
        return service != null ? service.getRepeatMode() : 0;
    }

    public static long position() {
        return service != null ? service.position() : -1;
    }

    public static void seek(long position) {
        if (service != null) {
            service.seek(position);
        }
    }

    public static void play() {
        if (service != null) {
            service.play();
        }
    }

    public static void pause() {
        if (service != null) {
            service.pause();
        }
    }

    public static void playOrPause() {
        // Decided by the service's play flag; when unbound, isPlaying is false and play does
        // nothing either.
        if (isPlaying()) {
            pause();
        } else {
            play();
        }
    }

    /**
     * Forced, as from a button, it always moves on (see IMusicService.next).
     */
    public static void next(Context context, boolean force) {
        if (service != null) {
            service.next(force);
        }
    }

    /**
     * Unforced, a track played past two seconds starts over instead.
     */
    public static void skipToPrevious(Context context, boolean force) {
        if (service != null) {
            service.prev(force);
        }
    }

    /**
     * Plays the list from the position; forceShuffle turns shuffle on and starts at a random
     * track.
     */
    public static void playAll(Context context, long[] list, int position, long sourceId, MusicUtils.ItemType sourceType,
                               boolean forceShuffle) {
        // The service's open picks a start with random.nextInt of the list length, which throws on
        // 0, so an empty list stops here.
        if (service == null || list.length == 0) {
            return;
        }
        if (forceShuffle) {
            // Shuffle is set before open, so the first skips already shuffle; passing -1 as the
            // position makes the service start at a random track.
            service.setShuffleMode(1);
        }
        service.open(list, forceShuffle ? -1 : position);
    }

    public static void playNext(Context context, long[] list, long sourceId, MusicUtils.ItemType sourceType) {
        if (service != null) {
            // true inserts right after the playing track; addToQueue below passes false to append
            // at the end.
            service.enqueue(list, true);
        }
    }

    public static void addToQueue(Context context, long[] list, long sourceId, MusicUtils.ItemType sourceType) {
        if (service != null) {
            service.enqueue(list, false);
        }
    }

    public static void playAllSongs(Context context) {
        // Loads every song on the calling thread before playing; position 0 without shuffle starts
        // at the first song.
        playAll(context, getSongIds(SongCountLoader.getAllSongs(context)), 0, -1, MusicUtils.ItemType.NA, false);
    }

    public static void shuffleAll(Context context) {
        // Same list as playAllSongs, but with shuffle forced, so the position 0 is ignored.
        playAll(context, getSongIds(SongCountLoader.getAllSongs(context)), 0, -1, MusicUtils.ItemType.NA, true);
    }

    private static long[] getSongIds(ArrayList<Song2> songs) {
        long[] ids = new long[songs.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = songs.get(i).id;
        }
        return ids;
    }

    public static void setQueuePosition(int position) {
        if (service != null) {
            service.setQueuePosition(position);
        }
    }

    public static void moveQueueItem(int from, int to) {
        if (service != null) {
            service.moveQueueItem(from, to);
        }
    }

    public static void clearQueue() {
        if (service != null) {
            service.clearQueue();
        }
    }

    public static int removeTrack(long id) {
        // The service returns how many queue entries had this id; the result is also 0 when
        // unbound.
        return service != null ? service.removeTrack(id) : 0;
    }

    /**
     * Shuffle on turns repeat one into repeat all, as the two cannot both hold.
     */
    public static void cycleShuffle() {
        if (service != null) {
            // Traced: shuffle 0 with repeat 1 becomes shuffle 1 and repeat 2; any nonzero shuffle
            // becomes 0 and leaves repeat as it is.
            if (service.getShuffleMode() != 0) {
                service.setShuffleMode(0);
            } else {
                service.setShuffleMode(1);
                if (service.getRepeatMode() == 1) {
                    service.setRepeatMode(2);
                }
            }
        }
    }

    /**
     * None, all, one, none; repeat one turns shuffle off.
     */
    public static void cycleRepeat() {
        if (service != null) {
            // From 0 the repeat goes to 2, from 2 it goes to 1 and shuffle goes to 0, and any
            // other value, 1 included, goes back to 0.
            if (service.getRepeatMode() == 0) {
                service.setRepeatMode(2);
            } else if (service.getRepeatMode() == 2) {
                service.setRepeatMode(1);
                service.setShuffleMode(0);
            } else {
                service.setRepeatMode(0);
            }
        }
    }

    public static void refresh() {
        if (service != null) {
            service.refresh();
        }
    }

    /**
     * Returns the new playlist's id, or -1 when a playlist of that name exists or the media store
     * refused it.
     */
    public static long createPlaylist(Context context, String name) {
        ContentResolver resolver = context.getContentResolver();
        // Looks only for an exact name match among external playlists; any row found means the
        // name is taken.
        Cursor cursor = resolver.query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Playlists._ID}, MediaStore.Audio.Playlists.NAME + " = ?",
                new String[]{name}, null);
        if (cursor == null) {
            return -1;
        }
        boolean exists = cursor.getCount() > 0;
        cursor.close();
        if (exists) {
            return -1;
        }
        ContentValues values = new ContentValues(1);
        values.put(MediaStore.Audio.Playlists.NAME, name);
        Uri uri = resolver.insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values);
        // The inserted row's URI ends in the new id, so a last segment of 42 gives 42; a null URI
        // means the insert failed.
        return uri != null ? Long.parseLong(uri.getLastPathSegment()) : -1;
    }

    /**
     * Appends the songs to the end of the playlist, in the given order.
     */
    public static void addToPlaylist(Context context, long[] ids, long playlistId) {
        ContentResolver resolver = context.getContentResolver();
        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
        // The new songs follow the highest play order already used; an empty playlist, or a failed
        // query, starts them at 0.
        int base = 0;
        Cursor cursor = resolver.query(uri, new String[]{MediaStore.Audio.Playlists.Members.PLAY_ORDER}, null, null,
                MediaStore.Audio.Playlists.Members.PLAY_ORDER + " DESC");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // Sorted descending, the first row holds the highest order: orders 0 to 4 give
                // base 5, and three new songs get 5, 6 and 7.
                base = cursor.getInt(0) + 1;
            }
            cursor.close();
        }
        ContentValues[] values = new ContentValues[ids.length];
        for (int i = 0; i < ids.length; i++) {
            values[i] = new ContentValues(2);
            values[i].put(MediaStore.Audio.Playlists.Members.AUDIO_ID, ids[i]);
            values[i].put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, base + i);
        }
        // One bulk insert for all rows; an empty ids array inserts nothing.
        resolver.bulkInsert(uri, values);
    }
}
