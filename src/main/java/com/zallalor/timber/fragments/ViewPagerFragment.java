/*
 * Hosts the two main pages, home and main, in a ViewPager under a toolbar. It keeps the toolbar's
 * home icon, analytics page tracking and options menu in step with the selected page. Both pages
 * get a callback that routes to changePage, so they can switch pages themselves. On page 0 the
 * icon is the menu icon, or its badge version when AppSettings reports the badge as enabled and
 * unseen; other pages show a back icon. Theme colors are applied on resume, and the dark or light
 * theme in onViewCreated.
 */
package com.zallalor.timber.fragments;

import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zallalor.timber.R;
import com.zallalor.timber.analytics.Analytics;
import com.zallalor.timber.ui.AppInfoUtils;
import com.zallalor.timber.ui.AppSettings;
import com.zallalor.timber.ui.ThemeUtils;
import com.zallalor.timber.ui.TypefaceUtils;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerFragment extends Fragment {

    private ViewPager viewPager;
    private ActionBar actionBar;
    private boolean showBadge = false;


    private static boolean darkThemeEnabled = false;

    /**
     * Builds a fresh adapter on the child fragment manager. The tab order fixes the page indices,
     * 0 for home and 1 for main, which trackPageSelected and updateToolbarIcon rely on.
     */
    private void setupViewPager(ViewPager viewPager) {
        TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager());

        HomeFragment homeFragment = new HomeFragment();
        MainFragment mainFragment = new MainFragment();


        OnPageSelectedListener listener = new OnPageSelectedListener() {


            @Override
            public void onPageSelected(int index) {
                changePage(index);
            }
        };

        if (listener != null) {
            homeFragment.setCallback(listener);
            mainFragment.setCallback(listener);
        }

        adapter.addTab(homeFragment, getString(R.string.home));
        adapter.addTab(mainFragment, getString(R.string.main));

        viewPager.setAdapter(adapter);
    }

    /**
     * Pages live in two parallel lists that addTab fills in step, so position i maps to the i-th
     * fragment and the i-th title.
     */
    static class TabPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void addTab(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }


    public static interface OnPageSelectedListener {

        void onPageSelected(final int index);


    }

    private void log(String text) {
        Log.d("ViewPagerFragment", text);
    }

    /**
     * Page 0 starts the home page in Analytics and page 1 ends it; any other index is ignored.
     */
    private void trackPageSelected(int index) {
        switch (index) {
            case 0:
                log("go to home fragment");
                Analytics.onPageStart("home");
                break;
            case 1:
                log("go to main fragment");
                Analytics.onPageEnd("home");

                break;
        }
    }

    // The menu badge is shown only while it has not been seen and is enabled
    private void updateBadgeState() {
        AppSettings settings = AppSettings.getInstance(getActivity());
        if (!settings.isBadgeSeen(getActivity()) && settings.isBadgeEnabled())
            showBadge = true;
        else
            showBadge = false;
    }

    /**
     * Defaults to dark when the preference has never been written.
     */
    private boolean isDarkThemeEnabled() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        return prefs.getBoolean("dark_theme", true);
    }


    /**
     * Returns 0 before the view pager exists.
     */
    public int getCurrentPage() {
        if (viewPager != null) {
            return viewPager.getCurrentItem();
        }
        return 0;
    }


    /**
     * Ignores the call before the pager exists or when the index is not below the pager's current
     * child view count; otherwise the switch is animated.
     */
    public void changePage(int index) {
        log("changePager:" + index);


        if (viewPager != null && index < viewPager.getChildCount()) {
            viewPager.setCurrentItem(index, true);
        }
    }

    /**
     * Acts only on page 0. The plain menu icon is set at once, and when a badge is due a posted
     * runnable swaps in the badge drawable later. The runnable checks isAdded because the fragment
     * may be detached by then, and any exception there leaves the plain icon in place.
     */
    public void updateToolbarIcon() {
        if (viewPager != null && viewPager.getCurrentItem() == 0) {

            updateBadgeState();
            if (showBadge) {
                actionBar.setHomeAsUpIndicator(R.mipmap.ic_menu);
                viewPager.post(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            if (isAdded()) {
                                Drawable drawable = getResources().getDrawable(R.mipmap.ic_menu_badge);
                                drawable.setColorFilter(0, PorterDuff.Mode.SRC_ATOP);
                                actionBar.setHomeAsUpIndicator(drawable);
                            }
                        } catch (Exception e) {

                        }
                    }
                });
            } else {
                actionBar.setHomeAsUpIndicator(R.mipmap.ic_menu);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View rootView = inflater.inflate(R.layout.fragment_viewpager, container, false);

        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        // actionBar must be set here, before updateToolbarIcon and the page listener use it.
        actionBar = (((AppCompatActivity) getActivity()).getSupportActionBar());

        actionBar.setDisplayHomeAsUpEnabled(true);


        actionBar.setTitle("");

        TextView title1 = (TextView) rootView.findViewById(R.id.title_sub1);
        TextView title2 = (TextView) rootView.findViewById(R.id.title_sub2);
        Typeface typeface = TypefaceUtils.getTitleTypeface(getContext());
        title1.setTypeface(typeface);
        title2.setTypeface(TypefaceUtils.getSubtitleTypeface(getContext()));

        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);

        if (viewPager != null) {
            setupViewPager(viewPager);
            // A limit of 2 keeps both pages alive while switching, so neither is rebuilt when the
            // user moves between them.
            viewPager.setOffscreenPageLimit(2);
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    // Page 0 recomputes the menu or badge icon; any other page shows the back
                    // icon.
                    if (position == 0) {
                        updateToolbarIcon();
                    } else
                        actionBar.setHomeAsUpIndicator(R.mipmap.ic_back);
                    trackPageSelected(position);
                    // The songs' sort menu shows on the main page only.
                    getActivity().supportInvalidateOptionsMenu();
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }
            });
        }

        // Sets the initial icon after the pager exists, since updateToolbarIcon returns early when
        // the pager is null.
        updateToolbarIcon();
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();

        // The theme name is the key for looking up the primary color, and that color is then
        // applied through ThemeUtils.
        String key = AppInfoUtils.getThemeName(getActivity());
        int color = com.afollestad.appthemeengine.Config.primaryColor(getActivity(), key);

        ThemeUtils.applyThemeColors(getActivity(), key, color);

        // Re-evaluated on each resume, so the badge disappears once another screen has marked it
        // seen.
        updateToolbarIcon();

    }

    @Override
    public void onStart() {
        super.onStart();


    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (isDarkThemeEnabled()) {
            com.afollestad.appthemeengine.ATE.apply(this, "dark_theme");
        } else {
            com.afollestad.appthemeengine.ATE.apply(this, "light_theme");
        }

        // Starts on the home page and records it as started for analytics.
        viewPager.setCurrentItem(0);
        trackPageSelected(0);

    }

}
