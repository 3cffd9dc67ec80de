/*
 * Base for playback screens: binds to the music service, listens for the service's playback
 * broadcasts and fans each event out to registered PlaybackListener objects. Binding starts in
 * onCreate and is undone in onDestroy. On Marshmallow and later it starts there only once
 * READ_EXTERNAL_STORAGE is granted, and otherwise waits for bindToService. The broadcast receiver
 * is registered in onStart and unregistered in onStop, so events arrive only while the screen is
 * started. When the service connects, the static MusicPlayer.service field is set, the current
 * track state is pushed to listeners and songs are loaded.
 */
package com.zallalor.timber.activities;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.afollestad.appthemeengine.ATEActivity;
import com.zallalor.timber.MusicPlayer;
import com.zallalor.timber.R;
import com.zallalor.timber.analytics.Analytics;
import com.zallalor.timber.data.SongsManager;
import com.zallalor.timber.listeners.PlaybackListener;
import com.zallalor.timber.permissions.PermissionHelper;
import com.zallalor.timber.service.MusicServiceStub;
import com.zallalor.timber.startup.ContainerHolder;
import com.zallalor.timber.ui.AppInfoUtils;
import com.zallalor.timber.ui.MusicUtils;
import com.zallalor.timber.ui.NavigationUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class BaseActivity extends ATEActivity implements ServiceConnection, PlaybackListener {

    private MusicPlayer.ServiceToken serviceToken;
    private PlaybackReceiver playbackReceiver;

    /**
     * Child listeners notified by the fan-out methods; entries may repeat, and the list is emptied
     * in onDestroy.
     */
    private final ArrayList<PlaybackListener> listeners = new ArrayList<>();

    /**
     * Holds only a weak reference, so a registered receiver does not keep a destroyed activity
     * reachable; a broadcast arriving after the activity is collected is dropped.
     */
    private static final class PlaybackReceiver extends BroadcastReceiver {

        private final WeakReference<BaseActivity> activityRef;

        public PlaybackReceiver(final BaseActivity activity) {
            activityRef = new WeakReference<BaseActivity>(activity);
        }

        @Override
        public void onReceive(final Context context, final Intent intent) {
            String action = intent.getAction();
            Log.d("BaseActivity", "action:" + action + " intent: " + intent.toString());
            // Missing extras fall back to id -1, not playing and queue position -1, and these
            // defaults are passed on unchanged.
            long id = intent.getLongExtra("id", -1);
            boolean isPlaying = intent.getBooleanExtra("playing", false);
            int position = intent.getIntExtra("queue_pos", -1);
            String album = intent.getStringExtra("album");
            String name = intent.getStringExtra("track");
            String artist = intent.getStringExtra("artist");

            Log.d("BaseActivity", "-------->id:" + id + "  isPlaying:" + isPlaying + "  position:" + position
                    + "  trackName:" + name + "  artist:" + artist);

            final BaseActivity baseActivity = activityRef.get();
            if (baseActivity != null) {

                // Each action string selects one callback; a branch runs only if its string was
                // also added to the filter in onStart, and any other action is ignored.
                if (action.equals("com.bee.music.metachanged")) {
                    baseActivity.onSongChanged(id, isPlaying, position);

                } else if (action.equals("com.bee.music.playstatechanged")) {
                    baseActivity.onPlayStateChanged(id, isPlaying, position);

                } else if (action.equals("com.bee.music.refresh")) {
                    baseActivity.onRefresh();

                } else if (action.equals("com.bee.music.playlistchanged")) {
                    baseActivity.onPlaylistChanged();

                } else if (action.equals("com.bee.music.trackerror")) {
                    // Track errors are shown directly as a toast built from the "trackname" extra
                    // rather than forwarded to listeners.
                    Toast.makeText(baseActivity, context.getString(R.string.error_playing_track,
                            intent.getStringExtra("trackname")), Toast.LENGTH_SHORT).show();

                } else if (action.equals("com.bee.music.playsongchanged")) {
                    baseActivity.onPlaySongChanged(id, isPlaying, position);

                } else if (action.equals("com.bee.music.queuechanged")) {
                    baseActivity.onQueueChanged(id, isPlaying, position);
                }
            }
        }
    }

    @Override
    public String getATEKey() {
        return AppInfoUtils.getThemeName((Context) this);
    }

    /**
     * Unlike the other callbacks this one does not fan out, so listeners see metadata changes only
     * if a subclass forwards them.
     */
    @Override
    public void onSongChanged(long id, boolean isPlaying, int position) {

    }

    @Override
    public void onPlaySongChanged(long id, boolean isPlaying, int position) {
        // Forwards to every registered listener in insertion order; a listener added twice is
        // called twice.
        for (PlaybackListener listener : listeners) {
            if (listener != null)
                listener.onPlaySongChanged(id, isPlaying, position);
        }

    }

    @Override
    public void onPlayStateChanged(long id, boolean isPlaying, int position) {
        for (PlaybackListener listener : listeners) {
            if (listener != null)
                listener.onPlayStateChanged(id, isPlaying, position);
        }
    }

    @Override
    public void onRefresh() {
        for (PlaybackListener listener : listeners) {
            if (listener != null)
                listener.onRefresh();
        }
    }

    @Override
    public void onQueueChanged(long id, boolean isPlaying, int position) {
        for (PlaybackListener listener : listeners) {
            if (listener != null)
                listener.onQueueChanged(id, isPlaying, position);
        }
    }

    @Override
    public void onPlaylistChanged() {
        for (PlaybackListener listener : listeners) {
            if (listener != null)
                listener.onPlaylistChanged();
        }
    }

    /**
     * Binds only when no token is held, so repeated calls do not create a second binding.
     */
    protected void bindToService() {
        if (serviceToken == null)
            serviceToken = MusicPlayer.bindToService(this, this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ContainerHolder.refreshIfNeeded();

        // Without the storage permission on Marshmallow and later the token stays null, and
        // nothing is bound until bindToService is called.
        if (MusicUtils.isMarshmallow()) {
            if (PermissionHelper.hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                serviceToken = MusicPlayer.bindToService(this, this);
            }
        } else {
            serviceToken = MusicPlayer.bindToService(this, this);
        }
        // Created here but registered only in onStart.
        playbackReceiver = new PlaybackReceiver(this);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        Log.e("SD_TRACE", "=========== onCreate: " + toString());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        com.afollestad.appthemeengine.ATE.applyMenu(this, this.getATEKey(), menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e("SD_TRACE", "=========== onDestroy: " + toString());
        // Only a token this activity holds is unbound, and clearing it keeps the same token from
        // being unbound twice.
        if (serviceToken != null) {
            Log.e("SD_TRACE", "=========== unbindFromService: " + toString());
            MusicPlayer.unbindFromService(serviceToken);
            serviceToken = null;
        }
        listeners.clear();

    }

    public void addListener(PlaybackListener listener) {
        // If the activity were in its own list, each fan-out method would call itself through the
        // list without end, so that case is rejected.
        if (listener == this)
            throw new UnsupportedOperationException("Override the method, don't add a listener");

        if (listener != null) {
            listeners.add(listener);
        }
    }

    protected void logMessage(String message) {
        Log.d(getClass().getSimpleName(), message);
    }

    public void removeListener(PlaybackListener listener) {
        if (listener != null) {
            // ArrayList.remove drops only the first matching entry, so a listener added twice
            // needs two removals.
            listeners.remove(listener);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up navigation behaves like the back key instead of finishing directly.
                super.onBackPressed();
                return true;
            case R.id.action_search:
                Analytics.logSearchOpened(this.getClass().getSimpleName());
                NavigationUtils.openSearch(this);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pushes the current track id, play state and queue position to listeners each time the
        // screen returns to the foreground.
        onPlaySongChanged(MusicPlayer.getCurrentAudioId(), MusicPlayer.isPlaying(),
                MusicPlayer.getQueuePosition());
    }

    @Override
    public void onServiceConnected(final ComponentName className, final IBinder obj) {
        Log.e("SD_TRACE", "=========== onServiceConnected: " + toString());
        // Stores the service interface in the static MusicPlayer.service field, then reports the
        // current track and starts loading songs.
        MusicPlayer.service = MusicServiceStub.asInterface(obj);
        onPlaySongChanged(MusicPlayer.getCurrentAudioId(), MusicPlayer.isPlaying(),
                MusicPlayer.getQueuePosition());
        SongsManager.getInstance(this).load();
    }

    @Override
    public void onServiceDisconnected(final ComponentName className) {
        // Clears the shared service reference when the connection drops.
        MusicPlayer.service = null;
    }

    @Override
    protected void onStart() {
        super.onStart();
        final IntentFilter filter = new IntentFilter();
        filter.addAction("com.bee.music.playstatechanged");
        filter.addAction("com.bee.music.metachanged");
        filter.addAction("com.bee.music.playsongchanged");
        filter.addAction("com.bee.music.refresh");
        filter.addAction("com.bee.music.playlistchanged");
        filter.addAction("com.bee.music.trackerror");
        filter.addAction("com.bee.music.queuechanged");

        // Paired with the unregister in onStop, so playback broadcasts reach this activity only
        // between onStart and onStop.
        registerReceiver(playbackReceiver, filter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            // Any failure while unregistering, such as the receiver not being registered, is
            // swallowed so onStop always completes.
            unregisterReceiver(playbackReceiver);
        } catch (final Throwable e) {
        }
    }
}
