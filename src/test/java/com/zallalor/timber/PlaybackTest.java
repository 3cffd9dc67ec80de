/*
 * Robolectric tests that drive a real MusicService through the static MusicPlayer calls the
 * screens use, checking queue position, play state, repeat and shuffle modes, the broadcasts and
 * the play records. Each test first fills the media store with TestSongs.fill, which also clears
 * the app's singletons, then binds the service with TestPlayer.bind, which gives each song a
 * length ShadowMediaPlayer can play. Time passes only when the main looper is idled for a span, so
 * a 5000 ms track ends after idleFor(5100) without real waiting.
 */
package com.zallalor.timber;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;

import com.zallalor.timber.data.SongsManager;
import com.zallalor.timber.provider.MusicDB;
import com.zallalor.timber.provider.RecentStore;
import com.zallalor.timber.ui.AppSettings;
import com.zallalor.timber.ui.MusicUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Three 5000 ms songs: A on album One, B and C on album Two, track numbers 1 to 3, ids
     * returned in that order.
     */
    private long[] threeSongs() throws Exception {
        return TestSongs.fill("A|Ann|One|5000|2001|1|100", "B|Bob|Two|5000|2001|2|100", "C|Cy|Two|5000|2001|3|100");
    }

    /**
     * Runs the main looper's tasks that fall due within ms of its clock, moving the clock on;
     * idleFor(0) runs only what is already due, as after the seek below.
     */
    private static void idleFor(long ms) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void playsAListFromAPositionAndRecordsThePlays() throws Exception {
        long[] s = threeSongs();
        // With no service bound the queue position reads -1.
        MusicPlayer.service = null;
        assertEquals(-1, MusicPlayer.getQueuePosition());
        TestPlayer.bind(5000, s);

        // Starts at index 1, song B; the last three arguments are passed as they stand.
        MusicPlayer.playAll(app, s, 1, -1, MusicUtils.ItemType.NA, false);
        assertEquals(s[1], MusicPlayer.getCurrentAudioId());
        assertEquals("B", MusicPlayer.getTrackName());
        assertEquals(1, MusicPlayer.getQueuePosition());
        assertArrayEquals(s, MusicPlayer.getTrackIds());
        assertTrue(MusicPlayer.isPlaying());
        // The test expects the playing flag in AppSettings to follow play and pause.
        assertTrue(AppSettings.getInstance(app).isMusicPlaying(app));

        MusicPlayer.pause();
        assertFalse(MusicPlayer.isPlaying());
        assertFalse(AppSettings.getInstance(app).isMusicPlaying(app));
        MusicPlayer.seek(3000);
        idleFor(0);
        // The seek is read back only after the looper has run what was due.
        assertEquals(3000, MusicPlayer.position());
        MusicPlayer.playOrPause();
        assertTrue(MusicPlayer.isPlaying());

        // Resuming is no new play; each track opened and played is.
        MusicPlayer.next(app, true);
        // next opens C and the forced previous reopens B, so B has been opened twice, by playAll
        // and here, and C once; the pause and resume added nothing.
        MusicPlayer.skipToPrevious(app, true);
        assertArrayEquals(new long[]{s[1], s[2]}, RecentStore.getInstance(app).getRecentIds());
        // Rows in _id order: the test expects B's count 2 first, then C's 1.
        Cursor c = MusicDB.getInstance(app).getReadableDatabase().rawQuery(
                "select _count from SongPlayCount order by _id", null);
        c.moveToFirst();
        assertEquals(2, c.getInt(0));
        c.moveToNext();
        assertEquals(1, c.getInt(0));
        c.close();
    }

    @Test
    public void nextAndPreviousUnderEachRepeatMode() throws Exception {
        long[] s = threeSongs();
        TestPlayer.bind(5000, s);
        // Starts on the last song, index 2, with repeat none.
        MusicPlayer.playAll(app, s, 2, -1, MusicUtils.ItemType.NA, false);

        // Repeat none: the queue's end stops playback; skips wrap round.
        idleFor(5100);
        assertFalse(MusicPlayer.isPlaying());
        assertEquals(2, MusicPlayer.getQueuePosition());
        // A forced next wraps 2 to 0, and a forced previous wraps 0 back to 2; either skip
        // restarts playback.
        MusicPlayer.next(app, true);
        assertEquals(0, MusicPlayer.getQueuePosition());
        MusicPlayer.skipToPrevious(app, true);
        assertEquals(2, MusicPlayer.getQueuePosition());
        assertTrue(MusicPlayer.isPlaying());

        // Repeat all: the end wraps to the start.
        MusicPlayer.cycleRepeat();
        assertEquals(2, MusicPlayer.getRepeatMode());
        idleFor(5100);
        assertEquals(0, MusicPlayer.getQueuePosition());
        assertTrue(MusicPlayer.isPlaying());

        // Repeat one: the track plays again; a skip still moves on.
        MusicPlayer.cycleRepeat();
        assertEquals(1, MusicPlayer.getRepeatMode());
        idleFor(5100);
        // Under repeat one the track at 0 ended and is again at 0.
        assertEquals(0, MusicPlayer.getQueuePosition());
        assertTrue(MusicPlayer.isPlaying());
        MusicPlayer.next(app, true);
        assertEquals(1, MusicPlayer.getQueuePosition());

        // Unforced, previous past two seconds starts the track over, then goes back.
        idleFor(3000);
        MusicPlayer.skipToPrevious(app, false);
        idleFor(0);
        assertEquals(1, MusicPlayer.getQueuePosition());
        assertEquals(0, MusicPlayer.position());
        MusicPlayer.skipToPrevious(app, false);
        assertEquals(0, MusicPlayer.getQueuePosition());
        MusicPlayer.cycleRepeat();
        assertEquals(0, MusicPlayer.getRepeatMode());
    }

    @Test
    public void shuffleSkipsAtRandomAndPreviousRetracesIt() throws Exception {
        // Four songs, so a shuffled skip has three other songs to land on.
        long[] s = TestSongs.fill("A|Ann|One|5000|2001|1|100", "B|Bob|Two|5000|2001|2|100",
                "C|Cy|Two|5000|2001|3|100", "D|Di|Two|5000|2001|4|100");
        TestPlayer.bind(5000, s);
        MusicPlayer.shuffleAll(app);
        assertTrue(MusicPlayer.isPlaying());
        assertEquals(4, MusicPlayer.getQueueSize());
        assertNotEquals(0, MusicPlayer.getShuffleMode());

        // Each forced next must land elsewhere, and the two forced previous steps must retrace the
        // skips in reverse order.
        int first = MusicPlayer.getQueuePosition();
        MusicPlayer.next(app, true);
        int second = MusicPlayer.getQueuePosition();
        assertNotEquals(first, second);
        MusicPlayer.next(app, true);
        assertNotEquals(second, MusicPlayer.getQueuePosition());
        MusicPlayer.skipToPrevious(app, true);
        assertEquals(second, MusicPlayer.getQueuePosition());
        MusicPlayer.skipToPrevious(app, true);
        assertEquals(first, MusicPlayer.getQueuePosition());

        // Repeat one and shuffle exclude each other.
        MusicPlayer.cycleRepeat();
        MusicPlayer.cycleRepeat();
        assertEquals(0, MusicPlayer.getShuffleMode());
        MusicPlayer.cycleShuffle();
        assertEquals(2, MusicPlayer.getRepeatMode());
    }

    @Test
    public void broadcastsCarryTheStateTheScreensRead() throws Exception {
        long[] s = threeSongs();
        // Only A and B get a length, so C is the one song ShadowMediaPlayer has no media info for.
        TestPlayer.bind(5000, s[0], s[1]);
        // Discards the broadcasts sent while binding.
        TestPlayer.broadcasts();

        MusicPlayer.playAll(app, s, 1, -1, MusicUtils.ItemType.NA, false);
        List<Intent> sent = TestPlayer.broadcasts();
        // Five broadcasts in this order, each carrying the same id, playing flag, queue position
        // and track, artist and album of B.
        String[] actions = {"playstatechanged", "metachanged", "playsongchanged", "playlistchanged", "queuechanged"};
        assertEquals(actions.length, sent.size());
        for (int i = 0; i < actions.length; i++) {
            Intent intent = sent.get(i);
            assertEquals("com.bee.music." + actions[i], intent.getAction());
            assertEquals(s[1], intent.getLongExtra("id", -1));
            assertTrue(intent.getBooleanExtra("playing", false));
            assertEquals(1, intent.getIntExtra("queue_pos", -1));
            assertEquals("B", intent.getStringExtra("track"));
            assertEquals("Bob", intent.getStringExtra("artist"));
            assertEquals("Two", intent.getStringExtra("album"));
        }

        // A pause sends one state broadcast, now with playing false.
        MusicPlayer.pause();
        sent = TestPlayer.broadcasts();
        assertEquals(1, sent.size());
        assertEquals("com.bee.music.playstatechanged", sent.get(0).getAction());
        assertFalse(sent.get(0).getBooleanExtra("playing", true));

        MusicPlayer.refresh();
        assertEquals("com.bee.music.refresh", TestPlayer.broadcasts().get(0).getAction());

        // A track the player cannot open is reported by name and leaves playback stopped.
        MusicPlayer.next(app, true);
        sent = TestPlayer.broadcasts();
        assertEquals("com.bee.music.trackerror", sent.get(0).getAction());
        assertEquals("C", sent.get(0).getStringExtra("trackname"));
        assertFalse(MusicPlayer.isPlaying());
    }

    @Test
    public void queueEditsKeepThePlayingTrack() throws Exception {
        long[] s = TestSongs.fill("A|Ann|One|5000|2001|1|100", "B|Bob|Two|5000|2001|2|100",
                "C|Cy|Two|5000|2001|3|100", "D|Di|Two|5000|2001|4|100", "E|Ed|Two|5000|2001|5|100");
        TestPlayer.bind(5000, s);
        // Queue A, B, C, playing B at index 1.
        MusicPlayer.playAll(app, new long[]{s[0], s[1], s[2]}, 1, -1, MusicUtils.ItemType.NA, false);

        // playNext puts D right after B and addToQueue appends E, giving A, B, D, C, E.
        MusicPlayer.playNext(app, new long[]{s[3]}, -1, MusicUtils.ItemType.NA);
        MusicPlayer.addToQueue(app, new long[]{s[4]}, -1, MusicUtils.ItemType.NA);
        assertArrayEquals(new long[]{s[0], s[1], s[3], s[2], s[4]}, MusicPlayer.getTrackIds());
        // Moving A from 0 to 3 gives B, D, C, A, E, so the playing B is now at 0.
        MusicPlayer.moveQueueItem(0, 3);
        assertEquals(0, MusicPlayer.getQueuePosition());
        // Moving E from 4 to 0 gives E, B, D, C, A, with B back at 1.
        MusicPlayer.moveQueueItem(4, 0);
        assertEquals(1, MusicPlayer.getQueuePosition());
        assertEquals(s[1], MusicPlayer.getCurrentAudioId());

        // Deleting the playing song plays the one after it.
        MusicUtils.deleteTracks(app, new long[]{s[1]});
        assertArrayEquals(new long[]{s[4], s[3], s[2], s[0]}, MusicPlayer.getTrackIds());
        assertEquals(s[3], MusicPlayer.getCurrentAudioId());
        assertTrue(MusicPlayer.isPlaying());

        // The now-playing screen's queue is the player's.
        SongsManager queue = SongsManager.getInstance(app);
        // load delivers on the main looper, so waitFor runs it until the four songs arrive.
        queue.load();
        TestSongs.waitFor(() -> queue.getSongs().size() == 4);
        assertEquals("E", queue.getSongs().get(0).title);
        assertEquals("A", queue.getSongs().get(3).title);

        // Index 3 of E, D, C, A is A.
        MusicPlayer.setQueuePosition(3);
        assertEquals(s[0], MusicPlayer.getCurrentAudioId());
        // An empty queue reads as size 0, id -1, no track name and not playing.
        MusicPlayer.clearQueue();
        assertEquals(0, MusicPlayer.getQueueSize());
        assertEquals(-1, MusicPlayer.getCurrentAudioId());
        assertNull(MusicPlayer.getTrackName());
        assertFalse(MusicPlayer.isPlaying());
    }
}
