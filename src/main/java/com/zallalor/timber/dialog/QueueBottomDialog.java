/*
 * Keeps one bottom sheet in static state so any caller can close it or ask whether it is on
 * screen.
 */
package com.zallalor.timber.dialog;

import android.util.Log;

import com.zallalor.timber.data.Song2;

import java.util.ArrayList;

public class QueueBottomDialog {
    /**
     * Public, so other code assigns the sheet this class manages.
     */
    public static android.support.design.widget.BottomSheetDialog dialog = null;
    private static ArrayList<Song2> queue = new ArrayList<>();

    public static void dismiss() {
        Log.d("QueueBottomDialog", "cancelDialog");
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }

    public static boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }


}
