package com.zallalor.timber.loaders;

import android.content.Context;
import android.os.AsyncTask;

/**
 * A one-shot load in the background for a single listener, told onLoading when it starts and
 * given the result on the main thread.
 */
public abstract class BaseTask<T> extends AsyncTask<String, Void, T> {

    public interface TaskListener<T> {
        void onLoading();

        void onLoaded(T data);
    }

    protected final Context context;
    private TaskListener<T> listener;

    public BaseTask(Context context) {
        this.context = context;
    }

    public void setListener(TaskListener<T> listener) {
        this.listener = listener;
    }

    public void removeListener(TaskListener<T> listener) {
        if (this.listener == listener) {
            this.listener = null;
        }
    }

    @Override
    protected void onPreExecute() {
        if (listener != null) {
            listener.onLoading();
        }
    }

    @Override
    protected void onPostExecute(T data) {
        if (listener != null) {
            listener.onLoaded(data);
        }
    }
}
