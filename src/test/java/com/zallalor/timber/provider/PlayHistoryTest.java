/*
 * Checks that plays written to the recent-songs store and to the per-song play counts show up in
 * the RecentlyPlayed special playlist and in the SongPlayCount table. It also checks that deleting
 * a track removes it from both, and that the two clear calls empty them.
 */
package com.zallalor.timber.provider;

import android.app.Application;
import android.database.Cursor;

import com.zallalor.timber.TestSongs;
import com.zallalor.timber.data.PlaylistSongsManager;
import com.zallalor.timber.ui.MusicUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PlayHistoryTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Pairs of id and play count, by id. */
    private long[] playCounts() {
        Cursor c = MusicDB.getInstance(app).getReadableDatabase().rawQuery(
                "select _id, _count from SongPlayCount order by _id", null);
        // Sized from the row count before reading; the loop fills slots i and i+1 for each row and
        // stops when the cursor runs out, so an empty table gives an empty array.
        long[] counts = new long[c.getCount() * 2];
        for (int i = 0; c.moveToNext(); i += 2) {
            counts[i] = c.getLong(0);
            counts[i + 1] = c.getLong(1);
        }
        c.close();
        return counts;
    }

    private long[] recentlyPlayed() throws Exception {
        PlaylistSongsManager recent = PlaylistSongsManager.getInstance(app);
        recent.load(MusicUtils.SpecialPlaylist.RecentlyPlayed.id);
        // A one-slot array so the anonymous listener can count changes; the wait ends at the first
        // onChanged heard after this load call.
        int[] changes = {0};
        recent.addListener(new PlaylistSongsManager.PlaylistSongsListener() {
            public void onReset() { }
            public void onChanged() { changes[0]++; }
        });
        TestSongs.waitFor(() -> changes[0] > 0);
        return recent.getSongs().stream().mapToLong(s -> s.id).toArray();
    }

    @Test
    public void playsAreRecordedAndCleared() throws Exception {
        long[] s = TestSongs.fill("A|Ann|One|1000|2001|1|100", "B|Ann|One|1000|2001|2|100", "C|Bob|Two|1000|2001|1|100");
        // Plays A, B, A, C in that order. The recent list is newest first with each song once (C,
        // A, B), and the counts are A 2, B 1, C 1.
        for (long id : new long[]{s[0], s[1], s[0], s[2]}) {
            RecentStore.getInstance(app).addSongId(id);
            SongPlayCount.getInstance(app).bumpSongCount(id);
        }
        assertArrayEquals(new long[]{s[2], s[0], s[1]}, recentlyPlayed());
        assertArrayEquals(new long[]{s[0], 2, s[1], 1, s[2], 1}, playCounts());

        // Deleting a track drops it from both.
        MusicUtils.deleteTracks(app, new long[]{s[0]});
        assertArrayEquals(new long[]{s[2], s[1]}, recentlyPlayed());
        assertArrayEquals(new long[]{s[1], 1, s[2], 1}, playCounts());

        MusicUtils.clearRecentStore(app);
        MusicUtils.clearSongPlayCount(app);
        assertEquals(0, recentlyPlayed().length);
        assertEquals(0, playCounts().length);
    }
}
