/*
 * Static helpers used by the UI for the media library: colour and text formatting, MediaStore
 * playlist and track queries, track deletion, a delete-confirmation dialog, SDK version checks and
 * small enums. Playlist info is filled in two ways: fillPlaylistInfo queries MediaStore for
 * ordinary playlists and hands negative ids to fillSpecialPlaylistInfo, which matches them against
 * SpecialPlaylist. deleteTracks removes each track from the player, play counts and recent list
 * before deleting the MediaStore rows and then the files.
 */
package com.zallalor.timber.ui;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.media.audiofx.AudioEffect;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.widget.Toast;

import com.zallalor.timber.MusicPlayer;
import com.zallalor.timber.R;
import com.zallalor.timber.dataloaders.LastAddedLoader;
import com.zallalor.timber.dataloaders.RecentSongsQuery;
import com.zallalor.timber.loaders.SongCountLoader;
import com.zallalor.timber.data.FavoritesManager;
import com.zallalor.timber.data.Playlist;
import com.zallalor.timber.data.Song2;
import com.zallalor.timber.data.SongLibrary;
import com.zallalor.timber.dialog.DeleteConfirmDialog;
import com.zallalor.timber.provider.FavoriteSongs;
import com.zallalor.timber.provider.RecentStore;
import com.zallalor.timber.provider.SongPlayCount;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class MusicUtils
{
    public static int getContrastColor(int color)
    {
        // Weights the red, green and blue channels into a brightness and picks white on dark
        // colours; e.g. pure red gives brightness 0.299 and darkness 0.701, so WHITE, while yellow
        // (255,255,0) gives darkness 0.114, so BLACK.
        double darkness = 1.0D - (0.299D * Color.red(color) + 0.587D * Color.green(color) + 0.114D * Color.blue(color)) / 255.0D;
        return darkness >= 0.5D ? Color.WHITE : Color.BLACK;
    }

    public static Uri getAlbumArtUri(long albumId)
    {
        // Appends the album id as the last path segment of the album art content URI, e.g. album
        // 42 gives a URI ending in /42.
        return ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId);
    }

    public static final String formatPlural(Context c, int id, int count)
    {
        // count is passed twice: once to choose the plural form and once as the format argument.
        return c.getResources().getQuantityString(id, count, count);
    }

    public static final String makeTimeString(Context c, long secs)
    {
        // Splits seconds into hours, minutes and seconds, e.g. 3725 becomes 1, 2, 5 and uses the
        // long format, while 125 gives hours 0 and the short format; all three values are always
        // passed, so the format resource decides which appear.
        long hours = secs / 3600L;
        secs -= hours * 3600L;
        long mins = secs / 60L;
        secs -= mins * 60L;
        String durationFormat = c.getResources().getString(hours == 0L ? R.string.durationformatshort : R.string.durationformatlong);
        return String.format(durationFormat, hours, mins, secs);
    }

    public static final String combineTwoStrings(Context c, String text1, String text2)
    {
        String combineStrings = c.getResources().getString(R.string.combine_two_strings);
        return String.format(combineStrings, text1, text2);
    }

    public static void clearSongPlayCount(Context context) {
        SongPlayCount.getInstance(context).deleteAll();
    }

    public static void removeFromPlaylist(Context context, long id, long playlistId) {

        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
        // Deletes only the member rows of this playlist whose audio id matches; the id goes in as
        // a bound argument, not spliced into the selection.
        context.getContentResolver().delete(uri, MediaStore.Audio.Playlists.Members.AUDIO_ID + " = ? ", new String[]{Long.toString(id)});

    }

    public static final void fillPlaylistInfo(Context context, Playlist playlist)
    {
        // Negative ids are the SpecialPlaylist entries, which have no MediaStore member rows.
        if (playlist.id < 0L)
        {
            fillSpecialPlaylistInfo(context, playlist);
        }
        else
        {
            Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlist.id);
            // Counts only music rows with a non-empty title; rows found update songCount and
            // album, an empty cursor leaves both fields as they were, and a null cursor sets
            // songCount to 0.
            Cursor cur = context.getContentResolver().query(uri, new String[] { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.ALBUM_ID }, "is_music=1 AND title != ''", null, null);
            if (cur != null)
            {
                if (cur.moveToFirst())
                {
                    playlist.songCount = cur.getCount();

                    // The playlist's art comes from the album of the first row returned.
                    long albumId = cur.getLong(cur.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));
                    Uri artUri = getAlbumArtUri(albumId);
                    Log.e("SD_TRACE", playlist.name + " get album: " + artUri + " count: " + playlist.songCount);
                    if (artUri != null)
                    {
                        playlist.album = artUri.toString();
                    }
                }
                cur.close();
            }
            else
            {
                playlist.songCount = 0;
            }
        }
    }

    public static void deleteTracks(Context context, long[] list)
    {
        String[] projection = { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.ALBUM_ID };
        StringBuilder selection = new StringBuilder();
        // Builds one IN clause from all ids, e.g. {5, 9} gives _id IN (5,9), and reuses it for
        // both the query and the delete.
        selection.append(MediaStore.Audio.Media._ID + " IN (");
        for (int i = 0; i < list.length; i++)
        {
            selection.append(list[i]);
            if (i < list.length - 1) {
                selection.append(",");
            }
        }
        selection.append(")");

        Cursor c = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, selection.toString(), null, null);

        if (c != null) {
            // First pass: each found track is removed from the player, play counts and recent list
            // before its MediaStore row is deleted.
            c.moveToFirst();
            while (!c.isAfterLast())
            {
                long id = c.getLong(0);
                MusicPlayer.removeTrack(id);

                SongPlayCount.getInstance(context).removeItem(id);
                RecentStore.getInstance(context).removeItem(id);

                c.moveToNext();
            }

            context.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, selection.toString(), null);

            // Second pass rewinds the same cursor and deletes each file at its DATA path; both
            // branches advance the cursor, so a failed or refused delete never stops the loop.
            c.moveToFirst();
            while (!c.isAfterLast())
            {
                String name = c.getString(1);
                File f = new File(name);
                try // File.delete can throw a security exception
                {
                    if (!f.delete()) {
                        Log.e("MusicUtils", "Failed to delete file " + name);
                    }
                    c.moveToNext();
                }
                catch (SecurityException ex)
                {
                    c.moveToNext();
                }
            }
            c.close();
        }
        // The toast counts the ids requested, not the rows found.
        String message = formatPlural(context, R.plurals.NNNtracksdeleted, list.length);

        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();

        context.getContentResolver().notifyChange(Uri.parse("content://media"), null);

        MusicPlayer.refresh();
    }

    public static void showDeleteDialog(final AppCompatActivity activity, String name, final long id, final RecyclerView.Adapter adapter, final int position) {
        // Shows the confirmation dialog with delete type 2; a confirmation of that type deletes
        // the song from SongLibrary and removes the row at position from the adapter. Nothing is
        // shown for a null activity, and with a null adapter the confirmation does nothing.
        if (activity != null) {
            FragmentManager fm = activity.getSupportFragmentManager();
            DeleteConfirmDialog deleteConfirmDialog = DeleteConfirmDialog.newInstance(2, name, id);
            deleteConfirmDialog.setListener(new DeleteConfirmDialog.OnDeleteListener() {
                @Override
                public void onDeleteConfirmed(int deleteType) {
                    switch (deleteType) {
                        case 2:
                            if (adapter != null) {
                                SongLibrary.getInstance(activity).deleteSong(id);
                                adapter.notifyItemRemoved(position);
                            }
                            break;
                        default:
                            break;
                    }
                }
            });
            deleteConfirmDialog.show(fm, "delete_dialog");
        }
    }

    /**
     * Each isX check is true on that Android release and every later one.
     */
    public static boolean isMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
    public static void clearFavorites(Context context) { FavoritesManager.getInstance(context).clear(); }

    public static final void fillSpecialPlaylistInfo(Context context, Playlist playlist) {
        Uri albumUri;
        // Compares the id with each SpecialPlaylist id, loads that whole list to count it, and
        // takes art from the first song's album; an id matching none leaves the playlist
        // unchanged.
        if (playlist.id == SpecialPlaylist.LastAdded.id) {
            List<Song2> list = LastAddedLoader.getLastAddedSongs(context);
            playlist.songCount = list.size();
            if (playlist.songCount != 0) {
                albumUri = getAlbumArtUri(list.get(0).albumId);
                if (albumUri != null) {
                    playlist.album = albumUri.toString();
                }
            }
        } else if (playlist.id == SpecialPlaylist.RecentlyPlayed.id) {
            List<Song2> list = SongCountLoader.getSongs(RecentSongsQuery.query(context));
            playlist.songCount = list.size();
            if (playlist.songCount != 0) {
                albumUri = getAlbumArtUri(list.get(0).albumId);
                if (albumUri != null) {
                    playlist.album = albumUri.toString();
                }
            }
        } else if (playlist.id == SpecialPlaylist.Favorites.id) {
            LinkedList<Song2> list = new FavoriteSongs(context).getFavoriteSongs();
            playlist.songCount = list.size();
            if (playlist.songCount != 0) {
                albumUri = getAlbumArtUri(list.get(0).albumId);
                if (albumUri != null) {
                    playlist.album = albumUri.toString();
                }
            }
        }
    }

    public static boolean isLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static void clearRecentStore(Context context) { RecentStore.getInstance(context).deleteAll(); }

    public static boolean isJellyBeanMR2() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    public static void clearLastAdded(Context context) {
        // Nothing is deleted: the current time is stored as the AppSettings timestamp.
        AppSettings settings = AppSettings.getInstance(context);
        settings.setTimestamp(System.currentTimeMillis());
    }

    public static boolean isJellyBeanMR1() {
        return( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 );
    }

    public static enum ItemType {
        NA(0),
        Artist(1),
        Album(2),
        Playlist(3);

        public final int typeId;

        private ItemType(int typeId) {
            this.typeId = typeId;
        }

        public static MusicUtils.ItemType fromId(int id) {
            // Linear scan from a stored typeId back to its constant, e.g. 2 gives Album; an id
            // with no constant, such as 7, throws IllegalArgumentException.
            for (MusicUtils.ItemType type : values()) {
                if (type.typeId == id) {
                    return type;
                }
            }

            throw new IllegalArgumentException("Unrecognized id: " + id);
        }
    }

    public static Intent createEqualizerIntent() {
        final Intent i = new Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);
        // The audio session id from MusicPlayer tells the system effects panel which playback
        // session to control.
        i.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, MusicPlayer.getAudioSessionId());
        return(i);
    }

    /**
     * Ids are negative, which is how fillPlaylistInfo tells these built-in lists from MediaStore
     * playlists; nameResId is the string resource for the display name.
     */
    public static enum SpecialPlaylist
    {
        LastAdded(-1L, R.string.playlist_last_added),
        RecentlyPlayed(-2L, R.string.playlist_recently_played),
        Favorites(-4L, R.string.playlist_favorite);

        public long id;
        public int nameResId;

        private SpecialPlaylist(long id, int nameResId)
        {
            this.id = id;
            this.nameResId = nameResId;
        }
    }

}
