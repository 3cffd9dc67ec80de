/*
 * Asks whether to leave the app and fills part of the dialog with a native ad. Confirming finishes
 * the hosting activity, while the other button only dismisses. The ad container is found while the
 * dialog view is built and kept in a field. onResume then loads an ad into it one second later.
 * The static isShowing flag is set on resume and cleared on dismiss.
 */
package com.zallalor.timber.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallalor.timber.R;
import com.zallalor.timber.analytics.Analytics;
import com.zallalor.timber.startup.ContainerHolder;
import com.zallalor.timber.ui.AppInfoUtils;
import com.zallalor.timber.ui.BlurTask;
import com.zallalor.timber.ui.BlurUtils;
import com.zallalor.timber.ui.TypefaceUtils;
import com.melnovio.libraryads.AdManager;

public class ExitConfirmDialog extends DialogFragment {

    /**
     * Static, so one value is shared by every instance: true from onResume until a dismissal.
     */
    private static boolean isShowing = false;
    private int dialogType;
    private LinearLayout nativeAdContainer;
    private boolean dismissable = true;


    public static ExitConfirmDialog newInstance(int type) {
        ExitConfirmDialog exitConfirmDialog = new ExitConfirmDialog();
        Bundle b = new Bundle();
        b.putInt("type", type);
        exitConfirmDialog.setArguments(b);
        return exitConfirmDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        dialogType = getArguments().getInt("type");

        String content = getString(R.string.dialog_exit_content);
        String title = getString(R.string.dialog_exit_title);

        View rootView = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.dialog_exit_confirm, null);

        ((TextView) rootView.findViewById(R.id.rate_title)).setTypeface(TypefaceUtils.getTitleTypeface(getActivity()));

        TextView positiveButton = (TextView) rootView.findViewById(R.id.postive_button);
        TextView negativeButton = (TextView) rootView.findViewById(R.id.negative_button);

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Exceptions are swallowed, so a tap that arrives after the fragment has lost
                    // its activity, when getActivity() returns null, does nothing instead of
                    // crashing.
                    getActivity().finish();
                } catch (Exception e) {
                }
            }
        });
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // dismissAllowingStateLoss avoids the exception plain dismiss throws once the
                    // activity state has been saved; anything else thrown is ignored.
                    dismissAllowingStateLoss();
                } catch (Exception e) {
                }
            }
        });

        ImageView blurBg = (ImageView) rootView.findViewById(R.id.rate_bg);
        // A decode or blur-start failure shows the fixed album background instead.
        if (getActivity() != null) {
            try {
                Bitmap blurTemplate = BitmapFactory.decodeResource(getActivity().getResources(), BlurUtils.getRandomBackground());
                new BlurTask(getActivity(), blurBg).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, blurTemplate);
            } catch (Exception e) {
                blurBg.setImageResource(R.mipmap.bg_album);
            }
        }

        // Kept so onResume can place the ad; it stays null until onCreateDialog has run, which
        // onResume checks.
        nativeAdContainer = (LinearLayout) rootView.findViewById(R.id.exit_native_container);

        return new AlertDialog.Builder(getActivity(), R.style.RateAlertDialogStyle).setView(rootView).create();

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        isShowing = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        isShowing = true;
        if (nativeAdContainer != null) {
            // The one-second delay runs on the container's message queue; by the time it fires the
            // fragment may have been detached, hence the null activity check inside.
            nativeAdContainer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() == null)
                        return;

                    boolean largeInteraction = ContainerHolder.shouldShowLargeInteraction();
                    boolean useFacebook = ContainerHolder.shouldUseFacebookNative();

                    // Logs the request with both flags, the network type and whether the screen is
                    // on, joined into one label such as largeAction_true useFb_false followed by
                    // the network and screen parts.
                    Analytics.logAdRequest("largeAction_" + largeInteraction
                            + " useFb_" + useFacebook + " network_" +
                            AppInfoUtils.getNetworkType(getActivity()) + " screen_" +
                            AppInfoUtils.isScreenOn(getActivity()));

                    // A null view means no ad was returned, and the container's current children
                    // stay as they are; a preload for the same placement is started either way for
                    // a later request.
                    ViewGroup adView = AdManager.getInstance().getNativeAdWithLayout(getActivity(), nativeAdContainer, getResources().getString(R.string.fb_main_exit), useFacebook, largeInteraction);
                    AdManager.getInstance().preloadNativeAd(getActivity(), getResources().getString(R.string.fb_main_exit));
                    if (adView != null) {
                        // Old children are cleared first, so repeated resumes replace the ad
                        // rather than stacking a second one.
                        nativeAdContainer.removeAllViews();
                        nativeAdContainer.addView(adView);
                        Analytics.logAdShown("exit app");
                    }
                }
            }, 1000L);
        }
    }
}
