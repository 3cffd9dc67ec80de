/*
 * Shows a lock-screen style music player: a clock, the track title and artist, a blurred album
 * image, previous, play/pause and next controls, and a native ad that flips in over the album
 * area. Control taps and playback callbacks from MusicLockActivity go through one main-looper
 * Handler with 500 ms delays, so a burst of events collapses into one action or one UI refresh.
 * updateUi reads state from MusicPlayer and loads the album art, which BlurArtTask blurs off the
 * main thread. onResume starts the once-a-second clock and registers with the activity, and
 * onPause undoes both, so the two calls must stay paired. showNativeAd and hideNativeAd use the ad
 * container's visibility as their shown or hidden state.
 */
package com.zallalor.timber.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zallalor.timber.MusicPlayer;
import com.zallalor.timber.R;
import com.zallalor.timber.activities.MusicLockActivity;
import com.zallalor.timber.analytics.Analytics;
import com.zallalor.timber.dialog.DisableSmartLockDialog;
import com.zallalor.timber.listeners.PlaybackListener;
import com.zallalor.timber.startup.ContainerHolder;
import com.zallalor.timber.ui.AppInfoUtils;
import com.zallalor.timber.ui.BlurUtils;
import com.zallalor.timber.ui.MusicUtils;
import com.zallalor.timber.ui.TypefaceUtils;
import com.zallalor.timber.widgets.PlayPauseButton;
import com.romainpiel.shimmer.ShimmerTextView;
import com.melnovio.libraryads.AdManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import net.steamcrafted.materialiconlib.MaterialIconView;

public class MusicLockFragment extends Fragment implements PlaybackListener{

    private TextView timeView;
    private TextView dateView;
    private ShimmerTextView shimmerText;
    private View topBar;
    private ImageView albumArt;
    private ImageView albumBg;
    private TextView titleView;
    private TextView artistView;
    private PlayPauseButton playPause;
    private MaterialIconView nextButton,previousButton;
    /**
     * A new Timer is created in each onResume and cancelled in onPause. A cancelled
     * java.util.Timer cannot schedule again, so it cannot be reused.
     */
    private Timer clockTimer;
    private com.romainpiel.shimmer.Shimmer shimmer;
    private RelativeLayout nativeContainer,albumLayout;
    private ImageView nativeHide;

    // counts song changes; the native ad is shown again when it reaches zero
    private int pendingHides = 1;

    public static MusicLockFragment newInstance() {
        return new MusicLockFragment();
    }

    /**
     * One listener serves the three control buttons, told apart by view id. Play/pause flips the
     * button's drawn state at once, before the delayed player action, so the tap shows straight
     * away.
     */
    private View.OnClickListener controlClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.previous:
                    Analytics.trackPreviousTap("lock_screen");
                    handlePlayType(3);
                    break;
                case R.id.playpause:
                    Analytics.trackPlayPauseTap("lock_screen");
                    // This flips from the button's own state, not the player's. The next updateUi
                    // brings it back in line with MusicPlayer.isPlaying().
                    if (!playPause.isPlayed()) {
                        playPause.setPlayed(true);
                        playPause.animateToggle();
                    } else {
                        playPause.setPlayed(false);
                        playPause.animateToggle();
                    }
                    handlePlayType(1);
                    break;
                case R.id.next:
                    Analytics.trackNextTap("lock_screen");
                    handlePlayType(2);
                    break;
            }
        }
    };

    // Debounces control taps: message 1 = previous, 2 = next, 3 = toggle play/pause
    private void handlePlayType(int type) {

        logDebug("handle play type:"+type);

        // Removing all three pending control messages means only the last tap within 500 ms runs.
        // For example, next, next, previous tapped 200 ms apart leaves only message 1, which skips
        // to the previous track once.
        if (handler.hasMessages(3)) {
            handler.removeMessages(3);
        }
        if (handler.hasMessages(2)) {
            handler.removeMessages(2);
        }
        if (handler.hasMessages(1)) {
            handler.removeMessages(1);
        }
        // Maps tap types to message codes: type 1 (play/pause) to 3, type 2 (next) to 2, type 3
        // (previous) to 1. Any other type falls back to 3.
        int what = 3;
        switch (type) {
            case 1:
                what = 3;
                break;
            case 2:
                what = 2;
                break;
            case 3:
                what = 1;
                break;
        }
        handler.sendEmptyMessageDelayed(what, 500);
    }

    /**
     * Bound to the main looper, so UI refreshes and player calls run on the main thread whichever
     * thread posts the message. Codes 1 to 3 are the debounced controls; 9 is a debounced song
     * change and 16 a debounced play-state change.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 9:
                    updateUi();
                    // Starting at 1, each song-change refresh brings the counter to 0, which shows
                    // the ad and resets it to 1 (1, then 0, show, then 1 again). A larger start or
                    // reset value would space the ads over that many songs.
                    pendingHides--;
                    if(pendingHides==0) {
                        showNativeAd();
                        pendingHides = 1;
                    }

                    break;

                case 16:
                    updateUi();
                    break;

                case 1:
                    // Player exceptions are caught here so that a failed skip does not end the
                    // handler's dispatch.
                    try {
                        MusicPlayer.skipToPrevious(getActivity(), true);
                    }catch (Exception e)
                    {

                    }
                    break;
                case 2:
                    try {
                        MusicPlayer.next(getActivity(), true);
                    }catch (Exception e)
                    {

                    }
                    break;
                case 3:
                    try {
                        if (MusicPlayer.isPlaying()) {
                            MusicPlayer.pause();
                        } else {
                            MusicPlayer.play();
                        }
                    }catch (Exception e)
                    {
                        logDebug(e.toString());
                    }
                    break;
            }
        }
    };

    private void logDebug(String s) {
        Log.d("MusicLockFragment",s);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logDebug("onCreate");
    }

    private void showDisableDialog() {
        FragmentManager fm = getChildFragmentManager();
        // Shown through the child fragment manager under the tag disable_dialog, so it belongs to
        // this fragment.
        DisableSmartLockDialog dialog = DisableSmartLockDialog.newInstance(1);
        dialog.show(fm,"disable_dialog");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.music_lock_fragment, container, false);
        timeView = (TextView) v.findViewById(R.id.time);
        dateView = (TextView) v.findViewById(R.id.date);
        TextView title1 = (TextView) v.findViewById(R.id.title_sub1);
        TextView title2 = (TextView) v.findViewById(R.id.title_sub2);
        title1.setTypeface(TypefaceUtils.getMediumTypeface(getContext()));
        title2.setTypeface(TypefaceUtils.getLightTypeface(getContext()));
        topBar = v.findViewById(R.id.top_bar);
        albumArt = (ImageView) v.findViewById(R.id.album_art);
        albumBg = (ImageView) v.findViewById(R.id.album_bg);
        titleView = (TextView) v.findViewById(R.id.song_title);
        artistView = (TextView) v.findViewById(R.id.song_artist);
        playPause = (PlayPauseButton) v.findViewById(R.id.playpause);
        playPause.setColor(Color.WHITE);
        playPause.setOnClickListener(controlClickListener);
        nextButton = (MaterialIconView) v.findViewById(R.id.next);
        previousButton = (MaterialIconView) v.findViewById(R.id.previous);

        ImageView disableBtn = (ImageView) v.findViewById(R.id.disable_lock_screen);
        disableBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new popup is built on each tap. Returning false reports the item click as not
                // consumed, and the dialog is shown either way.
                PopupMenu popupMenu = new PopupMenu(getActivity(),v);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {

                        switch (item.getItemId())
                        {
                            case R.id.action_turn_off:
                                showDisableDialog();
                                break;
                        }

                        return false;
                    }
                });
                popupMenu.inflate(R.menu.smart_lock_menu);
                popupMenu.show();
            }
        });

        nextButton.setOnClickListener(controlClickListener);
        previousButton.setOnClickListener(controlClickListener);

        shimmerText = (ShimmerTextView) v.findViewById(R.id.shimmer_text);
        shimmer = new com.romainpiel.shimmer.Shimmer();
        // Sweeps left to right every 1600 ms with no start delay, from view creation until
        // onDestroy cancels it.
        shimmer.setDuration(1600L).setStartDelay(0L).setDirection(com.romainpiel.shimmer.Shimmer.ANIMATION_DIRECTION_LTR);
        shimmer.start(shimmerText);

        nativeContainer = (RelativeLayout) v.findViewById(R.id.native_container);
        albumLayout = (RelativeLayout) v.findViewById(R.id.album_layout);
        nativeHide = (ImageView) v.findViewById(R.id.native_hide);

        Analytics.trackLockShown("lock");

        // The first ad attempt runs 2000 ms after the view is built, posted through the container
        // so it runs on the main thread.
        nativeContainer.postDelayed(new Runnable() {
            @Override
            public void run() {
                showNativeAd();
            }
        }, 2000);

        // Fills the controls, title and art right away rather than waiting for a playback
        // callback.
        updateUi();


        return v;
    }

    public void showNativeAd() {


        // Acts only while the container is INVISIBLE, and hideNativeAd acts only while it is
        // VISIBLE. Each flip's end listener switches this visibility, so it serves as the shown or
        // hidden state.
        if (nativeContainer != null && nativeContainer.getVisibility() == View.INVISIBLE) {


            try {

                boolean isLarge = ContainerHolder.shouldShowLargeInteraction();
                boolean useFacebook = ContainerHolder.shouldUseFacebookNative();

                Analytics.trackNativeAdRequest("largeAction_" + isLarge + " useFb_" + useFacebook + " network_" + AppInfoUtils.getNetworkType(getActivity()) + " screen_" + AppInfoUtils.isScreenOn(getActivity()));


                // A null result or any exception ends the call before any animation starts, so the
                // album stays in view and the visibility is unchanged.
                ViewGroup adViewGroup = AdManager.getInstance().getNativeAdWithFallback(getActivity(), nativeContainer, getResources().getString(R.string.fb_music_lock), useFacebook, isLarge, false);


                if (adViewGroup == null) {
                    return;
                }


                nativeContainer.removeAllViews();

                nativeContainer.addView(adViewGroup);
            } catch (Exception e) {
                return;
            }


            Analytics.trackNativeAdShown("lock");
            // The close button stays hidden while the flip runs and is shown when backFlip ends.
            nativeHide.setVisibility(View.INVISIBLE);


            // flip the album art away and the ad container in
            AnimatorSet frontFlip = new AnimatorSet();
            // The front flip shrinks the album: scaleX and scaleY go to 0.6 together, then rotateY
            // turns it edge-on to 90 degrees after scaleX ends. The set's 300 ms applies to each
            // animator, so the flip takes about 600 ms.
            ObjectAnimator rotateY = ObjectAnimator.ofFloat(albumLayout, "rotationY", 0, 90);
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(albumLayout, "scaleX", 1, 0.6f);
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(albumLayout, "scaleY", 1, 0.6f);


            frontFlip.playTogether(scaleX, scaleY);
            frontFlip.playSequentially(scaleX, rotateY);
            frontFlip.setDuration(300);

            final AnimatorSet backFlip = new AnimatorSet();
            // The back flip mirrors the front flip for the ad: it rotates from -90 degrees to
            // face-on first, then scaleX and scaleY grow back to 1 together.
            ObjectAnimator rotateY1 = ObjectAnimator.ofFloat(nativeContainer, "rotationY", -90, 0);
            ObjectAnimator scaleX1 = ObjectAnimator.ofFloat(nativeContainer, "scaleX", 0.6f, 1);
            ObjectAnimator scaleY1 = ObjectAnimator.ofFloat(nativeContainer, "scaleY", 0.6f, 1);


            backFlip.playSequentially(rotateY1, scaleX1);
            backFlip.playTogether(scaleX1, scaleY1);
            backFlip.setDuration(300);

            backFlip.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    nativeHide.setVisibility(View.VISIBLE);
                }
            });

            // When the front flip ends, the album is hidden and the container is shrunk to 0.6 to
            // match the back flip's starting scale, then made visible. The ad therefore appears
            // edge-on and turns in.
            frontFlip.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    albumLayout.setVisibility(View.INVISIBLE);
                    nativeContainer.setScaleX(0.6f);
                    nativeContainer.setScaleY(0.6f);
                    backFlip.start();
                    nativeContainer.setVisibility(View.VISIBLE);


                }
            });

            frontFlip.start();


            // The close tap empties the container before flipping back, so the next showNativeAd
            // starts with an empty container.
            nativeHide.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    nativeHide.setVisibility(View.INVISIBLE);
                    nativeContainer.removeAllViews();
                    hideNativeAd();
                }
            });


            // Hides the ad 8000 ms after the show begins. If it was already closed, the container
            // is INVISIBLE by then and hideNativeAd does nothing.
            nativeContainer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideNativeAd();
                }
            }, 8000);

        }

    }

    public void hideNativeAd() {
        // Runs the same two-stage flip as showNativeAd with the roles swapped: the ad turns away,
        // then the album turns back in.
        if (nativeContainer != null && nativeContainer.getVisibility() == View.VISIBLE) {


            AnimatorSet frontFlip = new AnimatorSet();
            ObjectAnimator rotateY = ObjectAnimator.ofFloat(nativeContainer, "rotationY", 0, 90);
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(nativeContainer, "scaleX", 1, 0.6f);
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(nativeContainer, "scaleY", 1, 0.6f);


            frontFlip.playTogether(scaleX, scaleY);
            frontFlip.playSequentially(scaleX, rotateY);
            frontFlip.setDuration(300);

            final AnimatorSet backFlip = new AnimatorSet();
            ObjectAnimator rotateY1 = ObjectAnimator.ofFloat(albumLayout, "rotationY", -90, 0);
            ObjectAnimator scaleX1 = ObjectAnimator.ofFloat(albumLayout, "scaleX", 0.6f, 1);
            ObjectAnimator scaleY1 = ObjectAnimator.ofFloat(albumLayout, "scaleY", 0.6f, 1);


            backFlip.playSequentially(rotateY1, scaleX1);
            backFlip.playTogether(scaleX1, scaleY1);
            backFlip.setDuration(300);


            frontFlip.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Hiding the container here is what lets the next showNativeAd pass its
                    // visibility check.
                    nativeContainer.setVisibility(View.INVISIBLE);
                    albumLayout.setScaleX(0.6f);
                    albumLayout.setScaleY(0.6f);
                    backFlip.start();
                    albumLayout.setVisibility(View.VISIBLE);

                }
            });

            frontFlip.start();

        }
    }

    /**
     * Only play-state and song changes are handled. The other PlaybackListener callbacks do
     * nothing in this fragment.
     */
    @Override
    public void onSongChanged(long id,boolean animate,int focus) {

    }

    @Override
    public void onPlayStateChanged(long id,boolean animate,int focus) {
        logDebug("onPlayStateChanged ...... 2");
        if (handler != null) {

            // Replaces any pending refresh, so a burst of state changes gives a single updateUi
            // 500 ms after the last one.
            if (handler.hasMessages(16)) {
                handler.removeMessages(16);
            }
            handler.sendEmptyMessageDelayed(16, 500);

        }
    }

    @Override
    public void onPlaySongChanged(long id,boolean animate,int focus) {

        logDebug("onPlaySongChanged ...... 1");

        if (handler != null) {

            // The same debounce for song changes. Each refresh that fires also counts toward
            // showing the ad through pendingHides.
            if (handler.hasMessages(9)) {
                handler.removeMessages(9);
            }
            handler.sendEmptyMessageDelayed(9, 500);

        }

    }

    @Override
    public void onQueueChanged(long id,boolean animate,int focus) {

    }

    @Override
    public void onPlaylistChanged() {

    }

    @Override
    public void onRefresh() {

    }


    public void updateUi() {

        // Compares the button's state with the player's and changes it only on a mismatch, so
        // repeated refreshes do not replay the animation.
        if (MusicPlayer.isPlaying()) {
            if (!playPause.isPlayed()) {
                playPause.setPlayed(true);
                playPause.animateToggle();
            }
        } else {
            if (playPause.isPlayed()) {
                playPause.setPlayed(false);
                playPause.animateToggle();
            }
        }

        titleView.setText(MusicPlayer.getTrackName());
        artistView.setText(MusicPlayer.getArtistName());

        if (albumBg != null) {


            // An album id of -1 shows the bundled background image, with no load or blur.
            if (MusicPlayer.getAlbumId() == -1) {
                albumBg.setImageResource(R.mipmap.bg_album);


            } else {



                // Loads the album art into albumBg, cached in memory and on disk, showing the
                // bundled image while it loads. The loaded bitmap is then blurred into albumArt,
                // not albumBg.
                ImageLoader.getInstance().displayImage(MusicUtils.getAlbumArtUri(MusicPlayer.getAlbumId()).toString(), albumBg,
                        new DisplayImageOptions.Builder()
                                .cacheInMemory(true).cacheOnDisk(true)
                                .showImageOnLoading(R.mipmap.bg_album)
                                .resetViewBeforeLoading(true)
                                .imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY).build()
                        , new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String s, View view) {

                            }

                            @Override
                            public void onLoadingFailed(String s, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                                // On failure the bundled image is loaded synchronously and blurred
                                // instead, so albumArt still gets a blurred image.
                                Bitmap bitmap = ImageLoader.getInstance().loadImageSync("drawable://" + R.mipmap.bg_album);

                                // Skipped once the fragment is detached, because the blur needs
                                // the activity.
                                if(getActivity()!=null) {
                                    new BlurArtTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bitmap);
                                }
                            }

                            @Override
                            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                if(getActivity()!=null) {
                                    new BlurArtTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bitmap);
                                }

                            }

                            @Override
                            public void onLoadingCancelled(String s, View view) {

                            }
                        });

            }

        }


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The shimmer runs from onCreateView and is only cancelled here.
        shimmer.cancel();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the clock and unregisters from the activity, mirroring onResume. The cast assumes
        // the host is MusicLockActivity.
        clockTimer.cancel();
        ((MusicLockActivity) getActivity()).removeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        logDebug("onResume");
        Analytics.trackPlayingScreenOpened("enter_playing_screen");
        updateUi();

        clockTimer = new Timer();
        // Ticks every 1000 ms starting now, on the Timer's own thread. The text is posted through
        // the main-looper handler because views may only be changed on the main thread. H:mm gives
        // times such as 9:05 with no leading zero on the hour; the date view shows the short
        // weekday and MM/dd on two lines.
        clockTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Date d = new Date();
                        String timeStr = new SimpleDateFormat("H:mm").format(d);
                        String dayStr = new SimpleDateFormat("EEE").format(d);
                        String dateStr = new SimpleDateFormat("MM/dd").format(d);
                        timeView.setText(timeStr);
                        dateView.setText(dayStr + "\n" + dateStr);
                    }
                });
            }
        }, 0, 1000);
        ((MusicLockActivity) getActivity()).addListener(this);
    }

    /**
     * Blurs one bitmap on the thread pool and shows the result in albumArt on the main thread. A
     * new task is made for each load because an AsyncTask can run only once.
     */
    private class BlurArtTask extends AsyncTask<Bitmap, Void, Drawable> {

        @Override
        protected void onPreExecute() {
        }

        protected Drawable blurInBackground(Bitmap... params) {

            Drawable drawable = null;
            try {
                // Any exception leaves the result null, and showBlurredArt ignores null, so the
                // current art stays.
                drawable = BlurUtils.blurBitmap(params[0], getActivity(),8);
            } catch (Exception e) {
                e.printStackTrace();

            }

            return drawable;
        }

        protected void showBlurredArt(Drawable drawable) {
            if (drawable != null) {
                // With an image already present, a TransitionDrawable crossfades from it to the
                // blur over 400 ms. The old drawable, possibly an earlier TransitionDrawable,
                // becomes the first layer.
                if (albumArt.getDrawable() != null) {

                    TransitionDrawable td = new TransitionDrawable(new Drawable[]{albumArt.getDrawable(), drawable});
                    albumArt.setImageDrawable(td);
                    td.startTransition(400);
                } else {
                    albumArt.setImageDrawable(drawable);
                }
            }
        }


        @Override
        protected Drawable doInBackground(Bitmap... params) {
            return blurInBackground(params);
        }

        @Override
        protected void onPostExecute(Drawable drawable) {
            showBlurredArt(drawable);
        }
    }
}
