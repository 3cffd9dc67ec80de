/*
 * Robolectric tests for PlaylistManager and PlaylistSongsManager. The first test covers a user
 * playlist's life in the media store: creation, adding songs, moving a member, removal and
 * deletion. The second test covers the automatic playlists built from the added-date field,
 * RecentStore and FavoriteSongs. Writes reach the managers asynchronously, so each step polls with
 * TestSongs.waitFor, and members are re-read with load() before they are checked.
 */
package com.zallalor.timber.data;

import android.app.Application;
import android.provider.MediaStore;

import com.zallalor.timber.TestSongs;
import com.zallalor.timber.loaders.SongCountLoader;
import com.zallalor.timber.provider.FavoriteSongs;
import com.zallalor.timber.provider.RecentStore;
import com.zallalor.timber.ui.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PlaylistsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static long[] ids(List<Song2> songs) {
        return songs.stream().mapToLong(s -> s.id).toArray();
    }

    /**
     * Returns the song count of the first playlist with that name, or -1 when there is none, which
     * no real count can equal.
     */
    private static int count(List<Playlist> playlists, String name) {
        for (Playlist playlist : playlists) {
            if (playlist.name.equals(name)) {
                return playlist.songCount;
            }
        }
        return -1;
    }

    @Test
    public void playlistIsCreatedFilledReorderedTrimmedAndDeleted() throws Exception {
        long[] s = TestSongs.fill("A|Ann|One|1000|2001|1|100", "B|Ann|One|1000|2001|2|100", "C|Bob|Two|1000|2001|1|100");
        PlaylistManager manager = PlaylistManager.getInstance(app);
        PlaylistSongsManager members = PlaylistSongsManager.getInstance(app);

        long id = manager.createPlaylist("Road");
        // Creating a second playlist with a name already in use returns -1 instead of an id.
        assertEquals(-1, manager.createPlaylist("Road"));
        manager.addSongsToPlaylist(s, id);
        TestSongs.waitFor(() -> count(manager.getUserPlaylists(), "Road") == 3);

        // Dragging a row in the playlist screen moves the member in the media store.
        MediaStore.Audio.Playlists.Members.moveItem(app.getContentResolver(), id, 0, 2);
        // After moveItem(0, 2) the members s0,s1,s2 become s1,s2,s0, and load() re-reads them from
        // the store.
        members.load(id);
        TestSongs.waitFor(() -> members.getSongs().size() == 3);
        assertArrayEquals(new long[]{s[1], s[2], s[0]}, ids(members.getSongs()));

        // Removing s2 from s1,s2,s0 leaves s1,s0, and the count drops to 2.
        manager.removeFromPlaylist(s[2], id);
        TestSongs.waitFor(() -> count(manager.getUserPlaylists(), "Road") == 2);
        members.load(id);
        TestSongs.waitFor(() -> members.getSongs().size() == 2);
        assertArrayEquals(new long[]{s[1], s[0]}, ids(members.getSongs()));

        manager.deletePlaylist(id);
        TestSongs.waitFor(() -> manager.getUserPlaylists().isEmpty());
    }

    @Test
    public void automaticPlaylistsCountTheirOwnSources() throws Exception {
        long[] s = TestSongs.fill("A|Ann|One|1000|2001|1|1000", "B|Ann|One|1000|2001|2|2000", "C|Bob|Two|1000|2001|1|3000");
        // The timestamp is 1500 s; the songs' last field is 1000, 2000 and 3000, so only s1 and s2
        // are newer.
        AppSettings.getInstance(app).setTimestamp(1500 * 1000L);
        RecentStore.getInstance(app).addSongId(s[0]);
        FavoriteSongs.getInstance(app).addSong(SongCountLoader.getSongForId(app, s[2]));
        // The favorites are added as s2 and then s1; the recent list holds only s0.
        FavoriteSongs.getInstance(app).addSong(SongCountLoader.getSongForId(app, s[1]));

        PlaylistManager manager = PlaylistManager.getInstance(app);
        manager.refresh();
        TestSongs.waitFor(() -> manager.getSystemPlaylists().size() == 3);
        List<Playlist> system = manager.getSystemPlaylists();
        // The three automatic playlists come back with ids -1, -2, -4 in that order; their counts
        // 2, 1, 2 match the two songs newer than the timestamp, one recent play and two favorites.
        assertArrayEquals(new long[]{-1, -2, -4}, system.stream().mapToLong(p -> p.id).toArray());
        assertArrayEquals(new int[]{2, 1, 2}, system.stream().mapToInt(p -> p.songCount).toArray());

        PlaylistSongsManager members = PlaylistSongsManager.getInstance(app);
        // Playlist -1 lists the two songs past the timestamp newest first: s2 (3000), then s1
        // (2000).
        members.load(-1);
        TestSongs.waitFor(() -> members.getSongs().size() == 2);
        assertArrayEquals(new long[]{s[2], s[1]}, ids(members.getSongs()));
    }
}
