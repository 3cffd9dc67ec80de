/*
 * Filters the shared SongLibrary's songs by the text in the search box and shows the matches
 * through a SongAdapter3. search rebuilds the songs list on every text change and on every library
 * change event; a removal event only drops that one song from the list. onCreateView registers
 * both library listeners and onDestroyView removes them. If the library holds no songs when the
 * view is built, refresh is called on it.
 */
package com.zallalor.timber.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.zallalor.timber.R;
import com.zallalor.timber.adapters.SongAdapter3;
import com.zallalor.timber.data.Song2;
import com.zallalor.timber.data.SongLibrary;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The library songs whose title, artist or album contain the typed text, ignoring case. The rows
 * are the library's own songs, so a song the library deletes leaves this list before its row is
 * removed.
 */
public class SearchFragment extends Fragment {

    private SongLibrary songLibrary;
    /**
     * Passed to SongAdapter3 at creation; search and removedListener change this one list in place
     * rather than assigning a new one.
     */
    private ArrayList<Song2> songs = new ArrayList<>();
    private SongAdapter3 adapter;
    private EditText searchText;

    private SongLibrary.LibraryListener libraryListener = new SongLibrary.LibraryListener() {
        @Override
        public void onLibraryLoading() {

        }

        @Override
        public void onLibraryChanged() {
            // Reruns the current query against the library's new contents, so the matches follow
            // additions and deletions.
            search();
        }
    };

    private SongLibrary.SongRemovedListener removedListener = new SongLibrary.SongRemovedListener() {
        @Override
        public void onSongRemoved(Song2 song) {
            // Drops a deleted song from the current matches without rerunning the query.
            songs.remove(song);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, container, false);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new SongAdapter3((AppCompatActivity) getActivity(), songs, false, -1);
        recyclerView.setAdapter(adapter);
        searchText = (EditText) view.findViewById(R.id.search_text);
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit reruns the whole search, so typing "abc" one letter at a time filters
                // the library three times.
                search();
            }
        });

        songLibrary = SongLibrary.getInstance(getActivity());
        songLibrary.addLibraryListener(libraryListener);
        songLibrary.addSongRemovedListener(removedListener);
        // A load is started only when there is nothing to search yet; a library already filled
        // elsewhere is searched as it is.
        if (songLibrary.getSongs().isEmpty()) {
            songLibrary.refresh();
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registrations in onCreateView, so library events after the view is
        // destroyed no longer reach search or the old searchText.
        songLibrary.removeLibraryListener(libraryListener);
        songLibrary.removeSongRemovedListener(removedListener);
    }

    /**
     * An empty query finds nothing.
     */
    private void search() {
        // The text is trimmed and lower-cased with Locale.ROOT, so "  Beat " matches a title "The
        // Beatles"; contains folds each field with the same locale, so both sides compare alike.
        String query = searchText.getText().toString().trim().toLowerCase(Locale.ROOT);
        songs.clear();
        // A blank or whitespace-only query leaves songs empty, but the adapter is still notified
        // so earlier matches disappear.
        if (!query.isEmpty()) {
            for (Song2 song : songLibrary.getSongs()) {
                if (contains(song.title, query) || contains(song.artistName, query) || contains(song.albumName, query)) {
                    songs.add(song);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    private static boolean contains(String text, String query) {
        // A null field never matches, so a song with no album name can still match on its title or
        // artist.
        return text != null && text.toLowerCase(Locale.ROOT).contains(query);
    }
}
