/*
 * Drives MainActivity under Robolectric with a three-song queue and checks that the now-playing
 * panel follows the player: the bar cards, title switcher, buttons and queue list. It also checks
 * that the panel's controls change the player's queue, modes and favorites. Each test first calls
 * start(), which fills the library, starts playback at B before the activity is built, and then
 * advances the main looper until the panel shows B and favorites have reported. close() tears the
 * activity down after each test. Clicks go through tap(), which idles long enough for the delayed
 * action and the view update. Views are looked up inside the panel so that same-id views in the
 * library lists are not hit.
 */
package com.zallalor.timber.quickcontrols;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.zallalor.timber.MusicPlayer;
import com.zallalor.timber.R;
import com.zallalor.timber.TestPlayer;
import com.zallalor.timber.TestSongs;
import com.zallalor.timber.activities.MainActivity;
import com.zallalor.timber.data.FavoritesManager;
import com.zallalor.timber.data.PlaylistManager;
import com.zallalor.timber.data.PlaylistSongsManager;
import com.zallalor.timber.data.Song2;
import com.zallalor.timber.fragments.AlbumDetailFragment;
import com.zallalor.timber.fragments.AlbumFragment;
import com.zallalor.timber.fragments.SongListFragment;
import com.zallalor.timber.slidinguppanel.SlidingUpPanelLayout;
import com.zallalor.timber.slidinguppanel.SlidingUpPanelLayout.PanelState;
import com.zallalor.timber.ui.MusicUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.LinkedList;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The now-playing panel and its queue, on the main screen with songs playing.
 */
@RunWith(RobolectricTestRunner.class)
public class QuickControlsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Built in start() and destroyed in close(), so a test that skips start() leaves it unset.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private long[] s;

    /** Songs A, B, C playing from B, and the main screen shown once the panel has caught up. */
    private void start() throws Exception {
        s = TestSongs.fill("A|Ann|One|600000|2001|1|100", "B|Bob|Two|600000|2001|2|100", "C|Cy|Two|600000|2001|3|100");
        TestPlayer.bind(600000, s);
        // Index 1 means B plays first, before the activity exists, so the panel must pick it up
        // when it is created.
        MusicPlayer.playAll(app, s, 1, -1, MusicUtils.ItemType.NA, false);
        // The panel's first favorites load replaces the list, so likes wait until it is in.
        FavoritesManager.getInstance(app).addListener(favoritesHeard);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // Each pass advances the looper by 600 ms, until favorites have reported and the title
        // switcher shows B.
        TestSongs.waitFor(() -> {
            idle(600);
            return favoritesHeard.loaded && title().equals("B");
        });
    }

    /** What the favorites' listeners are told, from the load and the writes. */
    private static class FavoritesHeard implements FavoritesManager.FavoritesListener {
        /**
         * The loaded flag is set by onChanged and the added flag by onLoaded. start() waits on the
         * first; the like check waits on the second.
         */
        volatile boolean loaded, added;
        public void onChanged(LinkedList<Song2> data) { loaded = true; }
        public void onLoaded(LinkedList<Song2> data) { added = true; }
        public void onRemoved(LinkedList<Song2> data) { }
        public void onReset() { }
    }

    private final FavoritesHeard favoritesHeard = new FavoritesHeard();

    @After
    public void close() {
        controller.pause().stop().destroy();
    }

    private static void idle(long ms) {
        // Advances the main looper's clock by ms and runs the tasks that fall due in that time.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A view of the panel; the library lists behind it have ids of the same names. */
    private View view(int id) {
        // Searching from the panel's parent keeps the lookup off same-id views in the lists behind
        // it, which a search from the activity could reach first.
        return ((View) main.findViewById(R.id.sliding_queue).getParent()).findViewById(id);
    }

    /** Taps are acted on 500 ms later, and the player's answer reaches the views 500 ms after that. */
    private static void tap(View v) {
        v.performClick();
        // 1100 ms covers the 500 ms delay, the further 500 ms for the answer to reach the views,
        // and 100 ms to spare.
        idle(1100);
    }

    private void click(int id) {
        tap(view(id));
    }

    /** The title switcher's text (Robolectric's switcher always fills its second child). */
    private String title() {
        return ((TextView) ((ViewGroup) view(R.id.song_title)).getChildAt(1)).getText().toString();
    }

    private int icon(int id) {
        // Gives the resource id the drawable was made from, so icons are compared with R.mipmap
        // ids.
        return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
    }

    private SlidingUpPanelLayout panel() {
        return (SlidingUpPanelLayout) main.findViewById(R.id.sliding_layout);
    }

    /**
     * Joins the text of each laid-out row in child order and puts a star after the selected one,
     * so "AB*C" means three rows with B selected. Only attached children count, so rows outside
     * the laid-out area are left out.
     */
    private String rows(RecyclerView list, int textId) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            b.append(((TextView) row.findViewById(textId)).getText()).append(row.isSelected() ? "*" : "");
        }
        return b.toString();
    }

    /** The list of a screen the main screen holds, at any depth. */
    private static RecyclerView list(FragmentManager fm, Class<? extends Fragment> type) {
        // Depth-first search: a fragment of the asked type gives its recyclerview, and any other
        // fragment is searched through its child fragments. The first list found wins; null when
        // no fragment matches.
        for (Fragment fragment : fm.getFragments()) {
            RecyclerView list = type.isInstance(fragment) ? (RecyclerView) fragment.getView().findViewById(R.id.recyclerview)
                    : list(fragment.getChildFragmentManager(), type);
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    private static View row(RecyclerView list, int position) {
        // Runs pending work first so the list has laid out. A position with no view holder at that
        // point makes the itemView lookup throw.
        idle(0);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void barAndQueueFollowTheQueueSetInTheLibrary() throws Exception {
        start();
        FragmentManager fm = main.getSupportFragmentManager();
        RecyclerView cards = (RecyclerView) view(R.id.head_card);
        RecyclerView songs = list(fm, SongListFragment.class);
        // Row 0 of the Songs tab is A; the tap plays the list from it.
        tap(row(songs, 0));
        assertEquals("A", title());
        // Albums by name: One, Two; album Two holds B and C.
        tap(row(list(fm, AlbumFragment.class), 1));
        RecyclerView album = list(fm, AlbumDetailFragment.class);
        TestSongs.waitFor(() -> album.getAdapter().getItemCount() == 2);
        // Row 1 of album Two is C, so the queue becomes the album's two songs, B and C, with C
        // playing.
        tap(row(album, 1));
        assertArrayEquals(new long[]{s[1], s[2]}, MusicPlayer.getTrackIds());
        // The first bar card is polled in 100 ms looper steps until it reads C.
        TestSongs.waitFor(() -> {
            idle(100);
            return "C".equals(((TextView) cards.getChildAt(0).findViewById(R.id.card_title)).getText().toString());
        });

        // Back in the library, play next on row 0 (A) puts A after the playing C, so the queue
        // list should read B, C, A with C starred.
        main.onBackPressed();
        row(songs, 0).findViewById(R.id.popup_menu).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The item's click listener is called straight from the shadow popup rather than through a
        // tap.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.popup_song_play_next));
        panel().setPanelState(PanelState.EXPANDED);
        click(R.id.play_queue);
        RecyclerView queue = (RecyclerView) view(R.id.bs_rv);
        TestSongs.waitFor(() -> {
            idle(100);
            return "BC*A".equals(rows(queue, R.id.song_title));
        });
    }

    @Test
    public void nowPlayingPanelFollowsThePlayerAndLikesTheSong() throws Exception {
        start();
        RecyclerView cards = (RecyclerView) view(R.id.head_card);
        // B is playing after start(); a selected play/pause wrapper and button mean playing, as
        // their cleared state after the pause shows.
        assertEquals("B", ((TextView) cards.getChildAt(0).findViewById(R.id.card_title)).getText());
        assertTrue(cards.getChildAt(0).findViewById(R.id.play_pause_wrapper).isSelected());
        assertTrue(view(R.id.btn_play_pause).isSelected());

        // Calling the player directly skips the tap delay, so 600 ms is enough for the answer to
        // reach the views.
        MusicPlayer.next(app, true);
        idle(600);
        assertEquals("C", title());
        assertEquals("C", ((TextView) cards.getChildAt(0).findViewById(R.id.card_title)).getText());
        // The bar's button pauses.
        tap(cards.getChildAt(0).findViewById(R.id.play_pause_wrapper));
        assertFalse(MusicPlayer.isPlaying());
        assertFalse(view(R.id.btn_play_pause).isSelected());

        assertEquals(R.mipmap.ic_shuffle, icon(R.id.queue_shuffle));
        assertEquals(R.mipmap.ic_loop, icon(R.id.queue_loop));
        // Shuffle goes on. Then loop steps from off to repeat all and on to repeat one, which also
        // switches shuffle off.
        click(R.id.queue_shuffle);
        assertEquals(R.mipmap.ic_shuffle_on, icon(R.id.queue_shuffle));
        click(R.id.queue_loop);
        assertEquals(R.mipmap.ic_loop_on, icon(R.id.queue_loop));
        // Repeat one turns shuffle off.
        click(R.id.queue_loop);
        assertEquals(R.mipmap.ic_loop_1_on, icon(R.id.queue_loop));
        assertEquals(R.mipmap.ic_shuffle, icon(R.id.queue_shuffle));

        FavoritesManager favorites = FavoritesManager.getInstance(app);
        // Listeners are told in turn: moved last, this one hears of the add after the panel.
        favorites.removeListener(favoritesHeard);
        favorites.addListener(favoritesHeard);
        click(R.id.play_like);
        TestSongs.waitFor(() -> favoritesHeard.added);
        assertTrue(favorites.contains(s[2]));
        assertTrue(view(R.id.play_like).isSelected());
        // Unliking needs no wait; the tap's own idle covers both the store and the button.
        click(R.id.play_like);
        assertFalse(favorites.contains(s[2]));
        assertFalse(view(R.id.play_like).isSelected());
    }

    @Test
    public void queuePanelReordersJumpsAndClearsAndTheAdSlotKeepsTheArt() throws Exception {
        start();
        panel().setPanelState(PanelState.EXPANDED);
        // The panel asks for an ad 2 s after opening; none comes, so the album art stays.
        idle(2500);
        // 2500 ms have passed by now, 500 ms beyond the 2 s request, so the slot's state is
        // settled.
        assertEquals(View.INVISIBLE, view(R.id.native_container).getVisibility());
        assertEquals(0, ((ViewGroup) view(R.id.native_container)).getChildCount());
        assertEquals(View.VISIBLE, view(R.id.album_layout).getVisibility());

        click(R.id.play_queue);
        RecyclerView queue = (RecyclerView) view(R.id.bs_rv);
        assertEquals("AB*C", rows(queue, R.id.song_title));
        assertEquals("3 songs", ((TextView) view(R.id.queue_count)).getText());

        // Drag A by its handle down two rows.
        View handle = queue.getChildAt(0).findViewById(R.id.reorder);
        int[] list = new int[2], at = new int[2];
        queue.getLocationInWindow(list);
        handle.getLocationInWindow(at);
        // The centre of the handle in the queue's own coordinates, found from the window positions
        // of both views, since touch events dispatched to the queue are read in its frame.
        float x = at[0] - list[0] + handle.getWidth() / 2f, y = at[1] - list[1] + handle.getHeight() / 2f;
        int row = queue.getChildAt(0).getHeight();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            // Events at times 0 to 3 ms: down on the handle, then moves one and two row heights
            // lower, and the up still at two rows because Math.min caps the offset at 2. This
            // moves A from position 0 to 2.
            queue.dispatchTouchEvent(MotionEvent.obtain(0, i, actions[i], x, y + Math.min(i, 2) * row, 0));
        }
        idle(600);
        // B stays the playing song after the move, so the queue reads B*CA.
        assertArrayEquals(new long[]{s[1], s[2], s[0]}, MusicPlayer.getTrackIds());
        assertEquals("B*CA", rows(queue, R.id.song_title));

        // Tapping a row plays it.
        tap(queue.getChildAt(2));
        // Child 2 is A after the drag; tapping it plays A and leaves the order as it was.
        assertEquals(s[0], MusicPlayer.getCurrentAudioId());
        assertEquals("BCA*", rows(queue, R.id.song_title));

        click(R.id.queue_clear);
        assertEquals(0, MusicPlayer.getQueueSize());
        assertEquals(0, queue.getAdapter().getItemCount());
        assertEquals("0 songs", ((TextView) view(R.id.queue_count)).getText());
        assertEquals(PanelState.COLLAPSED, ((SlidingUpPanelLayout) view(R.id.sliding_queue)).getPanelState());
        assertEquals(PanelState.COLLAPSED, panel().getPanelState());
    }

    @Test
    public void nowPlayingMenuAddsTheSongToAPlaylistAndShares() throws Exception {
        start();
        // The refresh and the wait make sure Mix is listed before the add dialog opens.
        long mix = PlaylistManager.getInstance(app).createPlaylist("Mix");
        PlaylistManager.getInstance(app).refresh();
        TestSongs.waitFor(() -> PlaylistManager.getInstance(app).getUserPlaylists().size() == 1);

        // Child 0 of the sheet opened here is the add-to-playlist action, as the ADD_PLAYLIST
        // lookup below relies on. The 100 ms idle lets that dialog fragment show.
        click(R.id.play_more);
        ((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.bs_rv)).getChildAt(0).performClick();
        idle(100);
        Dialog add = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("ADD_PLAYLIST")).getDialog();
        ListView playlists = (ListView) add.findViewById(R.id.playlist_list);
        // Position 0 is Mix, the only user playlist, and the song added is the one playing, B.
        playlists.performItemClick(playlists.getChildAt(0), 0, 0);
        PlaylistSongsManager members = PlaylistSongsManager.getInstance(app);
        members.load(mix);
        TestSongs.waitFor(() -> members.getSongs().size() == 1);
        assertEquals(s[1], members.getSongs().get(0).id);

        // A menu opened again right after one is closed keeps its actions.
        click(R.id.play_more);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_back).performClick();
        click(R.id.play_more);
        ((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.bs_rv)).getChildAt(1).performClick();
        // Share starts a chooser that wraps an ACTION_SEND intent whose text quotes the title as
        // 'B'.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("'B'"));

        // With nothing playing there is no menu.
        click(R.id.queue_clear);
        click(R.id.play_more);
        assertEquals("Nothing is playing", ShadowToast.getTextOfLatestToast());
    }
}
