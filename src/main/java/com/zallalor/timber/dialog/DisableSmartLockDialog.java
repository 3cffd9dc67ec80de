/*
 * Confirms turning off one of two lock-screen features, picked by an int type stored in the
 * fragment arguments. The type chooses the message text, which setting the confirm button switches
 * off in AppSettings, and which analytics labels both buttons log. Once the setting is written, a
 * SmartLockChangedEvent is posted on the default EventBus and the dialog dismisses. Cancel only
 * logs and dismisses.
 */
package com.zallalor.timber.dialog;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallalor.timber.R;
import com.zallalor.timber.analytics.Analytics;
import com.zallalor.timber.events.SmartLockChangedEvent;
import com.zallalor.timber.ui.AppSettings;
import com.zallalor.timber.ui.BlurTask;
import com.zallalor.timber.ui.BlurUtils;
import com.zallalor.timber.ui.TypefaceUtils;

import org.greenrobot.eventbus.EventBus;

public class DisableSmartLockDialog extends DialogFragment {

    /**
     * Any int is accepted; 2 selects the charging lock and every other value falls through to the
     * music-lock branches below.
     */
    public static DisableSmartLockDialog newInstance(int type) {
        DisableSmartLockDialog dialog = new DisableSmartLockDialog();
        Bundle b = new Bundle();
        b.putInt("type", type);
        dialog.setArguments(b);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final int type = getArguments().getInt("type");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.RateAlertDialogStyle);
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_disable_smart_lock, null);
        builder.setView(view);

        ((TextView) view.findViewById(R.id.dialog_title)).setTypeface(TypefaceUtils.getTitleTypeface(getActivity()));

        TextView contentView = (TextView) view.findViewById(R.id.disable_msg);

        // type 2 is the charging lock, any other type the music lock
        switch (type) {
            case 2:
                contentView.setText(R.string.charge_lock_disable_message);
                break;
            default:
                contentView.setText(R.string.music_lock_disable_message);
                break;
        }

        ImageView blurBg = (ImageView) view.findViewById(R.id.dialog_bg);
        // A decode or blur-start failure shows the fixed album background instead.
        if (getActivity() != null && blurBg != null) {
            try {
                Bitmap blurTemplate = BitmapFactory.decodeResource(getResources(), BlurUtils.getRandomBackground());
                new BlurTask(getActivity(), blurBg).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, blurTemplate);
            } catch (Exception e) {
                blurBg.setImageResource(R.mipmap.bg_album);
            }
        }

        view.findViewById(R.id.btn1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (type) {
                    case 2:
                        Analytics.logSmartLockEvent("lock_screen_charging");
                        // The setting is written before the event is posted, so a subscriber
                        // reading AppSettings on SmartLockChangedEvent sees the disabled value.
                        AppSettings.getInstance(getActivity()).setChargeLockEnabled(getActivity(), false);
                        break;
                    default:
                        Analytics.logSmartLockEvent("lock_screen_music");
                        AppSettings.getInstance(getActivity()).setMusicLockEnabled(getActivity(), false);
                        break;
                }
                // The event carries no data, so subscribers must read the current settings
                // themselves to learn which lock changed.
                EventBus.getDefault().post(new SmartLockChangedEvent());
                dismiss();
            }
        });

        // Cancelling changes no setting and posts no event.
        view.findViewById(R.id.btn2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (type) {
                    case 2:
                        Analytics.logSmartLockEvent("cancel_charging");
                        break;
                    default:
                        Analytics.logSmartLockEvent("cancel_music");
                        break;
                }
                dismiss();
            }
        });

        return builder.create();

    }


}
