/*
 * Lets the user pick one of their saved playlists and adds a fixed set of song ids to it. The ids
 * travel in the fragment arguments under the key "songs". The newInstance overloads set them and
 * onCreateDialog reads them back. The built view lists playlist names from PlaylistManager in
 * order, so a tapped row maps straight back to a playlist. The add-new row instead hands the same
 * ids to NewPlaylistDialog, and every path that acts also dismisses this dialog.
 */
package com.zallalor.timber.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallalor.timber.R;
import com.zallalor.timber.data.Playlist;
import com.zallalor.timber.data.PlaylistManager;
import com.zallalor.timber.data.Song2;
import com.zallalor.timber.ui.BlurTask;
import com.zallalor.timber.ui.BlurUtils;
import com.zallalor.timber.ui.TypefaceUtils;

import java.util.ArrayList;
import java.util.List;

public class AddToPlaylistDialog extends DialogFragment {

    /**
     * A single id, given directly or taken from a Song2, is wrapped in a one-element array so
     * every caller ends up in the array form.
     */
    public static AddToPlaylistDialog newInstance(long songId) {
        return newInstance(new long[]{songId});
    }

    public static AddToPlaylistDialog newInstance(Song2 song) {
        return newInstance(new long[]{song.id});
    }

    /**
     * The ids live in the arguments rather than a field, so the Bundle is restored with the
     * fragment and onCreateDialog can read them back.
     */
    public static AddToPlaylistDialog newInstance(long[] songIds) {
        AddToPlaylistDialog dialog = new AddToPlaylistDialog();
        Bundle b = new Bundle();
        b.putLongArray("songs", songIds);
        dialog.setArguments(b);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        RelativeLayout rootView = (RelativeLayout) ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.dialog_add_to_playlist, null);

        ((TextView) rootView.findViewById(R.id.dialog_title)).setTypeface(TypefaceUtils.getTitleTypeface(getActivity()));

        final long[] songs = getArguments().getLongArray("songs");

        TextView addNewPlaylist = (TextView) rootView.findViewById(R.id.add_new_playlist);

        addNewPlaylist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same ids are passed on, so a playlist created there receives these songs;
                // this dialog then closes so only one is on screen.
                NewPlaylistDialog.newInstance(songs).show(getActivity().getSupportFragmentManager(), "CREATE_PLAYLIST");
                AddToPlaylistDialog.this.dismiss();
            }
        });

        // Fetched once per dialog build and captured as final, so the item listener can index it
        // by row position.
        final List<Playlist> playlists = PlaylistManager.getInstance(getActivity()).getUserPlaylists();

        List<String> list = new ArrayList<>();

        for (int i = 0; i < playlists.size(); i++)
            list.add(playlists.get(i).name);

        ListView playlistList = (ListView) rootView.findViewById(R.id.playlist_list);

        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, list);
        playlistList.setAdapter(adapter);

        playlistList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is the tapped row, which matches the playlists index because the
                // adapter was filled from them in order.
                PlaylistManager.getInstance(getActivity()).addSongsToPlaylist(songs, playlists.get(position).id);
                AddToPlaylistDialog.this.dismiss();
            }
        });

        ImageView blurBg = (ImageView) rootView.findViewById(R.id.dialog_bg);
        if (getActivity() != null && blurBg != null) {
            try {
                // An exception from decoding the random background or starting the blur falls back
                // to a fixed image, so the dialog gets a background either way.
                Bitmap blurTemplate = BitmapFactory.decodeResource(getResources(), BlurUtils.getRandomBackground());
                new BlurTask(getActivity(), blurBg).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, blurTemplate);
            } catch (Exception e) {
                blurBg.setImageResource(R.mipmap.bg_album);
            }
        }


        return new AlertDialog.Builder(getActivity(), R.style.RateAlertDialogStyle).setView(rootView).create();

    }
}
