// Stand-in for app-theme-engine's status bar hook.
package com.afollestad.appthemeengine.customizers;

public interface ATEStatusBarCustomizer {

    /** Light status bar mode, on the scale of Config.lightStatusBarMode. */
    int getLightStatusBarMode();

    /** Status bar colour. */
    int getStatusBarColor();
}
