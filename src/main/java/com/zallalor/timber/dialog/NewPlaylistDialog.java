/*
 * Collects a name, creates a playlist under it and may add songs to it. Song ids arrive in the
 * fragment arguments under "songs", possibly as an empty array when no song was given. One click
 * listener serves both buttons. Confirm validates the trimmed name and, if it passes, creates the
 * playlist through PlaylistManager and adds the songs; any other view just dismisses. A name that
 * fails validation keeps the dialog open with an error on the input.
 */
package com.zallalor.timber.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zallalor.timber.R;
import com.zallalor.timber.data.PlaylistManager;
import com.zallalor.timber.data.Song2;
import com.zallalor.timber.ui.BlurTask;
import com.zallalor.timber.ui.BlurUtils;
import com.zallalor.timber.ui.TypefaceUtils;

public class NewPlaylistDialog extends DialogFragment {

    /**
     * Passes a null Song2, which the next overload turns into an empty array, so confirming later
     * takes the success-toast branch.
     */
    public static NewPlaylistDialog newInstance() {
        return newInstance((Song2) null);
    }

    public static NewPlaylistDialog newInstance(Song2 song) {
        // A null song becomes an empty array rather than a null argument, so the confirm handler
        // sees a length of zero.
        return newInstance(song == null ? new long[]{} : new long[]{song.id});
    }

    public static NewPlaylistDialog newInstance(long[] songIds) {
        NewPlaylistDialog dialog = new NewPlaylistDialog();
        Bundle b = new Bundle();
        b.putLongArray("songs", songIds);
        dialog.setArguments(b);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        RelativeLayout rootView = (RelativeLayout) ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.dialog_new_playlist, null);

        ((TextView) rootView.findViewById(R.id.dialog_title)).setTypeface(TypefaceUtils.getTitleTypeface(getActivity()));

        final TextInputLayout inputLayout = (TextInputLayout) rootView.findViewById(R.id.input_layout);
        // The counter shows the typed length against 40 while editing; setErrorEnabled reserves
        // the space where the validation messages below appear.
        inputLayout.setCounterEnabled(true);
        inputLayout.setCounterMaxLength(40);
        inputLayout.setErrorEnabled(true);

        final EditText playlistName = (EditText) rootView.findViewById(R.id.new_playlist);

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.confirm:
                        // Leading and trailing spaces are dropped before the checks, so "  Mix  "
                        // becomes "Mix" and a name of only spaces counts as empty.
                        String name = playlistName.getText().toString().trim();
                        if (TextUtils.isEmpty(name)) {
                            inputLayout.setError(getString(R.string.alert_input_empty));
                        } else if (name.contains("\'") || name.contains("\"")) {
                            inputLayout.setError(getString(R.string.alert_input));
                        } else {
                            // Clears any earlier error before the playlist is created.
                            inputLayout.setError(null);
                            long[] songs = getArguments().getLongArray("songs");

                            PlaylistManager manager = PlaylistManager.getInstance(getActivity());
                            long playlistId = manager.createPlaylist(name);

                            // createPlaylist signals failure with -1; then no songs are added, a
                            // failure toast names the playlist, and the dialog still closes.
                            if (playlistId != -1) {

                                // With no songs the user sees a success toast; with songs they are
                                // added to the new playlist and no toast is shown here.
                                if (songs == null || songs.length == 0) {
                                    Toast.makeText(getActivity(), getString(R.string.new_playlist_success, name), Toast.LENGTH_SHORT).show();
                                } else {
                                    manager.addSongsToPlaylist(songs, playlistId);
                                }

                            } else {
                                Toast.makeText(getActivity(), getString(R.string.new_playlist_fail, name), Toast.LENGTH_SHORT).show();
                            }

                            dismiss();
                        }
                        break;
                    // The cancel button, and any other view given this listener, only closes the
                    // dialog.
                    default:
                        dismiss();
                        break;
                }
            }
        };

        rootView.findViewById(R.id.confirm).setOnClickListener(clickListener);
        rootView.findViewById(R.id.cancel).setOnClickListener(clickListener);

        ImageView blurBg = (ImageView) rootView.findViewById(R.id.dialog_bg);
        // A decode or blur-start failure shows the fixed album background instead.
        if (getActivity() != null && blurBg != null) {
            try {
                Bitmap blurTemplate = BitmapFactory.decodeResource(getResources(), BlurUtils.getRandomBackground());
                new BlurTask(getActivity(), blurBg).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, blurTemplate);
            } catch (Exception e) {
                blurBg.setImageResource(R.mipmap.bg_album);
            }
        }

        return new AlertDialog.Builder(getActivity(), R.style.RateAlertDialogStyle).setView(rootView).create();

    }
}
