// Stand-in for app-theme-engine's ATE: views keep the look their theme gives them.
package com.afollestad.appthemeengine;

import android.view.View;

public class ATE {

    public static void apply(View view, String key) {
    }
}
