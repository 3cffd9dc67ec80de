/*
 * Builds and shows a bottom sheet for the current track. It themes the layout from the dark_theme
 * preference, fills in the title, artist and album art from MusicPlayer, and lists two actions in
 * a RecyclerView. A tap on an action looks up that row's string id in actionIds, runs the matching
 * action, then closes the sheet. Closing the sheet resets the static dialog, adapter and
 * actionIds. dismiss() and isShowing() act on whichever sheet show() made last.
 */
package com.zallalor.timber.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.afollestad.appthemeengine.ATE;
import com.zallalor.timber.MusicPlayer;
import com.zallalor.timber.R;
import com.zallalor.timber.analytics.Analytics;
import com.zallalor.timber.ui.MusicUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom sheet for the song now playing. All state is static, so only one sheet exists at a time,
 * and each show call replaces the reference.
 */
public class PlayerMenuDialog {

    /**
     * Set by show() and cleared by dismiss() or reset(); null means no sheet is tracked.
     */
    private static android.support.design.widget.BottomSheetDialog dialog = null;
    private static ActionAdapter adapter;
    /**
     * String resource ids of the actions, in row order; the position the adapter passes on a tap
     * is an index into this list.
     */
    private static List<Integer> actionIds;

    /**
     * Closes the tracked sheet if it is on screen, and drops the reference even when it was
     * already hidden; does nothing when no sheet is tracked.
     */
    public static void dismiss() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }

    /**
     * The add-to-playlist action casts context to AppCompatActivity, so any other context fails
     * with ClassCastException on that tap.
     */
    public static void show(final Context context) {

        dialog = new android.support.design.widget.BottomSheetDialog(context);
        if (null != dialog) {
            // Closing the sheet by any path clears the static state, so a later click or show
            // call starts from nothing. A sheet that a newer one has replaced leaves it alone.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (PlayerMenuDialog.dialog == null || PlayerMenuDialog.dialog == dialog)
                        reset();
                }
            });
        }
        View viewDialog = LayoutInflater.from(context).inflate(R.layout.bottom_sheet_dialog, null);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing preference counts as true, so the dark theme is the default.
        boolean isDark = prefs.getBoolean("dark_theme", true);
        if (isDark) {
            ATE.apply(viewDialog, "dark_theme");

        } else {
            ATE.apply(viewDialog, "light_theme");
        }

        ImageView songIcon = (ImageView) viewDialog.findViewById(R.id.song_icon);
        TextView songName = (TextView) viewDialog.findViewById(R.id.song_name);
        TextView singerName = (TextView) viewDialog.findViewById(R.id.singer_name);

        ImageView dialogBack = (ImageView) viewDialog.findViewById(R.id.dialog_back);
        dialogBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //hide dialog
                if (isShowing()) {
                    dialog.dismiss();
                }
            }
        });

        songName.setText(MusicPlayer.getTrackName());//song
        singerName.setText(MusicPlayer.getArtistName());//singer
        // Loads the art for the current album id into the icon, clearing the old image first and
        // showing ic_empty_music2 until it arrives; results are cached in memory.
        ImageLoader.getInstance().displayImage(
                MusicUtils.getAlbumArtUri(MusicPlayer.getAlbumId()).toString(), songIcon,
                new DisplayImageOptions.Builder().cacheInMemory(true)
                        .showImageOnLoading(R.drawable.ic_empty_music2).resetViewBeforeLoading(true).build());

        //bottom actions
        RecyclerView rv = (RecyclerView) viewDialog.findViewById(R.id.bs_rv);
        rv.setLayoutManager(new LinearLayoutManager(context));

        adapter = new ActionAdapter();
        if (adapter != null) {
            adapter.setActionListener(new ActionAdapter.OnActionClickListener() {
                @Override
                public void onActionClick(int position) {
                    // Ignores a tap whose position has no id, including a tap after reset() has
                    // set the list to null.
                    if (actionIds != null && actionIds.size() > position) {
                        int actionId = actionIds.get(position);
                        switch (actionId) {
                            case R.string.add_to_playlist:
                                Analytics.trackAddToPlaylist("playing_dialog_add");
                                // Opens the playlist picker for the current audio id through the
                                // activity's fragment manager.
                                AddToPlaylistDialog.newInstance(MusicPlayer.getCurrentAudioId()).
                                        show(((AppCompatActivity) context).
                                                getSupportFragmentManager(), "ADD_PLAYLIST");
                                break;
                            case R.string.share:
                                Analytics.trackShare("playing_dialog_share");
                                share(context);
                                break;
                        }
                    }
                    // Runs after every tap, matched or not, so any tap closes a sheet that is
                    // still showing.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
        }

        rv.setAdapter(adapter);
        // The sheet is shown before the actions are set; setActions() then calls
        // notifyDataSetChanged() so the rows fill in.
        if (dialog != null) {
            dialog.setContentView(viewDialog);
            dialog.show();
        }
        // icons must stay in the same order as actionIds: position 0 is add to playlist with
        // ic_add, and position 1 is share with ic_share. An action added to one list needs its
        // icon at the same index in the other.
        ArrayList<Integer> icons = new ArrayList<>();
        actionIds = new ArrayList<>();
        actionIds.add(R.string.add_to_playlist);
        actionIds.add(R.string.share);

        icons.add(R.mipmap.ic_add);
        icons.add(R.mipmap.ic_share);
        if (adapter != null) {
            adapter.setActions(actionIds, icons);
        }
    }

    public static boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    /**
     * Sends the track title as plain text through the system chooser; a null title is joined in as
     * the text null.
     */
    private static void share(Context context) {
        Log.d("PlayerMenuDialog", "doShare");
        String title = MusicPlayer.getTrackName();
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Music:" + title);
        shareIntent.putExtra(Intent.EXTRA_TEXT, "I'm playing '" + title + "' with " +
                context.getResources().getString(R.string.app_name) + " now." +
                "It's a perfect music player I want to share you.");
        context.startActivity(Intent.createChooser(shareIntent, context.getResources().getString(R.string.share)));
    }

    /**
     * Clears actionIds before dropping it; when the adapter's shared titles list is that same
     * object, this empties the titles too.
     */
    private static void reset() {
        if (actionIds != null) {
            actionIds.clear();
        }
        adapter = null;
        actionIds = null;
        dialog = null;
    }

    /**
     * titles and icons are static, so every adapter instance shares one action list; the listener
     * belongs to each instance.
     */
    public static class ActionAdapter extends RecyclerView.Adapter {
        private static List<Integer> titles, icons;
        public OnActionClickListener listener;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
            bindAction((ActionViewHolder) viewHolder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createActionHolder(parent, viewType);
        }

        @Override
        public int getItemCount() {
            // Reports zero rows until setActions() has supplied a list.
            return titles == null ? 0 : titles.size();
        }

        public ActionViewHolder createActionHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bottom_list_item, parent, false);
            return new ActionViewHolder(view);
        }

        public void setActionListener(OnActionClickListener listener) {
            this.listener = listener;
        }

        /**
         * icons needs at least as many entries as titles, or binding a row past its end throws.
         * The position captured here is the one passed to the listener on a tap.
         */
        public void bindAction(ActionViewHolder holder, final int position) {
            holder.title.setText(titles.get(position));
            holder.icon.setImageResource(icons.get(position));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onActionClick(position);
                    }
                }
            });
        }

        /**
         * On the first call the adapter keeps the caller's lists themselves; later calls copy the
         * new ids into those same list objects. With show(), titles is therefore first the
         * actionIds list. Passing back the very list already held would empty it, since clear()
         * runs before addAll().
         */
        public void setActions(List<Integer> titlesIds, List<Integer> iconsIds) {
            if (titles != null) {
                titles.clear();
                titles.addAll(titlesIds);
            } else {
                titles = titlesIds;
            }
            if (icons != null) {
                icons.clear();
                icons.addAll(iconsIds);
            } else {
                icons = iconsIds;
            }
            notifyDataSetChanged();
        }

        public interface OnActionClickListener {
            void onActionClick(int position);
        }

        /**
         * Looks up the name and icon views from bottom_list_item once per row view.
         */
        public static class ActionViewHolder extends RecyclerView.ViewHolder {
            public TextView title;
            public ImageView icon;

            public ActionViewHolder(View itemView) {
                super(itemView);
                title = (TextView) itemView.findViewById(R.id.action_name);
                icon = (ImageView) itemView.findViewById(R.id.action_icon);
            }


        }
    }

}
