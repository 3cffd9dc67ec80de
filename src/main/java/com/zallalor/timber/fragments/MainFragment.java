/*
 * Builds the home screen: a ViewPager holding song, album and artist list fragments under a
 * TabLayout whose tabs use custom TextViews, so the selected tab can be restyled by hand.
 * onCreateView fills the pager through MainPagerAdapter, sends page changes to analytics and
 * styles the first tab as selected. onViewCreated then applies the theme engine and recolours the
 * tabs from the dark-theme preference, and the tab listener restyles every tab on each selection.
 * The tabLayout and viewPager fields set in onCreateView are read later by onViewCreated and the
 * listener, so that lifecycle order is relied on.
 */
package com.zallalor.timber.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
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

/**
 * Fragment containing ViewPager for showing 3 main sections of the app.
 */

public class MainFragment extends Fragment {

    private TabLayout tabLayout;

    private static boolean darkThemeEnabled = false;

    private ViewPagerFragment.OnPageSelectedListener callback;
    AppSettings themeHelper;
    ViewPager viewPager;

    public void setCallback(ViewPagerFragment.OnPageSelectedListener callback) {
        this.callback = callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        themeHelper = AppSettings.getInstance(getActivity());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_main, container, false);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);

        if (viewPager != null) {
            setupViewPager(viewPager);
            // With three pages, a limit of 2 keeps the other two pages alive whichever page is
            // showing, so switching tabs does not tear down the lists.
            viewPager.setOffscreenPageLimit(2);
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageSelected(int position) {
                    trackPageSelected(position);
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

        }


        tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
        // Creates one tab per adapter page, titled from getPageTitle, and keeps tab selection and
        // the current page in step both ways.
        tabLayout.setupWithViewPager(viewPager);


        int tabCount = tabLayout.getTabCount();

        // Replaces each tab's label with an inflated tab_item TextView. Index 0 gets the selected
        // look because the pager starts on page 0. These colours use the dark palette, and
        // onViewCreated recolours them by theme afterwards.
        for (int i = 0; i < tabCount; i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                TextView textView =
                        (TextView) LayoutInflater.from(getContext()).inflate(R.layout.tab_item, tabLayout, false);
                textView.setText(tab.getText());
                textView.setTextAppearance(getContext(),i ==0 ?R.style.TextAppearance_Tabs_Selected :R.style.TextAppearance_Tabs);
                textView.setTypeface(i==0 ?   TypefaceUtils.getMediumTypeface(getContext())  : TypefaceUtils.getRegularTypeface(getContext()));
                textView.setTextSize(14);
                textView.setTextColor(i==0?getContext().getResources().getColor(R.color.colorAccentDarkDefault):getResources().getColor(android.R.color.secondary_text_dark));
                tab.setCustomView(textView);
            }
        }

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {


            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }


            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                // Restyles every tab, not just the old and new pair, by comparing each with the
                // selected tab. The selected tab gets the Selected appearance, the medium typeface
                // and the accent colour; the rest get the normal appearance, the regular typeface
                // and the secondary text colour.
                int tabCount = tabLayout.getTabCount();

                for (int i = 0; i < tabCount; i++) {
                    TabLayout.Tab tabAtIndex = tabLayout.getTabAt(i);
                    View customView = tabAtIndex != null ? tabAtIndex.getCustomView() : null;
                    if (customView instanceof TextView)
                    {
                        TextView textView = (TextView) customView;
                        textView.setTextAppearance(getContext(),tab.equals(tabAtIndex) ?R.style.TextAppearance_Tabs_Selected :R.style.TextAppearance_Tabs);
                        // When no medium typeface is available, the default font is used in bold
                        // for the selected tab and normal for the others.
                        if (TypefaceUtils.getMediumTypeface(getContext()) != null) {
                            textView.setTypeface(tab.equals(tabAtIndex) ?   TypefaceUtils.getMediumTypeface(getContext())  : TypefaceUtils.getRegularTypeface(getContext()));
                        } else {
                            textView.setTypeface(null, tab.equals(tabAtIndex)?Typeface.BOLD:Typeface.NORMAL);
                        }


                        if (isDarkTheme()) {
                            textView.setTextColor(tab.equals(tabAtIndex)?getContext().getResources().getColor(R.color.colorAccentDarkDefault):getResources().getColor(android.R.color.secondary_text_dark));
                        } else {
                            textView.setTextColor(tab.equals(tabAtIndex)?getContext().getResources().getColor(R.color.colorAccentLightDefault):getResources().getColor(android.R.color.secondary_text_light));
                        }
                        // This comes after setTextAppearance, which applies the style's own text
                        // size if it defines one, so every tab ends at 14sp.
                        textView.setTextSize(14);
                    }
                }
            }
        });


        return rootView;
    }

    private void setupViewPager(ViewPager viewPager) {
        // The child fragment manager ties the page fragments to this fragment. Pages are added in
        // the order songs, albums, artists, and trackPageSelected's positions depend on that
        // order.
        MainPagerAdapter adapter = new MainPagerAdapter(getChildFragmentManager());
        adapter.addFragment(new SongListFragment(), getString(R.string.songs));
        adapter.addFragment(new AlbumFragment(), getString(R.string.albums));
        adapter.addFragment(new ArtistFragment(), getString(R.string.artists));


        viewPager.setAdapter(adapter);

    }

    /**
     * Keeps fragments and titles in two parallel lists, so index i of one matches index i of the
     * other. addFragment is the only way to add a page, and it must run before the adapter is set
     * on a pager, because getCount reads the list size.
     */
    static class MainPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public MainPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the stored instance. A position outside the list throws
            // IndexOutOfBoundsException.
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

    @Override
    public void onPause() {

        super.onPause();
    }

    @Override
    public void onResume() {


        super.onResume();
        // Re-applies the theme colours on every resume, so a theme changed elsewhere shows on
        // return. The theme name is used as the key for the primary colour and is also passed with
        // that colour to ThemeUtils.
        String primaryColorKey = AppInfoUtils.getThemeName(getActivity());
        int primaryColor = com.afollestad.appthemeengine.Config.primaryColor(getActivity(), primaryColorKey);
        ThemeUtils.applyThemeColors(getActivity(),primaryColorKey,primaryColor);

    }

    @Override
    public void onStart() {
        super.onStart();


    }

    /**
     * Track the currently selected page.
     *
     * @param position the page position to track. 0 = songs, 1 = albums, 2 = artists
     */
    private void trackPageSelected(int position) {
           // Positions follow the addFragment order in setupViewPager. Any other position sends no
           // event.
           switch (position)
           {
               case 0:
                   Analytics.trackSongsTabSelected("home");
                   break;

               case 1:
                   Analytics.trackAlbumsTabSelected("home");
                   break;

               case 2:
                   Analytics.trackArtistsTabSelected("home");
                   break;
           }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The theme key given to ATE, dark_theme or light_theme, follows the same preference that
        // isDarkTheme reads.
        if(isDarkTheme()) {
            com.afollestad.appthemeengine.ATE.apply(this, "dark_theme");
        } else {
            com.afollestad.appthemeengine.ATE.apply(this, "light_theme");
        }

        // Starts on page 0, so getSelectedTabPosition below reads the songs tab on a freshly built
        // view.
        viewPager.setCurrentItem(0);

        int tabCount = tabLayout.getTabCount();
        int selectedIndex = tabLayout.getSelectedTabPosition();
        for (int i = 0; i < tabCount; i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                // The cast relies on onCreateView having given every non-null tab a TextView
                // custom view.
                TextView textView = (TextView)tab.getCustomView();
                if (isDarkTheme()) {


                        textView.setTextColor(i == selectedIndex ? getContext().getResources().getColor(android.R.color.primary_text_dark) : getResources().getColor(android.R.color.secondary_text_dark));
                } else {
                        textView.setTextColor(i == selectedIndex ? getContext().getResources().getColor(android.R.color.primary_text_light) : getResources().getColor(android.R.color.secondary_text_light));
                }


                textView.setTextSize(14);


                // This colour is the last one set, so it decides the result: the theme's accent for
                // the selected tab, its secondary text otherwise, as the tab listener sets them.
                int selectedColor = getContext().getResources().getColor(isDarkTheme() ? R.color.colorAccentDarkDefault : R.color.colorAccentLightDefault);
                int normalTextColor = getResources().getColor(isDarkTheme() ? android.R.color.secondary_text_dark : android.R.color.secondary_text_light);

                textView.setTextColor(i == selectedIndex ? selectedColor : normalTextColor);
            }
        }

    }

    private boolean isDarkTheme() {
        // A missing preference counts as dark, so without a stored choice the dark palette and
        // dark ATE key are used.
        return PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("dark_theme", true);
    }
}
