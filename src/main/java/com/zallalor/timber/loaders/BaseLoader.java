/*
 * An AsyncTask base whose subclasses supply doInBackground. Any number of listeners can register;
 * each one hears onReset before the work starts and gets onLoaded with the result after it ends.
 */
package com.zallalor.timber.loaders;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;

/**
 * A one-shot load in the background. Listeners hear onReset when it starts and get the result on
 * the main thread.
 */
public abstract class BaseLoader<T> extends AsyncTask<String, Void, T> {

    public interface Listener<T> {
        void onReset();

        void onLoaded(T data);
    }

    protected final Context context;
    private final ArrayList<Listener<T>> listeners = new ArrayList<>();

    public BaseLoader(Context context) {
        this.context = context;
    }

    public void addListener(Listener<T> listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener<T> listener) {
        listeners.remove(listener);
    }

    @Override
    protected void onPreExecute() {
        // Iterates over a copy, so a listener may add or remove listeners inside its callback
        // without a ConcurrentModificationException.
        for (Listener<T> listener : new ArrayList<>(listeners)) {
            listener.onReset();
        }
    }

    @Override
    protected void onPostExecute(T data) {
        // Copied again, so a listener that unregisters itself when it receives the data does not
        // disturb the loop.
        for (Listener<T> listener : new ArrayList<>(listeners)) {
            listener.onLoaded(data);
        }
    }
}
