/*
 * Shows the library's albums as a three-column grid, using the list held by AlbumRepository. The
 * listener is added in onCreate and removed in onDestroy, so it outlives a view being destroyed
 * and made again. When loading finishes it redraws the adapter if a view exists.
 */
package com.zallalor.timber.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zallalor.timber.R;
import com.zallalor.timber.activities.BaseActivity;
import com.zallalor.timber.adapters.ArtistAlbumAdapter;
import com.zallalor.timber.data.AlbumRepository;
import com.zallalor.timber.widgets.FastScroller;

/**
 * The albums tab: every album of the library as a card; a tap opens the album's songs.
 */
public class AlbumFragment extends Fragment {

    private AlbumRepository albumRepository;
    private ArtistAlbumAdapter adapter;

    private AlbumRepository.AlbumListener albumListener = new AlbumRepository.AlbumListener() {
        @Override
        public void onLoadStarted() {

        }

        @Override
        public void onLoadFinished() {
            // The adapter is null until onCreateView runs, so a load that finishes earlier does
            // nothing.
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        albumRepository = AlbumRepository.getInstance(getActivity());
        albumRepository.addListener(albumListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recyclerview, container, false);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        // The adapter gets the repository's own album list, so a finished load only needs a
        // redraw, not a new list.
        adapter = new ArtistAlbumAdapter((BaseActivity) getActivity(), albumRepository.getAlbums());
        recyclerView.setAdapter(adapter);
        ((FastScroller) view.findViewById(R.id.fastscroller)).setRecyclerView(recyclerView);
        // The load starts after the adapter is attached, so the redraw when it finishes reaches
        // the grid.
        albumRepository.loadAlbums();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        albumRepository.removeListener(albumListener);
    }
}
