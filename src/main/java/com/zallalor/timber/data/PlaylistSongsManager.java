/*
 * Keeps the songs of one playlist at a time for the UI. load starts a PlaylistSongsLoader for the
 * given id, and its listener refills the list in place and fires onChanged, or passes onReset
 * through.
 */
package com.zallalor.timber.data;

import android.content.Context;
import android.os.AsyncTask;

import com.zallalor.timber.loaders.PlaylistSongsLoader;

import java.util.ArrayList;
import java.util.List;

public class PlaylistSongsManager {

    private static PlaylistSongsManager instance;

    private final Context context;

    private ArrayList<PlaylistSongsListener> listeners = new ArrayList<>();
    /**
     * Handed out live by getSongs; each load empties and refills this object rather than replacing
     * it, so held references stay current.
     */
    private ArrayList<Song2> songs = new ArrayList<>();
    private PlaylistSongsLoader loader;

    private PlaylistSongsManager(Context context) {
        this.context = context;
    }

    public static PlaylistSongsManager getInstance(Context context) {
        if (instance == null) {
            instance = new PlaylistSongsManager(context.getApplicationContext());
        }
        return instance;
    }

    private void notifyChanged() {
        for (PlaylistSongsListener listener : listeners) {
            listener.onChanged();
        }
    }

    private void notifyReset() {
        for (PlaylistSongsListener listener : listeners) {
            listener.onReset();
        }
    }

    public ArrayList<Song2> getSongs() {
        return songs;
    }

    /**
     * A call made while a load is running cancels that load, so the songs are those of the
     * playlist asked for last.
     */
    public void load(long id) {
        if (loader == null) {
            loader = new PlaylistSongsLoader(context, id);
            loader.addListener(loaderListener);
            loader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
        }
        else {
            cancelLoad();
            loader = new PlaylistSongsLoader(context, id);
            loader.addListener(loaderListener);
            loader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
        }
    }

    private PlaylistSongsLoader.Listener loaderListener = new PlaylistSongsLoader.Listener() {
        @Override
        public void onReset() {
            notifyReset();
        }

        @Override
        public void onLoaded(List<Song2> data) {
            synchronized (this) {
                songs.clear();
                songs.addAll(data);
                notifyChanged();
            }
        }
    };

    /**
     * Leaves the loader field set, so the next load goes through the replacing branch.
     */
    public void cancelLoad() {
        if (loader != null) {
            loader.removeListener(loaderListener);
            loader.cancel(true);
        }
    }

    public void addListener(PlaylistSongsListener listener) {
        listeners.add(listener);
    }

    public void removeListener(PlaylistSongsListener listener) {
        listeners.remove(listener);
    }

    public interface PlaylistSongsListener {
        void onReset();

        void onChanged();
    }
}
