/*
 * Shows one artist's songs in a vertical list. The artist id travels through the arguments bundle:
 * newInstance stores it, onCreate reads it back, and onCreateView loads that artist's songs and
 * hands them to the adapter.
 */
package com.zallalor.timber.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zallalor.timber.R;
import com.zallalor.timber.activities.BaseActivity;
import com.zallalor.timber.data.Song2;

import java.util.ArrayList;

public class ArtistSongsFragment extends Fragment {

    /**
     * Stays -1 when the fragment was created without an arguments bundle, because onCreate only
     * overwrites it when arguments exist.
     */
    long artistId = -1;

    com.zallalor.timber.adapters.ArtistDetailAdapter adapter;

    public static ArtistSongsFragment newInstance(long artistId) {

        ArtistSongsFragment fragment = new ArtistSongsFragment();
        Bundle args = new Bundle();
        args.putLong("artist_id", artistId);
        fragment.setArguments(args);
        return fragment;
    }

    public RecyclerView recyclerView;

    private void loadSongs() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        ArrayList<Song2> songs = com.zallalor.timber.loaders.SongLoader.getSongsForArtist(getActivity(), artistId);
        // A placeholder entry filled with -1 values and "dummy" strings goes in at position 0. The
        // real songs therefore start at index 1 of the list the adapter receives.
        songs.add(0, new Song2(-1, -1, -1, "dummy", "dummy", "dummy", -1, -1));
        // The cast requires the hosting activity to be a BaseActivity; any other host throws
        // ClassCastException here.
        adapter = new com.zallalor.timber.adapters.ArtistDetailAdapter((BaseActivity) getActivity(), songs, artistId);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
            artistId = getArguments().getLong("artist_id");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_artist_music, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view_songs);
        // Must run after recyclerView is assigned on the line above, since loadSongs sets its
        // layout manager and adapter.
        loadSongs();
        return rootView;
    }

}
