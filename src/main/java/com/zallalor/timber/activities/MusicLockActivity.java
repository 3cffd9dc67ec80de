/*
 * Shows a full-screen screen above the keyguard with two swipeable pages. Page 1 holds a music or
 * battery fragment, chosen by the "key_type" intent extra, and swiping to the blank page 0
 * finishes the activity. The activity binds to the music service through MusicPlayer. Between
 * onStart and onStop it also registers a MusicReceiver that turns service broadcasts into
 * PlaybackListener calls on the activity. The activity then forwards those calls to every listener
 * added with addListener. A static flag, set in onResume and cleared in onPause, tells other code
 * whether this screen is in the foreground.
 */
package com.zallalor.timber.activities;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.zallalor.timber.R;
import com.zallalor.timber.MusicPlayer;
import com.zallalor.timber.service.MusicServiceStub;
import com.zallalor.timber.fragments.BatteryLockFragment;
import com.zallalor.timber.fragments.MusicLockFragment;
import com.zallalor.timber.listeners.PlaybackListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class MusicLockActivity extends AppCompatActivity
        implements ServiceConnection, ViewPager.OnPageChangeListener, PlaybackListener {
    protected ViewPager pager;
    private FragmentPagerAdapter pagerAdapter;
    private MusicPlayer.ServiceToken playerConnection;
    /**
     * Each forwarded PlaybackListener call walks this list in insertion order and skips null
     * entries. add does not check for duplicates, so a listener added twice is called twice until
     * it is removed twice.
     */
    private final ArrayList<PlaybackListener> listeners = new
            ArrayList<PlaybackListener>();
    private MusicReceiver receiver;
    /**
     * Static, so the flag is shared by every instance and outlives any single activity; it
     * reflects whichever instance last passed through onResume or onPause.
     */
    private static boolean resumed = false;

    private void log(String content) {
        Log.d("MusicLockActivity", content);
    }

    public static boolean isLockScreenResumed() {
        return resumed;
    }

    /**
     * Reached from the receiver on a metachanged broadcast, and from onResume and
     * onServiceConnected with the player's current state, so listeners get a fresh snapshot each
     * time.
     */
    @Override
    public void onSongChanged(long audioID, boolean isPlaying, int queuePosition) {
        for (PlaybackListener listener : listeners)
            if (listener != null) {
                listener.onSongChanged(audioID, isPlaying, queuePosition);
            }
    }

    /**
     * Adding the activity itself is rejected because each forwarding method would then call itself
     * in an endless recursion; a null listener is silently ignored.
     */
    public void addListener(PlaybackListener listener) {
        if (listener == this)
            throw new UnsupportedOperationException("Override the method, don't add a listener");
        if (listener != null)
            listeners.add(listener);
    }

    @Override
    public void onPlaySongChanged(long audioID, boolean isPlaying, int queuePosition) {
        for (PlaybackListener listener : listeners)
            if (listener != null) {
                listener.onPlaySongChanged(audioID, isPlaying, queuePosition);
            }
    }

    /**
     * ArrayList.remove drops only the first matching entry, so a listener added twice stays
     * registered once.
     */
    public void removeListener(PlaybackListener listener) {
        if (listener != null)
            listeners.remove(listener);
    }

    @Override
    public void onPlayStateChanged(long audioID, boolean isPlaying, int queuePosition) {
        for (PlaybackListener listener : listeners)
            if (listener != null) {
                listener.onPlayStateChanged(audioID, isPlaying, queuePosition);
            }
    }

    @Override
    public void onQueueChanged(long audioID, boolean isPlaying, int queuePosition) {

    }

    @Override
    public void onRefresh() {
        for (PlaybackListener listener : listeners)
            if (listener != null) {
                listener.onRefresh();
            }
    }

    @Override
    public void onPlaylistChanged() {
        for (PlaybackListener listener : listeners)
            if (listener != null) {
                listener.onPlaylistChanged();
            }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        final View decorView = getWindow().getDecorView();
        // Only on exactly KitKat: hides the navigation bar in sticky immersive mode and makes the
        // status bar translucent.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            final int flag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            getWindow().getDecorView().setSystemUiVisibility(flag);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // The system clears these flags when the user reveals the bars; a callback with the
            // FULLSCREEN bit clear re-applies the same flags so the bars hide again.
            decorView.setOnSystemUiVisibilityChangeListener(
                    new View.OnSystemUiVisibilityChangeListener() {
                        @Override
                        public void onSystemUiVisibilityChange(int visibility) {
                            if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                                decorView.setSystemUiVisibility(flag);
                                getWindow().addFlags(
                                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                            }
                        }
                    });
        }

        // Lollipop and later also lay the content out under the status bar and paint that bar
        // transparent instead of translucent, with the same re-apply callback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final int flag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            getWindow().getDecorView().setSystemUiVisibility(flag);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            decorView.setOnSystemUiVisibilityChangeListener(
                    new View.OnSystemUiVisibilityChangeListener() {
                        @Override
                        public void onSystemUiVisibilityChange(int visibility) {

                            if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                                decorView.setSystemUiVisibility(flag);
                                getWindow().addFlags(
                                        WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    getWindow().setStatusBarColor(Color.TRANSPARENT);
                                }
                            }
                        }
                    });
        }

        // Keeps the display on and lets this window show over the keyguard.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.music_lock_activity);

        // A missing extra gives 0; only 1 selects the music fragment, and every other value
        // selects the battery fragment.
        final int mode = getIntent().getIntExtra("key_type", 0);
        pager = (ViewPager) findViewById(R.id.view_pager);
        pagerAdapter = new MusicPagerAdapter(getSupportFragmentManager(), mode);
        pager.addOnPageChangeListener(this);
        pager.setAdapter(pagerAdapter);
        // Starting on page 1 leaves the empty page 0 to the left, so a swipe to it reaches
        // onPageSelected and closes the screen.
        pager.setCurrentItem(1);

        // The token is kept so onDestroy can unbind. This activity is the ServiceConnection, so
        // onServiceConnected below receives the binder.
        playerConnection = MusicPlayer.bindToService(this, this);
        // Created here, registered in onStart and unregistered in onStop.
        receiver = new MusicReceiver(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        pager.removeOnPageChangeListener(this);
        if (playerConnection != null) {
            MusicPlayer.unbindFromService(playerConnection);
            playerConnection = null;
        }
        try {
            // unregisterReceiver throws if the receiver is not registered, as after onStop; that
            // failure is deliberately ignored.
            unregisterReceiver(receiver);
        } catch (Throwable ignored) {
        }
        listeners.clear();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and never reaches the default handler, so the screen can be left only
        // by swiping.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageSelected(int position) {
        log("onPageSelected position:" + position);
        // Page 0 is the blank placeholder; arriving on it counts as unlocking.
        if (position == MusicPagerAdapter.LOCK_SCREEN_POSITION) {
            log("unlock screen");
            finish();
            // Called right after finish so the fade animations replace the default exit
            // transition.
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        log("onPause");
        resumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        log("onResume");
        resumed = true;
        // The receiver is unregistered while stopped, so broadcasts sent in that time are missed;
        // pushing the current state here brings listeners up to date.
        onSongChanged(MusicPlayer.getCurrentAudioId(), MusicPlayer.isPlaying(), MusicPlayer.getQueuePosition());
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The binder is wrapped and stored in the static MusicPlayer.service field before the
        // state query, so the MusicPlayer calls on the next line run with it set.
        MusicPlayer.service = MusicServiceStub.asInterface(service);
        onSongChanged(MusicPlayer.getCurrentAudioId(), MusicPlayer.isPlaying(), MusicPlayer.getQueuePosition());
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Clearing the shared field keeps a disconnected binder from being reused.
        MusicPlayer.service = null;
    }

    @Override
    protected void onStart() {
        super.onStart();
        log("onStart");
        // These action strings must match the ones compared in MusicReceiver.onReceive; an action
        // missing here never reaches the activity.
        final IntentFilter filter = new IntentFilter();
        // Play and pause changes
        filter.addAction("com.bee.music.playstatechanged");
        filter.addAction("com.bee.music.metachanged");
        filter.addAction("com.bee.music.refresh");
        filter.addAction("com.bee.music.playlistchanged");
        filter.addAction("com.bee.music.trackerror");
        filter.addAction("com.bee.music.playsongchanged");
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(receiver);
    }

    /**
     * Blank page 0; it exists only as a swipe target.
     */
    public static class EmptyFragment extends Fragment {
        public static Fragment createInstance() {
            return new EmptyFragment();
        }


        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_empty, container, false);
        }
    }

    /**
     * Non-static inner class with a fixed two-page layout. Each fragment is created lazily on
     * first getItem and cached in a field, so later calls for the same position return the same
     * instance.
     */
    public class MusicPagerAdapter extends FragmentPagerAdapter {
        public static final int LOCK_SCREEN_POSITION = 0;
        private int mode;
        private Fragment placeholderFragment;
        private Fragment musicLockFragment;
        private Fragment batteryLockFragment;

        public MusicPagerAdapter(FragmentManager fm, int mode) {
            super(fm);
            this.mode = mode;
        }

        @Override
        public int getCount() {
            // With a count of 2, the pager asks only for positions 0 and 1; any other position
            // falls to the default branch and throws.
            return 2;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case LOCK_SCREEN_POSITION:
                    if (placeholderFragment == null) {
                        placeholderFragment = EmptyFragment.createInstance();
                    }
                    return placeholderFragment;
                case 1:
                    if (mode == 1) {
                        if (musicLockFragment == null) {
                            musicLockFragment = MusicLockFragment.newInstance();
                        }
                        return musicLockFragment;
                    } else {
                        if (batteryLockFragment == null) {
                            batteryLockFragment = BatteryLockFragment.newInstance();
                        }
                        return batteryLockFragment;
                    }
                default:
                    throw new IllegalStateException("Invalid position :" + position);
            }
        }
    }
    /**
     * Static and holding only a weak reference, so a registered receiver does not keep a destroyed
     * activity in memory; once the activity is collected, broadcasts are dropped.
     */
    private static final class MusicReceiver extends BroadcastReceiver {
        private final WeakReference<MusicLockActivity> activityRef;

        public MusicReceiver(final MusicLockActivity activity) {
            activityRef = new WeakReference<MusicLockActivity>(activity);
        }

        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            Log.e("MusicLockActivity", "onPlaySongChanged ...... 0 " + action);
            final MusicLockActivity activity = activityRef.get();
            // Extras are read for every action and fall back to -1, false and -1 when absent. Only
            // the metachanged, playstatechanged and playsongchanged branches use them.
            long audioID = intent.getLongExtra("id", -1);
            boolean isPlaying = intent.getBooleanExtra("playing", false);
            int queuePosition = intent.getIntExtra("queue_pos", -1);
            if (activity != null) {
                if (action.equals("com.bee.music.metachanged")) {
                    Log.d("MusicLockActivity", "meta_changed --> audioId:" + audioID + ", is playing:"
                            + isPlaying);
                    activity.onSongChanged(audioID, isPlaying, queuePosition);
                } else if (action.equals("com.bee.music.playstatechanged")) {
                    activity.onPlayStateChanged(audioID, isPlaying, queuePosition);
                } else if (action.equals("com.bee.music.refresh")) {
                    activity.onRefresh();
                } else if (action.equals("com.bee.music.playlistchanged")) {
                    activity.onPlaylistChanged();
                } else if (action.equals("com.bee.music.trackerror")) {
                    // track errors are ignored here
                } else if (action.equals("com.bee.music.playsongchanged")) {
                    activity.onPlaySongChanged(audioID, isPlaying, queuePosition);
                }
            }
        }
    }
}
