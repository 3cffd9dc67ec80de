package com.zallalor.timber.adapters;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallalor.timber.MusicPlayer;
import com.zallalor.timber.R;
import com.zallalor.timber.data.Song2;

import java.util.ArrayList;

/**
 * The now-playing bar: one card per queue song on the queue's live list. The cards loop, so
 * position p shows song p % size and the list can be swiped past either end of the queue.
 */
public class NowPlayingCardAdapter extends RecyclerView.Adapter<NowPlayingCardAdapter.CardViewHolder> {

    private final FragmentActivity activity;
    private final ArrayList<Song2> songs;
    private final View.OnClickListener clickListener;

    public NowPlayingCardAdapter(FragmentActivity activity, ArrayList<Song2> songs, View.OnClickListener clickListener) {
        this.activity = activity;
        this.songs = songs;
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        return songs.isEmpty() ? 0 : Integer.MAX_VALUE;
    }

    @Override
    public CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CardViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_now_playing_card, parent, false));
    }

    @Override
    public void onBindViewHolder(CardViewHolder holder, int position) {
        int index = position % songs.size();
        Song2 song = songs.get(index);
        holder.title.setText(song.title);
        holder.artist.setText(song.artistName);
        // Only the card of the playing song shows the pause state.
        holder.playPause.setSelected(MusicPlayer.isPlaying() && index == MusicPlayer.getQueuePosition());
    }

    public class CardViewHolder extends RecyclerView.ViewHolder {
        TextView title, artist;
        ImageView playPause;

        public CardViewHolder(View v) {
            super(v);
            title = (TextView) v.findViewById(R.id.card_title);
            artist = (TextView) v.findViewById(R.id.card_artist);
            playPause = (ImageView) v.findViewById(R.id.play_pause_wrapper);
            playPause.setOnClickListener(clickListener);
        }
    }
}
