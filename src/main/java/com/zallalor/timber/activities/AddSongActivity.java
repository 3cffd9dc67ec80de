/*
 * Lets the user pick songs from the library and append them to a playlist whose id arrives as the
 * "playlist_id" intent extra, or 0 when that extra is absent. The library singleton fills the
 * shared songs list through its listener, and the adapter displays that same list. Toggles from
 * the adapter record position-to-id pairs in selectedSongs. The add button stays disabled while
 * nothing is selected. Pressing it hands the collected ids to PlaylistManager, sets result code
 * 1002 and closes the screen.
 */
package com.zallalor.timber.activities;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.afollestad.appthemeengine.customizers.ATEActivityThemeCustomizer;
import com.afollestad.appthemeengine.customizers.ATEStatusBarCustomizer;
import com.zallalor.timber.R;
import com.zallalor.timber.adapters.SongAdapter2;
import com.zallalor.timber.data.PlaylistManager;
import com.zallalor.timber.data.SongLibrary;
import com.zallalor.timber.data.Song2;
import com.zallalor.timber.listeners.PlaybackListener;
import com.zallalor.timber.widgets.FastScroller;

import java.util.ArrayList;
import java.util.HashMap;

public class AddSongActivity extends BaseActivity implements
        ATEActivityThemeCustomizer, ATEStatusBarCustomizer, SongAdapter2.SelectionListener, PlaybackListener {

    private SongLibrary songLoader;
    private RecyclerView recyclerView;
    private SongAdapter2 songAdapter;

    private ArrayList<Song2> songs = new ArrayList<>();
    /**
     * Maps adapter position to song id; keying by position means toggling the same row on twice
     * stores one entry, not two.
     */
    private HashMap<Integer, Long> selectedSongs = new HashMap<>();

    private Button addButton;


    /**
     * Refills the shared songs list from the library and redraws it; the null check skips the
     * update before onCreate builds the adapter or after onDestroy drops it.
     */
    private SongLibrary.LibraryListener loaderListener = new SongLibrary.LibraryListener() {
        @Override
        public void onLibraryChanged() {
            if (songAdapter != null) {
                songs.clear();
                songs.addAll(songLoader.getSongs());

                songAdapter.setSongs(songs);
                songAdapter.notifyDataSetChanged();
            }

        }

        @Override
        public void onLibraryLoading() {

        }
    };

    /**
     * Drops every pick, disables the add button and switches the adapter out of selection mode,
     * then redraws so row selections disappear.
     */
    private void clearSelection() {
        selectedSongs.clear();
        addButton.setEnabled(false);
        if (songAdapter != null) {
            songAdapter.setSelectionEnabled(false);
            songAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public int getLightStatusBarMode() {
        return 2;
    }

    @Override
    public int getStatusBarColor() {
        return 0;
    }

    @Override
    public void onSongToggled(int position, boolean add) {
        // Adds only positions not yet present and removes only present ones, so repeated callbacks
        // leave the map unchanged; e.g. toggling position 4 on twice keeps a single entry.
        if (add && !selectedSongs.containsKey(position)) {
            selectedSongs.put(position, songs.get(position).id);
        } else if (!add && selectedSongs.containsKey(position)) {
            selectedSongs.remove(position);
        }
        // The button is enabled exactly when at least one song is picked.
        if (selectedSongs.size() > 0) {
            addButton.setEnabled(true);
        } else {
            addButton.setEnabled(false);
        }
    }

    @Override
    public int getActivityTheme() {
        return PreferenceManager.getDefaultSharedPreferences(this).getBoolean("dark_theme", true) ?
                R.style.AppTheme_FullScreen_Dark : R.style.AppTheme_FullScreen_Light;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_song);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("");
        actionBar.setHomeAsUpIndicator(R.mipmap.ic_back);

        // Kept final so the click listener below can capture it.
        final long playlistId = getIntent().getLongExtra("playlist_id", 0);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        FastScroller fastScroller = (FastScroller) findViewById(R.id.fastscroller);
        fastScroller.setRecyclerView(recyclerView);

        songLoader = SongLibrary.getInstance(this);
        // The listener is registered before the adapter exists; the null guard in onLibraryChanged
        // covers a callback arriving in between.
        songLoader.addLibraryListener(loaderListener);
        // The adapter gets the same ArrayList instance, so clearing and refilling songs in the
        // library listener changes what it shows.
        songAdapter = new SongAdapter2(this, songs, this);
        recyclerView.setAdapter(songAdapter);

        addButton = (Button) findViewById(R.id.add_songs);
        addButton.setEnabled(false);

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedSongs.size() > 0) {
                    long[] ids = new long[selectedSongs.size()];
                    int i = 0;
                    // Ids follow the map's key iteration order, not the order in which rows were
                    // tapped.
                    for (int pos : selectedSongs.keySet()) {
                        ids[i++] = selectedSongs.get(pos);
                    }
                    PlaylistManager.getInstance(AddSongActivity.this).addSongsToPlaylist(ids, playlistId);
                }
                // The result is set and the screen closed even when the map is empty.
                AddSongActivity.this.setResult(1002);
                AddSongActivity.this.finish();
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        logMessage("onDestroy");
        // Unregistering first keeps library callbacks away from songs once it is set to null
        // below.
        if (songLoader != null)
            songLoader.removeLibraryListener(loaderListener);
        songs.clear();
        songs = null;
        songAdapter = null;
        selectedSongs.clear();
        recyclerView.removeAllViews();
        recyclerView = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            // Clears the picks and then falls through to the superclass handler instead of
            // returning true.
            case R.id.action_clear_auto_playlist:
                clearSelection();
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Asks the library to reload only when nothing has been delivered yet; the filled list
        // arrives later through loaderListener.
        if (songs.isEmpty()) {
            songLoader.refresh();
        }
        // Reattaches the adapter if the RecyclerView has lost it.
        if (recyclerView.getAdapter() == null)
            recyclerView.setAdapter(songAdapter);
    }

    @Override
    public void onSongChanged(long id, boolean isPlaying, int position) {

    }

    /**
     * These empty overrides replace BaseActivity's fan-out, so listeners added to this activity
     * receive no play-song, refresh or playlist events; play-state and queue events still reach
     * them.
     */
    @Override
    public void onPlaySongChanged(long id, boolean isPlaying, int position) {

    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onPlaylistChanged() {

    }
}
