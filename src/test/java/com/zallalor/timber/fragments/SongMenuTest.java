/*
 * Exercises the song row popup menu on two screens, the Songs tab and an artist's song list,
 * against a bound test player. Each item is chosen on a row, and its effect is read back from
 * MusicPlayer's queue and current id, a playlist's members, the fragment on top, or the adapter
 * and song library after a delete. The Songs tab rows match positions in the song list. The artist
 * list puts a header at position 0, so the same song sits one position lower there.
 */
package com.zallalor.timber.fragments;

import android.app.Application;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import com.zallalor.timber.MusicPlayer;
import com.zallalor.timber.R;
import com.zallalor.timber.TestPlayer;
import com.zallalor.timber.TestSongs;
import com.zallalor.timber.activities.BaseActivity;
import com.zallalor.timber.adapters.ArtistDetailAdapter;
import com.zallalor.timber.adapters.SongAdapter;
import com.zallalor.timber.data.PlaylistManager;
import com.zallalor.timber.data.PlaylistSongsManager;
import com.zallalor.timber.data.SongLibrary;
import com.zallalor.timber.loaders.SongCountLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SongMenuTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Clears the shared manager's songs before loading, so the wait below ends only once this
     * playlist's members have arrived, not on a list left from an earlier load. A playlist with no
     * members never ends the wait.
     */
    private long[] playlist(long id) throws Exception {
        PlaylistSongsManager members = PlaylistSongsManager.getInstance(app);
        members.getSongs().clear();
        members.load(id);
        TestSongs.waitFor(() -> !members.getSongs().isEmpty());
        return members.getSongs().stream().mapToLong(s -> s.id).toArray();
    }

    @Test
    public void songsTabMenuItemsReachTheirEffects() throws Exception {
        long[] s = TestSongs.fill("A|Ann|One|5000|2001|1|100", "B|Bob|Two|5000|2001|2|100", "C|Cy|Two|5000|2001|3|100");
        TestPlayer.bind(5000, s);
        long road = PlaylistManager.getInstance(app).createPlaylist("Road");
        TestSongs.waitFor(() -> PlaylistManager.getInstance(app).getUserPlaylists().size() == 1);
        BaseActivity activity = Screens.host();
        RecyclerView list = Screens.list(Screens.show(activity, new SongListFragment()), R.id.recyclerview);
        TestSongs.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);

        // A tap plays the list from the row, as the play item does.
        Screens.tap(list, 2, 0);
        assertEquals(s[2], MusicPlayer.getCurrentAudioId());
        Screens.menu(list, 1, R.id.popup_song_play);
        assertEquals(s[1], MusicPlayer.getCurrentAudioId());
        assertArrayEquals(s, MusicPlayer.getTrackIds());
        // Starting from the queue A, B, C with B playing: play next puts A right after B, giving
        // A, B, A, C, and adding C to the queue appends it, giving A, B, A, C, C.
        Screens.menu(list, 0, R.id.popup_song_play_next);
        Screens.menu(list, 2, R.id.popup_song_addto_queue);
        assertArrayEquals(new long[]{s[0], s[1], s[0], s[2], s[2]}, MusicPlayer.getTrackIds());

        Screens.menu(list, 2, R.id.popup_song_addto_playlist);
        ListView playlists = (ListView) ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("ADD_PLAYLIST")).getDialog().findViewById(R.id.playlist_list);
        // Position 0 of the add-to-playlist dialog is Road, the one playlist made above, so C goes
        // into it.
        playlists.performItemClick(null, 0, 0);
        assertArrayEquals(new long[]{s[2]}, playlist(road));

        Screens.menu(list, 0, R.id.popup_song_goto_album);
        assertEquals("One", ((android.widget.TextView) Screens.top(activity).getView().findViewById(R.id.album_title)).getText());
        Screens.menu(list, 1, R.id.popup_song_goto_artist);
        assertTrue(Screens.top(activity) instanceof ArtistSongsFragment);

        // Deleting the first row: the rows below move up, and the next menu acts on the song shown.
        Screens.menu(list, 0, R.id.popup_song_delete);
        Screens.confirmDelete(activity.getSupportFragmentManager());
        assertArrayEquals(new long[]{s[1], s[2]}, ((SongAdapter) list.getAdapter()).getSongIds());
        assertEquals(2, SongLibrary.getInstance(app).getSongs().size());
        assertNull(SongCountLoader.getSongForId(app, s[0]));
        // Deleting A drops both of its queue entries, leaving B, C, C, and moves C up to row 1.
        // The play at row 1 must then give C rather than B, which checks that the menu acts on the
        // row's current song.
        assertArrayEquals(new long[]{s[1], s[2], s[2]}, MusicPlayer.getTrackIds());
        Screens.menu(list, 1, R.id.popup_song_play);
        assertEquals(s[2], MusicPlayer.getCurrentAudioId());
    }

    @Test
    public void artistScreenMenuSkipsTheHeaderRow() throws Exception {
        long[] s = TestSongs.fill("A|Ann|One|5000|2001|1|100", "B|Ann|Two|5000|2001|2|100", "C|Ann|Two|5000|2001|3|100");
        TestPlayer.bind(5000, s);
        BaseActivity activity = Screens.host();
        // The artist of A, whom all three songs share, so the screen lists all three under its
        // header.
        long artistId = SongCountLoader.getSongForId(app, s[0]).artistId;
        RecyclerView list = Screens.list(Screens.show(activity, ArtistSongsFragment.newInstance(artistId)), R.id.recycler_view_songs);

        // Opening the menu through the row's popup_menu view lets its items be checked; go to
        // artist is hidden on the artist's own screen.
        Screens.tap(list, 2, R.id.popup_menu);
        assertFalse(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.popup_song_goto_artist).isVisible());
        // With the header at 0, rows 1, 2 and 3 are A, B and C. Playing row 2 starts B, and the
        // next two steps repeat the Songs tab trace, giving A, B, A, C, C.
        Screens.menu(list, 2, R.id.popup_song_play);
        assertEquals(s[1], MusicPlayer.getCurrentAudioId());
        Screens.menu(list, 1, R.id.popup_song_play_next);
        Screens.menu(list, 3, R.id.popup_song_addto_queue);
        assertArrayEquals(new long[]{s[0], s[1], s[0], s[2], s[2]}, MusicPlayer.getTrackIds());
        Screens.menu(list, 3, R.id.popup_song_goto_album);
        assertEquals("Two", ((android.widget.TextView) Screens.top(activity).getView().findViewById(R.id.album_title)).getText());

        // Row 1 is A. After the delete, the adapter's ids hold only the songs B and C, with no
        // entry for the header.
        Screens.menu(list, 1, R.id.popup_song_delete);
        Screens.confirmDelete(activity.getSupportFragmentManager());
        assertArrayEquals(new long[]{s[1], s[2]}, ((ArtistDetailAdapter) list.getAdapter()).getSongIds());
        assertNull(SongCountLoader.getSongForId(app, s[0]));
        assertArrayEquals(new long[]{s[1], s[2], s[2]}, MusicPlayer.getTrackIds());
    }
}
