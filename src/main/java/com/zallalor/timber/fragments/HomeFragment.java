/*
 * Builds the home screen list from a shared list of id items. onCreate adds a header holder (id 1)
 * and asks the playlist manager to refresh. The first playlist change then appends a
 * system-playlist section (id 2), a user-playlist section (id 3) and a trailing holder (id 4).
 * Library and favorites changes also trigger a playlist refresh, so every update reaches the
 * adapter through the playlist listener. All three listeners are added in onCreate and removed in
 * onDestroy, and theme colors are applied when the view is created and on each resume.
 */
package com.zallalor.timber.fragments;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zallalor.timber.R;
import com.zallalor.timber.adapters.HomeAdapter;
import com.zallalor.timber.data.FavoritesManager;
import com.zallalor.timber.data.FavoritesManager.FavoritesListener;
import com.zallalor.timber.data.PlaylistManager;
import com.zallalor.timber.data.PlaylistManager.PlaylistListener;
import com.zallalor.timber.data.Song2;
import com.zallalor.timber.data.SongLibrary;
import com.zallalor.timber.data.SongLibrary.LibraryListener;
import com.zallalor.timber.models.IdHolder;
import com.zallalor.timber.models.IdItemList;
import com.zallalor.timber.ui.AppInfoUtils;
import com.zallalor.timber.ui.ThemeUtils;
import com.zallalor.timber.widgets.DividerDecoration;

import java.util.ArrayList;
import java.util.LinkedList;

public class HomeFragment extends Fragment{

    private RecyclerView recyclerView;

    private HomeAdapter adapter;

    private ViewPagerFragment.OnPageSelectedListener callback;

    private LibraryListener libraryListener;
    private PlaylistManager.PlaylistListener playlistListener;
    private FavoritesListener favoritesListener;
    private SongLibrary songLibrary;
    private PlaylistManager playlistManager;
    private FavoritesManager favoritesManager;
    /**
     * Null until the first playlist onChanged builds them; after that they stay in items for the
     * fragment's lifetime.
     */
    private IdItemList firstSection, secondSection;

    /**
     * The same list object is given to the adapter, so entries added by the playlist listener show
     * up after notifyDataSetChanged without passing a new list.
     */
    private ArrayList<IdHolder> items = new ArrayList<>();

    private void setupRecycler() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        adapter = new HomeAdapter(getActivity(), items);
        if(adapter!=null){
            // The callback is handed to the adapter only here. setCallback must run before
            // onCreateView for the cards to receive it.
            adapter.setCardListener(callback);
        }

        recyclerView.setAdapter(adapter);
    }

    public void setCallback(ViewPagerFragment.OnPageSelectedListener callback) {
        this.callback = callback;
    }


    /**
     * The body is empty, so every log call in this class discards its message.
     */
    private void log(String msg){
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        long time = System.currentTimeMillis();
        super.onCreate(savedInstanceState);
        songLibrary = com.zallalor.timber.data.SongLibrary.getInstance(getActivity());
        // Library changes re-run playlistManager.refresh(), which reaches the listener registered
        // below.
        songLibrary.addLibraryListener(libraryListener = new LibraryListener() {
            @Override
            public void onLibraryLoading() {

            }

            @Override
            public void onLibraryChanged() {
                // Library changes go through playlistManager.refresh, which reaches the playlist
                // listener registered below.
                playlistManager.refresh();
            }
        });

        favoritesManager = com.zallalor.timber.data.FavoritesManager.getInstance(getActivity());
        favoritesManager.addListener(favoritesListener = new FavoritesListener() {
            @Override
            public void onReset() {

            }

            @Override
            public void onLoaded(LinkedList<Song2> newSongs) {
                onDataChanged(newSongs);
            }

            @Override
            public void onRemoved(LinkedList<Song2> newSongs) {
                onDataChanged(newSongs);
            }

            @Override
            public void onChanged(LinkedList<Song2> newSongs) {
                onDataChanged(newSongs);
            }
        });

        playlistManager = PlaylistManager.getInstance(getActivity());
        playlistManager.addListener(playlistListener = new PlaylistListener() {
            @Override
            public void onReset() {

            }

            @Override
            public void onChanged() {
                // Sections are built only when neither is in the list yet, so repeated change
                // notifications never duplicate them. Later notifications only refresh the
                // adapter.
                if (!items.contains(firstSection) && !items.contains(secondSection)) {
                    firstSection = new IdItemList(2, playlistManager.getSystemPlaylists());
                    items.add(firstSection);


                    secondSection = new IdItemList(3, playlistManager.getUserPlaylists());
                    items.add(secondSection);

                    items.add(new IdHolder(4));
                }

                // The adapter is null if a change arrives before onCreateView. The items are still
                // updated and picked up when setupRecycler creates the adapter.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });

        // The header is added before refresh is requested, so it stays at index 0 ahead of the
        // sections, whenever the playlist listener runs.
        IdHolder header = new IdHolder(1);
        items.add(header);
        playlistManager.refresh();
        log("HomeFragment create: " +(System.currentTimeMillis()-time));

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        log("HomeFragment onCreateView............");
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        setupRecycler();
        return view;
    }
    /**
     * The favorites list itself is only passed to the log; the displayed data is rebuilt through a
     * playlist refresh.
     */
    private void onDataChanged(LinkedList<Song2> favorites) {
        log("update favorite data "+favorites);
        playlistManager.refresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        log("HomeFragment onDestroy............");

        // These managers are shared instances obtained through getInstance. Removing the listeners
        // stops them from calling back into this destroyed fragment.
        playlistManager.removeListener(playlistListener);
        favoritesManager.removeListener(favoritesListener);
        songLibrary.removeLibraryListener(libraryListener);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        String themeName = AppInfoUtils.getThemeName(getActivity());
        // Theme colors are reapplied on every resume, so a theme change made elsewhere takes
        // effect when the user returns.
        ThemeUtils.applyThemeColors(getActivity(), themeName, com.afollestad.appthemeengine.Config.primaryColor(getActivity(), themeName));
    }

    private boolean isDarkTheme() {
        // Missing preference defaults to true, so the dark theme is used until the user sets
        // otherwise.
        return PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("dark_theme", true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if(isDarkTheme()){
            com.afollestad.appthemeengine.ATE.apply(this,"dark_theme");
        } else {
            com.afollestad.appthemeengine.ATE.apply(this, "light_theme");
        }
    }
}
