/*
 * Process-wide cache of the album list that AlbumListTask fills in the background. loadAlbums
 * starts a task, and the task's listener tells registered AlbumListeners that loading began. When
 * the load completes, the listener replaces the cached list and notifies them again. getAlbums
 * hands out that same list object, so anyone holding it sees later reloads. A listener must be
 * added before a load starts to hear about it, and cancelLoad detaches this cache's listener from
 * the task before cancelling it.
 */
package com.zallalor.timber.data;

import android.content.Context;
import android.os.AsyncTask;

import com.zallalor.timber.loaders.AlbumListTask;

import java.util.ArrayList;
import java.util.List;

public class AlbumRepository {


    private static AlbumRepository instance = null;
    private ArrayList<AlbumListener> listeners = new ArrayList<AlbumListener>();
    private final Context context;
    private ArrayList<Album> albums = new ArrayList<Album>();
    /**
     * Bridges task callbacks to this repository. On load it clears and refills the existing list
     * instead of replacing it, so references already returned by getAlbums stay current.
     */
    private AlbumListTask.AlbumListTaskListener taskListener = new AlbumListTask.AlbumListTaskListener() {
        @Override
        public void onLoading() {
            notifyAlbumsLoading();
        }

        @Override
        public void onLoaded(List<Album> loadedAlbums) {
            synchronized (this) {
                albums.clear();
                albums.addAll(loadedAlbums);
                notifyAlbumsChanged();
            }
        }
    };
    private AlbumListTask loadTask;

    private AlbumRepository(Context context) {
        this.context = context;
    }

    /**
     * Lazily creates the single instance and keeps only the application context, so no Activity is
     * held; the context argument of any later call is ignored.
     */
    public static AlbumRepository getInstance(Context context) {
        if (instance == null) {
            instance = new AlbumRepository(context.getApplicationContext());
        }
        return instance;
    }

    private void notifyAlbumsChanged() {

        for (AlbumListener listener : listeners) {
            listener.onLoadFinished();
        }
    }

    private void notifyAlbumsLoading() {
        for (AlbumListener listener : listeners) {
            listener.onLoadStarted();
        }
    }

    public ArrayList<Album> getAlbums() {
        return albums;
    }

    public void addListener(AlbumListener listener) {
        listeners.add(listener);
    }

    /**
     * Starts a load only when none is running. The first call creates a task; later calls cancel
     * and replace a task that is not running. A call made while a load is running does nothing, so
     * repeated calls never run two tasks at once.
     */
    public void loadAlbums() {
        if (loadTask == null) {
            loadTask = new AlbumListTask(context);
            loadTask.setListener(taskListener);
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
        } else {
            if (loadTask.getStatus() != AsyncTask.Status.RUNNING) {
                cancelLoad();
                loadTask = new AlbumListTask(context);
                loadTask.setListener(taskListener);
                loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
            }
        }

    }

    public void removeListener(AlbumListener listener) {
        listeners.remove(listener);
    }

    /**
     * Detaching the listener before cancelling keeps a cancelled task from reaching this
     * repository through it; does nothing if no load was ever started.
     */
    public void cancelLoad() {
        if (loadTask != null) {
            loadTask.removeListener(taskListener);
            loadTask.cancel(true);
        }
    }


    /**
     * Both callbacks are called in registration order on whatever thread delivers the task's
     * callbacks.
     */
    public interface AlbumListener {
        void onLoadStarted();

        void onLoadFinished();
    }
}
