/*
 * Robolectric tests for the playlist detail screen, opened through NavigationUtils inside a bare
 * BaseActivity. The first test plays, reorders, extends, trims and deletes a user playlist, and
 * checks each step against the media store. The second test reorders and clears Favorites and
 * shows that Recently Played does not offer a clear. The open() helper waits for the row count;
 * stored() re-reads a playlist's members.
 */
package com.zallalor.timber.fragments;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import com.zallalor.timber.MusicPlayer;
import com.zallalor.timber.R;
import com.zallalor.timber.TestPlayer;
import com.zallalor.timber.TestSongs;
import com.zallalor.timber.activities.AddSongActivity;
import com.zallalor.timber.activities.BaseActivity;
import com.zallalor.timber.adapters.SongListAdapter;
import com.zallalor.timber.data.PlaylistManager;
import com.zallalor.timber.data.PlaylistSongsManager;
import com.zallalor.timber.provider.FavoriteSongs;
import com.zallalor.timber.provider.RecentStore;
import com.zallalor.timber.loaders.SongCountLoader;
import com.zallalor.timber.ui.NavigationUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlaylistScreenTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static long[] rows(RecyclerView list) {
        return ((SongListAdapter) list.getAdapter()).getSongIds();
    }

    /**
     * Opens the playlist screen and then waits until its adapter exists and shows exactly count
     * rows, so the rows are loaded when it returns.
     */
    private PlaylistDetailFragment open(BaseActivity activity, String action, long playlistId, int count) throws Exception {
        NavigationUtils.navigateToPlaylistDetail(activity, action, -1, "List", 0, playlistId);
        PlaylistDetailFragment fragment = (PlaylistDetailFragment) Screens.top(activity);
        RecyclerView list = Screens.list(fragment, R.id.recyclerview);
        TestSongs.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        return fragment;
    }

    private long[] stored(long playlistId) throws Exception {
        PlaylistSongsManager members = PlaylistSongsManager.getInstance(app);
        // The shared manager's old list is emptied first, so the non-empty wait below can only be
        // met by this load.
        members.getSongs().clear();
        members.load(playlistId);
        TestSongs.waitFor(() -> !members.getSongs().isEmpty());
        return members.getSongs().stream().mapToLong(s -> s.id).toArray();
    }

    @Test
    public void playlistOpensPlaysReordersGetsSongsAndIsDeleted() throws Exception {
        long[] s = TestSongs.fill("A|Ann|One|5000|2001|1|100", "B|Bob|Two|5000|2001|2|100",
                "C|Cy|Two|5000|2001|3|100", "D|Di|Two|5000|2001|4|100");
        TestPlayer.bind(5000, s);
        PlaylistManager manager = PlaylistManager.getInstance(app);
        long road = manager.createPlaylist("Road");
        manager.addSongsToPlaylist(new long[]{s[0], s[1], s[2]}, road);
        BaseActivity activity = Screens.host();
        PlaylistDetailFragment fragment = open(activity, "navigate_playlist", road, 3);
        RecyclerView list = Screens.list(fragment, R.id.recyclerview);

        // Tapping row 1 plays s1 with the whole playlist as the queue.
        Screens.tap(list, 1, 0);
        assertEquals(s[1], MusicPlayer.getCurrentAudioId());
        assertArrayEquals(new long[]{s[0], s[1], s[2]}, MusicPlayer.getTrackIds());

        // Dragging row 0 to row 2 turns s0,s1,s2 into s1,s2,s0 on screen and in the store; the
        // playing song s1 moves to row 0.
        Screens.drag(list, 0, 2);
        assertArrayEquals(new long[]{s[1], s[2], s[0]}, rows(list));
        assertArrayEquals(new long[]{s[1], s[2], s[0]}, stored(road));
        // The playing song's row follows it.
        assertEquals(0, ((SongListAdapter) list.getAdapter()).playingPosition);

        Screens.pick(fragment, R.id.action_add_songs);
        // The add action starts AddSongActivity for a result; the same intent is used to build
        // that activity here and later to route its result back.
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        AddSongActivity addSongs = Robolectric.buildActivity(AddSongActivity.class, intent).setup().get();
        RecyclerView library = (RecyclerView) addSongs.findViewById(R.id.recyclerview);
        TestSongs.waitFor(() -> library.getAdapter().getItemCount() == 4);
        // Row 3 of the four-song library is s3; confirming sets result code 1002, which is relayed
        // to the host.
        Screens.tap(library, 3, 0);
        addSongs.findViewById(R.id.add_songs).performClick();
        assertEquals(1002, shadowOf(addSongs).getResultCode());
        shadowOf(activity).receiveResult(intent, 1002, null);
        TestSongs.waitFor(() -> list.getAdapter().getItemCount() == 4);
        // The added song is appended after the existing rows.
        assertArrayEquals(new long[]{s[1], s[2], s[0], s[3]}, rows(list));
        // The remove button of row 1 drops s2 both on screen and in the store.
        Screens.tap(list, 1, R.id.remove);
        assertArrayEquals(new long[]{s[1], s[0], s[3]}, rows(list));
        assertArrayEquals(new long[]{s[1], s[0], s[3]}, stored(road));

        Screens.pick(fragment, R.id.action_delete_playlist);
        Screens.confirmDelete(fragment.getChildFragmentManager());
        // Confirming the delete closes the screen and leaves no user playlists.
        TestSongs.waitFor(() -> !fragment.isAdded() && manager.getUserPlaylists().isEmpty());

        // A playlist asked for while another still loads gets its own songs.
        long home = manager.createPlaylist("Home");
        manager.addSongsToPlaylist(new long[]{s[3]}, home);
        // Work is empty and its load is still pending, yet stored(home) must return only Home's
        // song s3.
        PlaylistSongsManager.getInstance(app).load(manager.createPlaylist("Work"));
        assertArrayEquals(new long[]{s[3]}, stored(home));
    }

    @Test
    public void favoritesAreReorderedAndClearedButRecentlyPlayedIsNot() throws Exception {
        long[] s = TestSongs.fill("A|Ann|One|5000|2001|1|100", "B|Bob|Two|5000|2001|2|100");
        FavoriteSongs favorites = FavoriteSongs.getInstance(app);
        favorites.addSong(SongCountLoader.getSongForId(app, s[0]));
        favorites.addSong(SongCountLoader.getSongForId(app, s[1]));
        RecentStore.getInstance(app).addSongId(s[0]);
        BaseActivity activity = Screens.host();

        // Favorites (-4) lists its two songs newest first, s1 and then s0; dragging row 0 to row 1
        // puts s0 first in storage.
        PlaylistDetailFragment fragment = open(activity, "navigate_playlist_favorites", -4, 2);
        Screens.drag(Screens.list(fragment, R.id.recyclerview), 0, 1);
        TestSongs.waitFor(() -> favorites.getFavoriteSongs().getFirst().id == s[0]);
        Screens.pick(fragment, R.id.action_clear_auto_playlist);
        // Clearing empties the favorites and closes the screen.
        TestSongs.waitFor(() -> favorites.getFavoriteSongs().isEmpty() && !fragment.isAdded());

        // Clear is offered on Favorites only.
        PlaylistDetailFragment recent = open(activity, "navigate_playlist_recent", -2, 1);
        // The Recently Played screen (-2) has the clear item in its menu but hidden.
        assertFalse(((Toolbar) recent.getView().findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.action_clear_auto_playlist).isVisible());
    }
}
