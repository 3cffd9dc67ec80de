/*
 * Keeps an in-memory favorites list in step with the FavoriteSongs store. A full load from
 * FavoritesLoader replaces the list and fires onChanged. add looks up the song by id, stores it
 * and then puts it at the front, firing onLoaded. remove and clear change the list at once and
 * fire onRemoved after the store write, and move reorders in memory and then saves the whole
 * order. The list is guarded by the instance lock, and listeners receive the live list, not a
 * copy.
 */
package com.zallalor.timber.data;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.zallalor.timber.loaders.FavoritesLoader;
import com.zallalor.timber.loaders.SongCountLoader;
import com.zallalor.timber.provider.FavoriteSongs;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Singleton list of favorite songs, newest first. Writes go to FavoriteSongs on short-lived
 * background threads, and listeners are called on the main thread.
 */
public class FavoritesManager {

    private static FavoritesManager instance;
    private FavoritesLoader loader;
    private Context context;
    private ArrayList<FavoritesListener> listeners = new ArrayList<>();
    private LinkedList<Song2> favorites = new LinkedList<>();
    private Handler handler = new Handler(Looper.getMainLooper());

    private FavoritesManager(Context context){
        this.context = context;
    }

    /**
     * Only the application context is kept, so the first caller's own context is not retained, and
     * later calls ignore their argument.
     */
    public static FavoritesManager getInstance(Context context){
        if(instance == null){
            instance = new FavoritesManager(context.getApplicationContext());
        }
        return instance;
    }

    private void notifyChanged(){
        for(FavoritesListener listener: listeners){
            listener.onChanged(favorites);
        }
    }

    
    private void notifyRemoved(){
        for(FavoritesListener listener: listeners){
            listener.onRemoved(favorites);
        }
    }

    private void notifyAdded(){
        for(FavoritesListener listener: listeners){
            listener.onLoaded(favorites);
        }
    }

    /**
     * Posted from worker threads so that listener callbacks run on the main looper.
     */
    private Runnable removedRunnable = new Runnable() {
        @Override
        public void run() {
            notifyRemoved();
        }
    };

    private Runnable addedRunnable = new Runnable() {
        @Override
        public void run() {
            notifyAdded();
        }
    };

    private void notifyReset(){
        for(FavoritesListener listener: listeners){
            listener.onReset();
        }
    }

    /**
     * Swaps in the whole list under the manager lock before telling listeners.
     */
    private FavoritesLoader.Listener loaderListener = new FavoritesLoader.Listener() {
        @Override
        public void onReset() {
            notifyReset();
        }

        @Override
        public void onLoaded(LinkedList<Song2> data) {
            synchronized (FavoritesManager.this) {
                favorites.clear();
                favorites.addAll(data);
                notifyChanged();
            }
        }
    };

    /**
     * A request made while the loader is running is dropped; a loader that has finished is
     * cancelled, detached and replaced.
     */
    public void load(){
        if (loader == null) {
            loader = new FavoritesLoader(context);
            loader.addListener(loaderListener);
            loader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
        }
        else if (loader.getStatus() != AsyncTask.Status.RUNNING) {
            cancelLoad();
            loader = new FavoritesLoader(context);
            loader.addListener(loaderListener);
            loader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
        }
    }


    public void addListener(FavoritesListener listener){
        listeners.add(listener);
    }

    public void removeListener(FavoritesListener listener){
        listeners.remove(listener);
    }

    public void cancelLoad(){
        if(loader != null){
            loader.removeListener(loaderListener);
            loader.cancel(true);
        }
    }

    /**
     * Duplicate ids are ignored at call time. The lookup and store write happen on a new
     * background thread, and the song appears at index 0 only after both succeed; any exception
     * leaves the list unchanged and fires nothing.
     */
    public synchronized void add(final long id){
        boolean contains = false;
        for (Song2 song : favorites) {
            if (song.id == id) {
                contains = true;
                break;
            }
        }
        if(!contains){
            Thread t = new Thread(){
                public void run(){
                    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                    try{
                        Song2 song = SongCountLoader.getSongForId(context, id);
                        FavoriteSongs.getInstance(context).addSong(song);
                        synchronized (FavoritesManager.this) {
                            favorites.add(0, song);
                        }
                        handler.post(addedRunnable);
                    }catch (Exception e){

                    }
                }
            };
            t.start();
        }
    }

    /**
     * The list changes before the store write. The store delete runs even when no song had that
     * id, and a failed write posts no notification.
     */
    public synchronized void remove(final long id){
        for (Song2 song : favorites) {
            if (id == song.id) {
                favorites.remove(song);
                break;
            }
        }
        Thread t = new Thread(){
            public void run(){
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                try{
                    FavoriteSongs.getInstance(context).removeItem(id);
                    handler.post(removedRunnable);
                }catch (Exception e){

                }
            }
        };
        t.start();
    }

    /**
     * Empties memory at once, then deletes every stored favorite and fires onRemoved.
     */
    public synchronized void clear(){
        favorites.clear();
        Thread t = new Thread(){
            public void run(){
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                try{
                    FavoriteSongs.getInstance(context).deleteAll();
                    handler.post(removedRunnable);
                }catch (Exception e){

                }
            }
        };
        t.start();
    }

    /**
     * Scans the in-memory list, so the result reflects removals at once but not adds still running
     * on their worker thread.
     */
    public synchronized boolean contains(long id){
        for (Song2 song : favorites) {
            if (song.id == id) {
                return true;
            }
        }
        return false;
    }

    /**
     * Indexes past the end are clamped to the last one: with 5 songs, move(7, 2) moves index 4 to
     * 2. On an empty list, any pair of non-negative indexes clamps to -1 and -1 and returns.
     */
    public void move(int from, int to) {
        synchronized (this) {
            if(from >= favorites.size()){
                from = favorites.size() - 1;
            }
            if(to >= favorites.size()){
                to = favorites.size() - 1;
            }
            if (from == to) {
                return;
            }
            final Song2 song = favorites.get(from);
            favorites.remove(from);
            favorites.add(to, song);
            Thread t = new Thread(){
                public void run(){
                    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                    try{
                        // The full order is saved under the lock so no concurrent change lands
                        // mid-write; listeners then get onLoaded.
                        synchronized (FavoritesManager.this) {
                            FavoriteSongs.getInstance(context).saveFavorite(favorites);
                        }
                        handler.post(addedRunnable);
                    }catch (Exception e){

                    }
                }
            };
            t.start();
        }
    }

    /**
     * onChanged follows a full load, onLoaded follows add and move, onRemoved follows remove and
     * clear, and onReset is passed on from the loader.
     */
    public interface FavoritesListener{
        void onChanged(LinkedList<Song2> data);

        void onLoaded(LinkedList<Song2> data);

        void onRemoved(LinkedList<Song2> data);

        void onReset();
    }

}
