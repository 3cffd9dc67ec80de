package com.zallalor.timber.ui;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.zallalor.timber.fragments.AlbumDetailFragment;
import com.zallalor.timber.fragments.ArtistSongsFragment;
import com.zallalor.timber.fragments.PlaylistDetailFragment;
import com.zallalor.timber.fragments.SearchFragment;

public class NavigationUtils {

    public static void openSearch(Activity activity) {
        showFragment(activity, new SearchFragment());
    }

    public static void navigateToAlbum(Activity activity, long albumId) {
        showFragment(activity, AlbumDetailFragment.newInstance(albumId));
    }

    public static void navigateToArtist(Activity activity, long artistId) {
        showFragment(activity, ArtistSongsFragment.newInstance(artistId));
    }

    /**
     * action is one of the navigate_playlist* actions PlaylistDetailFragment reads; albumId picks
     * the header art.
     */
    public static void navigateToPlaylistDetail(Activity activity, String action, long albumId, String name,
                                                int color, long playlistId) {
        showFragment(activity, PlaylistDetailFragment.newInstance(action, albumId, name, color, playlistId));
    }

    /**
     * The screen opens over the activity's content and on its back stack, so Back, or the
     * screen's own popBackStack, returns to what was shown before.
     */
    private static void showFragment(Activity activity, Fragment fragment) {
        ((AppCompatActivity) activity).getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).addToBackStack(null).commit();
    }
}
