/*
 * Builds the home screen as a vertical list of cards, each typed by its IdHolder's id: 1 is the
 * all-songs card, 2 and 3 are grids of songs from an IdItemList, 4 is a native ad container, and
 * any other id becomes view type 0. createCardViewHolder() and bindCard() switch on the same view
 * types, so each holder can be cast back to the class created for its type. Types 2 and 3 share
 * one layout and grid setup, and type 3 adds titles and create-playlist buttons on top. Page
 * switching from the all-songs card goes through the listener given to setCardListener().
 */
package com.zallalor.timber.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallalor.timber.MusicPlayer;
import com.zallalor.timber.R;
import com.zallalor.timber.activities.MainActivity;
import com.zallalor.timber.analytics.Analytics;
import com.zallalor.timber.dialog.NewPlaylistDialog;
import com.zallalor.timber.fragments.ViewPagerFragment;
import com.zallalor.timber.loaders.SongCountLoader;
import com.zallalor.timber.models.IdHolder;
import com.zallalor.timber.models.IdItemList;
import com.zallalor.timber.ui.TypefaceUtils;

import java.util.ArrayList;

public class HomeAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Cards in display order. Entries whose id is 2 or 3 must be IdItemList instances, because
     * bindCard() casts them.
     */
    private ArrayList<IdHolder> items;

    /**
     * Holds the adapter from the most recent type-2 bind only; type-3 binds do not replace it.
     */
    private HorizontalSongAdapter cardAdapter;


    /**
     * Null until setCardListener() is called. While it is null, taps on the all-songs card only
     * log analytics.
     */
    private ViewPagerFragment.OnPageSelectedListener listener;

    public HomeAdapter(Context context, ArrayList<IdHolder> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        int viewType;
        // unknown card types map to 0
        switch (items.get(position).id) {
            case 1:
                viewType = 1;
                break;
            case 2:
                viewType = 2;
                break;
            case 3:
                viewType = 3;
                break;
            case 4:
                viewType = 4;
                break;
            default:
                viewType = 0;
                break;
        }
        return viewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCardViewHolder(parent, viewType);
    }

    public CardViewHolder createCardViewHolder(ViewGroup parent, int viewType) {
        CardViewHolder vh = null;
        switch (viewType) {
            case 1:
                // Layouts are inflated with a null parent, so the XML layout parameters of their
                // root views are not applied.
                View v1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_home_all_song, null);
                vh = new AllSongsCardViewHolder(v1);
                break;
            case 2:
                View v2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_home_playlist, null);
                vh = new PlaylistsCardViewHolder(v2);
                break;
            case 3:
                // Type 3 reuses the type-2 layout; its holder differs only in how it sets up
                // titles and add buttons.
                View v3 = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_home_playlist, null);
                vh = new PlaylistCardViewHolder(v3);
                break;
            case 4:	//native card
                View v4 = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_home_native_ad, null);
                vh = new NativeAdCardViewHolder(v4);
                break;
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindCard((CardViewHolder) holder, position);
    }

    public void bindCard(CardViewHolder holder, int position) {
        // The view type is recomputed from the item, so each cast matches the holder
        // createCardViewHolder() built for that type. Type 0 binds nothing.
        switch (getItemViewType(position)) {
            case 1:
                ((AllSongsCardViewHolder) holder).bind();
                break;
            case 2:
                ((PlaylistsCardViewHolder) holder).bindSongs((IdItemList) items.get(position));
                break;
            case 3:
                ((PlaylistCardViewHolder) holder).bindSongs((IdItemList) items.get(position));
                break;
            case 4:
                ((NativeAdCardViewHolder) holder).bind();
                break;
        }
    }

    public class CardViewHolder extends RecyclerView.ViewHolder {
        public CardViewHolder(View v) {
            super(v);
        }
    }

    public class NativeAdCardViewHolder extends CardViewHolder {

        private RelativeLayout nativeAdContainer;

        public NativeAdCardViewHolder(View v) {
            super(v);
            nativeAdContainer = (RelativeLayout) v.findViewById(R.id.native_container);
        }

        /**
         * Binds nothing; the container found in the constructor stays as inflated.
         */
        public void bind() {
        }
    }

    public class AllSongsCardViewHolder extends CardViewHolder {
        private TextView allSongsText;
        private View shuffleButton;
        private TextView songCountText;

        public AllSongsCardViewHolder(View v) {
            super(v);

            allSongsText = (TextView) v.findViewById(R.id.all_songs);
            shuffleButton = v.findViewById(R.id.shuffle_all);
            songCountText = (TextView) v.findViewById(R.id.all_song_count);

            // These views must exist in card_home_all_song, since their typefaces are set without
            // null checks.
            allSongsText.setTypeface(TypefaceUtils.getTitleTypeface(context));
            songCountText.setTypeface(TypefaceUtils.getSubtitleTypeface(context));
        }

        public void bind() {
            // setOnClickListener replaces the previous listener, so rebinding a reused holder does
            // not stack handlers.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Analytics.trackAllSongsClick("home");
                    if (listener != null)
                        listener.onPageSelected(1);
                }
            });

            shuffleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Analytics.trackShuffleAll("home");
                    // Shuffle starts 80 ms after the tap, posted to the looper of the thread
                    // handling the click.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            MusicPlayer.shuffleAll(context);
                        }
                    }, 80);
                }
            });

            // The song count is queried on every bind on the binding thread, and the query's
            // duration in milliseconds is logged at error level under SD_TRACE.
            long timer = System.currentTimeMillis();
            int songCount = SongCountLoader.getSongCount(context);
            Log.e("SD_TRACE", "get all songs count took time: " + (System.currentTimeMillis() - timer));
            songCountText.setText(context.getString(R.string.count_songs, songCount));
        }
    }

    public class PlaylistsCardViewHolder extends CardViewHolder {

        protected RecyclerView recyclerView;

        public PlaylistsCardViewHolder(View v) {
            super(v);

            recyclerView = (RecyclerView) v.findViewById(R.id.recyclerview);

            // This card hides both titles and the add button. PlaylistCardViewHolder turns them
            // back on after this constructor returns.
            v.findViewById(R.id.card_title1).setVisibility(View.GONE);
            v.findViewById(R.id.card_title2).setVisibility(View.GONE);
            v.findViewById(R.id.add_btn).setVisibility(View.GONE);

            // The same pixel value goes on both sides of every cell, so neighbouring cells end up
            // twice that far apart. For example, 8 px per side gives 16 px between columns.
            int horizontalSpacing = context.getResources().getDimensionPixelSize(R.dimen.spacing_card_album_grid);
            int verticalSpacing = context.getResources().getDimensionPixelSize(R.dimen.spacing_card_top);
            GridSpacingDecoration decoration = new GridSpacingDecoration(verticalSpacing, horizontalSpacing);  //this spacing is like padding
            // Three columns. The anonymous subclass overrides canScrollVertically() to return false.
            recyclerView.setLayoutManager(new GridLayoutManager(context, 3) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            });
            // Added once in the constructor, so rebinding a reused holder does not stack
            // decorations.
            recyclerView.addItemDecoration(decoration);
        }

        public void bindSongs(IdItemList list) {
            // context must be an Activity here, or the cast throws ClassCastException.
            cardAdapter = new HorizontalSongAdapter((Activity) context, list.items, true);
            recyclerView.setAdapter(cardAdapter);
        }

        class GridSpacingDecoration extends RecyclerView.ItemDecoration {

            private int verticalSpacing;
            private int horizontalSpacing;

            public GridSpacingDecoration(int verticalSpacing, int horizontalSpacing) {
                this.verticalSpacing = verticalSpacing;
                this.horizontalSpacing = horizontalSpacing;
            }

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.left = horizontalSpacing;
                outRect.top = verticalSpacing;
                outRect.right = horizontalSpacing;
                outRect.bottom = verticalSpacing;
            }
        }

    }

    /**
     * Inherits the three-column grid and spacing, then shows the titles and add button that the
     * parent constructor hid.
     */
    public class PlaylistCardViewHolder extends PlaylistsCardViewHolder {

        private TextView emptyAddButton;

        public PlaylistCardViewHolder(View v) {
            super(v);

            TextView title1 = (TextView) v.findViewById(R.id.card_title1);
            TextView title2 = (TextView) v.findViewById(R.id.card_title2);
            TextView addButton = (TextView) v.findViewById(R.id.add_btn);
            emptyAddButton = (TextView) v.findViewById(R.id.empty_add_btn);

            title1.setTypeface(TypefaceUtils.getCardTitleTypeface(context));
            title2.setTypeface(TypefaceUtils.getSubtitleTypeface(context));
            addButton.setTypeface(TypefaceUtils.getSubtitleTypeface(context));
            emptyAddButton.setTypeface(TypefaceUtils.getSubtitleTypeface(context));

            title1.setVisibility(View.VISIBLE);
            title2.setVisibility(View.VISIBLE);
            addButton.setVisibility(View.VISIBLE);
            // Hidden at first; bindSongs() shows it only for an empty list.
            emptyAddButton.setVisibility(View.GONE);
        }

        @Override
        public void bindSongs(IdItemList list) {
            // Unlike in the parent, this adapter is not stored in cardAdapter.
            recyclerView.setAdapter(new HorizontalSongAdapter((Activity) context, list.items, false));
            itemView.findViewById(R.id.add_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Analytics.trackCreatePlaylistClick("add_text");
                    // Both add buttons need context to be a MainActivity for this cast to succeed.
                    NewPlaylistDialog.newInstance().show(((MainActivity) context).getSupportFragmentManager(), "CREATE_PLAYLIST");
                }
            });
            // A null or empty song list shows the empty-state button. Both buttons open the same
            // create-playlist dialog but log different click sources.
            if (list.items == null || list.items.size() == 0)
                emptyAddButton.setVisibility(View.VISIBLE);
            else
                emptyAddButton.setVisibility(View.GONE);
            emptyAddButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Analytics.trackCreatePlaylistClick("add_button");
                    NewPlaylistDialog.newInstance().show(((MainActivity) context).getSupportFragmentManager(), "CREATE_PLAYLIST");
                }
            });
        }
    }


    /**
     * May be called after cards are bound, because click handlers read the field when they run,
     * not when they are set.
     */
    public void setCardListener(ViewPagerFragment.OnPageSelectedListener listener) {
        this.listener = listener;
    }
}
