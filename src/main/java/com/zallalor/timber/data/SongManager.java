/*
 * Process-wide cache of the Song list loaded by SongListTask. loadSongs starts a background task
 * whose listener tells LoadListeners that loading started, then refills the cached list and tells
 * them it finished. removeSong drops matching entries from the cache only, then tells
 * SongListeners. getSongs returns the live list, which reloads and removals change in place.
 */
package com.zallalor.timber.data;

import android.content.Context;
import android.os.AsyncTask;

import com.zallalor.timber.loaders.SongListTask;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SongManager {


    private static SongManager instance = null;
    private ArrayList<LoadListener> loadListeners = new ArrayList<LoadListener>();
    private ArrayList<SongListener> songListeners = new ArrayList<SongListener>();
    private final Context context;
    private ArrayList<Song> songs = new ArrayList<Song>();

    /**
     * Refills under the manager's lock, the same lock removeSong takes; notifyLoaded also runs
     * while that lock is held.
     */
    private SongListTask.SongListTaskListener taskListener = new SongListTask.SongListTaskListener() {
        @Override
        public void onLoading() {
            notifyLoading();
        }

        @Override
        public void onLoaded(List<Song> loadedSongs) {
            synchronized (SongManager.this) {
                songs.clear();
                songs.addAll(loadedSongs);
                notifyLoaded();
            }
        }
    };
    private SongListTask loadTask;

    private SongManager(Context context) {
        this.context = context;
    }

    /**
     * Lazily creates the single instance with the application context; later context arguments are
     * ignored.
     */
    public static SongManager getInstance(Context context) {
        if (instance == null) {
            instance = new SongManager(context.getApplicationContext());
        }
        return instance;
    }

    private void notifySongRemoved(Song song) {
        for (SongListener listener : songListeners) {
            listener.onSongRemoved(song);
        }
    }

    private void notifyLoaded() {

        for (LoadListener listener : loadListeners) {
            listener.onLoadFinished();
        }
    }

    private void notifyLoading() {
        for (LoadListener listener : loadListeners) {
            listener.onLoadStarted();
        }
    }

    public ArrayList<Song> getSongs() {
        return songs;
    }

    /**
     * Matches by id, not by identity, so a separate Song object with the same id still removes the
     * cached one, and every duplicate goes. Listeners are told after the lock is released, even
     * when nothing matched.
     */
    public void removeSong(Song song) {
        synchronized (this) {
            Iterator<Song> iterator = songs.listIterator();
            while (iterator.hasNext()) {
                Song cached = iterator.next();
                if (cached.id == song.id) {
                    iterator.remove();
                }
            }

        }
        notifySongRemoved(song);


    }

    public void addSongListener(SongListener listener) {
        songListeners.add(listener);
    }

    public void addLoadListener(LoadListener listener) {
        loadListeners.add(listener);
    }

    /**
     * Same single-task rule as the other caches: the first call or a call with a task that is not
     * running starts a load, and a call during a running load does nothing.
     */
    public void loadSongs() {
        if (loadTask == null) {
            loadTask = new SongListTask(context);
            loadTask.setListener(taskListener);
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
        } else {
            if (loadTask.getStatus() != AsyncTask.Status.RUNNING) {
                cancelLoad();
                loadTask = new SongListTask(context);
                loadTask.setListener(taskListener);
                loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
            }
        }

    }

    public void removeSongListener(SongListener listener) {
        songListeners.remove(listener);
    }

    public void removeLoadListener(LoadListener listener) {
        loadListeners.remove(listener);
    }

    /**
     * Detaches the listener before cancelling; does nothing if no load was ever started.
     */
    public void cancelLoad() {
        if (loadTask != null) {
            loadTask.removeListener(taskListener);
            loadTask.cancel(true);
        }
    }


    public interface SongListener {
        void onSongRemoved(Song song);
    }

    public interface LoadListener {
        void onLoadStarted();

        void onLoadFinished();
    }
}
