package com.zallalor.timber.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.zallalor.timber.R;
import com.zallalor.timber.activities.EqualizerActivity;

public class NavigationUtils {

    /**
     * Called with the application context, so the screen is started in a new task.
     */
    public static void navigateToEqualizer(Context context) {
        Intent intent = new Intent(context, EqualizerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showEqualizerError(Activity activity) {
        Toast.makeText(activity, R.string.equalizer_error, Toast.LENGTH_SHORT).show();
    }
}
