/*
 * Robolectric tests for the library screens, hosted in a bare BaseActivity through the Screens
 * helpers. They cover the songs tab with its sort menu, the album and artist tabs with their
 * detail screens, and the search screen. The tests read row order through the adapters'
 * getSongIds. They poll with TestSongs.waitFor wherever a list reloads asynchronously.
 */
package com.zallalor.timber.fragments;

import android.app.Application;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.zallalor.timber.R;
import com.zallalor.timber.TestSongs;
import com.zallalor.timber.activities.BaseActivity;
import com.zallalor.timber.adapters.ArtistDetailAdapter;
import com.zallalor.timber.adapters.SongAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LibraryScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static long[] rows(RecyclerView list) {
        // Assumes the list's adapter is a SongAdapter; the cast fails for any other adapter.
        return ((SongAdapter) list.getAdapter()).getSongIds();
    }

    @Test
    public void songsTabListsTheLibraryAndSortsIt() throws Exception {
        long[] s = TestSongs.fill("B|Bob|Two|3000|2003|1|100", "A|Ann|One|1000|2001|1|100", "C|Cy|Three|2000|2002|1|100");
        BaseActivity activity = Screens.host();
        SongListFragment fragment = Screens.show(activity, new SongListFragment());
        RecyclerView list = Screens.list(fragment, R.id.recyclerview);
        // The wait checks for a null adapter first, because the adapter may be attached only after
        // the first load. The default A-Z order is A, B, C, which are s1, s0, s2.
        TestSongs.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        // A-Z by default.
        assertArrayEquals(new long[]{s[1], s[0], s[2]}, rows(list));

        shadowOf(activity).clickMenuItem(R.id.menu_sort_by_za);
        // Re-sorting is asynchronous, so the test waits for the expected first row; Z-A gives C,
        // B, A, which are s2, s0, s1.
        TestSongs.waitFor(() -> rows(list)[0] == s[2]);
        assertArrayEquals(new long[]{s[2], s[0], s[1]}, rows(list));
        shadowOf(activity).clickMenuItem(R.id.menu_sort_by_duration);
        // Duration sorts the longest first: 3000, 2000, 1000 are s0, s2, s1.
        TestSongs.waitFor(() -> rows(list)[0] == s[0]);
        assertArrayEquals(new long[]{s[0], s[2], s[1]}, rows(list));
    }

    @Test
    public void albumAndArtistTabsOpenTheirSongs() throws Exception {
        // The fixture has two albums, One (s1) and Two (s0, s2), and two artists, Ann (s1) and Bob
        // (s0, s2).
        long[] s = TestSongs.fill("B|Bob|Two|3000|2003|2|100", "A|Ann|One|1000|2001|1|100", "C|Bob|Two|2000|2002|1|100");
        BaseActivity activity = Screens.host();
        RecyclerView albums = Screens.list(Screens.show(activity, new AlbumFragment()), R.id.recyclerview);
        TestSongs.waitFor(() -> albums.getAdapter().getItemCount() == 2);
        // Albums by name: One, Two.
        Screens.tap(albums, 1, 0);
        // Row 1 of the album list is Two, so its detail screen lists s2 (track 1) before s0 (track
        // 2).
        Fragment album = Screens.top(activity);
        TestSongs.waitFor(() -> rows(Screens.list(album, R.id.recyclerview)).length == 2);
        assertArrayEquals(new long[]{s[2], s[0]}, rows(Screens.list(album, R.id.recyclerview)));
        assertEquals("Two", ((TextView) album.getView().findViewById(R.id.album_title)).getText().toString());

        activity.onBackPressed();
        RecyclerView artists = Screens.list(Screens.show(activity, new ArtistFragment()), R.id.recyclerview);
        // Row 1 of the artist list is Bob; his song list repeats the album order s2, s0 after a
        // header row.
        Screens.tap(artists, 1, 0);
        RecyclerView artist = Screens.list(Screens.top(activity), R.id.recycler_view_songs);
        assertArrayEquals(new long[]{s[2], s[0]}, ((ArtistDetailAdapter) artist.getAdapter()).getSongIds());
        // Its header row holds the artist's albums, spaced once however often it is bound again.
        assertEquals(1, ((RecyclerView) artist.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.recycler_view_album)).getAdapter().getItemCount());
        // Tapping a song row and then deleting the song in row 2 rebinds the header, whose album
        // list must still have exactly one item decoration.
        Screens.tap(artist, 1, 0);
        Screens.menu(artist, 2, R.id.popup_song_delete);
        Screens.confirmDelete(activity.getSupportFragmentManager());
        assertEquals(1, ((RecyclerView) artist.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.recycler_view_album)).getItemDecorationCount());
    }

    @Test
    public void searchFindsByTitleArtistAndAlbum() throws Exception {
        long[] s = TestSongs.fill("Blue|Ann|One|3000|2003|2|100", "Red|Bob|Two|1000|2001|1|100", "Green|Cy|Blues|2000|2002|1|100");
        BaseActivity activity = Screens.host();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_search));
        Fragment search = Screens.top(activity);
        RecyclerView list = Screens.list(search, R.id.recyclerview);
        EditText text = (EditText) search.getView().findViewById(R.id.search_text);
        // The search ignores case: "BLUE" matches the title Blue (s0) and the album Blues (s2).
        text.setText("BLUE");
        TestSongs.waitFor(() -> rows(list).length == 2);
        assertArrayEquals(new long[]{s[0], s[2]}, rows(list));
        text.setText("bob");
        // This is asserted without waiting, so a later query must refresh the rows as soon as the
        // text changes; "bob" matches only the artist Bob (s1).
        assertArrayEquals(new long[]{s[1]}, rows(list));
        text.setText("blue");
        Screens.menu(list, 0, R.id.popup_song_delete);
        // Deleting s0 from the result rows leaves only s2 listed for "blue".
        Screens.confirmDelete(activity.getSupportFragmentManager());
        assertArrayEquals(new long[]{s[2]}, rows(list));
        text.setText(" ");
        // A query made only of a space shows no rows.
        assertEquals(0, rows(list).length);
    }
}
