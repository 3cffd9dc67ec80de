/*
 * Shows an artist's page as one list. Row 0 is a header holding a horizontal strip of the artist's
 * albums, and every later row is a song from the same songs list. Element 0 of that list stands
 * for the header, so song rows read songs.get(position) directly, while getSongIds() drops element
 * 0 and play calls subtract one from the row. A tap on a song row schedules playback through
 * DelayedPlayHandler and redraws the old and new rows. The popup menu offers play, queue,
 * playlist, navigation and delete actions, and deleteSong() changes the list and the library only
 * after a confirmation dialog.
 */
package com.zallalor.timber.adapters;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zallalor.timber.MusicPlayer;
import com.zallalor.timber.R;
import com.zallalor.timber.activities.BaseActivity;
import com.zallalor.timber.data.Song2;
import com.zallalor.timber.data.SongLibrary;
import com.zallalor.timber.dialog.AddToPlaylistDialog;
import com.zallalor.timber.dialog.DeleteConfirmDialog;
import com.zallalor.timber.loaders.ArtistSongLoader;
import com.zallalor.timber.ui.MusicUtils;
import com.zallalor.timber.ui.NavigationUtils;
import com.zallalor.timber.ui.TypefaceUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ArtistDetailAdapter extends RecyclerView.Adapter {

    /**
     * Artist whose albums are loaded into the header strip each time row 0 is bound.
     */
    private long artistId;
    
    /**
     * Backing list. Index 0 is a placeholder for the album header and is never shown as a song, so
     * the list's size is the row count including the header.
     */
    private List<Song2> songs;
    private BaseActivity activity;
    /**
     * Created on the first row tap and reused afterwards, so later taps can cancel a play that is
     * still pending.
     */
    private DelayedPlayHandler delayedHandler;

    /**
     * Row tapped last. The next tap passes both this old row and the new row to notifyItemChanged().
     */
    public int lastClickedPosition;

    public ArtistDetailAdapter(BaseActivity activity, List<Song2> songs, long artistId) {
        this.songs = songs;
        this.activity = activity;
        this.artistId = artistId;
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, not even the header.
        return songs != null ? songs.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Only row 0 is the album header; every other position is a song row.
        if (position == 0)
            return 0;
        else
            return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createArtistDetailViewHolder(parent, viewType);
    }

    public ArtistDetailViewHolder createArtistDetailViewHolder(ViewGroup parent, int viewType) {
        ArtistDetailViewHolder vh;
        // Both layouts are inflated with a null parent, so the XML layout parameters of their root
        // views are not applied.
        if (viewType == 0) {    //albums
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.artist_detail_albums_header, null);
            vh = new ArtistDetailViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_artist_song, null);
            vh = new ArtistDetailViewHolder(v);
        }
        return vh;
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Runs whenever any holder is recycled. bindHeader() acts only on header holders and adds
        // a negative spacing decoration, which the next setupRecyclerView() removes along with
        // every other decoration.
        bindHeader((ArtistDetailViewHolder) holder);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindSong((ArtistDetailViewHolder) holder, position);
    }

    public void bindHeader(ArtistDetailViewHolder holder) {
        // The negative-spacing decoration is added only when getItemViewType() returns 0.
        if (holder.getItemViewType() == 0) {
            setupHeaderDecoration(holder.albumsRecyclerView);
        }
    }

    public void bindSong(ArtistDetailViewHolder holder, int position) {
        // Header row: the album strip gets a fresh layout manager, decoration and adapter on every
        // bind.
        if (getItemViewType(position) == 0) {
            setupRecyclerView(holder.albumsRecyclerView);
        } else {
            // There is no index shift here because element 0 of songs is the header placeholder,
            // so row 3 shows songs.get(3).
            Song2 localItem = songs.get(position);
            holder.titleText.setText(localItem.title);
            holder.albumText.setText(localItem.albumName);


            // Art loads asynchronously and is cached in memory and on disk. resetViewBeforeLoading
            // clears a reused holder's previous cover while the new one loads.
            ImageLoader.getInstance().displayImage(MusicUtils.getAlbumArtUri(localItem.albumId).toString(), holder.albumArt, new DisplayImageOptions.Builder()
                    .cacheInMemory(true).cacheOnDisk(true).imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY).showImageOnLoading(R.drawable
                            .ic_empty_music2).resetViewBeforeLoading(true).build());

            setupPopupMenu(holder, position - 1);
        }
    }

    /**
     * The menu listener reads holder.getAdapterPosition() when an item is chosen, so the row it
     * acts on follows any moves that happened after binding.
     */
    private void setupPopupMenu(final ArtistDetailViewHolder holder, final int position) {
        holder.menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu menu = new PopupMenu(activity, v);
                menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {

                        // Read at selection time, so songs.get(currentPosition) matches the row
                        // even after rows above it were removed.
                        final int currentPosition = holder.getAdapterPosition();
                        switch (item.getItemId()) {
                            case R.id.popup_song_play:
                                // the id list has no header entry, so the index is shifted by one
                                MusicPlayer.playAll(activity, getSongIds(), currentPosition - 1, -1, MusicUtils.ItemType.NA, false);
                                break;
                            case R.id.popup_song_addto_playlist:
                                AddToPlaylistDialog.newInstance(songs.get(currentPosition))
                                        .show(activity.getSupportFragmentManager(), "ADD_PLAYLIST");
                                break;
                            case R.id.popup_song_goto_album:
                                NavigationUtils.navigateToAlbum(activity, songs.get(currentPosition).albumId);
                                break;
                            case R.id.popup_song_goto_artist:
                                NavigationUtils.navigateToArtist(activity, songs.get(currentPosition).artistId);
                                break;
                            case R.id.popup_song_play_next:
                                long id[] = new long[1];
                                id[0] = songs.get(currentPosition).id;
                                MusicPlayer.playNext(activity, id,
                                        -1, MusicUtils.ItemType.NA);
                                break;
                            case R.id.popup_song_addto_queue:
                                long id2[] = new long[1];
                                id2[0] = songs.get(currentPosition).id;
                                MusicPlayer.addToQueue(activity, id2,
                                        -1, MusicUtils.ItemType.NA);
                                break;
                            case R.id.popup_song_delete:
                                deleteSong(songs.get(currentPosition).title, songs.get(currentPosition).id);
                                break;
                        }
                        // Returning false reports the item as not consumed; the chosen action has
                        // already run by this point.
                        return false;
                    }
                });
                menu.inflate(R.menu.popup_song);
                // Go-to-artist is hidden because this page already belongs to the artist.
                menu.getMenu().findItem(R.id.popup_song_goto_artist).setVisible(false);
                menu.show();
            }
        });
    }


    private void setupRecyclerView(RecyclerView recyclerView) {
        // Horizontal strip. Fixed size lets RecyclerView skip re-measuring the strip when the
        // album adapter's items change.
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setHasFixedSize(true);

        int spacingInPixels = activity.getResources().getDimensionPixelSize(R.dimen.spacing_card);
        // A rebound header keeps one spacing, not one more for each bind.
        while (recyclerView.getItemDecorationCount() > 0)
            recyclerView.removeItemDecorationAt(0);
        recyclerView.addItemDecoration(new SpacingDecoration(spacingInPixels));

        // With nested scrolling off, scrolls of the inner strip are not forwarded to a
        // nested-scrolling parent.
        recyclerView.setNestedScrollingEnabled(false);
        // ArtistSongLoader.load() runs on the binding thread on every header bind, and its result
        // backs a new ArtistAlbumAdapter.
        recyclerView.setAdapter(new ArtistAlbumAdapter(activity, ArtistSongLoader.load(activity, artistId)));
    }

    private void setupHeaderDecoration(RecyclerView recyclerView) {
        // Negated spacing, so the offsets of this decoration cancel those of a positive
        // SpacingDecoration of the same size.
        int spacingInPixels = -activity.getResources().getDimensionPixelSize(R.dimen.spacing_card);
        recyclerView.addItemDecoration(new SpacingDecoration(spacingInPixels));
    }

    /**
     * One holder class serves both row types. Views missing from the inflated layout stay null, so
     * a header holder has only albumsRecyclerView and a song holder has only the text, art and
     * menu views.
     */
    public class ArtistDetailViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        protected RecyclerView albumsRecyclerView;

        protected TextView titleText;
        protected TextView albumText;
        protected ImageView albumArt;
        protected ImageView menuButton;

        public ArtistDetailViewHolder(View v) {
            super(v);

            albumsRecyclerView = (RecyclerView) v.findViewById(R.id.recycler_view_album);

            titleText = (TextView) v.findViewById(R.id.song_title);
            albumText = (TextView) v.findViewById(R.id.song_album);
            albumArt = (ImageView) v.findViewById(R.id.albumArt);
            menuButton = (ImageView) v.findViewById(R.id.popup_menu);
            // The null checks cover the header layout, which has no text views.
            if (titleText != null)
                titleText.setTypeface(TypefaceUtils.getTitleTypeface(activity));
            if (albumText != null)
                albumText.setTypeface(TypefaceUtils.getSubtitleTypeface(activity));

            // Every row gets this tap listener, the header included.
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (delayedHandler == null) {
                delayedHandler = new DelayedPlayHandler(activity, ArtistDetailAdapter.this);
            }
            Message msg = new Message();
            msg.what = DelayedPlayHandler.DELAYED_PLAY_ID;
            // Subtracting one turns the row into an index into getSongIds(). For example, row 4
            // plays id index 3, and a tap on the header gives -1.
            msg.obj = getAdapterPosition() - 1;
            // Any play still pending is cancelled, so of several taps within 500 ms only the last
            // starts playback.
            delayedHandler.removeMessages(DelayedPlayHandler.DELAYED_PLAY_ID);
            delayedHandler.sendMessageDelayed(msg, 500);

            // Redraws the previously tapped row and this one. lastClickedPosition starts at 0, the
            // header row, before any tap.
            ArtistDetailAdapter.this.notifyItemChanged(lastClickedPosition);
            ArtistDetailAdapter.this.notifyItemChanged(getAdapterPosition());
            lastClickedPosition = getAdapterPosition();
        }
    }


    /**
     * Static and holding only weak references, so a queued message keeps neither the activity nor
     * the adapter alive. The no-argument Handler constructor binds it to the looper of the thread
     * that creates it, here the thread running onClick.
     */
    private static class DelayedPlayHandler extends Handler {
        public static final int DELAYED_PLAY_ID = 241;
        private WeakReference<Context> contextRef;
        private WeakReference<ArtistDetailAdapter> adapterRef;

        public DelayedPlayHandler(Context context, ArtistDetailAdapter adapter) {
            contextRef = new WeakReference<>(context);
            adapterRef = new WeakReference<>(adapter);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Does nothing if the adapter has been garbage-collected before the delay runs out.
            if (msg.what == DELAYED_PLAY_ID && adapterRef.get() != null) {
                int position = (int) msg.obj;
                MusicPlayer.playAll(contextRef.get(), adapterRef.get().getSongIds(), position, -1, MusicUtils.ItemType.NA, false);
            }
        }
    }

    /**
     * Sets left, right and top offsets of each child to the same value and leaves the bottom at
     * zero. A negative value pulls neighbouring children together.
     */
    public class SpacingDecoration extends RecyclerView.ItemDecoration {
        private int spacing;

        public SpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.left = spacing;
            outRect.right = spacing;
            outRect.top = spacing;
        }
    }

    /**
     * Nothing changes unless the user confirms in the dialog.
     */
    public void deleteSong(final String songName, final long id) {
        FragmentManager fm = activity.getSupportFragmentManager();
        final DeleteConfirmDialog dialog = DeleteConfirmDialog.newInstance(2, songName, id);
        dialog.setListener(new DeleteConfirmDialog.OnDeleteListener() {
            @Override
            public void onDeleteConfirmed(int type) {
                Song2 finalSong = null;
                // Every row gets notifyItemChanged, and a row whose id matches also gets
                // notifyItemRemoved first. With duplicate ids, only the last match is removed from
                // songs.
                for (int i = 0; i < songs.size(); i++) {
                    Song2 localItem = songs.get(i);
                    if (localItem.id == id) {
                        ArtistDetailAdapter.this.notifyItemRemoved(i);
                    } else {
                        localItem = null;
                    }
                    ArtistDetailAdapter.this.notifyItemChanged(i);
                    if (localItem != null)
                        finalSong = localItem;
                }
                if (finalSong != null)
                    songs.remove(finalSong);
                // The library delete runs after the list update, whether or not a matching row was
                // found.
                SongLibrary.getInstance(activity).deleteSong(id);
            }
        });
        dialog.show(fm, "delete_dialog");
    }

    public long[] getSongIds() {
        // Copies the list so that dropping the header placeholder leaves songs intact. With songs
        // of size 5 the result has 4 ids, and row r maps to index r - 1. songs must hold at least
        // the header element, since remove(0) throws IndexOutOfBoundsException on an empty list.
        List<Song2> tempSongsList = new ArrayList<>(songs);
        tempSongsList.remove(0);    //albums list
        long[] ret = new long[tempSongsList.size()];
        for (int i = 0; i < tempSongsList.size(); i++) {
            ret[i] = tempSongsList.get(i).id;
        }
        return ret;
    }
}
