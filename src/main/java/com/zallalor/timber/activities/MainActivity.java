/*
 * Hosts the library pager and the quick-controls panel inside a drawer layout, handles the
 * drawer's items, and routes the back and home keys through the drawer, the queue, the panel, the
 * back stack and the pager. Both fragments are added on first creation and looked up again after a
 * recreate. The quick controls then get the sliding panel and report queue drags and openings, so
 * the panel's touch handling can be switched off and on. Battery-low events arrive through
 * EventBus while the screen is started and may show a tip dialog.
 */
package com.zallalor.timber.activities;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;

import com.afollestad.appthemeengine.customizers.ATEActivityThemeCustomizer;
import com.zallalor.timber.R;
import com.zallalor.timber.dialog.ExitConfirmDialog;
import com.zallalor.timber.dialog.TipsDialogFragment;
import com.zallalor.timber.events.BatteryLowEvent;
import com.zallalor.timber.fragments.ViewPagerFragment;
import com.zallalor.timber.quickcontrols.QuickControlsFragment;
import com.zallalor.timber.slidinguppanel.SlidingUpPanelLayout;
import com.zallalor.timber.slidinguppanel.SlidingUpPanelLayout.PanelState;
import com.zallalor.timber.startup.ContainerHolder;
import com.zallalor.timber.ui.AppInfoUtils;
import com.zallalor.timber.ui.AppSettings;
import com.zallalor.timber.ui.NavigationUtils;
import com.zallalor.timber.ui.RateUs;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Main screen: the home/library pager with the now-playing panel sliding up over it, and a drawer
 * with the theme switch, the tips, the equalizer, rating and about.
 */
public class MainActivity extends BaseActivity implements ATEActivityThemeCustomizer, QuickControlsFragment.QueueSlideOpenListener,
        NavigationView.OnNavigationItemSelectedListener {

    private DrawerLayout drawerLayout;
    private SlidingUpPanelLayout slidingLayout;
    private ViewPagerFragment viewPagerFragment;
    private QuickControlsFragment quickControls;

    @Override
    public int getActivityTheme() {
        // The theme key picks the style; the drawer's theme item flips the same key and recreates
        // the activity.
        return "dark_theme".equals(getATEKey()) ? R.style.AppThemeDark : R.style.AppThemeLight;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        slidingLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // The theme item's check mark shows whether the dark theme is on.
        navigationView.getMenu().findItem(R.id.nav_theme).setChecked("dark_theme".equals(getATEKey()));

        // After a recreate the fragment manager has restored both fragments already.
        FragmentManager fm = getSupportFragmentManager();
        if (savedInstanceState == null) {
            // commitNow adds both fragments at once, so the lookups below find them right away.
            fm.beginTransaction().replace(R.id.fragment_container, new ViewPagerFragment())
                    .replace(R.id.quickcontrols_container, new QuickControlsFragment()).commitNow();
            // Counted only on a fresh start, so rotations and theme recreates add no app opens.
            RateUs.getInstance().addAppOpenTimes();
        }
        viewPagerFragment = (ViewPagerFragment) fm.findFragmentById(R.id.fragment_container);
        quickControls = (QuickControlsFragment) fm.findFragmentById(R.id.quickcontrols_container);
        // Set on every creation, because the panel view belongs to this activity instance's
        // layout.
        quickControls.setSlidingPanel(slidingLayout);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered only while started, so battery tips are never shown over a hidden screen.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The low-battery tip offers the charge monitor while it is off, at most as often as the
     * remote config allows.
     */
    @Subscribe
    public void onEvent(BatteryLowEvent event) {
        AppSettings settings = AppSettings.getInstance(this);
        // The tip needs the charging lock off, no tip dialog already up, and fewer earlier
        // showings than the limit ContainerHolder gives.
        if (!settings.isChargingLockEnabled(this) && !TipsDialogFragment.isShowing()
                && settings.getChargingAlertShownCount() < ContainerHolder.getChargingAlertCount()) {
            // Tip 3 is the low-battery one; the drawer's lock items open tips 1 and 2.
            TipsDialogFragment.newInstance(3).show(getSupportFragmentManager(), "tips");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A screen opened over the pager handles home itself, through BaseActivity.
        if (item.getItemId() == android.R.id.home && getSupportFragmentManager().getBackStackEntryCount() == 0) {
            // On the home page, home opens the drawer, marks the badge seen and redraws the
            // toolbar icon; on any other page it goes back to the home page.
            if (viewPagerFragment.getCurrentPage() == 0) {
                drawerLayout.openDrawer(GravityCompat.START);
                AppSettings.getInstance(this).setBadgeSeen(true);
                viewPagerFragment.updateToolbarIcon();
            } else {
                viewPagerFragment.changePage(0);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Closed first for every item, including those that open a dialog or another screen.
        drawerLayout.closeDrawer(GravityCompat.START);
        switch (item.getItemId()) {
            case R.id.nav_theme:
                PreferenceManager.getDefaultSharedPreferences(this).edit()
                        .putBoolean("dark_theme", !"dark_theme".equals(getATEKey())).apply();
                recreate();
                break;
            case R.id.nav_music_lock:
                TipsDialogFragment.newInstance(1).show(getSupportFragmentManager(), "tips");
                break;
            case R.id.nav_charge_monitor:
                TipsDialogFragment.newInstance(2).show(getSupportFragmentManager(), "tips");
                break;
            case R.id.nav_equalizer:
                NavigationUtils.navigateToEqualizer(this);
                break;
            case R.id.nav_rate_us:
                RateUs.getInstance().showRateUsDialog(this);
                break;
            case R.id.nav_about:
                AppInfoUtils.showAboutDialog(this);
                break;
        }
        return true;
    }

    /**
     * Back closes the drawer, the queue, the now-playing panel and any screen opened over the
     * pager, in that order, then returns to the home page; on the home page it asks before exit.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (quickControls.isQueueExpanded()) {
            quickControls.collapseQueue();
        } else if (slidingLayout.getPanelState() == PanelState.EXPANDED) {
            slidingLayout.setPanelState(PanelState.COLLAPSED);
        } else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            super.onBackPressed();
        } else if (viewPagerFragment.getCurrentPage() != 0) {
            viewPagerFragment.changePage(0);
        } else {
            ExitConfirmDialog.newInstance(1).show(getSupportFragmentManager(), "exit");
        }
    }

    /**
     * While the queue is dragged or open, the now-playing panel does not take the touches.
     */
    @Override
    public void setQueueDragging(boolean dragging) {
        // The panel ignores touches while the queue is dragged and takes them again when the drag
        // ends.
        slidingLayout.setTouchEnabled(!dragging);
    }

    @Override
    public void onQueueOpened() {
        slidingLayout.setTouchEnabled(false);
    }

    @Override
    public void onQueueClosed() {
        slidingLayout.setTouchEnabled(true);
    }
}
