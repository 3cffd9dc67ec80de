/*
 * Minimal themed activity without playback service binding: it takes its theme-engine key from
 * AppInfoUtils and routes hardware volume keys to the music stream.
 */
package com.zallalor.timber.activities;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;

import com.afollestad.appthemeengine.ATEActivity;
import com.zallalor.timber.ui.AppInfoUtils;

public class BaseThemedActivity extends ATEActivity {

    @Override
    public String getATEKey() {
        return AppInfoUtils.getThemeName((Context) this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

}
