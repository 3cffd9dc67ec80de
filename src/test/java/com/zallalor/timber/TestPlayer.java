/*
 * Helpers for the playback tests: bind makes the songs playable, creates the service and connects
 * MusicPlayer to it, and broadcasts collects what the player has sent since it was last called.
 */
package com.zallalor.timber;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.provider.MediaStore;

import com.zallalor.timber.service.MusicServiceStub;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the playback tests: MusicService created and bound through MusicPlayer as the screens
 * bind it, each song given a length for ShadowMediaPlayer.
 */
public final class TestPlayer {

    /**
     * Returns the service so a test can reach it directly; duration is in ms and is given to every
     * id.
     */
    public static MusicService bind(int duration, long... ids) {
        Application app = RuntimeEnvironment.getApplication();
        for (long id : ids) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app,
                    ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id)),
                    new ShadowMediaPlayer.MediaInfo(duration, 0));
        }
        // Robolectric creates the service and runs its onCreate.
        MusicService service = Robolectric.setupService(MusicService.class);
        // Any bindService call for MusicService now receives this service's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class),
                service.onBind(null));
        // Cleared so an earlier test's stub is never used; only the connection below sets it
        // again.
        MusicPlayer.service = null;
        MusicPlayer.bindToService(app, new ServiceConnection() {
            public void onServiceConnected(ComponentName name, IBinder binder) {
                MusicPlayer.service = MusicServiceStub.asInterface(binder);
            }

            public void onServiceDisconnected(ComponentName name) {
                MusicPlayer.service = null;
            }
        });
        // Delivers onServiceConnected, so MusicPlayer.service is set by the time bind returns.
        shadowOf(getMainLooper()).idle();
        return service;
    }

    /**
     * The player's broadcasts since the last call, oldest first.
     */
    public static List<Intent> broadcasts() {
        List<Intent> sent = new ArrayList<>();
        // Only actions with the player's prefix are kept; the list is cleared afterwards so each
        // call returns just the newer broadcasts.
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (intent.getAction().startsWith("com.bee.music.")) {
                sent.add(intent);
            }
        }
        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
        return sent;
    }
}
