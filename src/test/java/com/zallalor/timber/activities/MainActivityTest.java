/*
 * Exercises MainActivity end to end under Robolectric: each test calls launch to load three songs,
 * bind the player and set up the activity, and the @After method tears it down. Helpers advance
 * the main looper in 50 ms steps so animations finish, and flatten the visible text of a view tree
 * into one |-separated string for assertions. Other helpers find the Home fragment's view inside
 * the pager fragment, pick drawer items and look up showing dialogs by tag. The tests cover home
 * cards and their counts, playlist name checks, drawer items, the theme switch, the order in which
 * back closes things, and the cap on battery-low tips.
 */
package com.zallalor.timber.activities;

import android.app.Application;
import android.app.Dialog;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zallalor.timber.MusicPlayer;
import com.zallalor.timber.R;
import com.zallalor.timber.TestPlayer;
import com.zallalor.timber.TestSongs;
import com.zallalor.timber.data.FavoritesManager;
import com.zallalor.timber.data.PlaylistManager;
import com.zallalor.timber.events.BatteryLowEvent;
import com.zallalor.timber.fragments.HomeFragment;
import com.zallalor.timber.fragments.ViewPagerFragment;
import com.zallalor.timber.slidinguppanel.SlidingUpPanelLayout;
import com.zallalor.timber.slidinguppanel.SlidingUpPanelLayout.PanelState;
import com.zallalor.timber.ui.AppSettings;
import com.zallalor.timber.ui.MusicUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by launch and used by close() after each test, so every test must call launch first.
     */
    private ActivityController<MainActivity> controller;
    /**
     * Song ids returned by fill in launch, used to favorite, add to a playlist and play them.
     */
    private long[] s;

    private MainActivity launch() throws Exception {
        s = TestSongs.fill("A|Ann|One|5000|2001|1|100", "B|Bob|Two|5000|2001|2|100", "C|Cy|Two|5000|2001|3|100");
        TestPlayer.bind(5000, s);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    /**
     * The activity stays subscribed to EventBus until it stops.
     */
    @After
    public void close() {
        controller.pause().stop().destroy();
    }

    /**
     * Runs a second of frames, so the panel and drawer animations end; the drawer moves when drawn.
     */
    private void idle() {
        // Idling in short steps rather than one second at once lets each computeScroll call see
        // the animation clock at a new point.
        for (int i = 0; i < 20; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            controller.get().findViewById(R.id.drawer_layout).computeScroll();
        }
    }

    private static String texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        // For example, Home's first card gives All songs|3 songs|Shuffle all, in layout order.
        return String.join("|", texts);
    }

    private static void collect(View view, List<String> texts) {
        // Only shown views count, so text under hidden parents is skipped; a parent comes before
        // its children, and children follow in index order.
        if (view instanceof TextView && view.isShown()) {
            texts.add(((TextView) view).getText().toString());
        }
        // The instanceof check ends the loop at once for a view that has no children.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    private View home(MainActivity activity) {
        // The fragment in fragment_container holds HomeFragment among its children; the method
        // returns null when no HomeFragment is there, which callers waiting after navigation allow
        // for.
        for (Fragment fragment : activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container)
                .getChildFragmentManager().getFragments()) {
            if (fragment instanceof HomeFragment) {
                return fragment.getView();
            }
        }
        return null;
    }

    private void pick(MainActivity activity, int item) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        // performIdentifierAction runs the NavigationView's item listener as a tap would; idling
        // lets the drawer and any dialog or screen the item opens settle.
        idle();
    }

    private Dialog dialog(FragmentManager fm, String tag) {
        // Idles first because DialogFragment.show commits later; a fragment whose dialog was
        // dismissed yields null, so a lookup sees only a dialog showing now.
        idle();
        DialogFragment fragment = (DialogFragment) fm.findFragmentByTag(tag);
        return fragment == null || !fragment.getDialog().isShowing() ? null : fragment.getDialog();
    }

    @Test
    public void homeCardsShowTheCountsAndShuffleAllPlays() throws Exception {
        MainActivity activity = launch();
        // One favorite and a two-song playlist make the cards read Favorites|1 songs and Road|2
        // songs; Recently played stays 0 until something plays.
        FavoritesManager.getInstance(app).add(s[0]);
        PlaylistManager.getInstance(app).addSongsToPlaylist(new long[]{s[0], s[2]},
                PlaylistManager.getInstance(app).createPlaylist("Road"));
        View home = home(activity);
        TestSongs.waitFor(() -> texts(home).contains("Road|2 songs"));
        assertTrue(texts(home).startsWith("All songs|3 songs|Shuffle all|Last added|3 songs|Recently played|0 songs|Favorites|1 songs"));

        home.findViewById(R.id.shuffle_all).performClick();
        // Shuffle all must start playback within 100 ms of main-looper time.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(MusicPlayer.isPlaying());
        // The play is recorded and the card follows.
        TestSongs.waitFor(() -> texts(home).contains("Recently played|1 songs"));

        // The favorites card opens the favorites playlist.
        ((RecyclerView) ((RecyclerView) home).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.recyclerview))
                .findViewHolderForAdapterPosition(2).itemView.performClick();
        // Home row 1 is a nested list of cards, and its item 2 is Favorites, after Last added and
        // Recently played in the text order above. The opened screen is the newest fragment; its
        // argument under the key equal to Intent.ACTION_VIEW names the favorites playlist.
        idle();
        List<Fragment> screens = activity.getSupportFragmentManager().getFragments();
        Fragment favorites = screens.get(screens.size() - 1);
        assertEquals("navigate_playlist_favorites", favorites.getArguments().getString("android.intent.action.VIEW"));
        // Clear empties Favorites, and back on Home its card follows.
        favorites.onOptionsItemSelected(new RoboMenuItem(R.id.action_clear_auto_playlist));
        // Home can be absent while the favorites screen is on top, so the wait checks for null
        // before reading the card.
        TestSongs.waitFor(() -> home(activity) != null && texts(home(activity)).contains("Favorites|0 songs"));
    }

    @Test
    public void newPlaylistRefusesAnEmptyNameAndQuotes() throws Exception {
        MainActivity activity = launch();
        RecyclerView home = (RecyclerView) home(activity);
        TestSongs.waitFor(() -> home.findViewHolderForAdapterPosition(2) != null);
        home.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.add_btn).performClick();
        Dialog dialog = dialog(activity.getSupportFragmentManager(), "CREATE_PLAYLIST");
        EditText name = (EditText) dialog.findViewById(R.id.new_playlist);
        TextInputLayout input = (TextInputLayout) dialog.findViewById(R.id.input_layout);
        // A blank name gets alert_input_empty after trimming, and names with a single or double
        // quote get alert_input; the dialog stays open for each.
        for (String bad : new String[]{" ", "Bob's", "\"Hits\""}) {
            name.setText(bad);
            dialog.findViewById(R.id.confirm).performClick();
            assertEquals(app.getString(bad.trim().isEmpty() ? R.string.alert_input_empty : R.string.alert_input), input.getError());
            assertTrue(dialog.isShowing());
        }
        name.setText("Road");
        dialog.findViewById(R.id.confirm).performClick();
        assertFalse(dialog.isShowing());
        // A valid name closes the dialog, and the new playlist's card appears with no songs.
        TestSongs.waitFor(() -> texts(home).contains("Road|0 songs"));
    }

    @Test
    public void drawerOpensFromHomeAndItsItemsOpenTheirScreens() throws Exception {
        MainActivity activity = launch();
        FragmentManager fm = activity.getSupportFragmentManager();
        // android.R.id.home is the toolbar's home button; selecting it must open the start drawer
        // and mark the badge as seen.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        idle();
        assertTrue(((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
        assertTrue(AppSettings.getInstance(app).isBadgeSeen(app));

        pick(activity, R.id.nav_music_lock);
        assertEquals(app.getString(R.string.tips_lock_screen), ((TextView) dialog(fm, "tips").findViewById(R.id.tips_content)).getText());
        // Dismissed so the next lookup of the tips tag finds the dialog opened for the charge
        // monitor, not this one.
        dialog(fm, "tips").dismiss();
        pick(activity, R.id.nav_charge_monitor);
        assertEquals(app.getString(R.string.tips_charging_lock), ((TextView) dialog(fm, "tips").findViewById(R.id.tips_content)).getText());
        pick(activity, R.id.nav_rate_us);
        // Rate us shows a plain Dialog rather than a DialogFragment, so it is found through
        // ShadowDialog.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(app.getString(R.string.rateus_msg), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.rating_msg)).getText());
        pick(activity, R.id.nav_about);
        assertTrue(dialog(fm, "dialog_about") != null);
        pick(activity, R.id.nav_equalizer);
        // The equalizer item starts EqualizerActivity as its own activity rather than a fragment.
        assertEquals(EqualizerActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void themeSwitchBringsTheLightTheme() throws Exception {
        MainActivity activity = launch();
        idle();
        pick(activity, R.id.nav_theme);
        TypedValue primary = new TypedValue();
        // The theme is read through the controller after the switch, and colorPrimary must resolve
        // to the light default color.
        controller.get().getTheme().resolveAttribute(R.attr.colorPrimary, primary, true);
        assertEquals(app.getResources().getColor(R.color.colorPrimaryLightDefault), primary.data);
    }

    @Test
    public void backClosesDrawerQueueAndPanelTurnsToHomeThenAsksBeforeExit() throws Exception {
        MainActivity activity = launch();
        MusicPlayer.playAll(app, s, 0, -1, MusicUtils.ItemType.NA, false);
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        SlidingUpPanelLayout panel = (SlidingUpPanelLayout) activity.findViewById(R.id.sliding_layout);
        SlidingUpPanelLayout queue = (SlidingUpPanelLayout) activity.findViewById(R.id.sliding_queue);
        panel.setPanelState(PanelState.EXPANDED);
        queue.setPanelState(PanelState.EXPANDED);
        drawer.openDrawer(GravityCompat.START);
        idle();

        // Each back press undoes one layer, innermost first: the drawer, then the queue panel,
        // then the main panel, then the pager page, and only then the exit dialog.
        activity.onBackPressed();
        idle();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertEquals(PanelState.EXPANDED, queue.getPanelState());
        activity.onBackPressed();
        idle();
        assertEquals(PanelState.COLLAPSED, queue.getPanelState());
        assertEquals(PanelState.EXPANDED, panel.getPanelState());
        activity.onBackPressed();
        idle();
        assertEquals(PanelState.COLLAPSED, panel.getPanelState());
        ViewPagerFragment pager = (ViewPagerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // There is no idle between the page change and back, so the page check sees the immediate
        // result.
        pager.changePage(1);
        activity.onBackPressed();
        assertEquals(0, pager.getCurrentPage());
        assertNull(dialog(activity.getSupportFragmentManager(), "exit"));
        activity.onBackPressed();
        // A second back on page 0 shows the exit dialog instead of finishing.
        assertTrue(dialog(activity.getSupportFragmentManager(), "exit") != null);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void batteryLowTipShowsWhileTheMonitorIsOffAtMostTheConfiguredTimes() throws Exception {
        MainActivity activity = launch();
        AppSettings settings = AppSettings.getInstance(app);
        settings.setChargeLockEnabled(app, true);
        // With the charge monitor on, a battery-low event shows no tip.
        EventBus.getDefault().post(new BatteryLowEvent());
        assertNull(dialog(activity.getSupportFragmentManager(), "tips"));

        settings.setChargeLockEnabled(app, false);
        int shown = 0;
        // Five events against a cap of three mean two must be refused; dismissing and idling after
        // each shown tip makes the next lookup see only a newly shown dialog.
        for (int i = 0; i < 5; i++) {
            EventBus.getDefault().post(new BatteryLowEvent());
            Dialog tips = dialog(activity.getSupportFragmentManager(), "tips");
            if (tips != null) {
                shown++;
                tips.dismiss();
                idle();
            }
        }
        // charging_alert_count of the shipped container
        assertEquals(3, shown);
    }
}
