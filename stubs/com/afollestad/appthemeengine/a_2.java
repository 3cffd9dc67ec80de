// Stand-in for app-theme-engine's fragment and menu theming: views keep the look their theme gives them.
package com.afollestad.appthemeengine;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.Menu;

public class a_2 {

    public static void a(Fragment fragment, String key) {
    }

    public static void a(Activity activity, String key, Menu menu) {
    }
}
