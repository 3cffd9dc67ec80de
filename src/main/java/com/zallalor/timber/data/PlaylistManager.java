/*
 * Holds the playlists read by PlaylistsLoader, split into system playlists with negative ids and
 * user playlists with ids of 0 or more. Every change, whether from the content observer or from
 * the create, delete, add and remove calls, sends message 1 to PlaylistHandler after dropping any
 * pending one. A burst of changes therefore collapses into one queued reload. The handler reloads
 * through the singleton, and listeners get onChanged once both lists are refilled.
 */
package com.zallalor.timber.data;

import android.content.Context;
import android.database.ContentObserver;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;

import com.zallalor.timber.MusicPlayer;
import com.zallalor.timber.loaders.PlaylistDeleter;
import com.zallalor.timber.loaders.PlaylistsLoader;
import com.zallalor.timber.permissions.PermissionHelper;
import com.zallalor.timber.ui.MusicUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class PlaylistManager {

    private static PlaylistManager instance;

    private final Context context;
    /**
     * Built with Handler's no-argument constructor, so it binds to the Looper of the thread that
     * first calls getInstance, and that thread must have one.
     */
    private PlaylistHandler handler;

    private ArrayList<PlaylistListener> listeners = new ArrayList<>();
    private ArrayList<Playlist> userPlaylists = new ArrayList<>();
    private ArrayList<Playlist> systemPlaylists = new ArrayList<>();
    private ContentObserver observer;
    private PlaylistsLoader loader;

    private PlaylistManager(Context context) {
        this.context = context;
        handler = new PlaylistHandler(context.getApplicationContext());
    }

    public static PlaylistManager getInstance(Context context) {
        if (instance == null) {
            instance = new PlaylistManager(context.getApplicationContext());
        }
        return instance;
    }

    private void notifyChanged() {
        for (PlaylistListener listener : listeners) {
            listener.onChanged();
        }
    }

    private void notifyReset() {
        for (PlaylistListener listener : listeners) {
            listener.onReset();
        }
    }

    /**
     * Both getters return the live lists, which each load clears and refills in place.
     */
    public ArrayList<Playlist> getSystemPlaylists() {
        return systemPlaylists;
    }

    public ArrayList<Playlist> getUserPlaylists() {
        return userPlaylists;
    }

    /**
     * From Marshmallow on, loading needs the storage read permission; without it, the call does
     * nothing.
     */
    public void refresh(){
        if (MusicUtils.isMarshmallow()) {
            if (PermissionHelper.hasPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
                load();
            }
        } else {
            load();
        }
    }

    /**
     * A request made while a load runs is dropped; otherwise the old loader is detached and
     * replaced.
     */
    private void load() {
        if (loader == null) {
            loader = new PlaylistsLoader(context);
            loader.addListener(loaderListener);
            loader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
        }
        else if (loader.getStatus() != AsyncTask.Status.RUNNING) {
            cancelLoad();
            loader = new PlaylistsLoader(context);
            loader.addListener(loaderListener);
            loader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
        }
    }

    private PlaylistsLoader.Listener loaderListener = new PlaylistsLoader.Listener() {
        @Override
        public void onReset() {
            notifyReset();
        }

        @Override
        public void onLoaded(List<Playlist> data) {
            synchronized (this) {
                systemPlaylists.clear();
                userPlaylists.clear();
                // Example: ids -1 and -3 go to the system list and 0 and 12 to the user list, with
                // loader order kept within each.
                for(Playlist playlist: data){
                    if(playlist.id < 0){
                        systemPlaylists.add(playlist);
                    }else{
                        userPlaylists.add(playlist);
                    }
                }
                notifyChanged();
            }
        }
    };

    public void cancelLoad() {
        if (loader != null) {
            loader.removeListener(loaderListener);
            loader.cancel(true);
        }
    }

    /**
     * Watches the external playlists URI and its descendants, reusing one observer across calls.
     */
    public void registerObserver() {
        if (observer == null) {
            observer = new PlaylistObserver(handler);
        }
        context.getContentResolver().registerContentObserver(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, true, observer);
    }

    public void unregisterObserver() {
        if (observer != null) {
            context.getContentResolver().unregisterContentObserver(observer);
        }
    }

    public long createPlaylist(String name) {
        long id = MusicPlayer.createPlaylist(context, name);
        // A reload is queued only when creation returned an id other than -1.
        if (id != -1) {
            if (handler.hasMessages(1)) {
                handler.removeMessages(1);
            }
            handler.sendEmptyMessage(1);
        }
        return id;
    }

    public void deletePlaylist(long id) {
        PlaylistDeleter.deletePlaylist(context, id);
        // An id of 0 skips the reload, though the delete is still attempted.
        if (id != 0) {
            if (handler.hasMessages(1)) {
                handler.removeMessages(1);
            }
            handler.sendEmptyMessage(1);
        }
    }

    public void removeFromPlaylist(long songId, long playlistId) {
        MusicUtils.removeFromPlaylist(context, songId, playlistId);
        if (playlistId != 0) {
            if (handler.hasMessages(1)) {
                handler.removeMessages(1);
            }
            handler.sendEmptyMessage(1);
        }
    }

    public void addSongsToPlaylist(long[] ids, long playlistId) {
        MusicPlayer.addToPlaylist(context, ids, playlistId);
        // As with removal, playlist id 0 skips the reload but not the write.
        if (playlistId != 0) {
            if (handler.hasMessages(1)) {
                handler.removeMessages(1);
            }
            handler.sendEmptyMessage(1);
        }
    }

    public void addListener(PlaylistListener listener) {
        listeners.add(listener);
    }

    public void removeListener(PlaylistListener listener) {
        listeners.remove(listener);
    }

    /**
     * Static, holding the context weakly. Any message triggers a load on the singleton, and once
     * the context is gone, messages are ignored.
     */
    private static final class PlaylistHandler extends Handler {

        public WeakReference<Context> contextRef;

        public PlaylistHandler(Context context) {
            contextRef = new WeakReference<Context>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            if (contextRef.get() != null) {
                PlaylistManager.getInstance(contextRef.get()).load();
            }
        }
    }

    private class PlaylistObserver extends ContentObserver {

        public PlaylistObserver(Handler handler) {
            super(handler);
        }

        /**
         * Collapses bursts of change callbacks into one pending reload.
         */
        @Override
        public void onChange(boolean selfChange) {
            if (handler.hasMessages(1)) {
                handler.removeMessages(1);
            }
            handler.sendEmptyMessage(1);
        }
    }

    public interface PlaylistListener {
        void onReset();

        void onChanged();
    }
}
