/*
 * Process-wide cache of the device's Song2 list, filled in the background by LibrarySongsTask and
 * kept current by watching the external audio store. Once registered, MediaObserver posts a
 * message to RefreshHandler, which calls refresh; refresh checks the storage permission, then
 * startLoad runs a task whose listener refills the cached list and tells LibraryListeners.
 * deleteSong removes a song from the cache, tells SongRemovedListeners, then deletes the track
 * through MusicUtils. getSongs returns the same list object that later loads refill in place.
 */
package com.zallalor.timber.data;

import android.Manifest;
import android.content.Context;
import android.database.ContentObserver;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;

import com.zallalor.timber.loaders.LibrarySongsTask;
import com.zallalor.timber.permissions.PermissionHelper;
import com.zallalor.timber.ui.MusicUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

public class SongLibrary {

    /**
     * Holds the context weakly so a queued refresh does not keep it alive; if the context has been
     * collected, the message is dropped.
     */
    private static final class RefreshHandler extends Handler {

        public WeakReference<Context> contextRef;

        public RefreshHandler(Context context) {
            contextRef = new WeakReference<Context>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            // The message code is not inspected, so any message sent to this handler triggers a
            // refresh.
            if (contextRef.get() != null) {
                SongLibrary.getInstance(contextRef.get()).refresh();
            }
        }
    }

    private static SongLibrary instance = null;
    private RefreshHandler handler;
    private ContentObserver observer;
    private ArrayList<LibraryListener> libraryListeners = new ArrayList<LibraryListener>();
    private ArrayList<SongRemovedListener> songRemovedListeners = new ArrayList<SongRemovedListener>();
    private final Context context;
    private ArrayList<Song2> songs = new ArrayList<Song2>();
    /**
     * Relays task callbacks. On load it refills the existing list under the library's lock, the
     * same lock deleteSong takes, so a refill and a deletion never interleave.
     */
    private LibrarySongsTask.LibrarySongsTaskListener taskListener = new LibrarySongsTask.LibrarySongsTaskListener() {
        @Override
        public void onLoading() {
            notifyLibraryLoading();
        }

        @Override
        public void onLoaded(ArrayList<Song2> loadedSongs) {
            synchronized (SongLibrary.this) {
                songs.clear();
                songs.addAll(loadedSongs);
                notifyLibraryChanged();
            }
        }
    };
    private LibrarySongsTask loadTask;

    /**
     * The handler is built here with no looper argument, so it delivers refresh messages on the
     * thread that first called getInstance.
     */
    private SongLibrary(Context context) {
        this.context = context;
        handler = new RefreshHandler(context.getApplicationContext());
    }

    /**
     * Lazily creates the single instance with the application context; later context arguments are
     * ignored.
     */
    public static SongLibrary getInstance(Context context) {
        if (instance == null) {
            instance = new SongLibrary(context.getApplicationContext());
        }
        return instance;
    }

    private void notifyLibraryChanged() {
        for (LibraryListener listener : libraryListeners) {
            listener.onLibraryChanged();
        }
    }

    private void notifyLibraryLoading() {
        for (LibraryListener listener : libraryListeners) {
            listener.onLibraryLoading();
        }
    }

    /**
     * Starts a task only when none is running: the first call creates one, and later calls cancel
     * and replace a task that is not running. Calls made while a load runs are dropped, so changes
     * that arrive mid-load do not queue a second load.
     */
    private void startLoad() {
        if (loadTask == null) {
            loadTask = new LibrarySongsTask(context);
            loadTask.setListener(taskListener);
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
        } else {
            if (loadTask.getStatus() != AsyncTask.Status.RUNNING) {
                cancelLoad();
                loadTask = new LibrarySongsTask(context);
                loadTask.setListener(taskListener);
                loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
            }
        }

    }


    /**
     * Linear search of the cache. Returns null for id -1, an empty cache or no match; if ids
     * repeat, the first match wins.
     */
    public Song2 getSongById(long id) {
        if (songs != null && songs.size() != 0 && id != -1) {
            for (Song2 song : songs) {
                if (song.id == id) {
                    return song;
                }
            }
        }
        return null;

    }

    /**
     * Creates the observer once and registers it for the external audio URI with descendants
     * included, so changes to single tracks also trigger a refresh.
     */
    public void registerObserver() {
        if (observer == null)
            observer = new MediaObserver(handler);

        context.getContentResolver().registerContentObserver(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, true, observer);

    }

    public void addSongRemovedListener(SongRemovedListener listener) {
        songRemovedListeners.add(listener);
    }

    public void addLibraryListener(LibraryListener listener) {
        libraryListeners.add(listener);
    }

    public void notifySongRemoved(Song2 song) {
        for (SongRemovedListener listener : songRemovedListeners) {
            listener.onSongRemoved(song);
        }
    }

    /**
     * The observer is kept after unregistering, so a later registerObserver reuses it.
     */
    public void unregisterObserver() {
        if (observer != null)
            context.getContentResolver().unregisterContentObserver(observer);
    }

    public void removeSongRemovedListener(SongRemovedListener listener) {
        songRemovedListeners.remove(listener);
    }

    public void removeLibraryListener(LibraryListener listener) {
        libraryListeners.remove(listener);
    }


    /**
     * Under the library's lock, removes every cached song with this id and tells
     * SongRemovedListeners about each one. The track is then deleted through MusicUtils even when
     * the id was not in the cache.
     */
    public void deleteSong(long songId) {
        synchronized (this) {
            Iterator<Song2> iterator = songs.listIterator();
            while (iterator.hasNext()) {
                Song2 song = iterator.next();
                if (song.id == songId) {
                    iterator.remove();
                    notifySongRemoved(song);
                }
            }
            MusicUtils.deleteTracks(context, new long[]{songId});


        }
    }


    public ArrayList<Song2> getSongs() {

        return songs;
    }

    /**
     * On Marshmallow or later, without the permission the call does nothing: no task starts and
     * listeners hear no loading event.
     */
    public void refresh() {

        // From Marshmallow on, loading needs the storage permission
        if (MusicUtils.isMarshmallow()) {
            if (PermissionHelper.hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                startLoad();
            }
        } else {
            startLoad();
        }


    }

    /**
     * Detaches the task listener first, so a cancelled task does not report through it; does
     * nothing if no load has ever started.
     */
    public void cancelLoad() {

        if (loadTask != null) {
            loadTask.removeListener(taskListener);
            loadTask.cancel(true);
        }
    }

    private class MediaObserver extends ContentObserver {

        public MediaObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            // A burst of media changes leaves one reload queued.
            if (handler.hasMessages(1)) {
                handler.removeMessages(1);
            }
            // RefreshHandler refreshes on any message, so what matters is that the removal before
            // this send leaves at most one queued.
            handler.sendEmptyMessage(1);
        }

    }


    /**
     * Told once per removed cached entry, before the track itself is deleted.
     */
    public interface SongRemovedListener {
        void onSongRemoved(Song2 song);
    }

    /**
     * onLibraryChanged fires after the cached list has been refilled, while the library's lock is
     * still held.
     */
    public interface LibraryListener {
        void onLibraryLoading();

        void onLibraryChanged();
    }
}
