// Stand-in for app-theme-engine's status bar hook.
package com.afollestad.appthemeengine.a;

public interface e {

    /** Light status bar mode, on the scale of e.p. */
    int b();

    /** Status bar colour. */
    int c();
}
