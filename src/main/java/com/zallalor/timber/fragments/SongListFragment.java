/*
 * Shows the library's songs in a RecyclerView and lets the user re-sort them. The adapter starts
 * on SongLibrary's cached list and is refilled whenever the library reports a change. The sort
 * menu stores a sort key in AppSettings, then reloads through SongCountLoader on a background
 * thread. While its view exists, the fragment listens to the hosting BaseActivity's playback
 * events to mark the playing row. It refreshes the library and attaches the adapter only once it
 * is both visible and resumed, as a ViewPager page needs.
 */
package com.zallalor.timber.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.zallalor.timber.R;
import com.zallalor.timber.activities.BaseActivity;
import com.zallalor.timber.adapters.SongAdapter3;
import com.zallalor.timber.loaders.SongCountLoader;
import com.zallalor.timber.data.Song2;
import com.zallalor.timber.data.SongLibrary;
import com.zallalor.timber.data.SongLibrary.LibraryListener;
import com.zallalor.timber.listeners.PlaybackListener;
import com.zallalor.timber.ui.AppSettings;
import com.zallalor.timber.widgets.FastScroller;

import java.util.ArrayList;

public class SongListFragment extends Fragment implements PlaybackListener {

    private SongAdapter3 adapter;
    private RecyclerView recyclerView;
    private AppSettings settings;
    private SongLibrary songLibrary;
    /**
     * Registered in onCreate and removed in onDestroy, so it outlives the view; the adapter check
     * skips changes that arrive before onCreateView.
     */
    private LibraryListener libraryListener = new LibraryListener() {
        @Override
        public void onLibraryLoading() {

        }

        @Override
        public void onLibraryChanged() {
            if (adapter != null) {
                adapter.updateDataSet(songLibrary.getSongs());
                adapter.refresh();
            }
        }
    };

    public static final String TAG = SongListFragment.class.getSimpleName();

    /**
     * Reloads with the stored sort order. loadSongs takes no sort argument, so callers must write
     * the setting first. The list is handed over and redrawn in onPostExecute, on the main thread.
     */
    private void loadSongs() {
        new AsyncTask<Void, Void, ArrayList<Song2>>() {

            @Override
            protected ArrayList<Song2> doInBackground(Void... voids) {

                return SongCountLoader.getAllSongs(getActivity());
            }

            @Override
            protected void onPostExecute(ArrayList<Song2> songs) {
                // The sorted list replaces what the adapter shows, but a later library change puts
                // the library's own list back.
                adapter.updateDataSet(songs);
                adapter.refresh();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onSongChanged(long id, boolean metaChanged, int index) {

    }

    /**
     * Both play callbacks update the playing row the same way from the song id and playing flag.
     */
    @Override
    public void onPlaySongChanged(long id, boolean isPlaying, int index) {
        if (adapter != null)
            adapter.updatePlayingState(id, isPlaying);
    }

    @Override
    public void onPlayStateChanged(long id, boolean isPlaying, int index) {
        if (adapter != null)
            adapter.updatePlayingState(id, isPlaying);
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onQueueChanged(long id, boolean isNowPlaying, int index) {

    }

    @Override
    public void onPlaylistChanged() {

    }

    public SongListFragment() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Declares a menu, so onCreateOptionsMenu is called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settings = AppSettings.getInstance(getActivity());
        songLibrary = SongLibrary.getInstance(getActivity());
        // Registered before any view or adapter exists; a load finishing in that gap is ignored by
        // the listener's null check, and onCreateView then picks up the list directly.
        songLibrary.addLibraryListener(libraryListener);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Only while this list is on screen: its page shown and no screen opened over it.
        if ((getParentFragment() == null || getParentFragment().getUserVisibleHint())
                && getActivity().getSupportFragmentManager().getBackStackEntryCount() == 0)
            inflater.inflate(R.menu.song_sort_by, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recyclerview, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Starts on the library's own list object, so songs cached before the view exists show
        // without a reload.
        adapter = new SongAdapter3((AppCompatActivity) getActivity(), songLibrary.getSongs(), false, -101L);
        FastScroller fastScroller = (FastScroller) view.findViewById(R.id.fastscroller);

        fastScroller.setRecyclerView(recyclerView);
        ((BaseActivity) getActivity()).addListener(SongListFragment.this);
        return view;
    }

    @Override
    public void onDestroy() {
        Log.e(TAG, "onDestroy........");
        super.onDestroy();
        songLibrary.removeLibraryListener(libraryListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        ((BaseActivity) getActivity()).removeListener(SongListFragment.this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Each item stores its sort string in AppSettings before loadSongs, which reads the
        // setting instead of taking it as an argument; unknown items go to the superclass.
        switch (item.getItemId()) {

            case R.id.menu_sort_by_az:
                settings.setSongSortOrder("title_key");
                loadSongs();
                return true;
            case R.id.menu_sort_by_za:
                settings.setSongSortOrder("title_key DESC");
                loadSongs();
                return true;

            case R.id.menu_sort_by_year:
                settings.setSongSortOrder("year DESC");
                loadSongs();
                return true;
            case R.id.menu_sort_by_duration:
                settings.setSongSortOrder("duration DESC");
                loadSongs();
                return true;
            case R.id.menu_sort_by_artist:
                settings.setSongSortOrder("artist");
                loadSongs();
                return true;
            case R.id.menu_sort_by_album:
                settings.setSongSortOrder("album");
                loadSongs();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();


        // Refreshes only an empty cache, so coming back to the page does not reload a filled
        // library.
        if (getUserVisibleHint() && songLibrary.getSongs().isEmpty()) {
            songLibrary.refresh();
        }


        // The adapter is attached lazily, the first time the page is both visible and resumed.
        if (getUserVisibleHint()) {
            Log.e(TAG, "onResume and visible");
            if (recyclerView.getAdapter() == null) {
                recyclerView.setAdapter(adapter);
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Covers the case where the page becomes visible after it is already resumed. Together
        // with onResume, whichever of the two happens last does the refresh and attaches the
        // adapter; the isResumed check also means recyclerView exists by then.
        if (isVisibleToUser && isResumed() && songLibrary.getSongs().isEmpty()) {
            songLibrary.refresh();
        }


        if (isVisibleToUser && isResumed()) {
            Log.e(TAG, "setUserVisibleHint with resumed: " + isVisibleToUser);

            if (recyclerView.getAdapter() == null) {
                recyclerView.setAdapter(adapter);
            }

        }
    }

}
