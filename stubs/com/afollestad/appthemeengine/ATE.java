// Stand-in for app-theme-engine's ATE: views, fragments and menus keep the look their theme gives them.
package com.afollestad.appthemeengine;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.View;

public class ATE {

    public static void apply(View view, String key) {
    }

    public static void apply(Fragment fragment, String key) {
    }

    public static void applyMenu(Activity activity, String key, Menu menu) {
    }
}
