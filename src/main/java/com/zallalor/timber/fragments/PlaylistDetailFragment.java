/*
 * Shows the songs of one playlist, or of an automatic list such as favorites, in a screen with a
 * collapsing header, rows that can be dragged to reorder, header art and ad slots. newInstance
 * packs the arguments that onCreate reads back. onCreateView then wires the views, registers with
 * the host BaseActivity for playback callbacks, draws the header and calls loadSongs. loadSongs
 * asks FavoritesManager or PlaylistSongsManager to load, and their listeners pass the result into
 * setSongs. setSongs fills the shared songs list and builds the adapter on first delivery, so
 * playback callbacks and drag moves all act on that one list. onDestroyView removes the
 * registrations and, on every second teardown counted across all instances, tries an interstitial
 * ad.
 */
package com.zallalor.timber.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zallalor.timber.MusicPlayer;
import com.zallalor.timber.R;
import com.zallalor.timber.activities.AddSongActivity;
import com.zallalor.timber.activities.BaseActivity;
import com.zallalor.timber.adapters.SongListAdapter;
import com.zallalor.timber.analytics.Analytics;
import com.zallalor.timber.data.FavoritesManager;
import com.zallalor.timber.data.PlaylistSongsManager;
import com.zallalor.timber.data.Song2;
import com.zallalor.timber.dialog.DeleteConfirmDialog;
import com.zallalor.timber.listeners.PlaybackListener;
import com.zallalor.timber.startup.ContainerHolder;
import com.zallalor.timber.ui.AppInfoUtils;
import com.zallalor.timber.ui.BlurUtils;
import com.zallalor.timber.ui.Logger;
import com.zallalor.timber.ui.MusicUtils;
import com.zallalor.timber.ui.ThemeUtils;
import com.zallalor.timber.widgets.ItemReorderTouchHelper;
import com.melnovio.libraryads.AdManager;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class PlaylistDetailFragment extends Fragment implements PlaybackListener {

    /**
     * loadSongs assigns only one of these two, chosen by navigateAction, and the other stays null.
     * That is why onDestroyView checks each one before removing its listener.
     */
    private PlaylistSongsManager playlistLoader;
    private FavoritesManager favoritesLoader;

    /**
     * Holds the native ad view that loadTopAd slides in from above the toolbar and hideTopAd
     * slides back out. nativeTopHide is the button shown while the ad is in view.
     */
    private RelativeLayout nativeTopContainer;
    private ImageView nativeTopHide;

    private Toolbar toolbar;
    /**
     * A negative id marks an automatic playlist (see isAutoPlaylist). Moves are written to
     * MediaStore only when the id is above zero, so with an id of zero a reorder changes the
     * screen only.
     */
    private long playlistId = -1;
    private long albumId;
    private String playlistName;
    /**
     * scrimColor starts at -1, which onResume reads as unset. onCreateView replaces it with black
     * before any scrim is applied.
     */
    private int foregroundColor, scrimColor = -1;
    /**
     * Set once the sharp header art arrives. The blurred fallback checks it both before blurring
     * and before drawing, so a blur that finishes late never covers the sharp image.
     */
    private boolean headerArtLoaded = false;
    /**
     * Chooses the data source, the menu items, the header placeholder and which automatic list
     * clearAutoPlaylist empties. It is compared with equals, so it must be non-null whenever
     * loadSongs, updateHeader, onPrepareOptionsMenu or a drag move runs.
     */
    private String navigateAction;

    private RecyclerView recyclerView;
    private SongListAdapter adapter;
    private ImageView artView;
    private CollapsingToolbarLayout collapsingToolbar;
    private AppBarLayout appBar;

    /**
     * This is the single list instance handed to SongListAdapter. setSongs refills it in place, so
     * the adapter keeps seeing current data through the same reference.
     */
    private ArrayList<Song2> songs = new ArrayList<>();

    /**
     * The field is static, so every instance shares it. onPause clears it, and onResume does its
     * logging and coloring only while it is false, so two resumes without a pause in between run
     * that work once.
     */
    private static boolean resumed = false;
    /**
     * Also static, so teardowns of different instances count toward the same total.
     */
    private static int destroyCountdown = 2;
    /**
     * Stores each value under the key that onCreate reads back. albumName is saved as the playlist
     * name, and the VIEW action string serves only as a bundle key for navigateAction.
     */
    public static PlaylistDetailFragment newInstance(String navigateAction, long albumId, String albumName, int color, long playlistId) {
        PlaylistDetailFragment fragment = new PlaylistDetailFragment();
        Bundle args = new Bundle();
        args.putString("android.intent.action.VIEW", navigateAction);
        args.putLong("playlist_id", playlistId);
        args.putInt("foreground_color", color);
        args.putLong("album_id", albumId);
        args.putString("playlist_name", albumName);
        fragment.setArguments(args);
        return fragment;
    }
    private void log(String message) {
        Log.d("PlaylistDetailFragment", message);
    }
    /**
     * Passes the current song id and queue index to the adapter so it can mark the playing row.
     * The null check covers callbacks that arrive before setSongs has built the adapter.
     */
    @Override
    public void onPlaySongChanged(long currentSongId, boolean isPlaying, int currentIndex) {
        log("playlist detail page:onPlaySongChanged:" + currentSongId + " " + isPlaying + " " + currentIndex);
        if (adapter != null) {
            adapter.setPlayingState(currentSongId, isPlaying);
            adapter.setPlayingPosition(currentIndex, currentSongId, isPlaying);
        }
    }

    @Override
    public void onPlaylistChanged() {

    }
    /**
     * Performs the same two adapter updates as onPlaySongChanged, so a play or pause redraws the
     * playing row the same way.
     */
    @Override
    public void onPlayStateChanged(long currentSongId, boolean isPlaying, int currentIndex) {
        log("playlist detail page:onPlayStateChanged:" + currentSongId + " " + isPlaying);
        if (adapter != null) {
            adapter.setPlayingState(currentSongId, isPlaying);
            adapter.setPlayingPosition(currentIndex, currentSongId, isPlaying);
        }
    }

    @Override
    public void onSongChanged(long currentSongId, boolean isPlaying, int currentIndex) {

    }
    /**
     * A queue change also updates the marked row, using the index reported with the new queue.
     */
    @Override
    public void onQueueChanged(long currentSongId, boolean isPlaying, int currentIndex) {
        log("playlist detail page:onQueueChanged:" + currentSongId + " " + isPlaying + "  " + currentIndex);
        if (adapter != null) {
            adapter.setPlayingState(currentSongId, isPlaying);
            adapter.setPlayingPosition(currentIndex, currentSongId, isPlaying);
        }
    }

    @Override
    public void onRefresh() {

    }

    /**
     * Pulls the whole song list from the manager on each change instead of receiving it as an
     * argument. The null check covers a change that arrives before loadSongs has assigned
     * playlistLoader.
     */
    private PlaylistSongsManager.PlaylistSongsListener playlistCallback =
            new PlaylistSongsManager.PlaylistSongsListener() {
                @Override
                public void onReset() {}

                @Override
                public void onChanged() {
                    if (playlistLoader != null) {
                        setSongs(playlistLoader.getSongs());
                    }
                }
            };

    /**
     * Both changes and removals replace the shown list with the list passed in. onLoaded is empty,
     * so the favorites list is filled only through onChanged or onRemoved.
     */
    private FavoritesManager.FavoritesListener favoritesCallback =
            new FavoritesManager.FavoritesListener() {
                @Override
                public void onReset() {
                }

                @Override
                public void onLoaded(LinkedList<Song2> favorites) {

                }

                @Override
                public void onChanged(LinkedList<Song2> favorites) {
                    setSongs(favorites);
                }

                @Override
                public void onRemoved(LinkedList<Song2> favorites) {
                    setSongs(favorites);

                }
            };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this call, onCreateOptionsMenu and onPrepareOptionsMenu are not called for this
        // fragment.
        setHasOptionsMenu(true);
    }


    /**
     * When loadSongs has just cleared adapter, a new adapter is built over songs and
     * setupRecyclerView attaches it together with a new reorder helper. Later deliveries only
     * redraw every row.
     */
    private void setSongs(List<Song2> newSongs) {
        // Replace all the songs, but make sure to maintain the same object reference.
        log("setSongs:"+newSongs);
        songs.clear();
        songs.addAll(newSongs);
        if (adapter == null) {
            log("init adapter");
            adapter = new SongListAdapter((BaseActivity) getActivity(), songs, playlistId,isAutoPlaylist());
            setupRecyclerView();
        } else {
            log("update adapter");
            adapter.notifyDataSetChanged();
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only when the add-songs screen, started with request code 1001 from
        // onOptionsItemSelected, returns result code 1002. Any other result leaves the list as it
        // is.
        if (requestCode == 1001 && resultCode == 1002) {
            loadSongs();
        }
    }
    /**
     * Clearing adapter first makes the next setSongs build a new adapter. Favorites load through
     * FavoritesManager. Every other action, automatic lists included, goes through
     * PlaylistSongsManager keyed by playlistId. The listener is added again each time this runs.
     */
    private void loadSongs() {
        adapter = null;
        if (navigateAction.equals("navigate_playlist_favorites")) {
            favoritesLoader = FavoritesManager.getInstance(getActivity());
            favoritesLoader.addListener(favoritesCallback);
            favoritesLoader.load();
        } else {
            playlistLoader = PlaylistSongsManager.getInstance(getActivity());
            playlistLoader.addListener(playlistCallback);
            playlistLoader.load(playlistId);
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log("onCreate");
        // Without arguments every field keeps its default, and a playlistId of -1 counts as an
        // automatic list.
        if (getArguments() != null) {
            Bundle b = getArguments();
            navigateAction = b.getString("android.intent.action.VIEW");
            playlistId = b.getLong("playlist_id");
            playlistName = b.getString("playlist_name");
            foregroundColor = b.getInt("foreground_color");
            albumId = b.getLong("album_id");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Inflates every action. onPrepareOptionsMenu then sets which ones are visible for the
        // current navigateAction.
        inflater.inflate(R.menu.menu_playlist_detail, menu);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_playlist_detail, container, false);

        // Black replaces the -1 marker here, before onResume and the palette callback use it as
        // the collapsed toolbar's scrim color.
        scrimColor = Color.BLACK;
        artView = (ImageView) v.findViewById(R.id.playlist_art);

        // 邊框底下的廣告
        nativeTopContainer = (RelativeLayout) v.findViewById(R.id.native_top_container);
        RelativeLayout fullTopContainer = (RelativeLayout) v.findViewById(R.id.full_top_container);
        // Any touch on the top container slides the ad away. Returning false leaves the event
        // unconsumed.
        fullTopContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideTopAd();
                return false;
            }
        });

        nativeTopHide = (ImageView) v.findViewById(R.id.native_top_hide);
        nativeTopHide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideTopAd();
            }
        });

        collapsingToolbar = ((CollapsingToolbarLayout) v.findViewById(R.id.collapsing_toolbar));
        appBar = (AppBarLayout) v.findViewById(R.id.app_bar);
        // Transition names exist only from Lollipop on. The playlist name lets a shared-element
        // transition match this art view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            artView.setTransitionName(playlistName);
        }
        toolbar = (Toolbar) v.findViewById(R.id.toolbar);
        recyclerView = (RecyclerView) v.findViewById(R.id.recyclerview);
        // recyclerView must be assigned before loadSongs runs, because a load callback can call
        // setSongs and then setupRecyclerView.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        ((BaseActivity) getActivity()).addListener(this);
        setupToolbar();
        updateHeader();
        loadSongs();

        // Requests the ad 1000 ms after the view is built. loadTopAd uses the measured heights of
        // the container and toolbar for its slide offset.
        v.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadTopAd();
            }
        }, 1000);


        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ((BaseActivity) getActivity()).removeListener(this);
        if (favoritesLoader != null) {
            favoritesLoader.removeListener(favoritesCallback);
        }
        if (playlistLoader != null) {
            playlistLoader.removeListener(playlistCallback);
        }

        // Counts teardowns across all instances. Starting from 2, the first teardown leaves 1; the
        // second reaches 0, tries the interstitial and resets the count to 2. So an interstitial
        // is tried on every second teardown.
        destroyCountdown -= 1;
        Logger.log("PlaylistDetailFragment", "mCountDown = " + destroyCountdown);
        if (destroyCountdown == 0) {
            Analytics.logAdConfig("largeAction_default useFb_default network_" + AppInfoUtils.getNetworkType(getActivity()) +
                    " screen_" + AppInfoUtils.isScreenOn(getActivity()));

            // showInterstitial reports whether an ad was shown, and only then is the shown event
            // logged.
            boolean shown = AdManager.getInstance().showInterstitial(getActivity(), getResources().getString(R.string.fb_play_list_back));
            if (shown) {
                Analytics.logAdShown("full screen play list back");
            }

            destroyCountdown = 2;
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home pops the back stack and reports the item as handled. The other cases break out of
        // the switch and return the superclass result.
        switch (item.getItemId()) {
            case android.R.id.home:
                navigateBack();
                return true;
            case R.id.action_add_songs:
                // Passes the playlist id and uses request code 1001, which onActivityResult checks
                // for.
                startActivityForResult(new Intent(getActivity(), AddSongActivity.class).putExtra("playlist_id", playlistId), 1001);
                break;
            case R.id.action_delete_playlist:
                showDeleteDialog();
                break;
            case R.id.action_clear_auto_playlist:
                clearAutoPlaylist();
                break;
        }

        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onPause() {
        super.onPause();
        log("onPause");
        resumed = false;
    }
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Clear is shown only for favorites and is titled with the count_clear string. Delete and
        // add-songs are shown for user playlists. Add-songs is never hidden here, so for other
        // actions it keeps the visibility set in the menu resource.
        if(navigateAction.equals("navigate_playlist_favorites")) {
            menu.findItem(R.id.action_clear_auto_playlist).setVisible(true);
            menu.findItem(R.id.action_clear_auto_playlist).setTitle(R.string.count_clear);
        }
        else{
            menu.findItem(R.id.action_clear_auto_playlist).setVisible(false);
        }
        if(navigateAction.equals("navigate_playlist")) {
            menu.findItem(R.id.action_delete_playlist).setVisible(true);
            menu.findItem(R.id.action_add_songs).setVisible(true);
        }
        else{
            menu.findItem(R.id.action_delete_playlist).setVisible(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // This block runs once per pause. It logs a page view for the action and clears the
        // toolbar background so the header art shows through.
        if (!resumed) {
            log("onResume");
            resumed=true;
            Analytics.logPageView(navigateAction);
            toolbar.setBackgroundColor(Color.TRANSPARENT);

            // Skipped while scrimColor is still the -1 marker or the fragment has no activity.
            // Otherwise the scrim and the theme colors are applied using the current theme name.
            if (scrimColor != -1 && getActivity() != null) {
                collapsingToolbar.setContentScrimColor(scrimColor);
                String theme = AppInfoUtils.getThemeName(getActivity());
                ThemeUtils.applyThemeColors(getActivity(), theme, scrimColor);
            }
        }
    }

    /**
     * For example, the default id of -1 is automatic, while a MediaStore playlist id such as 12 is
     * not.
     */
    private boolean isAutoPlaylist() {
        return playlistId < 0;
    }
    /**
     * Attaches the adapter and a reorder helper that works as item decoration, touch listener and
     * scroll listener at once. Drags start only from the row view with id reorder. With the item
     * animator removed, moved rows redraw in place.
     */
    private void setupRecyclerView() {
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(null);
        ItemReorderTouchHelper reorderTouchHelper = new ItemReorderTouchHelper();
        reorderTouchHelper.setDragHandleId(R.id.reorder);
        reorderTouchHelper.setOnItemMovedListener(new ItemReorderTouchHelper.OnItemMovedListener() {
            @Override
            public void onItemMoved(int fromPosition, int toPosition) {
                log("onItemMoved " + fromPosition + " to " + toPosition);
                // Updates the adapter first and then saves the move: favorites through the
                // manager's move, user playlists through MediaStore, both with the same from and
                // to indices.
                Song2 currentSong=adapter.getSongAt(fromPosition);
                adapter.removeSongAt(fromPosition);
                adapter.addSongAt(toPosition,currentSong);
                // start and end bound the rows whose positions shifted. A move from 5 to 2 and a
                // move from 2 to 5 both give the range 2 to 5.
                int start = Math.min(fromPosition, toPosition);
                int end = Math.max(fromPosition, toPosition);
                if (navigateAction.equals("navigate_playlist_favorites")) {
                    favoritesLoader.move(fromPosition, toPosition);
                } else {
                    if (playlistId > 0) {
                        MediaStore.Audio.Playlists.Members.moveItem(
                                getActivity().getContentResolver(), playlistId, fromPosition, toPosition);
                    }
                }
                // Only when the playing row lies from start to end does the move
                // shift it, so the loop rescans that range for the current song id. For a move
                // from 2 to 5 with the song playing at 3, the song ends up at 2 and
                // playingPosition becomes 2.
                boolean invalidate = adapter.playingPosition <= end && adapter.playingPosition >= start;
                for (int i = start; i <= end; i++) {
                    if (invalidate && adapter.getSongAt(i).id == MusicPlayer.getCurrentAudioId()) {
                        adapter.playingPosition = i;
                        invalidate = false;
                    }
                    // Every row in the range is redrawn, because each one moved by one place.
                    adapter.notifyItemChanged(i);
                }
            }
        });
        recyclerView.addItemDecoration(reorderTouchHelper);
        recyclerView.addOnItemTouchListener(reorderTouchHelper);
        recyclerView.addOnScrollListener(reorderTouchHelper.getScrollListener());
    }
    /**
     * Makes this fragment's toolbar the activity's action bar. It hides the bar's own title, since
     * the collapsing layout shows the name, and shows the back arrow that onOptionsItemSelected
     * handles as home.
     */
    private void setupToolbar() {
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ActionBar ab = ((AppCompatActivity) getActivity()).getSupportActionBar();
        ab.setDisplayShowTitleEnabled(false);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeAsUpIndicator(R.mipmap.ic_back);
    }

    /**
     * Chooses a placeholder for each automatic list, falling back to the album background. The
     * placeholder shows while the album art for albumId loads with memory and disk caching. A
     * successful load sets headerArtLoaded. The palette callback applies scrimColor to the toolbar
     * and theme only when the image has a vibrant or a muted swatch.
     */
    private void updateHeader() {

        collapsingToolbar.setTitle(playlistName);
        int placeholderId=R.mipmap.bg_album;
        if(navigateAction.equals("navigate_playlist_lastadded")){
            placeholderId = R.mipmap.bg_lastplayed;
        }
        else if(navigateAction.equals("navigate_playlist_recent")){
            placeholderId = R.mipmap.bg_mostplayed;
        }
        else if(navigateAction.equals("navigate_playlist_favorites")){
            placeholderId = R.mipmap.bg_favorite;
        }
        ImageLoader.getInstance().displayImage(
                MusicUtils.getAlbumArtUri(albumId).toString()
                , artView
                , new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).showImageOnLoading(placeholderId).build()
                , new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        headerArtLoaded = true;

                        // Any exception while building the palette is caught, so the art stays
                        // shown and only the color step is skipped.
                        try {
                            new android.support.v7.graphics.Palette.Builder(loadedImage)
                                    .generate(new android.support.v7.graphics.Palette.PaletteAsyncListener() {
                                        @Override
                                        public void onGenerated(android.support.v7.graphics.Palette palette) {
                                            if (palette.getVibrantSwatch() != null) {
                                                collapsingToolbar.setContentScrimColor(scrimColor);
                                                if (getActivity() != null) {
                                                    ThemeUtils.applyThemeColors(getActivity(),
                                                            AppInfoUtils.getThemeName(getActivity()), scrimColor);
                                                }

                                            } else if (palette.getMutedSwatch() != null) {
                                                collapsingToolbar.setContentScrimColor(scrimColor);
                                                if (getActivity() != null) {
                                                    ThemeUtils.applyThemeColors(getActivity(),
                                                            AppInfoUtils.getThemeName(getActivity()), scrimColor);
                                                }
                                            }
                                        }
                                    });
                        }catch (Exception e){

                        }
                    }
                });
        // Starts the blurred fallback 100 ms later. If the sharp art has arrived by then,
        // loadBlurredArt does nothing more.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadBlurredArt();
            }
        }, 100);
    }


    /**
     * Returns early when the container is gone, when the ad calls throw, or when no layout comes
     * back. The preload for the next request is made before the null check, so it runs even when
     * no layout is returned. The shown event is logged and the slide animation runs only after a
     * layout has been added.
     */
    private void loadTopAd() {
        if (nativeTopContainer == null) {
            return;
        }

        try {
            boolean showLargeActionImage = ContainerHolder.shouldShowLargeInteraction();
            boolean showFacebook = ContainerHolder.shouldUseFacebookNative();
            Analytics.logAdConfig("largeAction_" + showLargeActionImage + " useFb_" + showFacebook + " network_" + AppInfoUtils.getNetworkType(getActivity()) +
                    " screen_" + AppInfoUtils.isScreenOn(getActivity()));
            ViewGroup layout = AdManager
                    .getInstance()
                    .getNativeAdWithLayout(getActivity(), nativeTopContainer, getResources().getString(R.string.fb_main_top), showFacebook, showLargeActionImage);

            AdManager.getInstance().preloadNativeAd(getActivity(), getResources().getString(R.string.fb_main_top));

            if (layout == null) {
                return;
            }
            nativeTopContainer.removeAllViews();
            nativeTopContainer.addView(layout);
        } catch (Exception e) {
            return;
        }


        Analytics.logAdShown("play list top");

        // Shifting up by the container height plus the toolbar height starts the ad fully above
        // view. For example, a 150 px ad and a 56 px toolbar give -206, which animates to 0 over
        // 300 ms.
        int height = nativeTopContainer.getMeasuredHeight() + toolbar.getMeasuredHeight();
        nativeTopContainer.setTranslationY(-height);
        nativeTopContainer.animate()
                .translationY(0)
                .setDuration(300);

        nativeTopHide.setVisibility(View.VISIBLE);
    }

    /**
     * Reverses the slide, moving the container up by the height computed again from current
     * measurements. The container stays in the layout but out of view, and the hide button turns
     * invisible.
     */
    public void hideTopAd() {
        if (nativeTopContainer != null) {
            int height = nativeTopContainer.getMeasuredHeight() + toolbar.getMeasuredHeight();
            nativeTopContainer.animate()
                    .translationY(-height)
                    .setDuration(300);
            nativeTopHide.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Loads the same album art URI without a target view, then blurs it on a background task. The
     * callback skips the blur when the fragment has no activity or the sharp art has already
     * arrived.
     */
    private void loadBlurredArt() {
        ImageLoader.getInstance().loadImage(
                MusicUtils.getAlbumArtUri(albumId).toString()
                , new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        if (getActivity() == null || headerArtLoaded) {
                            return;
                        }
                        new ArtLoadTask().execute(loadedImage);

                    }
                });

    }

    /**
     * doInBackground blurs the first bitmap off the main thread. onPostExecute then shows it
     * unless the blur gave null or the sharp header art arrived in the meantime.
     */
    private class ArtLoadTask extends AsyncTask<Bitmap, Void, Drawable> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected Drawable blurArt(Bitmap... albumArts) {
            Drawable drawable = null;
            try {
                // Passes 3 as the third argument to BlurUtils. Any exception leaves drawable null,
                // which showArt ignores.
                drawable = BlurUtils.blurBitmap(albumArts[0],getActivity(),3);
            }catch(Exception e){
                e.printStackTrace();
            }
            return drawable;
        }

        @Override
        protected void onPostExecute(Drawable result) {
            showArt(result);
        }

        protected void showArt(Drawable result) {
            if (result == null || headerArtLoaded) {
                return;
            }
            artView.setImageDrawable(result);
        }

        @Override
        protected Drawable doInBackground(Bitmap... params) {
            return blurArt(params);
        }
    }


    /**
     * Shows the dialog on the child fragment manager, created with type 1. The listener leaves
     * this screen only when the confirmed type is also 1.
     */
    private void showDeleteDialog() {
        FragmentManager fragmentManager = getChildFragmentManager();
        DeleteConfirmDialog deleteDialog = DeleteConfirmDialog
                .newInstance(1, playlistName, playlistId);
        deleteDialog.setListener(new DeleteConfirmDialog.OnDeleteListener() {
            @Override
            public void onDeleteConfirmed(int type) {
                if (type == 1) {
                    navigateBack();
                }
            }
        });
        deleteDialog.show(fragmentManager, "delete_dialog");
    }


    /**
     * Each automatic list maps to its own clearing call, and any other action clears nothing. The
     * screen is popped in every case.
     */
    private void clearAutoPlaylist() {
        switch (navigateAction) {
            case "navigate_playlist_recent":
                MusicUtils.clearRecentStore(getActivity());
                break;
            case "navigate_playlist_favorites":
                MusicUtils.clearFavorites(getActivity());
                break;
            case "navigate_playlist_toptracks":
                MusicUtils.clearSongPlayCount(getActivity());
                break;
            case "navigate_playlist_lastadded":
                MusicUtils.clearLastAdded(getActivity());
                break;
        }
        navigateBack();
    }

    /**
     * Pops the back stack only while the fragment is still added, so a late call after detaching
     * does nothing.
     */
    private void navigateBack() {
        if (isAdded()) {
            getFragmentManager().popBackStack();
        }
    }

}
