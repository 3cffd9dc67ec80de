package com.zallalor.timber.ui;

import android.app.Activity;

import com.zallalor.timber.R;
import com.zallalor.timber.slidinguppanel.SlidingUpPanelLayout;

public class NavigationUtils {

    /**
     * Collapses the now-playing panel, the outer SlidingUpPanelLayout of the main screen.
     */
    public static void closeNowPlaying(Activity activity) {
        SlidingUpPanelLayout panel = (SlidingUpPanelLayout) activity.findViewById(R.id.sliding_layout);
        if (panel != null) {
            panel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }
    }
}
