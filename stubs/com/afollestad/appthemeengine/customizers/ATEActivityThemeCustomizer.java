// Stand-in for app-theme-engine's activity theme hook.
package com.afollestad.appthemeengine.a;

public interface a_2 {

    /** Style resource the activity is themed with. */
    int g_();
}
