// Stand-in for Google Tag Manager's container holder: the container is read from its default resource.
package com.google.android.gms.tagmanager;

import android.content.Context;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.Scanner;

public class ContainerHolder {

    public interface ContainerAvailableListener {

        /** A new container version is available. */
        void onContainerAvailable(ContainerHolder holder, String version);
    }

    public static class Status {

        private final boolean success;

        private Status(boolean success) {
            this.success = success;
        }

        public boolean isSuccess() {
            return success;
        }
    }

    private final Context context;
    private final int resId;
    private Container container;

    ContainerHolder(Context context, int resId) {
        this.context = context;
        this.resId = resId;
        refresh();
    }

    /** Status of the last load. */
    public Status getStatus() {
        return new Status(container != null);
    }

    /** The container, or null when it could not be read. */
    public Container getContainer() {
        return container;
    }

    /** Refreshes the container: reads the resource again, a flat JSON object of key to number. */
    public void refresh() {
        try {
            InputStream in = context.getResources().openRawResource(resId);
            try {
                String json = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
                container = new Container(new JSONObject(json));
            } finally {
                in.close();
            }
        } catch (Exception e) {
            container = null;
        }
    }

    /** No newer container ever comes from a server, so the listener is never called. */
    public void setContainerAvailableListener(ContainerAvailableListener listener) {
    }
}
