/*
 * Queries the media store's artist table once, when the view is built, and shows each artist's
 * name and track count in a RecyclerView with a fast scroller. loadArtists fills three parallel
 * lists (id, name and count) that share one index per artist. The inner adapter reads those lists
 * by position, and a row click passes the id at that position to NavigationUtils.navigateToArtist.
 * The lists must be filled before the adapter is set, because getItemCount reads artistIds
 * directly.
 */
package com.zallalor.timber.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zallalor.timber.R;
import com.zallalor.timber.ui.NavigationUtils;
import com.zallalor.timber.widgets.FastScroller;

import java.util.ArrayList;

/**
 * The artists tab: each artist of the media store with its song count; a tap opens the artist's
 * songs.
 */
public class ArtistFragment extends Fragment {

    /**
     * Parallel to artistNames and songCounts: index i in each list describes the same artist, in
     * the cursor's order by artist name.
     */
    private ArrayList<Long> artistIds;
    private ArrayList<String> artistNames;
    private ArrayList<Integer> songCounts;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recyclerview, container, false);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Runs before setAdapter so that getItemCount, which dereferences artistIds, finds the
        // lists already built; the query runs on the main thread that calls onCreateView.
        loadArtists();
        recyclerView.setAdapter(new ArtistAdapter());
        ((FastScroller) view.findViewById(R.id.fastscroller)).setRecyclerView(recyclerView);
        return view;
    }

    /**
     * Replaces all three lists with new ones and appends one entry to each per cursor row, so
     * their sizes stay equal. Column indexes 0, 1 and 2 follow the projection order _ID, ARTIST,
     * NUMBER_OF_TRACKS. A null cursor leaves the lists empty, so the list shows no rows.
     */
    private void loadArtists() {
        artistIds = new ArrayList<>();
        artistNames = new ArrayList<>();
        songCounts = new ArrayList<>();
        Cursor cursor = getActivity().getContentResolver().query(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Artists._ID, MediaStore.Audio.Artists.ARTIST,
                        MediaStore.Audio.Artists.NUMBER_OF_TRACKS}, null, null, MediaStore.Audio.Artists.ARTIST);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                artistIds.add(cursor.getLong(0));
                artistNames.add(cursor.getString(1));
                songCounts.add(cursor.getInt(2));
            }
            cursor.close();
        }
    }

    private class ArtistAdapter extends RecyclerView.Adapter<ArtistAdapter.ViewHolder> {

        @Override
        public int getItemCount() {
            return artistIds.size();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(getActivity())
                    .inflate(android.R.layout.simple_list_item_2, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            holder.name.setText(artistNames.get(position));
            // The count string is formatted with the integer count, so an artist with twelve
            // tracks passes 12.
            holder.count.setText(getString(R.string.count_songs, songCounts.get(position)));
        }

        class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            private TextView name;
            private TextView count;

            ViewHolder(View v) {
                super(v);
                // simple_list_item_2 supplies two text views: text1 takes the name and text2 the
                // count line.
                name = (TextView) v.findViewById(android.R.id.text1);
                count = (TextView) v.findViewById(android.R.id.text2);
                v.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // getAdapterPosition gives the row's current index, which maps into artistIds
                // because the lists keep their load order.
                NavigationUtils.navigateToArtist(getActivity(), artistIds.get(getAdapterPosition()));
            }
        }
    }
}
