/*
 * Fills the standard music widget, adding a previous button, the album name and a tappable cover
 * to what SmallWidget shows. It reads the shared static song id and playing flag from BaseWidget.
 * WhiteWidget reuses all of this with another layout.
 */
package com.zallalor.timber.widgets.desktop;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zallalor.timber.MusicService;
import com.zallalor.timber.R;
import com.zallalor.timber.data.Song2;
import com.zallalor.timber.data.SongLibrary;
import com.zallalor.timber.ui.MusicUtils;
import com.zallalor.timber.ui.NavigationUtils;

public class StandardWidget extends BaseWidget {

    @Override
    int getLayoutId() {
        return R.layout.widget_standard;
    }

    @Override
    void updateViews(Context context,RemoteViews views,ComponentName cn,long songId) {

        views.setOnClickPendingIntent(R.id.image_next, PendingIntent.getService(context, 1,
                        new Intent(context, MusicService.class)
                                .setAction("com.bee.music.next").setComponent(cn),
                        0));

        // Request code 2 sits between next (1) and play/pause (3), keeping the three
        // PendingIntents separate.
        views.setOnClickPendingIntent(R.id.image_prev, PendingIntent.getService(context, 2,
                        new Intent(context, MusicService.class)
                                .setAction("com.bee.music.previous").setComponent(cn),
                        0));

        views.setOnClickPendingIntent(R.id.image_playpause,PendingIntent.getService(context, 3,
                        new Intent(context, MusicService.class)
                                .setAction("com.bee.music.togglepause").setComponent(cn),
                0));

        // A null song, such as for songId -1, leaves the title, subtitle and cover at the layout
        // defaults.
        Song2 song= SongLibrary.getInstance(context).getSongById(songId);

        log("Standard widget update widget:"+song+"\n songId:"+songId);

        if(song!=null&&song.title!=null){
            views.setTextViewText(R.id.textView_title, song.title);
        }

        if(song!=null&&song.artistName!=null){
            // Artist "A" with album "B" gives "A - B"; an empty or null album gives just "A". The
            // album appears only when the artist is non-null.
            if(!TextUtils.isEmpty(song.albumName)){
                views.setTextViewText(R.id.textView_subtitle, song.artistName+" - "+song.albumName);
            }else {
                views.setTextViewText(R.id.textView_subtitle, song.artistName);
            }
        }

        views.setImageViewResource(R.id.image_playpause,
                isPlaying==false ?
                        R.drawable.ic_play_white_36dp : R.drawable.ic_pause_white_36dp);

        // Set album art
        if(song!=null&&song.albumId!=-1) {
            Bitmap cover=ImageLoader.getInstance().loadImageSync(MusicUtils.getAlbumArtUri(song.albumId).toString());
            if(cover!=null){
                views.setImageViewBitmap(R.id.imageView_cover, cover);
            }else {
                cover = ImageLoader.getInstance().loadImageSync("drawable://" + R.drawable.ic_empty_music2);
                views.setImageViewBitmap(R.id.imageView_cover, cover);
            }
        }

        // Tapping the cover opens the now-playing screen.
        views.setOnClickPendingIntent(R.id.imageView_cover,
                PendingIntent.getActivity(context, 0, NavigationUtils.getNowPlayingIntent(context), PendingIntent.FLAG_UPDATE_CURRENT));
    }
}
