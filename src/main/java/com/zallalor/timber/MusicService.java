/*
 * Holds the play queue as media store audio ids and plays the track at queuePos through one
 * MediaPlayer. Commands arrive through the binder, through widget intents in onStartCommand and
 * through the player's completion callback. Each command moves queuePos or edits the queue;
 * openCurrent then resets the player, loads the song's details and prepares it, and play starts
 * it. Each state change is sent out as a broadcast built by stateIntent, and queue changes also
 * schedule a delayed reload of the screens' queue copy. The methods that change the queue, the
 * position or the player are synchronized on the service.
 */
package com.zallalor.timber;

import android.app.Service;
import android.content.ContentUris;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.MediaStore;

import com.zallalor.timber.data.PlaylistManager;
import com.zallalor.timber.data.Song2;
import com.zallalor.timber.data.SongLibrary;
import com.zallalor.timber.data.SongsManager;
import com.zallalor.timber.loaders.SongCountLoader;
import com.zallalor.timber.provider.RecentStore;
import com.zallalor.timber.provider.SongPlayCount;
import com.zallalor.timber.service.IMusicService;
import com.zallalor.timber.service.MusicServiceStub;
import com.zallalor.timber.ui.AppSettings;
import com.zallalor.timber.ui.RateUs;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Random;

/**
 * Plays a queue of media store songs. Each change is broadcast with the playing track's id, the
 * play state, the queue position and the track's names: metachanged and playsongchanged for a new
 * track, playstatechanged for play and pause, queuechanged for queue edits, playlistchanged for a
 * new queue. The widgets get them too and send back next, previous and togglepause.
 */
public class MusicService extends Service implements IMusicService, MediaPlayer.OnCompletionListener {

    private final MusicServiceStub binder = new MusicServiceStub(this);
    /**
     * Media store audio ids in play order; the same id may appear more than once, and removeTrack
     * drops every copy.
     */
    private final ArrayList<Long> queue = new ArrayList<>();
    /**
     * Positions left by shuffled skips, for previous to go back through.
     */
    private final LinkedList<Integer> history = new LinkedList<>();
    private final Random random = new Random();
    private MediaPlayer player;
    private Song2 current;
    /**
     * Index of the open track in queue, or -1 when none is open; queue edits keep it on the same
     * track unless that track is removed.
     */
    private int queuePos = -1;
    /**
     * Shuffle 0 is off; repeat 1 replays one track and repeat 2 wraps the queue, as next reads
     * them.
     */
    private int shuffleMode, repeatMode;
    /**
     * prepared means the player holds a loaded track, playing is the state last sent out, and
     * counted means this track's play is already recorded.
     */
    private boolean prepared, playing, counted;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Posted by notifyChange on the main looper, so the shared queue copy is reloaded on the main
     * thread.
     */
    private final Runnable queueReload = new Runnable() {
        @Override
        public void run() {
            SongsManager.getInstance(MusicService.this).load();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        player = new MediaPlayer();
        player.setOnCompletionListener(this);
        // A new player has nothing playing, so the stored playing flag is reset to match.
        AppSettings.getInstance(this).setMusicPlaying(this, false);
        // The widgets name the playing song from the library, also when no screen has loaded it.
        SongLibrary.getInstance(this).refresh();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart can deliver a null intent, which is then treated as no action.
        String action = intent != null ? intent.getAction() : null;
        if ("com.bee.music.next".equals(action)) {
            // Widget buttons force the skip, so next wraps at the end and previous never restarts
            // the track instead.
            next(true);
        } else if ("com.bee.music.previous".equals(action)) {
            prev(true);
        } else if ("com.bee.music.togglepause".equals(action)) {
            if (playing) {
                pause();
            } else {
                play();
            }
        }
        // START_STICKY asks the system to recreate the service if its process is killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Sent before release, so listeners and the stored flag see playback stop.
        setPlaying(false);
        player.release();
        super.onDestroy();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Unforced, so repeat one replays the track, and the end of the queue stops playback
        // unless repeat all is on.
        next(false);
    }

    public synchronized void open(long[] list, int position) {
        queue.clear();
        for (long id : list) {
            queue.add(id);
        }
        history.clear();
        // A negative position, as from a forced shuffle, picks a random start; the list must not
        // be empty, because nextInt(0) throws.
        queuePos = position < 0 ? random.nextInt(list.length) : position;
        openCurrent(true);
        notifyChange("com.bee.music.playlistchanged");
        notifyChange("com.bee.music.queuechanged");
    }

    public synchronized void enqueue(long[] list, boolean next) {
        // Play-next inserts right after the open track, or appends when nothing is open; both
        // places lie after queuePos, so it needs no change. For example, with queuePos 2, two ids
        // land at 3 and 4.
        int at = next && queuePos >= 0 ? queuePos + 1 : queue.size();
        for (int i = 0; i < list.length; i++) {
            queue.add(at + i, list[i]);
        }
        // Saved shuffle positions would point at shifted tracks, so the history is dropped after
        // any queue edit.
        history.clear();
        // Enqueuing into an empty queue opens and plays its first song.
        if (queuePos < 0) {
            queuePos = 0;
            openCurrent(true);
        }
        notifyChange("com.bee.music.queuechanged");
    }

    public synchronized void moveQueueItem(int from, int to) {
        // Traced: queue a,b,c,d,e with c open at 2; moving 0 to 3 gives b,c,d,a,e, and the branch
        // below lowers queuePos to 1, which is still c.
        queue.add(to, queue.remove(from));
        if (queuePos == from) {
            queuePos = to;
        } else if (from < queuePos && to >= queuePos) {
            queuePos--;
        } else if (from > queuePos && to <= queuePos) {
            queuePos++;
        }
        history.clear();
        notifyChange("com.bee.music.queuechanged");
    }

    public synchronized int removeTrack(long id) {
        int removed = 0;
        boolean wasCurrent = false;
        // Walking from the end keeps the indices still to be visited valid after each remove; each
        // removal before queuePos shifts it down by one.
        for (int i = queue.size() - 1; i >= 0; i--) {
            if (queue.get(i) == id) {
                queue.remove(i);
                removed++;
                if (i < queuePos) {
                    queuePos--;
                } else if (i == queuePos) {
                    wasCurrent = true;
                }
            }
        }
        // When the removals empty the queue, the whole queue is cleared and the player stopped.
        if (queue.isEmpty() && removed > 0) {
            clearQueue();
        } else if (removed > 0) {
            history.clear();
            if (wasCurrent) {
                // The next track slides into the removed slot; if the removed track was the last
                // one, the modulo wraps to 0. For example, in a queue of 4 with queuePos 3
                // removed, the size drops to 3 and queuePos becomes 0.
                queuePos %= queue.size();
                // The replacement starts playing only if playback was already on.
                openCurrent(playing);
            }
            notifyChange("com.bee.music.queuechanged");
        }
        return removed;
    }

    public synchronized void clearQueue() {
        queue.clear();
        history.clear();
        queuePos = -1;
        current = null;
        prepared = false;
        // reset returns the player to idle, so no track stays loaded.
        player.reset();
        setPlaying(false);
        notifyChange("com.bee.music.queuechanged");
    }

    public synchronized void setQueuePosition(int position) {
        // An out-of-range position is ignored, and no broadcast is sent.
        if (position >= 0 && position < queue.size()) {
            queuePos = position;
            openCurrent(true);
        }
    }

    public synchronized long[] getQueue() {
        long[] ids = new long[queue.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = queue.get(i);
        }
        return ids;
    }

    public int getQueuePosition() {
        return queuePos;
    }

    public boolean isPlaying() {
        return playing;
    }

    public synchronized void play() {
        // Without a prepared track, as after a failed open or on an empty queue, play does
        // nothing.
        if (!prepared) {
            return;
        }
        player.start();
        // Recorded once per opened track: openCurrent clears counted, so pausing and resuming does
        // not count a second play.
        if (!counted) {
            counted = true;
            RecentStore.getInstance(this).addSongId(getAudioId());
            PlaylistManager.getInstance(this).refresh();
            SongPlayCount.getInstance(this).bumpSongCount(getAudioId());
            RateUs.getInstance().addPlayingTimes();
        }
        setPlaying(true);
    }

    public synchronized void pause() {
        if (playing) {
            player.pause();
            setPlaying(false);
        }
    }

    public synchronized void next(boolean force) {
        if (queue.isEmpty()) {
            return;
        }
        int next;
        // Unforced repeat one reopens the same position, so the track starts from the beginning.
        if (!force && repeatMode == 1) {
            next = queuePos;
        } else if (shuffleMode != 0 && queue.size() > 1) {
            // Draws until the pick differs from the open position, which always ends because the
            // queue has at least two entries; the left position goes to history for prev.
            do {
                next = random.nextInt(queue.size());
            } while (next == queuePos);
            history.add(queuePos);
        } else if (queuePos + 1 < queue.size()) {
            next = queuePos + 1;
        } else if (force || repeatMode == 2) {
            next = 0;
        } else {
            // The end of the queue: a later play starts the last track over and counts again.
            counted = false;
            setPlaying(false);
            return;
        }
        queuePos = next;
        openCurrent(true);
    }

    public synchronized void prev(boolean force) {
        if (queue.isEmpty()) {
            return;
        }
        // More than 2000 ms in, an unforced previous rewinds instead; position gives -1 when
        // nothing is prepared, so the track then moves back.
        if (!force && position() > 2000) {
            seek(0);
            return;
        }
        queuePos = shuffleMode != 0 && !history.isEmpty() ? history.removeLast()
                : (queuePos + queue.size() - 1) % queue.size();
        openCurrent(true);
    }

    public int getShuffleMode() {
        return shuffleMode;
    }

    public synchronized void setShuffleMode(int mode) {
        shuffleMode = mode;
        // Positions saved under the old mode no longer fit, so the history is dropped.
        history.clear();
    }

    public int getRepeatMode() {
        return repeatMode;
    }

    public void setRepeatMode(int mode) {
        repeatMode = mode;
    }

    public synchronized long position() {
        return prepared ? player.getCurrentPosition() : -1;
    }

    public synchronized void seek(long position) {
        if (prepared) {
            // MediaPlayer takes an int of milliseconds, so the long is narrowed.
            player.seekTo((int) position);
        }
    }

    public synchronized long getAudioId() {
        // Read from the queue, so the id is valid even when the song's details were not found.
        return queuePos >= 0 ? queue.get(queuePos) : -1;
    }

    public String getTrackName() {
        return current != null ? current.title : null;
    }

    public String getArtistName() {
        return current != null ? current.artistName : null;
    }

    public long getAlbumId() {
        return current != null ? current.albumId : -1;
    }

    public int getAudioSessionId() {
        return player.getAudioSessionId();
    }

    public void refresh() {
        notifyChange("com.bee.music.refresh");
    }

    /**
     * Opens the track at queuePos and, when asked, plays it. A track that cannot be opened is
     * reported with trackerror and leaves playback stopped.
     */
    private void openCurrent(boolean start) {
        // reset brings the player back to idle, the only state in which setDataSource is allowed.
        player.reset();
        prepared = counted = false;
        long id = queue.get(queuePos);
        current = SongCountLoader.getSongForId(this, id);
        try {
            // The track is played from its media store URI; prepare loads it synchronously on the
            // calling thread.
            player.setDataSource(this, ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id));
            player.prepare();
            prepared = true;
        } catch (Exception e) {
            // The error broadcast carries the usual state extras plus the track name.
            sendBroadcast(stateIntent("com.bee.music.trackerror").putExtra("trackname", getTrackName()));
        }
        if (start && prepared) {
            play();
        } else {
            setPlaying(false);
        }
        // Sent even when opening failed, so listeners show the new position.
        notifyChange("com.bee.music.metachanged");
        notifyChange("com.bee.music.playsongchanged");
    }

    private void setPlaying(boolean playing) {
        // Only real changes are stored and broadcast, so repeated pauses send nothing.
        if (this.playing != playing) {
            this.playing = playing;
            AppSettings.getInstance(this).setMusicPlaying(this, playing);
            notifyChange("com.bee.music.playstatechanged");
        }
    }

    private Intent stateIntent(String action) {
        // Every broadcast carries the same six extras; with queuePos -1, the id and queue_pos are
        // -1, and with no song loaded the names are null.
        return new Intent(action).putExtra("id", getAudioId()).putExtra("playing", playing)
                .putExtra("queue_pos", queuePos).putExtra("album", current != null ? current.albumName : null)
                .putExtra("track", getTrackName()).putExtra("artist", getArtistName());
    }

    /**
     * A queue change also reloads the screens' copy of the queue, once a burst of changes is over.
     */
    private void notifyChange(String action) {
        sendBroadcast(stateIntent(action));
        if ("com.bee.music.queuechanged".equals(action)) {
            // Each queue change cancels the pending reload and schedules a new one 500 ms later,
            // so an enqueue followed by a move 200 ms later reloads once, 500 ms after the move.
            handler.removeCallbacks(queueReload);
            handler.postDelayed(queueReload, 500);
        }
    }
}
