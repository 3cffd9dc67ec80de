// Stand-in for app-theme-engine's activity theme hook.
package com.afollestad.appthemeengine.customizers;

public interface ATEActivityThemeCustomizer {

    /** Style resource the activity is themed with. */
    int getActivityTheme();
}
