package com.zallalor.timber.ui;

import android.content.Context;
import android.content.Intent;

import com.zallalor.timber.activities.MainActivity;

public class NavigationUtils {

    public static Intent getNowPlayingIntent(Context context) {
        return new Intent(context, MainActivity.class);
    }
}
