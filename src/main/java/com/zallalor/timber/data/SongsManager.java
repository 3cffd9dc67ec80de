/*
 * Caches the full song list from SongsLoader for the UI. load starts a loader unless one is
 * running. When results arrive, the list is replaced and onChanged fired only if the size differs
 * or some position holds a different id. removeAt, insertSong, removeById and clear edit the
 * cached list under the instance lock without notifying listeners.
 */
package com.zallalor.timber.data;

import android.content.Context;
import android.os.AsyncTask;

import com.zallalor.timber.loaders.SongsLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class SongsManager {

    private static SongsManager instance;

    private final Context context;

    private ArrayList<SongsListener> listeners = new ArrayList<>();
    private ArrayList<Song2> songs = new ArrayList<>();
    private SongsLoader loader;

    private SongsManager(Context context) {
        this.context = context;
    }

    public static SongsManager getInstance(Context context) {
        if (instance == null) {
            instance = new SongsManager(context.getApplicationContext());
        }
        return instance;
    }

    private void notifyChanged() {
        for (SongsListener listener : listeners) {
            listener.onChanged();
        }
    }

    private void notifyReset() {
        for (SongsListener listener : listeners) {
            listener.onReset();
        }
    }

    /**
     * Returns the live list, which loads and the edit methods change in place.
     */
    public ArrayList<Song2> getSongs() {
        return songs;
    }

    /**
     * A request made while a load runs is dropped; a finished loader is detached, cancelled and
     * replaced.
     */
    public void load() {
        if (loader == null) {
            loader = new SongsLoader(context);
            loader.addListener(loaderListener);
            loader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
        }
        else if (loader.getStatus() != AsyncTask.Status.RUNNING) {
            cancelLoad();
            loader = new SongsLoader(context);
            loader.addListener(loaderListener);
            loader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
        }
    }

    private SongsLoader.Listener loaderListener = new SongsLoader.Listener() {
        @Override
        public void onReset() {
            notifyReset();
        }

        @Override
        public void onLoaded(List<Song2> data) {
            // Example: old ids 1,2,3 against new ids 1,3,2 differ at index 1, so the list is
            // replaced. The same ids in the same order with changed titles keep the old objects
            // and fire nothing.
            synchronized (SongsManager.this) {
                if(songs.size() != data.size()){
                    songs.clear();
                    songs.addAll(data);
                    notifyChanged();
                }else{
                    boolean changed = false;
                    for(int i = 0; i < data.size(); i++){
                        Song2 newSong = data.get(i);
                        Song2 oldSong = songs.get(i);
                        if(newSong.id != oldSong.id){
                            changed = true;
                        }
                    }
                    if(changed){
                        songs.clear();
                        songs.addAll(data);
                        notifyChanged();
                    }
                }

            }
        }
    };

    public void cancelLoad() {
        if (loader != null) {
            loader.removeListener(loaderListener);
            loader.cancel(true);
        }
    }

    public void addListener(SongsListener listener) {
        listeners.add(listener);
    }


    /**
     * An index outside the list throws IndexOutOfBoundsException, as ArrayList does.
     */
    public void removeAt(int position) {
        synchronized (this) {
            songs.remove(position);
        }
    }

    /**
     * position may equal the size, which appends.
     */
    public void insertSong(int position, Song2 song) {
        synchronized (this) {
            songs.add(position, song);
        }
    }

    /**
     * Removes every song with that id, not just the first; removing through the iterator avoids
     * ConcurrentModificationException.
     */
    public void removeById(long id) {
        synchronized (this) {
            final ListIterator<Song2> iterator = songs.listIterator();
            while (iterator.hasNext()) {
                final Song2 song = iterator.next();
                if (song.id == id) {
                    iterator.remove();
                }
            }
        }
    }

    public void removeListener(SongsListener listener) {
        listeners.remove(listener);
    }

    public void clear(){
        synchronized (this){
            songs.clear();
        }
    }

    public interface SongsListener {
        void onReset();

        void onChanged();
    }
}
