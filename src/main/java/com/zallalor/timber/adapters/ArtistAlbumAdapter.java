/*
 * Shows each album of the given list as a card with its name and its art, loaded through the
 * shared image loader from the album's art URI, and opens that album when a card is tapped.
 */
package com.zallalor.timber.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zallalor.timber.R;
import com.zallalor.timber.activities.BaseActivity;
import com.zallalor.timber.data.Album;
import com.zallalor.timber.ui.MusicUtils;
import com.zallalor.timber.ui.NavigationUtils;

import java.util.ArrayList;

/**
 * Album cards, art and name; a tap opens the album's songs.
 */
public class ArtistAlbumAdapter extends RecyclerView.Adapter<ArtistAlbumAdapter.ViewHolder> {

    private BaseActivity activity;
    /**
     * Kept by reference, so later edits by the caller show after a notify call.
     */
    private ArrayList<Album> albums;

    public ArtistAlbumAdapter(BaseActivity activity, ArrayList<Album> albums) {
        this.activity = activity;
        this.albums = albums;
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_album, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Album album = albums.get(position);
        holder.title.setText(album.name);
        // Art is cached in memory and on disk, and the view is cleared to the placeholder first,
        // so a recycled card never shows the previous album's art while loading.
        ImageLoader.getInstance().displayImage(MusicUtils.getAlbumArtUri(album.id).toString(), holder.art,
                new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                        .showImageOnLoading(R.drawable.ic_empty_music2).resetViewBeforeLoading(true).build());
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView art;
        private TextView title;

        public ViewHolder(View v) {
            super(v);
            art = (ImageView) v.findViewById(R.id.album_art);
            title = (TextView) v.findViewById(R.id.album_title);
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is read at tap time, so the card opens the album it shows now.
            NavigationUtils.navigateToAlbum(activity, albums.get(getAdapterPosition()).id);
        }
    }
}
