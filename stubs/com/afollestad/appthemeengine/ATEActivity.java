// Stand-in for app-theme-engine's ATEActivity: sets the theme the activity asks for.
package com.afollestad.appthemeengine;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.afollestad.appthemeengine.customizers.ATEActivityThemeCustomizer;

public abstract class ATEActivity extends AppCompatActivity {

    /** The theme config key of this activity ("dark_theme" or "light_theme"). */
    public abstract String getATEKey();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (this instanceof ATEActivityThemeCustomizer) {
            setTheme(((ATEActivityThemeCustomizer) this).getActivityTheme());
        }
        super.onCreate(savedInstanceState);
    }
}
