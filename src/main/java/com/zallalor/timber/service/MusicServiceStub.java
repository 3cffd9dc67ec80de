package com.zallalor.timber.service;

import android.os.Binder;
import android.os.IBinder;

/**
 * MusicService's binder. Clients run in the service's process, so it hands them the service
 * itself.
 */
public class MusicServiceStub extends Binder {

    private final IMusicService service;

    public MusicServiceStub(IMusicService service) {
        this.service = service;
    }

    public static IMusicService asInterface(IBinder obj) {
        return obj instanceof MusicServiceStub ? ((MusicServiceStub) obj).service : null;
    }
}
