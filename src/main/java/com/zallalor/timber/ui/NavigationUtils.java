package com.zallalor.timber.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.zallalor.timber.R;
import com.zallalor.timber.activities.EqualizerActivity;
import com.zallalor.timber.fragments.AlbumDetailFragment;
import com.zallalor.timber.fragments.ArtistSongsFragment;
import com.zallalor.timber.fragments.PlaylistDetailFragment;
import com.zallalor.timber.fragments.SearchFragment;
import com.zallalor.timber.slidinguppanel.SlidingUpPanelLayout;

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
     * Called with the application context, so the screen is started in a new task.
     */
    public static void navigateToEqualizer(Context context) {
        Intent intent = new Intent(context, EqualizerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showEqualizerError(Activity activity) {
        Toast.makeText(activity, R.string.equalizer_error, Toast.LENGTH_SHORT).show();
    }

    /**
     * The screen opens over the activity's content and on its back stack, so Back, or the
     * screen's own popBackStack, returns to what was shown before.
     */
    private static void showFragment(Activity activity, Fragment fragment) {
        ((AppCompatActivity) activity).getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).addToBackStack(null).commit();
    }

    /**
     * Collapses the now-playing panel, the outer SlidingUpPanelLayout of the main screen.
     */
    public static void closeNowPlaying(Activity activity) {
        SlidingUpPanelLayout panel = (SlidingUpPanelLayout) activity.findViewById(R.id.sliding_layout);
        if (panel != null) {
            panel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }
    }
}
