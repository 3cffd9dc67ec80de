/*
 * Drives the expanded now-playing screen: a swipeable strip of song cards, title and artist
 * switchers, a progress bar and a seek bar, transport and mode buttons, a blurred album
 * background, and a sliding queue panel whose rows can be dragged to reorder. Playback callbacks,
 * queue changes and the transport and mode buttons are turned into Handler messages posted 500 ms
 * later, and any pending message of the same kind is removed first, so a burst collapses into one
 * action. The handler calls MusicPlayer and then refreshes both adapters, the card strip position
 * and the progress chain. Listeners are registered on the shared managers in onCreate and removed
 * in onDestroy, and views are bound in onCreateView. setSlidingPanel must hand over the outer
 * player panel before gestures or the ad card use it; that card swaps in for the album art with a
 * flip and flips back after 8 seconds or when tapped.
 */
package com.zallalor.timber.quickcontrols;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DefaultItemAnimator;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zallalor.timber.MusicPlayer;
import com.zallalor.timber.R;
import com.zallalor.timber.adapters.NowPlayingCardAdapter;
import com.zallalor.timber.adapters.QueueAdapter;
import com.zallalor.timber.activities.BaseActivity;
import com.zallalor.timber.analytics.Analytics;
import com.zallalor.timber.startup.ContainerHolder;
import com.zallalor.timber.dialog.PlayerMenuDialog;
import com.zallalor.timber.dialog.QueueBottomDialog;
import com.zallalor.timber.data.FavoritesManager;
import com.zallalor.timber.data.Song2;
import com.zallalor.timber.data.SongLibrary;
import com.zallalor.timber.data.SongsManager;
import com.zallalor.timber.listeners.Callback;
import com.zallalor.timber.listeners.PlaybackListener;
import com.zallalor.timber.ui.AppInfoUtils;
import com.zallalor.timber.ui.AppSettings;
import com.zallalor.timber.ui.BlurUtils;
import com.zallalor.timber.ui.MusicUtils;
import com.zallalor.timber.ui.NavigationUtils;
import com.zallalor.timber.ui.RateUs;
import com.zallalor.timber.ui.TypefaceUtils;
import com.zallalor.timber.slidinguppanel.SlidingUpPanelLayout;
import com.zallalor.timber.slidinguppanel.SlidingUpPanelLayout.PanelState;
import com.zallalor.timber.widgets.ItemReorderTouchHelper;
import com.zallalor.timber.widgets.SnappyRecyclerView;
import com.melnovio.libraryads.AdManager;

import java.util.LinkedList;

public class QuickControlsFragment extends Fragment implements PlaybackListener {

    /**
     * Public and static, so these views are reachable without an instance; onResume points them
     * back at this instance's root view, and quickControlsFrame starts GONE in onCreateView.
     */
    public static View topContainer, quickControlsFrame;

    /**
     * One Toast reused by showModeToast, so shuffle and repeat changes update a single toast's
     * text instead of creating a new one each time.
     */
    private Toast toast;
    private RelativeLayout albumLayout, bottomBannerContainer, nativeContainer;
    private ImageView nativeHide;
    /**
     * Holds the runnable posted for the current ad card, so a later showQuickControls call can
     * cancel it with removeCallbacks before posting its own.
     */
    private Runnable hideAdCard;
    private ImageView shuffleButton, loopButton;
    private TextView durationText;
    private TextView elapsedText;
    private TextView queueCount;
    private RecyclerView queueRecycler;
    private SnappyRecyclerView cardRecycler;
    private ProgressBar progressNormal;
    private SeekBar progressSeekBar;
    private TextSwitcher titleSwitcher, artistSwitcher;
    private Animation slideInLeft, slideOutRight, slideInRight, slideOutLeft;
    private ImageView albumBg, controlBg, blurredArt, playerBack, playPauseButton, prevButton,
            nextButton, queueButton, likeButton, equalizerButton, moreButton;
    /**
     * rootView is the inflated layout; initViews and the queue slide listener look views up
     * through it, so it is assigned before either runs.
     */
    private View rootView, playPauseWrapper, playControlLayout;
    private NowPlayingCardAdapter nowPlayingAdapter;
    private QueueAdapter queueAdapter;
    private QueueSlideOpenListener queueSlideListener;
    private SlidingUpPanelLayout slidingQueuePanel;
    private SlidingUpPanelLayout slidingPanel;
    private GestureDetectorCompat gestureDetector;
    private FavoritesManager favoritesManager;
    private SongLibrary songRepository;
    /**
     * Shared instances obtained in onCreate; the count label, the adapters and several handler
     * cases read playQueueManager's song list, so they need onCreate to have run.
     */
    private SongsManager playQueueManager;
    /**
     * Id of the song shown on the card; -1 means nothing is playing, which makes
     * updateNowPlayingCard reset the screen, updateLikeState skip, and showMoreOptions show a
     * notice instead of the menu.
     */
    private long currentSongId = -1;
    /**
     * Counts song-change messages before the ad card is offered. It starts at 1 and each message 9
     * lowers it, so every handled message brings it to 0, calls showQuickControls and sets it back
     * to 1.
     */
    private int pendingPlayCount = 1;
    /**
     * Running sums of GestureDetector scroll distances since the finger went down on the info or
     * album area; they are cleared on ACTION_UP or ACTION_CANCEL after being used to pick a swipe
     * action.
     */
    private float totalDragX, totalDragY;
    /**
     * Once the song library changes, getSongById can resolve the current song, so the card is
     * drawn again and play state and card position are synced with the player.
     */
    private SongLibrary.LibraryListener libraryListener = new SongLibrary.LibraryListener() {
        @Override
        public void onLibraryChanged() {
            logDebug("request all songs finish ----> currentSongId:" + currentSongId);
            if (currentSongId != -1) {
                updateNowPlayingCard(currentSongId);
            }
            updateState(MusicPlayer.isPlaying(), MusicPlayer.getQueuePosition());
        }

        @Override
        public void onLibraryLoading() {

        }
    };
    /**
     * Central dispatcher for deferred actions. Message what values: 1 previous, 2 next, 3 play or
     * pause, 4 shuffle, 5 repeat, 6 load an empty queue, 7 play the scrolled-to item, 8 queue
     * loaded, 9 song changed, 16 play state changed. Senders remove any pending message of the
     * same what and post a new one 500 ms later, so only the last request in a burst runs.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle data = msg.getData();
            switch (msg.what) {
                case 1: // previous
                    // Previous slides the new title in from the left, next (type 2) slides it in
                    // from the right, and play or pause (type 1) switches the text without
                    // animation.
                    setTransitionType(3);
                    try {
                        MusicPlayer.skipToPrevious(getActivity(), true);
                    } catch (Exception e) {
                        logDebug(e.toString());
                    }
                    break;
                case 2: // next
                    setTransitionType(2);
                    try {
                        MusicPlayer.next(getActivity(), true);
                    } catch (Exception e) {
                        logDebug(e.toString());
                    }
                    break;
                case 3: // play / pause
                    setTransitionType(1);
                    try {
                        if (MusicPlayer.isPlaying()) {
                            MusicPlayer.pause();
                        } else if (playQueueManager != null && playQueueManager.getSongs().size() == 0 && MusicPlayer.getQueueSize() == 0) {
                            MusicPlayer.playAllSongs(getActivity());
                        } else {
                            MusicPlayer.play();
                        }
                    } catch (Exception e) {
                        logDebug(e.toString());
                    }

                    if (nowPlayingAdapter != null)
                        nowPlayingAdapter.notifyDataSetChanged();
                    // Checked after the command, so the rating prompt is considered only when
                    // playback is running afterwards.
                    if (MusicPlayer.isPlaying()) {
                        RateUs.getInstance().showRateUsDialogIfNeeded(getActivity());
                    }
                    break;
                case 4: // cycle shuffle mode
                    logDebug("change shuffle");
                    MusicPlayer.cycleShuffle();
                    // Both mode icons are redrawn each time, but only the mode that was just
                    // cycled gets its toast; the repeat case below mirrors this.
                    updateShuffleIcon(true);
                    updateRepeatIcon(false);
                    break;
                case 5: // cycle repeat mode
                    logDebug("change loop");
                    MusicPlayer.cycleRepeat();
                    updateShuffleIcon(false);
                    updateRepeatIcon(true);
                    break;
                case 6: // load the play queue if it is still empty
                    if (playQueueManager != null && playQueueManager.getSongs().size() == 0) {
                        logDebug("play handler -------->queue request");
                        playQueueManager.load();
                    }
                    break;
                case 7: // play the item the queue was scrolled to
                    if (playQueueManager != null && playQueueManager.getSongs().size() != 0) {
                        // Positions from the card strip's virtual range can exceed the queue
                        // length, so they are wrapped: with 5 songs, position 1073741822 plays
                        // index 2. Nothing restarts when the wrapped index is already the playing
                        // one.
                        int p = msg.arg1 % playQueueManager.getSongs().size();
                        if (p != MusicPlayer.getQueuePosition()) {
                            MusicPlayer.playAll(getContext(), queueAdapter.getSongIds(), p, -1, MusicUtils.ItemType.NA,
                                    false);
                        }
                    }
                    break;
                case 8: // play queue loaded, refresh both lists
                    // Adapters are created here if they do not exist yet, otherwise they are only
                    // notified to redraw.
                    if (queueAdapter != null) {
                        queueAdapter.notifyDataSetChanged();
                    } else {
                        queueAdapter = new QueueAdapter((BaseActivity) getActivity(), playQueueManager.getSongs());
                        queueAdapter.setCallback(queueChangeListener);
                        queueRecycler.setAdapter(queueAdapter);
                    }
                    logDebug("onRequestFinish --- >queue list:" + playQueueManager.getSongs());
                    if (nowPlayingAdapter == null) {
                        nowPlayingAdapter = new NowPlayingCardAdapter(getActivity(), playQueueManager.getSongs(), clickListener);
                        cardRecycler.setAdapter(nowPlayingAdapter);
                    } else {
                        nowPlayingAdapter.notifyDataSetChanged();
                    }
                    // After the reload the card strip is moved back onto the playing song and the
                    // count label shows the new queue size.
                    int playing = MusicPlayer.getQueuePosition();
                    snapToPosition(playing);
                    if (queueCount != null && getActivity() != null)
                        queueCount.setText(getResources().getString(R.string.count_queue,
                                playQueueManager.getSongs().size()));
                    break;
                case 9: // playing song changed
                    if (data != null) {
                        long currentId = data.getLong("id");
                        boolean isPlaying = data.getBoolean("playing");
                        int pos = data.getInt("queue_pos");
                        // Details are redrawn only for a different song, so repeated messages for
                        // the same track do not reload album art; play state, the like button and
                        // the queue highlight update every time.
                        if (currentSongId == -1 || currentSongId != currentId) {
                            updateNowPlayingCard(currentId);
                        }

                        updateState(isPlaying, pos);
                        updateLikeState();
                        if (queueAdapter != null)
                            queueAdapter.updatePlayingPosition(pos);
                    }

                    // Each handled song change offers the ad card; showQuickControls itself acts
                    // only while the player is expanded and no card is showing.
                    pendingPlayCount--;
                    if (pendingPlayCount == 0) {
                        showQuickControls();
                        pendingPlayCount = 1;
                    }
                    break;
                case 16: // play state changed
                    // Same as message 9 for the card and play state, but the like button, queue
                    // highlight and ad card are left as they are.
                    if (data != null) {
                        long currentId = data.getLong("id");
                        boolean isPlaying = data.getBoolean("playing");
                        int pos = data.getInt("queue_pos");
                        if (currentSongId == -1 || currentSongId != currentId) {
                            updateNowPlayingCard(currentId);
                        }
                        updateState(isPlaying, pos);
                    }
                    break;
            }
        }
    };
    private FavoritesManager.FavoritesListener favoritesListener = new FavoritesManager.FavoritesListener() {
        @Override
        public void onLoaded(LinkedList<Song2> songs) {
            updateLikeState();
        }

        @Override
        public void onRemoved(LinkedList<Song2> songs) {
            updateLikeState();
        }

        @Override
        public void onChanged(LinkedList<Song2> songs) {
            updateLikeState();
        }

        @Override
        public void onReset() {

        }
    };
    private SongsManager.SongsListener playQueueListener = new SongsManager.SongsListener() {
        @Override
        public void onChanged() {
            // Each queue change pushes message 8 another 500 ms out, so a series of changes
            // triggers a single adapter refresh.
            if (handler.hasMessages(8)) {
                handler.removeMessages(8);
            }
            handler.sendEmptyMessageDelayed(8, 500);
        }

        @Override
        public void onReset() {

        }
    };
    private SongLibrary.SongRemovedListener songRemovedListener = new SongLibrary.SongRemovedListener() {
        @Override
        public void onSongRemoved(Song2 song) {
            // Drops the removed song from the queue list and updates the count; it expects
            // queueAdapter to be set, which initViews does.
            queueAdapter.removeSong(song);
            if (queueCount != null && getActivity() != null)
                queueCount.setText(getResources().getString(R.string.count_queue,
                        playQueueManager.getSongs().size()));
        }
    };
    private Callback queueChangeListener = new Callback() {
        @Override
        public void onPositionChanged(int position) {
            // Fed by both the card strip and the queue list. Scrolling through several cards
            // within 500 ms plays only the last position, carried in arg1.
            if (handler.hasMessages(7)) {
                handler.removeMessages(7);
            }
            Message msg = new Message();
            msg.what = 7;
            msg.arg1 = position;
            handler.sendMessageDelayed(msg, 500);
        }

        @Override
        public void onReset() {
            // Runs when the queue reports a reset; once the queue is empty the screen is cleared,
            // the queue panel collapsed and the now-playing view closed.
            if (queueCount != null && getActivity() != null)
                queueCount.setText(getResources().getString(R.string.count_queue,
                        playQueueManager.getSongs().size()));
            if (playQueueManager.getSongs().size() == 0) {
                refreshNowPlaying();
                slidingQueuePanel.setPanelState(PanelState.COLLAPSED);
                NavigationUtils.closeNowPlaying(getActivity());
            }
        }
    };
    /**
     * Album of the artwork last requested; 0 means none yet, so the next song always loads art,
     * and an album id of -1 selects the bundled background instead of a lookup.
     */
    private long lastAlbumId = 0;
    /**
     * Self-rescheduling progress tick. It first removes any queued copy of itself, so at most one
     * chain runs, then posts again 50 ms later only while playing. The position feeds both bars
     * directly and, divided by 1000, the elapsed label: 83500 is shown as 83 seconds.
     */
    public Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            final long position = MusicPlayer.position();
            if (progressNormal == null) {
                return;
            }
            progressNormal.removeCallbacks(this);
            progressNormal.setProgress((int) position);
            progressSeekBar.setProgress((int) position);

            if (elapsedText != null && getActivity() != null) {
                elapsedText.setText(MusicUtils.makeTimeString(getActivity(), position / 1000));
            }
            if (MusicPlayer.isPlaying()) {
                progressNormal.postDelayed(progressUpdater, 50);
            }
        }
    };
    /**
     * Shared by the player buttons and the queue header, and passed to the card adapter; the
     * action is chosen by the clicked view's id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.player_back:
                    NavigationUtils.closeNowPlaying(getActivity());
                    break;
                case R.id.play_pause_wrapper:
                    // Transport buttons go through handlePlayType, which defers the command as a
                    // handler message; the analytics tag only records which control was used.
                    Analytics.logPlayPause("play_bar");
                    handlePlayType(1);
                    break;
                case R.id.play_more:
                    showMoreOptions();
                    break;
                case R.id.btn_prev:
                    Analytics.logPrevious("playing_button");
                    handlePlayType(3);
                    break;
                case R.id.btn_play_pause:
                    Analytics.logPlayPause("playing_button");
                    handlePlayType(1);
                    break;
                case R.id.btn_next:
                    Analytics.logNext("playing_button");
                    handlePlayType(2);
                    break;
                case R.id.queue_back:
                case R.id.queue_exit:
                    slidingQueuePanel.setPanelState(PanelState.COLLAPSED);
                    break;
                case R.id.queue_shuffle:
                    Analytics.logShuffle("playing");
                    // Shuffle and repeat taps become messages 4 and 5; several taps within 500 ms
                    // cycle the mode only once.
                    if (handler.hasMessages(4)) {
                        handler.removeMessages(4);
                    }
                    handler.sendEmptyMessageDelayed(4, 500);
                    break;
                case R.id.queue_loop:
                    Analytics.logRepeat("playing");
                    if (handler.hasMessages(5)) {
                        handler.removeMessages(5);
                    }
                    handler.sendEmptyMessageDelayed(5, 500);
                    break;
                case R.id.queue_clear:
                    // Clears both the player's queue and the local list, redraws the adapters,
                    // then resets the screen and closes the player.
                    MusicPlayer.clearQueue();
                    playQueueManager.clear();
                    if (queueAdapter != null) {
                        queueAdapter.notifyDataSetChanged();
                        // Shows 0 directly because the list was just cleared.
                        queueCount.setText(getContext().getString(R.string.count_queue, 0));
                    }
                    if (nowPlayingAdapter != null)
                        nowPlayingAdapter.notifyDataSetChanged();
                    refreshNowPlaying();
                    slidingQueuePanel.setPanelState(PanelState.COLLAPSED);
                    NavigationUtils.closeNowPlaying(getActivity());
                    break;
                case R.id.play_queue:
                    openQueue();
                    break;
                case R.id.play_equalizer:
                    openEqualizer();
                    break;
                case R.id.play_like:
                    // Toggles favorite membership for the playing track. The button's selected
                    // state flips at once; favoritesListener resyncs it through updateLikeState
                    // whenever FavoritesManager reports a change.
                    if (MusicPlayer.getCurrentAudioId() != -1) {
                        long id = MusicPlayer.getCurrentAudioId();
                        if (favoritesManager.contains(id)) {
                            Analytics.logFavorite("remove");
                            favoritesManager.remove(id);
                        } else {
                            Analytics.logFavorite("add");
                            favoritesManager.add(id);
                        }
                    }
                    v.setSelected(!v.isSelected());
                    break;
            }
        }
    };

    /**
     * Picks the TextSwitcher animations for the next text change: 1 none, 2 slide in from the
     * right and out to the left, 3 slide in from the left and out to the right. Does nothing
     * before the switchers are bound.
     */
    private void setTransitionType(int type) {
        if (titleSwitcher != null && artistSwitcher != null) {
            switch (type) {
                case 1:
                    titleSwitcher.setInAnimation(null);
                    titleSwitcher.setOutAnimation(null);
                    artistSwitcher.setInAnimation(null);
                    artistSwitcher.setOutAnimation(null);
                    break;
                case 2:
                    titleSwitcher.setInAnimation(slideInRight);
                    titleSwitcher.setOutAnimation(slideOutLeft);
                    artistSwitcher.setInAnimation(slideInRight);
                    artistSwitcher.setOutAnimation(slideOutLeft);
                    break;
                case 3:
                    titleSwitcher.setInAnimation(slideInLeft);
                    titleSwitcher.setOutAnimation(slideOutRight);
                    artistSwitcher.setInAnimation(slideInLeft);
                    artistSwitcher.setOutAnimation(slideOutRight);
                    break;
            }
        }
    }

    /**
     * Binds the queue panel's header and its two RecyclerViews. The card strip is looked up in
     * rootView, so rootView must already be assigned, and the count label reads playQueueManager
     * from onCreate; initQueueAdapters attaches the adapters at the end.
     */
    private void initViews(View view) {
        queueCount = (TextView) view.findViewById(R.id.queue_count);
        shuffleButton = (ImageView) view.findViewById(R.id.queue_shuffle);
        ImageView queueBackButton = (ImageView) view.findViewById(R.id.queue_back);
        loopButton = (ImageView) view.findViewById(R.id.queue_loop);
        TextView queueClearButton = (TextView) view.findViewById(R.id.queue_clear);
        TextView queueExitButton = (TextView) view.findViewById(R.id.queue_exit);
        queueClearButton.setTypeface(TypefaceUtils.getTextTypeface(getActivity()));
        queueExitButton.setTypeface(TypefaceUtils.getTextTypeface(getActivity()));
        queueBackButton.setOnClickListener(clickListener);
        shuffleButton.setOnClickListener(clickListener);
        loopButton.setOnClickListener(clickListener);
        queueClearButton.setOnClickListener(clickListener);
        queueExitButton.setOnClickListener(clickListener);
        updateShuffleIcon(false);
        updateRepeatIcon(false);

        if (queueCount != null && getActivity() != null) {
            queueCount.setTypeface(TypefaceUtils.getTitleTypeface(getActivity()));
            queueCount.setText(getResources().getString(R.string.count_queue,
                    playQueueManager.getSongs().size()));
        }
        queueRecycler = (RecyclerView) view.findViewById(R.id.bs_rv);
        queueRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Queue rows change without item animations, while the card strip uses the default
        // animator.
        queueRecycler.setItemAnimator(null);

        cardRecycler = (SnappyRecyclerView) rootView.findViewById(R.id.head_card);
        cardRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        cardRecycler.setItemAnimator(new DefaultItemAnimator());


        initQueueAdapters();
    }

    private void logDebug(String msg) {
        Log.d("QuickControlsFragment", msg);
    }

    /**
     * Translates a UI play type into a handler message: type 1 (play or pause) sends 3, type 2
     * (next) sends 2, type 3 (previous) sends 1, and any other value sends 3. Pending messages 1
     * to 3 are all removed first, so within 500 ms only the last of previous, next or play-pause
     * runs; tapping next and then pause quickly performs only the pause.
     */
    private void handlePlayType(int playType) {
        logDebug("handle play type:" + playType);
        if (handler.hasMessages(3))
            handler.removeMessages(3);
        if (handler.hasMessages(2))
            handler.removeMessages(2);
        if (handler.hasMessages(1))
            handler.removeMessages(1);

        // 1 = play / pause, 2 = next, 3 = previous
        int cmd = 2;
        switch (playType) {
            case 1:
                cmd = 3;
                break;
            case 2:
                cmd = 2;
                break;
            case 3:
                cmd = 1;
                break;
            default:
                cmd = 3;
                break;
        }
        handler.sendEmptyMessageDelayed(cmd, 500);
    }

    /**
     * The toast is created on first use even when nothing is to be shown, and it is shown only
     * when showToast is true.
     */
    private void showModeToast(boolean showToast, int resId) {
        if (toast == null) {
            toast = Toast.makeText(getActivity(), resId, Toast.LENGTH_SHORT);
        }
        if (toast != null && showToast) {
            toast.setText(resId);
            toast.show();
        }
    }

    /**
     * Scrolls the card strip to the card for a queue index. Returns early for position -1, a
     * missing strip or an empty queue.
     */
    private void snapToPosition(int playPosition) {
        int size = 0;
        if (playQueueManager != null && playQueueManager.getSongs().size() != 0) {
            size = playQueueManager.getSongs().size();
        }
        logDebug("doSnappyScroll--------------->current:" + (cardRecycler == null ? " null" : cardRecycler.getCurrentPosition())
                + "  target:" + playPosition + "   size:" + size);
        if (playPosition == -1 || cardRecycler == null || size == 0) {
            return;
        }

        // A nonzero index is used as is. Index 0 becomes the largest multiple of size not above
        // 1073741823: with 5 songs, 1073741823 % 5 is 3, so the target is 1073741820, which still
        // wraps to song 0.
        int target = playPosition % size;
        if (target == 0) {
            // the card list loops, so jump to the middle of its virtual range
            target = 1073741823 - (1073741823 % size);
        }
        logDebug("doSnappyScroll--------------->target:" + target);
        cardRecycler.setCurrentPosition(target);
        cardRecycler.scrollToPosition(target);
    }

    /**
     * Redraws the card for the remembered currentSongId and syncs play state and card position
     * with the player.
     */
    private void refreshNowPlaying() {
        updateNowPlayingCard(currentSongId);
        updateState(MusicPlayer.isPlaying(), MusicPlayer.getQueuePosition());
    }

    private void openQueue() {
        Analytics.logQueueClick("queue_button_click");
        slidingQueuePanel.setPanelState(PanelState.EXPANDED);
    }

    /**
     * With no current song a short notice appears; otherwise the player menu opens unless one is
     * already showing.
     */
    private void showMoreOptions() {
        Analytics.logMoreClick("playing");
        if (currentSongId == -1) {
            Toast.makeText(getActivity(), R.string.alert_no_more, Toast.LENGTH_SHORT).show();
        } else if (!PlayerMenuDialog.isShowing()) {
            PlayerMenuDialog.show(getActivity());
        }
    }

    private void openEqualizer() {
        NavigationUtils.navigateToEqualizer(getActivity().getApplicationContext());
    }

    /**
     * Reflects favorite membership for the current song on the like button. A song the library
     * cannot resolve leaves the button unchanged, and a song whose id is -1 disables it.
     */
    private void updateLikeState() {
        if (likeButton != null && currentSongId != -1) {
            Song2 song = SongLibrary.getInstance(getActivity()).getSongById(currentSongId);
            if (song == null) {
                return;
            }
            if (song.id == -1) {
                likeButton.setEnabled(false);
            } else {
                likeButton.setEnabled(true);
                likeButton.setSelected(favoritesManager.contains(song.id));
            }
        }

    }

    /**
     * Creates the card and queue adapters and wires both to queueChangeListener. The card strip
     * gets a RecyclerItemTouchListener whose callbacks all return false or do nothing, and it is
     * snapped to the playing index before the queue adapter exists.
     */
    private void initQueueAdapters() {
        // Card
        nowPlayingAdapter = new NowPlayingCardAdapter(getActivity(), playQueueManager.getSongs(), clickListener);
        cardRecycler.setAdapter(nowPlayingAdapter);
        cardRecycler.setQueueListener(queueChangeListener);
        cardRecycler.addOnItemTouchListener(new RecyclerItemTouchListener(cardRecycler) {
            @Override
            boolean onItemLongClick(RecyclerView recyclerView, View view, int position, long id) {
                return false;
            }

            @Override
            boolean onItemClick(RecyclerView recyclerView, View view, int position, long id) {
                return false;
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
        });

        int playing = MusicPlayer.getQueuePosition();
        logDebug("initAdapter---->" + playing);
        snapToPosition(playing);

        // Queue
        queueAdapter = new QueueAdapter((BaseActivity) getActivity(), playQueueManager.getSongs());
        queueAdapter.setCallback(queueChangeListener);
        queueRecycler.setAdapter(queueAdapter);
        // Rows are dragged by their reorder handle; the same helper is registered as item
        // decoration, touch listener and scroll listener of the queue list.
        ItemReorderTouchHelper itemTouchHelper = new ItemReorderTouchHelper();
        itemTouchHelper.setDragHandleId(R.id.reorder);
        itemTouchHelper.setOnItemMovedListener(new ItemReorderTouchHelper.OnItemMovedListener() {
            @Override
            public void onItemMoved(int from, int to) {
                logDebug("onItemMoved " + from + " to " + to);
                // Moves the song in the list and in the player's queue. Rows from the lower to the
                // higher index are redrawn, and a highlight inside that range is reloaded from the
                // player. Moving 2 to 5 refreshes rows 2, 3, 4 and 5, and a highlight on row 3
                // follows the player's new position.
                Song2 movedSong = queueAdapter.getItem(from);
                queueAdapter.removeItem(from);
                queueAdapter.addItem(to, movedSong);
                MusicPlayer.moveQueueItem(from, to);
                for (int i = Math.min(from, to); i < Math.max(from, to) + 1; ++i) {
                    if (queueAdapter.playingPosition == i) {
                        queueAdapter.playingPosition = MusicPlayer.getQueuePosition();
                    }
                    queueAdapter.notifyItemChanged(i);
                }
                if (nowPlayingAdapter != null)
                    nowPlayingAdapter.notifyDataSetChanged();
            }
        });

        queueRecycler.addItemDecoration(itemTouchHelper);
        queueRecycler.addOnItemTouchListener(itemTouchHelper);
        queueRecycler.addOnScrollListener(itemTouchHelper.getScrollListener());
        // Opens the queue list at the highlighted row.
        queueRecycler.getLayoutManager().scrollToPosition(queueAdapter.playingPosition);
    }

    /**
     * Empty state for when nothing plays: hides title and artist, restores the default album image
     * and zeroes the times and the progress; every view is null-checked, so it can run before
     * views are bound.
     */
    private void resetNowPlaying() {
        if (titleSwitcher != null)
            titleSwitcher.setVisibility(View.INVISIBLE);
        if (artistSwitcher != null)
            artistSwitcher.setVisibility(View.INVISIBLE);
        if (albumBg != null)
            albumBg.setImageResource(R.mipmap.bg_album);
        if (durationText != null)
            durationText.setText(MusicUtils.makeTimeString(getActivity(), 0));
        if (elapsedText != null)
            elapsedText.setText(MusicUtils.makeTimeString(getActivity(), 0));
        if (progressNormal != null)
            progressNormal.setProgress(0);
    }

    /**
     * Defers message 6 by 500 ms, replacing any pending one, so calls from onCreate, onResume,
     * onQueueChanged and queue expansion collapse into a single load check.
     */
    private void requestQueueRefresh() {
        if (handler != null) {
            if (handler.hasMessages(6)) {
                handler.removeMessages(6);
            }
            handler.sendEmptyMessageDelayed(6, 500);
        }
    }


    /**
     * Shows title, artist, duration and artwork for a song id and stores the id as currentSongId.
     * Returns at once if the fragment is detached; id -1 resets the screen; an id the library
     * cannot resolve yet leaves the views as they are until libraryListener redraws.
     */
    public void updateNowPlayingCard(final long id) {
        logDebug("updateNowplayingCard songId:" + id);
        if (isDetached()) {
            return;
        }

        currentSongId = id;
        if (currentSongId == -1) {
            lastAlbumId = 0;
            resetNowPlaying();
        } else {
            Song2 song = null;
            if (songRepository != null) {
                song = songRepository.getSongById(id);
            }
            logDebug("update playing:" + song);
            if (song != null) {
                if (queueCount != null && getActivity() != null)
                    queueCount.setText(getResources().getString(R.string.count_queue,
                            playQueueManager.getSongs().size()));

                // An empty title or artist hides its switcher rather than showing blank text. The
                // text set here uses whatever animation the last skip chose, and switching to type
                // 1 afterwards keeps later updates from sliding.
                if (TextUtils.isEmpty(song.title)) {
                    titleSwitcher.setVisibility(View.INVISIBLE);
                } else {
                    titleSwitcher.setVisibility(View.VISIBLE);
                    titleSwitcher.setText(song.title);
                }
                if (TextUtils.isEmpty(song.artistName)) {
                    artistSwitcher.setVisibility(View.INVISIBLE);
                } else {
                    artistSwitcher.setVisibility(View.VISIBLE);
                    artistSwitcher.setText(song.artistName);
                }
                setTransitionType(1);

                // Artwork reloads only when the album changes, so songs from the same album keep
                // the current image and blur.
                if (lastAlbumId == 0 || lastAlbumId != song.albumId) {
                    this.lastAlbumId = song.albumId;

                    if (lastAlbumId == -1) {
                        albumBg.setImageResource(R.mipmap.bg_album);
                    } else {
                        // Loads the album art URI into albumBg with memory and disk caching and
                        // shows the default image while loading. On success the loaded bitmap is
                        // blurred in the background; on failure the default image is loaded
                        // synchronously and blurred instead, so the blurred layers still change.
                        // Both paths skip the blur once the fragment has lost its activity.
                        ImageLoader.getInstance().displayImage(
                                MusicUtils.getAlbumArtUri(lastAlbumId).toString(),
                                albumBg,
                                new DisplayImageOptions.Builder().cacheInMemory(true)
                                        .cacheOnDisk(true)
                                        .showImageOnLoading(R.mipmap.bg_album)
                                        .resetViewBeforeLoading(true)
                                        .imageScaleType(ImageScaleType.EXACTLY)
                                        .build(),
                                new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
                                    @Override
                                    public void onLoadingStarted(String s, View view) {

                                    }

                                    @Override
                                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {

                                        if (getActivity() != null)
                                            new BlurArtworkTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bitmap);
                                    }

                                    @Override
                                    public void onLoadingFailed(String s, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                                        Bitmap fallback = ImageLoader.getInstance().loadImageSync("drawable://" + R.mipmap.bg_album);
                                        if (getActivity() != null)
                                            new BlurArtworkTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, fallback);
                                    }

                                    @Override
                                    public void onLoadingCancelled(String s, View view) {

                                    }
                                }
                        );
                    }
                }

                // The label shows duration divided by 1000, so 215000 is shown as 215 seconds, and
                // a zero duration is shown as zero. The same value becomes the max of both bars,
                // in the units progressUpdater writes.
                if (durationText != null && getActivity() != null && song.duration != 0) {
                    durationText.setText(MusicUtils.makeTimeString(getActivity(), song.duration / 1000));
                } else {
                    durationText.setText(MusicUtils.makeTimeString(getActivity(), 0));
                }
                progressNormal.setMax(song.duration);
                progressSeekBar.setMax(song.duration);
            }
        }
    }

    /**
     * Only logged; song changes are handled through onPlaySongChanged.
     */
    @Override
    public void onSongChanged(long audioId, boolean isPlaying, int position) {
        logDebug("onMetaChanged:audioId" + audioId + " isPlaying:" + isPlaying);
    }

    /**
     * Stores the outer player panel and listens to it. Expanding schedules an ad card attempt 2
     * seconds later; collapsing closes an open queue panel, redraws the cards and snaps the strip
     * back to the playing index. showQuickControls and the swipe listeners use slidingPanel
     * without a null check, so this must be called before they run.
     */
    public void setSlidingPanel(SlidingUpPanelLayout slidingLayout) {
        slidingPanel = slidingLayout;
        slidingPanel.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
            }

            @Override
            public void onPanelStateChanged(View panel, PanelState previousState, PanelState newState) {
                switch (newState) {
                    case EXPANDED:
                        panel.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showQuickControls();
                            }
                        }, 2000);
                        break;
                    case COLLAPSED:
                        if (slidingQueuePanel.getPanelState() == PanelState.EXPANDED) {
                            logDebug("panel state error ----> close queue panel");
                            slidingQueuePanel.setPanelState(PanelState.COLLAPSED);
                        }
                        int position = MusicPlayer.getQueuePosition();
                        logDebug("onPanelStateChanged collapsed--->playing position:"
                                + position + "  current:" + (cardRecycler == null ? " null" : cardRecycler.getCurrentPosition()));

                        if (nowPlayingAdapter != null)
                            nowPlayingAdapter.notifyDataSetChanged();
                        snapToPosition(position);
                        break;
                }
            }
        });
    }

    /**
     * Redraws the shuffle icon from the player's mode: 0 is off and any other value is shown as
     * on. The log line and the toast appear only when showToast is true.
     */
    public void updateShuffleIcon(boolean showToast) {
        if (showToast) {
            logDebug("shuffle mode:" + MusicPlayer.getShuffleMode());
        }
        if (shuffleButton != null) {
            switch (MusicPlayer.getShuffleMode()) {
                case 0:
                    shuffleButton.setImageResource(R.mipmap.ic_shuffle);
                    showModeToast(showToast, R.string.mode_shuffle_off);
                    break;
                case 2:
                    shuffleButton.setImageResource(R.mipmap.ic_shuffle_on);
                    showModeToast(showToast, R.string.mode_shuffle_on);
                    break;
                default:
                    shuffleButton.setImageResource(R.mipmap.ic_shuffle_on);
                    showModeToast(showToast, R.string.mode_shuffle_on);
                    break;
            }
        }
    }

    /**
     * queuePosition may be -1, in which case snapToPosition does nothing. The
     * progress chain is always cancelled and only restarted while playing.
     */
    public void updateState(boolean isPlaying, int queuePosition) {
        logDebug("updateState:" + isPlaying + " " + queuePosition);
        logDebug("updateState ------snappy view current:" + (cardRecycler == null ? " null" : cardRecycler.getCurrentPosition()));
        if (nowPlayingAdapter != null)
            nowPlayingAdapter.notifyDataSetChanged();
        snapToPosition(queuePosition);
        // Used without a null check, so updateState needs onCreateView to have bound the play
        // button; refreshNowPlaying there runs after that binding.
        playPauseButton.setSelected(isPlaying);
        if (queueAdapter != null)
            queueAdapter.updatePlayingPosition(queuePosition);

        if (progressNormal != null)
            progressNormal.removeCallbacks(progressUpdater);

        if (isPlaying && progressNormal != null) {
            progressNormal.postDelayed(progressUpdater, 10);
        }
    }

    /**
     * Reads or sets the inner queue panel, which exists only after onCreateView.
     */
    public boolean isQueueExpanded() {
        return slidingQueuePanel.getPanelState() == PanelState.EXPANDED;
    }

    public void collapseQueue() {
        slidingQueuePanel.setPanelState(PanelState.COLLAPSED);
    }

    /**
     * Turns song-change callbacks into message 9, carrying id, play flag and queue position in a
     * Bundle; only the last callback within 500 ms is applied.
     */
    @Override
    public void onPlaySongChanged(long audioId, boolean isPlaying, int position) {
        logDebug("onPlaySongChanged:audioId" + audioId + "  mCurrentSongId:" + currentSongId + " isPlaying:" + isPlaying + " position:" + position);
        if (handler != null) {
            if (handler.hasMessages(9)) {
                handler.removeMessages(9);
            }
            Message msg = new Message();
            msg.what = 9;
            Bundle b = new Bundle();
            b.putLong("id", audioId);
            b.putBoolean("playing", isPlaying);
            b.putInt("queue_pos", position);
            msg.setData(b);
            handler.sendMessageDelayed(msg, 500);
        }
    }

    /**
     * Repeat mode 0 shows none, 2 all and 1 one, each with its toast when requested; any other
     * mode gets the plain icon and no toast. Does nothing until the loop button is bound.
     */
    public void updateRepeatIcon(boolean showToast) {
        if (loopButton != null) {
            if (showToast) {
                logDebug("repeat mode:" + MusicPlayer.getRepeatMode());
            }
            switch (MusicPlayer.getRepeatMode()) {
                case 0:
                    loopButton.setImageResource(R.mipmap.ic_loop);
                    showModeToast(showToast, R.string.mode_repeat_none);
                    break;
                case 2:
                    loopButton.setImageResource(R.mipmap.ic_loop_on);
                    showModeToast(showToast, R.string.mode_repeat_all);
                    break;
                case 1:
                    loopButton.setImageResource(R.mipmap.ic_loop_1_on);
                    showModeToast(showToast, R.string.mode_repeat_one);
                    break;
                default:
                    loopButton.setImageResource(R.mipmap.ic_loop);
                    break;
            }
        }
    }

    /**
     * Same shape as onPlaySongChanged but posts message 16, which refreshes only the card and play
     * state.
     */
    @Override
    public void onPlayStateChanged(long audioId, boolean isPlaying, int position) {
        logDebug("onPlayStateChanged:audioId" + audioId + "  mCurrentSongId:" + currentSongId + " isPlaying:" + isPlaying);
        if (handler != null) {
            if (handler.hasMessages(16)) {
                handler.removeMessages(16);
            }
            Message msg = new Message();
            msg.what = 16;
            Bundle b = new Bundle();
            b.putLong("id", audioId);
            b.putBoolean("playing", isPlaying);
            b.putInt("queue_pos", position);
            msg.setData(b);
            handler.sendMessageDelayed(msg, 500);
        }
    }

    /**
     * True from an upward album or info drag of 150 px or more until the finger lifts.
     */
    public boolean isDraggingQueue() {
        return draggingQueue;
    }


    /**
     * Contract the host activity must meet, checked in onAttach: setQueueDragging mirrors presses
     * on the drag view, and onQueueOpened or onQueueClosed follow the queue panel while the player
     * is expanded.
     */
    public interface QueueSlideOpenListener {

        public void setQueueDragging(boolean dragging);

        public void onQueueOpened();

        public void onQueueClosed();
    }

    @Override
    public void onRefresh() {

    }

    /**
     * Applied at once rather than through the handler: a queue load check is scheduled, the card
     * is redrawn only for a different song, and play state is synced.
     */
    @Override
    public void onQueueChanged(long audioId, boolean isPlaying, int position) {
        logDebug("onQueueChanged:audioId" + audioId + " isPlaying:" + isPlaying);
        requestQueueRefresh();

        if (currentSongId == -1 || currentSongId != audioId) {
            updateNowPlayingCard(audioId);
        }
        updateState(isPlaying, position);
    }

    @Override
    public void onPlaylistChanged() {

    }

    /**
     * Swaps the album art for a native ad card with a flip. Runs only when the player panel is
     * expanded and the ad container is hidden, so a second call does nothing while a card is
     * showing. An exception or a null ad view stops it before any animation; the preload for the
     * next card is requested once the fetch returns without throwing.
     */
    public void showQuickControls() {
        if (slidingPanel.getPanelState() == PanelState.EXPANDED &&
                nativeContainer != null && nativeContainer.getVisibility() == View.INVISIBLE) {
            try {
                boolean largeAction = ContainerHolder.shouldShowLargeInteraction();
                boolean useFacebook = ContainerHolder.shouldUseFacebookNative();
                Analytics.logNativeAdConfig("largeAction_" + largeAction + " useFb_" + useFacebook + " network_" + AppInfoUtils.getNetworkType(getActivity()) + " screen_" + AppInfoUtils.isScreenOn(getActivity()));
                ViewGroup content = AdManager.getInstance().getNativeAdWithLayout(getActivity(), nativeContainer,
                        getResources().getString(R.string.fb_quick_control), useFacebook, largeAction);
                AdManager.getInstance().preloadNativeAd(getActivity(), getResources().getString(R.string.fb_quick_control));
                if (content == null) {
                    return;
                }
                nativeContainer.removeAllViews();
                nativeContainer.addView(content);
            } catch (Exception e) {
                return;
            }

            Analytics.logNativeAdShown("quick control");
            nativeHide.setVisibility(View.INVISIBLE);
            // The album shrinks to 0.6 and then turns edge-on to 90 degrees: together the two play
            // calls run both scales at once and start the rotation after the X scale. setDuration
            // gives each step 300 ms.
            AnimatorSet albumOut = new AnimatorSet();
            ObjectAnimator albumRotation = ObjectAnimator.ofFloat(albumLayout, "rotationY", 0f, 90f);
            ObjectAnimator albumScaleX = ObjectAnimator.ofFloat(albumLayout, "scaleX", 1f, 0.6f);
            ObjectAnimator albumScaleY = ObjectAnimator.ofFloat(albumLayout, "scaleY", 1f, 0.6f);
            albumOut.playTogether(albumScaleX, albumScaleY);
            albumOut.playSequentially(albumScaleX, albumRotation);
            albumOut.setDuration(300);

            // The ad card enters mirrored: it turns from -90 degrees to face front, then grows
            // from 0.6 back to full size.
            AnimatorSet adIn = new AnimatorSet();
            ObjectAnimator adRotation = ObjectAnimator.ofFloat(nativeContainer, "rotationY", -90f, 0f);
            ObjectAnimator adScaleX = ObjectAnimator.ofFloat(nativeContainer, "scaleX", 0.6f, 1f);
            ObjectAnimator adScaleY = ObjectAnimator.ofFloat(nativeContainer, "scaleY", 0.6f, 1f);
            adIn.playSequentially(adRotation, adScaleX);
            adIn.playTogether(adScaleX, adScaleY);
            adIn.setDuration(300);
            adIn.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    nativeHide.setVisibility(View.VISIBLE);
                }
            });
            albumOut.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    // Presetting 0.6 keeps the card small during the rotation step, which runs
                    // before its scale animators; it becomes visible only as adIn starts, after
                    // the album has turned away.
                    albumLayout.setVisibility(View.INVISIBLE);
                    nativeContainer.setScaleX(0.6f);
                    nativeContainer.setScaleY(0.6f);
                    adIn.start();
                    nativeContainer.setVisibility(View.VISIBLE);
                }

            });
            albumOut.start();

            // The close button, hidden during the flip, removes the ad view and flips the album
            // back.
            nativeHide.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    nativeHide.setVisibility(View.INVISIBLE);
                    nativeContainer.removeAllViews();
                    hideQuickControls();
                }
            });

            // revert animation after 8s; an earlier card's timer no longer applies
            nativeContainer.removeCallbacks(hideAdCard);
            nativeContainer.postDelayed(hideAdCard = new Runnable() {
                @Override
                public void run() {
                    hideQuickControls();
                }
            }, 8000);
        }

    }

    /**
     * Reverses showQuickControls: the ad shrinks and turns edge-on, is hidden, then the album
     * turns back from -90 degrees and grows from 0.6. Does nothing unless the ad container is
     * visible, so the 8-second timer has no effect once the card is already hidden.
     */
    public void hideQuickControls() {
        if (nativeContainer != null && nativeContainer.getVisibility() == View.VISIBLE) {

            final AnimatorSet adOut = new AnimatorSet();
            ObjectAnimator adRotation = ObjectAnimator.ofFloat(nativeContainer, "rotationY", 0f, 90f);
            ObjectAnimator adScaleX = ObjectAnimator.ofFloat(nativeContainer, "scaleX", 1f, 0.6f);
            ObjectAnimator adScaleY = ObjectAnimator.ofFloat(nativeContainer, "scaleY", 1f, 0.6f);
            adOut.playTogether(adScaleX, adScaleY);
            adOut.playSequentially(adScaleX, adRotation);
            adOut.setDuration(300);

            final AnimatorSet albumIn = new AnimatorSet();
            ObjectAnimator albumRotation = ObjectAnimator.ofFloat(albumLayout, "rotationY", -90f, 0f);
            ObjectAnimator albumScaleX = ObjectAnimator.ofFloat(albumLayout, "scaleX", 0.6f, 1f);
            ObjectAnimator albumScaleY = ObjectAnimator.ofFloat(albumLayout, "scaleY", 0.6f, 1f);
            albumIn.playSequentially(albumRotation, albumScaleX);
            albumIn.playTogether(albumScaleX, albumScaleY);
            albumIn.setDuration(300);

            adOut.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationEnd(Animator animator) {
                    nativeContainer.setVisibility(View.INVISIBLE);
                    albumLayout.setScaleX(0.6f);
                    albumLayout.setScaleY(0.6f);
                    albumIn.start();
                    albumLayout.setVisibility(View.VISIBLE);
                }
            });
            adOut.start();
        }

    }

    /**
     * The host must implement QueueSlideOpenListener; any other context throws when the fragment
     * attaches.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof QueueSlideOpenListener) {
            queueSlideListener = (QueueSlideOpenListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnQueueSlideOpenListener");
        }
    }

    /**
     * Registers on the shared queue, favorites, host and library objects; onDestroy removes each
     * of these, so the two methods must change together. A queue load check is scheduled and
     * favorites are loaded for the like button.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        playQueueManager = SongsManager.getInstance(getActivity());
        playQueueManager.addListener(playQueueListener);
        favoritesManager = FavoritesManager.getInstance(getActivity());
        favoritesManager.addListener(favoritesListener);
        ((BaseActivity) getActivity()).addListener(this);

        songRepository = SongLibrary.getInstance(getActivity());
        if (songRepository != null) {
            songRepository.addLibraryListener(libraryListener);
            songRepository.addSongRemovedListener(songRemovedListener);
        }
        requestQueueRefresh();
        if (favoritesManager != null)
            favoritesManager.load();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Builds the player screen. The playback views are bound before refreshNowPlaying, which
        // needs the switchers, progress views and play button, and initViews runs last to build
        // the queue section and its adapters.
        View view = inflater.inflate(R.layout.sliding_playing_queue, container, false);
        rootView = view;
        slidingQueuePanel = (SlidingUpPanelLayout) view.findViewById(R.id.sliding_queue);
        slidingQueuePanel.addPanelSlideListener(panelSlideListener);
        // One-shot pre-draw listener that removes itself and lets the first frame draw.
        slidingQueuePanel.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                slidingQueuePanel.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });
        slidingQueuePanel.setDragRange(0f, 120f);
        slidingQueuePanel.setScrollableView(view.findViewById(R.id.bs_rv));

        playControlLayout = view.findViewById(R.id.play_control_layout);
        View childDragView = view.findViewById(R.id.child_dragView);
        // Reports presses and releases on the drag view to the host and returns false, so the
        // view's own touch handling still runs.
        childDragView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    logDebug("hold Drag View ...................");
                    queueSlideListener.setQueueDragging(true);
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    logDebug("Release Drag View ...................");
                    queueSlideListener.setQueueDragging(false);
                }
                return false;
            }
        });

        playPauseButton = (ImageView) view.findViewById(R.id.btn_play_pause);
        prevButton = (ImageView) view.findViewById(R.id.btn_prev);
        nextButton = (ImageView) view.findViewById(R.id.btn_next);
        playPauseWrapper = view.findViewById(R.id.play_pause_wrapper);
        playPauseWrapper.setOnClickListener(clickListener);
        playPauseButton.setOnClickListener(clickListener);
        nextButton.setOnClickListener(clickListener);
        prevButton.setOnClickListener(clickListener);
        progressNormal = (ProgressBar) view.findViewById(R.id.song_progress_normal);
        progressSeekBar = (SeekBar) view.findViewById(R.id.song_progress);

        slideInLeft = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_from_left);
        slideOutRight = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_to_right);
        slideInRight = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_from_right);
        slideOutLeft = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_to_left);
        titleSwitcher = (TextSwitcher) view.findViewById(R.id.song_title);
        artistSwitcher = (TextSwitcher) view.findViewById(R.id.song_artist);

        // Each switcher needs a factory for its text views: titles are 24 sp and artists 14 sp,
        // both single-line and cut with an ellipsis at the end.
        titleSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                TextView myText = new TextView(getActivity());
                myText.setTypeface(TypefaceUtils.getTitleTypeface(getActivity()));
                myText.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                myText.setSingleLine(true);
                myText.setEllipsize(TextUtils.TruncateAt.END);
                myText.setTextSize(24);
                return myText;
            }
        });

        artistSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                TextView myText = new TextView(getActivity());
                myText.setTypeface(TypefaceUtils.getTextTypeface(getActivity()));
                myText.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                myText.setTextSize(14);
                myText.setEllipsize(TextUtils.TruncateAt.END);
                myText.setSingleLine(true);
                return myText;
            }
        });

        albumBg = (ImageView) view.findViewById(R.id.album_bg);
        albumLayout = (RelativeLayout) view.findViewById(R.id.album_layout);
        nativeContainer = (RelativeLayout) view.findViewById(R.id.native_container);
        nativeHide = (ImageView) view.findViewById(R.id.native_hide);
        bottomBannerContainer = (RelativeLayout) view.findViewById(R.id.bottom_banner_container);
        blurredArt = (ImageView) view.findViewById(R.id.blurredAlbumart);
        controlBg = (ImageView) view.findViewById(R.id.control_bg);
        durationText = (TextView) view.findViewById(R.id.song_duration);
        elapsedText = (TextView) view.findViewById(R.id.song_elapsed_time);

        // These static fields now point at this fragment's views; the quick controls frame starts
        // hidden.
        topContainer = view.findViewById(R.id.topContainer);
        quickControlsFrame = view.findViewById(R.id.quick_controls_frame);
        quickControlsFrame.setVisibility(View.GONE);
        playerBack = (ImageView) view.findViewById(R.id.player_back);
        queueButton = (ImageView) view.findViewById(R.id.play_queue);
        equalizerButton = (ImageView) view.findViewById(R.id.play_equalizer);
        likeButton = (ImageView) view.findViewById(R.id.play_like);
        moreButton = (ImageView) view.findViewById(R.id.play_more);
        View infoLayout = view.findViewById(R.id.info_layout);
        View touchAlbum = view.findViewById(R.id.touch_album);

        playerBack.setOnClickListener(clickListener);
        queueButton.setOnClickListener(clickListener);
        equalizerButton.setOnClickListener(clickListener);
        likeButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);

        // Measures the progress bar and pulls it up by half its height with a negative top margin,
        // so it straddles the edge above it: a measured height of 8 gives a margin of -4. Its
        // layout params must be LinearLayout ones.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) progressNormal.getLayoutParams();
        progressNormal.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        layoutParams.setMargins(0, -(progressNormal.getMeasuredHeight() / 2), 0, 0);
        progressNormal.setLayoutParams(layoutParams);

        // Seeds the card from whatever the player holds now, before any callback arrives.
        currentSongId = MusicPlayer.getCurrentAudioId();
        refreshNowPlaying();

        // Only user drags seek; setProgress from progressUpdater reports fromUser as false, so the
        // tick does not feed back into seeking.
        progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar bar) {
            }

            public void onStartTrackingTouch(SeekBar bar) {
            }

            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (fromUser) {
                    MusicPlayer.seek(progress);
                }
            }
        });

        // Swipe gestures are wired only when enabled in settings; otherwise the top area and the
        // info and album views get no touch listeners here.
        if (AppSettings.getInstance(getActivity()).isSwipeGestureEnabled()) {
            gestureDetector = new GestureDetectorCompat(getActivity(), new SwipeGestureListener());
            // The top area passes every event to the detector and consumes it.
            topContainer.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    gestureDetector.onTouchEvent(event);
                    return true;
                }
            });
            View.OnTouchListener swipeTouchListener = new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // While a finger is on the info or album area, the outer panel ignores touch,
                    // so swipes act here instead of dragging the player.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        slidingPanel.setTouchEnabled(false);
                    } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        slidingPanel.setTouchEnabled(true);
                        // On release the dominant axis decides. GestureDetector distances are
                        // previous minus current, so a positive X sum is a leftward swipe and
                        // means next, and a rightward one means previous. Vertically, an upward
                        // drag over 20% of the view height opens the queue: 120 px on a 500 px
                        // view gives 0.24 and opens it, while 80 px gives 0.16 and slides it back.
                        if (Math.abs(totalDragX) > Math.abs(totalDragY)) {
                            if (totalDragX > 0) {
                                Analytics.logNext("slide_playing");
                                handlePlayType(2);
                            } else {
                                Analytics.logPrevious("slide_playing");
                                handlePlayType(3);
                            }
                        } else {
                            if (totalDragY / v.getMeasuredHeight() > 0.2f) {  //Reach Threshold : Open
                                slidingQueuePanel.smoothSlideTo(1.0f, 0);

                            } else                                   //Dismiss :Close
                                slidingQueuePanel.smoothSlideTo(0f, 0);
                        }
                        // Touch is restored on the queue panel and the drag state cleared before
                        // the next gesture starts.
                        slidingQueuePanel.setTouchEnabled(true);
                        draggingQueue = false;
                        totalDragY = 0;
                        totalDragX = 0;
                    }
                    gestureDetector.onTouchEvent(event);
                    return true;
                }
            };
            infoLayout.setOnTouchListener(swipeTouchListener);
            touchAlbum.setOnTouchListener(swipeTouchListener);
        }

        initViews(view);
        return view;
    }

    /**
     * Pending handler messages are dropped first so none run after teardown, then every
     * registration made in onCreate is undone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        playQueueManager.removeListener(playQueueListener);
        favoritesManager.removeListener(favoritesListener);
        ((BaseActivity) getActivity()).removeListener(this);

        if (songRepository != null) {
            songRepository.removeLibraryListener(libraryListener);
            songRepository.removeSongRemovedListener(songRemovedListener);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the host reference taken in onAttach.
        queueSlideListener = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismisses a player menu or queue dialog that is still showing when the fragment pauses.
        if (PlayerMenuDialog.isShowing()) {
            PlayerMenuDialog.dismiss();
        }
        if (QueueBottomDialog.isShowing()) {
            QueueBottomDialog.dismiss();
        }
    }

    /**
     * Points the static view fields at this instance's views again, schedules a queue load check,
     * redraws the cards and snaps the strip to the player's current index.
     */
    @Override
    public void onResume() {
        super.onResume();
        topContainer = rootView.findViewById(R.id.topContainer);
        quickControlsFrame = rootView.findViewById(R.id.quick_controls_frame);
        requestQueueRefresh();
        if (nowPlayingAdapter != null) {
            nowPlayingAdapter.notifyDataSetChanged();
        }
        int playing = MusicPlayer.getQueuePosition();
        logDebug("onResume--->" + playing);
        snapToPosition(playing);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    // Queue
    private boolean draggingQueue = false;
    /**
     * Listener on the inner queue panel. While it slides, the drag view's top padding becomes
     * minus the panel height times the offset, -50 for a 100 px panel halfway open, and above
     * offset 0.2 the queue header and play controls are hidden.
     */
    private SlidingUpPanelLayout.PanelSlideListener panelSlideListener = new SlidingUpPanelLayout.PanelSlideListener() {
        @Override
        public void onPanelSlide(final View panel, float slideOffset) {
            rootView.findViewById(R.id.child_dragView).setPadding(0, (int) (-(slidingQueuePanel.getPanelHeight()) * slideOffset), 0, 0);
            if (slideOffset > 0.2 && playControlLayout != null) {
                rootView.findViewById(R.id.queue_top).setVisibility(View.INVISIBLE);
                playControlLayout.setVisibility(View.INVISIBLE);
            } else if (playControlLayout != null) {
                rootView.findViewById(R.id.queue_top).setVisibility(View.VISIBLE);
                playControlLayout.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPanelStateChanged(View panel, PanelState previousState, PanelState newState) {
            // Queue opening or closing is honoured only while the outer player is expanded: the
            // host hears onQueueOpened or onQueueClosed, and opening also schedules a queue load
            // check. If the player is not expanded, the queue is forced closed.
            if (slidingPanel != null && slidingPanel.getPanelState() == PanelState.EXPANDED) {
                if (newState == PanelState.COLLAPSED) {
                    logDebug("--------->queue panel collapsed");
                    if (playControlLayout != null) {
                        playControlLayout.setVisibility(View.VISIBLE);
                    }
                    queueSlideListener.onQueueClosed();
                } else if (newState == PanelState.EXPANDED) {
                    logDebug("--------->queue panel expanded");
                    if (playControlLayout != null) {
                        playControlLayout.setVisibility(View.INVISIBLE);
                    }
                    queueSlideListener.onQueueOpened();
                    requestQueueRefresh();
                }
            } else {
                logDebug("--------->queue panel expanded----> need collapsed queue panel");
                slidingQueuePanel.setPanelState(PanelState.COLLAPSED);
            }
        }
    };

    /**
     * Gesture handling for the top area and the swipe views; onDown returns true for every
     * gesture.
     */
    class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent event) {
            return true;
        }

        @Override
        public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
            logDebug("onFling: " + velocityY);
            try {
                // A long, fast horizontal fling (over 200 px and 100 px/s) locks the queue panel
                // and returns before the vertical checks; a long, fast vertical one unlocks it.
                // After that, a downward fling faster than 1500 px/s collapses the player and an
                // upward one opens the queue.
                float distanceY = event2.getY() - event1.getY();
                float distanceX = event2.getX() - event1.getX();
                if (Math.abs(distanceX) > Math.abs(distanceY)) {
                    if (Math.abs(distanceX) > 200 && Math.abs(velocityX) > 100) {
                        slidingQueuePanel.setTouchEnabled(false);
                    }
                    return false;
                } else if (Math.abs(distanceY) > 200 && Math.abs(velocityY) > 100) {
                    slidingQueuePanel.setTouchEnabled(true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (velocityY > 1500) {
                slidingPanel.setPanelState(PanelState.COLLAPSED);
            }
            if (velocityY < -1500) {
                slidingQueuePanel.setPanelState(PanelState.EXPANDED);
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Sums scroll distances; since they are previous minus current, positive Y means
            // upward. A downward drag past 150 px re-enables touch on the outer panel; an upward
            // drag of 150 px or more, while the player itself is not dragging, moves the queue
            // panel to the drag over the album height, so 200 px over an 800 px album gives 0.25.
            totalDragY += distanceY;
            totalDragX += distanceX;
            if (totalDragY < -150)
                slidingPanel.setTouchEnabled(true);
            if (totalDragY >= 150 && !slidingPanel.isDragging()) {
                float offset = totalDragY / albumBg.getMeasuredHeight();
                if (offset < 0)
                    slidingPanel.setTouchEnabled(true);
                else {
                    slidingQueuePanel.setTouchEnabled(false);
                    slidingQueuePanel.smoothSlideTo(offset, 1);
                    draggingQueue = true;
                }
            }
            return true;
        }
    }

    /**
     * Blurs a bitmap off the main thread and crossfades the result into the background views.
     */
    private class BlurArtworkTask extends AsyncTask<Bitmap, Void, Drawable> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Drawable doInBackground(Bitmap... params) {
            return blurBitmap(params);
        }

        @Override
        protected void onPostExecute(Drawable result) {
            showBlurredArt(result);
        }

        /**
         * Passes the first bitmap and 8 to BlurUtils; any exception is printed and yields null.
         */
        protected Drawable blurBitmap(Bitmap... params) {
            Drawable blurred = null;
            try {
                blurred = BlurUtils.blurBitmap(params[0], getActivity(), 8);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return blurred;
        }

        /**
         * A null result leaves both views unchanged. Otherwise each view crossfades over 400 ms
         * from its current drawable to the blurred one, or simply takes it when it has none; both
         * views receive the same Drawable instance.
         */
        protected void showBlurredArt(Drawable blurred) {
            if (blurred != null) {
                if (blurredArt.getDrawable() != null) {
                    TransitionDrawable transitionDrawable = new TransitionDrawable(
                            new Drawable[]{
                                    blurredArt.getDrawable(),
                                    blurred
                            });
                    blurredArt.setImageDrawable(transitionDrawable);
                    transitionDrawable.startTransition(400);
                } else
                    blurredArt.setImageDrawable(blurred);

                if (controlBg.getDrawable() != null) {
                    TransitionDrawable transitionDrawable = new TransitionDrawable(
                            new Drawable[]{
                                    controlBg.getDrawable(),
                                    blurred
                            });
                    controlBg.setImageDrawable(transitionDrawable);
                    transitionDrawable.startTransition(400);
                } else
                    controlBg.setImageDrawable(blurred);

            }
        }
    }


}
