/*
 * Shows a tips dialog whose text, title and image depend on an integer type from newInstance(): 1
 * for the music lock screen, 2 for the charging monitor, 3 for a low-battery alert, and any other
 * value treated like 1. The confirm button saves the checkbox state to AppSettings for that type's
 * feature, logs an enabled or disabled event, tells the listener on acceptance for types 2 and 3,
 * and dismisses. A static flag tracks visibility from onResume() to onDismiss(), so isShowing()
 * reflects any instance.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallalor.timber.R;
import com.zallalor.timber.analytics.Analytics;
import com.zallalor.timber.startup.ContainerHolder;
import com.zallalor.timber.ui.AppSettings;
import com.zallalor.timber.ui.BlurTask;
import com.zallalor.timber.ui.BlurUtils;
import com.zallalor.timber.ui.TypefaceUtils;

public class TipsDialogFragment extends DialogFragment {
    /**
     * Shared by all instances: true after any instance resumes, false after any instance is
     * dismissed.
     */
    private static boolean visible = false;
    private OnTipsAcceptedListener listener;
    /**
     * Read from the arguments in onCreateDialog() and reused by the confirm handler and
     * onResume().
     */
    private int type;

    /**
     * Stores type in the arguments so it survives fragment recreation.
     */
    public static TipsDialogFragment newInstance(int type) {
        TipsDialogFragment fragment = new TipsDialogFragment();
        Bundle b = new Bundle();
        b.putInt("type", type);
        fragment.setArguments(b);
        return fragment;
    }

    public static boolean isShowing() {
        return visible;
    }

    public void setListener(OnTipsAcceptedListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String content;
        String title;
        int iconId;

        // getArguments() is null for a fragment not made by newInstance(), which would throw here.
        type = getArguments().getInt("type");
        switch (type) {
            case 1:
                content = getString(R.string.tips_lock_screen);
                title = getString(R.string.tips_title);
                iconId = R.mipmap.bg_openlockscreen;
                break;
            case 2:
                content = getString(R.string.tips_charging_lock);
                title = getString(R.string.charge_monitor);
                iconId = R.mipmap.bg_chargingmonitor;
                break;
            case 3:
                // The charging alert level from ContainerHolder is formatted into the message as
                // text.
                content = getString(R.string.tips_battery_low, String.valueOf(ContainerHolder.getChargingAlert()));
                title = getString(R.string.charge_monitor);
                iconId = R.mipmap.bg_chargingmonitor;
                break;
            default:
                content = getString(R.string.tips_lock_screen);
                title = getString(R.string.tips_title);
                iconId = R.mipmap.bg_openlockscreen;
                break;
        }
        LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RelativeLayout rootView = (RelativeLayout) inflater.inflate(R.layout.dialog_tips_alert, null);
        TextView tipsTitle = (TextView) rootView.findViewById(R.id.tips_title);
        tipsTitle.setTypeface(TypefaceUtils.getTypeface(getActivity()));
        tipsTitle.setText(title);
        ImageView tipsIcon = (ImageView) rootView.findViewById(R.id.tips_icon);
        tipsIcon.setImageResource(iconId);
        final CheckBox checkBox = (CheckBox) rootView.findViewById(R.id.checkBox);
        // Checked by default, so confirming without touching it enables the feature.
        checkBox.setChecked(true);
        TextView tipsContent = (TextView) rootView.findViewById(R.id.tips_content);
        tipsContent.setText(content);
        // Tapping the message text toggles the checkbox as well.
        tipsContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkBox != null) {
                    checkBox.setChecked(!checkBox.isChecked());
                }
            }
        });

        TextView confirm = (TextView) rootView.findViewById(R.id.confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isLockScreenEnable = checkBox.isChecked();
                Log.d("TipsDialog", "isLockScreenEnable:" + isLockScreenEnable);

                String itemClicked;
                // Types 2 and 3 both write the charge lock setting and call the listener only when
                // the box is checked; type 1 and the default write the music lock setting and have
                // no callback.
                switch (type) {
                    case 1:
                        itemClicked = "tips_dialog_music";
                        AppSettings.getInstance(getContext()).setMusicLockEnabled(getContext(), isLockScreenEnable);
                        break;
                    case 2:
                        itemClicked = "tips_dialog_charging";
                        AppSettings.getInstance(getContext()).setChargeLockEnabled(getContext(), isLockScreenEnable);
                        if (listener != null && isLockScreenEnable) {
                            listener.onTipsAccepted();
                        }
                        break;
                    case 3:
                        itemClicked = "tips_dialog_battery_low";
                        AppSettings.getInstance(getContext()).setChargeLockEnabled(getContext(), isLockScreenEnable);
                        if (listener != null && isLockScreenEnable) {
                            listener.onTipsAccepted();
                        }
                        break;
                    default:
                        itemClicked = "tips_dialog_music";
                        AppSettings.getInstance(getContext()).setMusicLockEnabled(getContext(), isLockScreenEnable);
                        break;
                }
                // The event name comes from the switch; for example, type 3 with the box cleared
                // logs a disabled tips_dialog_battery_low.
                if (isLockScreenEnable) {
                    Analytics.trackEnabled(itemClicked);
                } else {
                    Analytics.trackDisabled(itemClicked);
                }
                // Goes through DialogFragment.dismiss(), which ends in onDismiss() and clears
                // visible.
                dismiss();
            }
        });
        ImageView bg = (ImageView) rootView.findViewById(R.id.tips_bg);

        // Decodes a random background and blurs it into bg on the shared thread pool, off the main
        // thread. Only errors while decoding or starting the task reach the catch, which shows
        // bg_album instead.
        if (getActivity() != null && bg != null) {
            try {
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), BlurUtils.getRandomBackground());
                new BlurTask(getActivity(), bg).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bitmap);
            } catch (Exception e) {
                bg.setImageResource(R.mipmap.bg_album);
            }
        }
        // No dialog buttons are set; confirm lives in the custom layout, styled by
        // RateAlertDialogStyle.
        return new AlertDialog.Builder(getActivity(),
                R.style.RateAlertDialogStyle).setView(rootView).create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        visible = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        visible = true;

        // onResume() runs each time the fragment resumes, not just once, so the shown event and
        // the charging alert record repeat on every return to the foreground.
        String event;
        switch (type) {
            case 1:
                event = "show_playing_tips";
                break;
            case 2:
                event = "show_charging_alert";
                AppSettings.getInstance(getActivity()).recordChargingAlertShown();
                break;
            case 3:
                event = "show_battery_low_alert";
                AppSettings.getInstance(getActivity()).recordChargingAlertShown();
                break;
            default:
                event = "show_playing_tips";
                break;
        }
        Analytics.trackShown(event);
    }

    /**
     * Called on confirm with the box checked, for types 2 and 3 only.
     */
    public interface OnTipsAcceptedListener {
        void onTipsAccepted();
    }
}
