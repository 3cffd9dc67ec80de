/*
 * Robolectric tests for the media-store-backed song library, for observer-driven reloads, and for
 * the change reports of the SongsManager queue. TestSongs.fill inserts pipe-separated rows and
 * returns their ids; the fourth field is the duration and the fifth the year, which the sort
 * checks rely on. Loads finish asynchronously, so the first two tests poll with waitFor. The queue
 * test instead runs background work inline and drains the main looper by hand.
 */
package com.zallalor.timber.data;

import android.app.Application;
import android.content.ContentValues;
import android.provider.MediaStore;

import com.zallalor.timber.MusicPlayer;
import com.zallalor.timber.TestSongs;
import com.zallalor.timber.loaders.SongCountLoader;
import com.zallalor.timber.ui.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static long[] ids(List<Song2> songs) {
        // Flattens a song list to its ids, so whole orders can be compared in a single assertion.
        return songs.stream().mapToLong(s -> s.id).toArray();
    }

    @Test
    public void libraryLoadsFromTheMediaStoreInTheChosenOrder() throws Exception {
        long[] ids = TestSongs.fill("Bravo|Ann|One|200000|2003|1|100", "alpha|Bob|Two|100000|2001|2|200",
                "Charlie|Ann|One|300000|2002|3|300");
        SongLibrary library = SongLibrary.getInstance(app);
        library.refresh();
        TestSongs.waitFor(() -> library.getSongs().size() == 3);
        // The default order is by title, ignoring case: "alpha" sorts before "Bravo", although a
        // plain character compare would put capitals first.
        assertArrayEquals(new long[]{ids[1], ids[0], ids[2]}, ids(library.getSongs()));
        assertEquals("Ann", library.getSongById(ids[2]).artistName);

        AppSettings.getInstance(app).setSongSortOrder("year DESC");
        // year DESC gives 2003, 2002, 2001, which are ids[0], ids[2], ids[1]; getAllSongs reads
        // the order from settings on each call.
        assertArrayEquals(new long[]{ids[0], ids[2], ids[1]}, ids(SongCountLoader.getAllSongs(app)));
        assertEquals(3, SongCountLoader.getSongCount(app));
    }

    @Test
    public void observersReloadLibraryAndPlaylistsWhenTheMediaStoreChanges() throws Exception {
        TestSongs.fill("Bravo|Ann|One|200000|2003|1|100");
        SongLibrary library = SongLibrary.getInstance(app);
        PlaylistManager playlists = PlaylistManager.getInstance(app);
        // The observers are registered before the insert and the playlist creation, so both
        // changes trigger reloads.
        library.registerObserver();
        playlists.registerObserver();

        ContentValues song = new ContentValues();
        song.put(MediaStore.Audio.Media.TITLE, "Delta");
        song.put(MediaStore.Audio.Media.ARTIST, "Cy");
        song.put(MediaStore.Audio.Media.ALBUM, "Three");
        // The row carries only a title, an artist and an album, which is still enough for the
        // library to grow from one song to two.
        app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song);
        MusicPlayer.createPlaylist(app, "Road");

        TestSongs.waitFor(() -> library.getSongs().size() == 2);
        TestSongs.waitFor(() -> playlists.getUserPlaylists().size() == 1);
        assertEquals("Road", playlists.getUserPlaylists().get(0).name);
    }

    @Test
    public void queueReportsAChangeOnlyWhenItsSongsDiffer() throws Exception {
        TestSongs.fill();
        SongsManager queue = SongsManager.getInstance(app);
        int[] changes = new int[1];
        queue.addListener(new SongsManager.SongsListener() {
            @Override
            public void onReset() {
            }

            @Override
            public void onChanged() {
                changes[0]++;
            }
        });
        // Loads run in place; their results arrive when the main looper runs.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The player has no queue yet: an empty load over an empty cache is no change.
        queue.load();
        // Delivers the posted result; the empty load over an empty cache must report no change.
        ShadowLooper.idleMainLooper();
        assertEquals(0, changes[0]);

        // An inserted placeholder song makes the cache differ from the player's empty queue, so
        // the next load replaces it and counts exactly one change.
        queue.insertSong(0, new Song2());
        queue.load();
        ShadowLooper.idleMainLooper();
        assertEquals(1, changes[0]);
        assertTrue(queue.getSongs().isEmpty());
    }
}
