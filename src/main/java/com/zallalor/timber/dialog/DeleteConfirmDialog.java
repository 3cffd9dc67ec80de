/*
 * Asks the user to confirm deleting a playlist or a song and reports the outcome. The type, the
 * display text and the id go into the fragment arguments via newInstance and are read back when
 * the dialog is built. There the type picks both the message and the confirm action. A caller that
 * needs to react registers an OnDeleteListener through setListener before confirm is pressed; the
 * confirm handler dismisses first and then calls it with the type.
 */
package com.zallalor.timber.dialog;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallalor.timber.R;
import com.zallalor.timber.analytics.Analytics;
import com.zallalor.timber.data.PlaylistManager;
import com.zallalor.timber.ui.BlurTask;
import com.zallalor.timber.ui.BlurUtils;
import com.zallalor.timber.ui.TypefaceUtils;

public class DeleteConfirmDialog extends DialogFragment {

    /**
     * Optional; while null, confirm still acts and dismisses but notifies no one. Being a plain
     * field, it is not part of the arguments Bundle, so it must be set on whichever instance is
     * shown.
     */
    private OnDeleteListener listener;

    /**
     * content is the name shown in the message; id is read only in the type 1 branch, as the
     * playlist to delete.
     */
    public static DeleteConfirmDialog newInstance(int type, String content, long id) {
        DeleteConfirmDialog deleteConfirmDialog = new DeleteConfirmDialog();
        Bundle b = new Bundle();
        b.putInt("key_type", type);
        b.putString("key_content", content);
        b.putLong("id", id);
        deleteConfirmDialog.setArguments(b);
        return deleteConfirmDialog;
    }

    public void setListener(OnDeleteListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final int type = getArguments().getInt("key_type");
        final String content = getArguments().getString("key_content");
        final long id = getArguments().getLong("id");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.RateAlertDialogStyle);
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_delete_alert, null);
        builder.setView(view);

        ((TextView) view.findViewById(R.id.dialog_title)).setTypeface(TypefaceUtils.getTitleTypeface(getActivity()));

        TextView contentView = (TextView) view.findViewById(R.id.dialog_msg);

        // type 1 is a playlist, any other type a song
        switch (type) {
            case 1:
                // The content string fills the placeholder of the chosen resource, e.g. a playlist
                // named Road Trip is formatted into playlist_delete_content.
                contentView.setText(getString(R.string.playlist_delete_content, content));
                break;
            default:
                contentView.setText(getString(R.string.song_delete_content, content));
                break;
        }

        ImageView blurBg = (ImageView) view.findViewById(R.id.dialog_bg);
        // A failure decoding the random background or starting the blur shows the fixed album
        // image instead.
        if (getActivity() != null && blurBg != null) {
            try {
                Bitmap blurTemplate = BitmapFactory.decodeResource(getResources(), BlurUtils.getRandomBackground());
                new BlurTask(getActivity(), blurBg).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, blurTemplate);
            } catch (Exception e) {
                blurBg.setImageResource(R.mipmap.bg_album);
            }
        }

        view.findViewById(R.id.btn1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (type) {
                    case 1:
                        // For a playlist, the deletion through PlaylistManager happens before the
                        // analytics event and before the listener hears of it; other types log
                        // their event and go straight to dismiss and the listener.
                        PlaylistManager.getInstance(getActivity()).deletePlaylist(id);
                        Analytics.logDeleteEvent("delete_playlist");
                        break;
                    default:
                        Analytics.logDeleteEvent("delete_song");
                        break;
                }

                dismiss();
                if (listener != null)
                    listener.onDeleteConfirmed(type);
            }
        });

        // Cancel logs a cancel event keyed by type and dismisses without notifying the listener.
        view.findViewById(R.id.btn2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (type) {
                    case 1:
                        Analytics.logDeleteEvent("cancel_delete_playlist");
                        break;
                    default:
                        Analytics.logDeleteEvent("cancel_delete_song");
                        break;
                }
                dismiss();
            }
        });

        return builder.create();

    }

    public interface OnDeleteListener {
        void onDeleteConfirmed(int type);
    }
}
