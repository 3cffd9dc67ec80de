// Stand-in for app-theme-engine's ATEActivity: sets the theme the activity asks for.
package com.afollestad.appthemeengine;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public abstract class ATEActivity extends AppCompatActivity {

    /** The theme config key of this activity ("dark_theme" or "light_theme"). */
    public abstract String a();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (this instanceof com.afollestad.appthemeengine.a.a_2) {
            setTheme(((com.afollestad.appthemeengine.a.a_2) this).g_());
        }
        super.onCreate(savedInstanceState);
    }
}
