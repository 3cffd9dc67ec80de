/*
 * Shows one album's songs, filtered from the shared SongLibrary. loadSongs rebuilds the fragment's
 * list in place whenever the library changes, and the SongAdapter3 made in onCreateView shows that
 * same list. The album id arrives through the arguments set in newInstance. The library listeners
 * are added in onCreateView and removed in onDestroyView, so they live exactly as long as the
 * view.
 */
package com.zallalor.timber.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zallalor.timber.R;
import com.zallalor.timber.adapters.SongAdapter3;
import com.zallalor.timber.data.Song2;
import com.zallalor.timber.data.SongLibrary;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * An album's songs in track order, under the album's name. As in SearchFragment the rows are the
 * library's own songs, so a song the library deletes leaves this list before its row is removed.
 */
public class AlbumDetailFragment extends Fragment {

    /**
     * Stays -1 when no arguments are given.
     */
    private long albumId = -1;
    private SongLibrary songLibrary;
    private ArrayList<Song2> songs = new ArrayList<>();
    private SongAdapter3 adapter;
    private TextView titleText;

    private SongLibrary.LibraryListener libraryListener = new SongLibrary.LibraryListener() {
        @Override
        public void onLibraryLoading() {

        }

        @Override
        public void onLibraryChanged() {
            // Every change rebuilds the whole album list from the library.
            loadSongs();
        }
    };

    private SongLibrary.SongRemovedListener removedListener = new SongLibrary.SongRemovedListener() {
        @Override
        public void onSongRemoved(Song2 song) {
            // Removal goes through equals on Song2; the list is not redrawn here.
            songs.remove(song);
        }
    };

    public static AlbumDetailFragment newInstance(long albumId) {
        AlbumDetailFragment fragment = new AlbumDetailFragment();
        Bundle args = new Bundle();
        args.putLong("album_id", albumId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
            albumId = getArguments().getLong("album_id");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_album_detail, container, false);
        titleText = (TextView) view.findViewById(R.id.album_title);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter wraps this fragment's list object, so loadSongs can refill it in place. The
        // flag and the id are the values the adapter ignores.
        adapter = new SongAdapter3((AppCompatActivity) getActivity(), songs, false, -1);
        recyclerView.setAdapter(adapter);

        songLibrary = SongLibrary.getInstance(getActivity());
        songLibrary.addLibraryListener(libraryListener);
        songLibrary.addSongRemovedListener(removedListener);
        // If the library is empty it is refreshed first; rows then arrive through
        // onLibraryChanged, which calls loadSongs.
        if (songLibrary.getSongs().isEmpty()) {
            songLibrary.refresh();
        } else {
            loadSongs();
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        songLibrary.removeLibraryListener(libraryListener);
        songLibrary.removeSongRemovedListener(removedListener);
    }

    private void loadSongs() {
        // Cleared and refilled in place rather than replaced, so the adapter keeps the same list.
        songs.clear();
        for (Song2 song : songLibrary.getSongs()) {
            if (song.albumId == albumId) {
                songs.add(song);
            }
        }
        Collections.sort(songs, new Comparator<Song2>() {
            @Override
            public int compare(Song2 a, Song2 b) {
                // Ascending track number. Example: tracks 3 and 1 give 3 − 1 = 2, which is
                // positive, so track 1 sorts first.
                return a.trackNumber - b.trackNumber;
            }
        });
        // With no matching songs the title keeps its old text.
        if (!songs.isEmpty()) {
            titleText.setText(songs.get(0).albumName);
        }
        adapter.notifyDataSetChanged();
    }
}
