/*
 * Robolectric tests for FavoritesManager, checking its view against FavoriteSongs storage. Writes
 * land asynchronously, so every step polls with TestSongs.waitFor. stored() reads the store
 * directly. loaded() registers a listener, calls load() and returns the list that onChanged
 * delivers.
 */
package com.zallalor.timber.data;

import android.app.Application;

import com.zallalor.timber.TestSongs;
import com.zallalor.timber.provider.FavoriteSongs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.LinkedList;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private long[] stored() {
        return FavoriteSongs.getInstance(app).getFavoriteSongs().stream().mapToLong(s -> s.id).toArray();
    }

    private long[] loaded() throws Exception {
        FavoritesManager manager = FavoritesManager.getInstance(app);
        // A one-element array lets the anonymous listener hand its result back out of the
        // callback.
        LinkedList<Song2>[] result = new LinkedList[1];
        manager.addListener(new FavoritesManager.FavoritesListener() {
            public void onChanged(LinkedList<Song2> data) { result[0] = data; }
            public void onLoaded(LinkedList<Song2> data) { }
            public void onRemoved(LinkedList<Song2> data) { }
            public void onReset() { }
        });
        manager.load();
        // Blocks until onChanged has delivered a list; the other callbacks are ignored.
        TestSongs.waitFor(() -> result[0] != null);
        return result[0].stream().mapToLong(s -> s.id).toArray();
    }

    @Test
    public void favoritesAreAddedMovedRemovedClearedAndKeptInMusicDB() throws Exception {
        long[] s = TestSongs.fill("A|Ann|One|1000|2001|1|100", "B|Ann|One|1000|2001|2|100", "C|Bob|Two|1000|2001|1|100");
        FavoritesManager manager = FavoritesManager.getInstance(app);
        for (long id : s) {
            manager.add(id);
            TestSongs.waitFor(() -> manager.contains(id));
        }
        // The newest favorite comes first: adding s0, s1 and s2 in that order loads as s2, s1, s0.
        assertArrayEquals(new long[]{s[2], s[1], s[0]}, loaded());

        // move(0, 2) takes s2 from the front and puts it at index 2: s2,s1,s0 becomes s1,s0,s2.
        manager.move(0, 2);
        TestSongs.waitFor(() -> Arrays.equals(new long[]{s[1], s[0], s[2]}, stored()));

        manager.remove(s[0]);
        // contains() reflects the removal at once, while the store is only awaited afterwards.
        assertFalse(manager.contains(s[0]));
        TestSongs.waitFor(() -> stored().length == 2);
        assertArrayEquals(new long[]{s[1], s[2]}, loaded());

        manager.clear();
        TestSongs.waitFor(() -> stored().length == 0);
    }

    @Test
    public void moveClampsIndexesPastTheEnd() throws Exception {
        long[] s = TestSongs.fill("A|Ann|One|1000|2001|1|100", "B|Ann|One|1000|2001|2|100", "C|Bob|Two|1000|2001|1|100");
        FavoritesManager manager = FavoritesManager.getInstance(app);
        // A move on an empty list must do nothing and must not throw.
        manager.move(4, 7);
        for (long id : s) {
            manager.add(id);
            TestSongs.waitFor(() -> manager.contains(id));
        }
        // The index 9 is clamped to the last index, 2, so s0 moves to the front: s2,s1,s0 becomes
        // s0,s2,s1.
        manager.move(9, 0);
        TestSongs.waitFor(() -> Arrays.equals(new long[]{s[0], s[2], s[1]}, stored()));
    }
}
