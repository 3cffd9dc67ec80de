/*
 * Helpers that work from a Context: they read the theme preference name, query network and screen
 * state, and show an About dialog. showAboutDialog replaces any fragment tagged "dialog_about"
 * with a new AboutDialogFragment. That fragment builds its own view, starts a BlurTask on a random
 * background image, fills in the app version from the package manager and links the terms page.
 * getThemeName supplies the key that the dialog passes to appthemeengine for its accent colour.
 */
package com.zallalor.timber.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallalor.timber.R;

public class AppInfoUtils {

    public static String getThemeName(Context context){


        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing preference counts as dark, so a fresh install reports dark_theme.
        boolean darkTheme = preferences.getBoolean("dark_theme", true);

        return darkTheme ? "dark_theme" : "light_theme";
    }

    public static void showAboutDialog(AppCompatActivity activity){

        FragmentManager fm = activity.getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // The earlier copy is removed in the same transaction as the new one is shown, so two
        // calls never stack two About dialogs.
        Fragment prev = fm.findFragmentByTag("dialog_about");
        if (prev != null) {
            transaction.remove(prev);
        }
        // Pressing Back then reverses the whole transaction, the removal included.
        transaction.addToBackStack(null);

        DialogFragment dialogFragment = new AboutDialogFragment();
        dialogFragment.show(transaction, "dialog_about");

    }

    public static String getNetworkType(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        // Returns NONE when there is no active network, and otherwise the platform type name such
        // as WIFI or MOBILE.
        return info != null ? info.getTypeName() : "NONE";
    }

    public static boolean isScreenOn(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return powerManager.isScreenOn();
    }

    public static class AboutDialogFragment extends DialogFragment {

        /**
         * Kept as a field so BlurTask has a target, and so the fallback image can be set on it if
         * starting the blur fails.
         */
        private ImageView backgroundImage;

        String termsUrl = "http://apphost.example/terms.html";

        /**
         * The framework recreates fragments through a public no-argument constructor, for example
         * after a configuration change.
         */
        public AboutDialogFragment(){

        }



        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with a null parent, and AlertDialog.Builder.setView attaches it later.
            // Layout params from the XML root are therefore not applied.
            RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.dialog_about, null);
            TextView title = (TextView) layout.findViewById(R.id.about_title);
            title.setTypeface(TypefaceUtils.getTypeface(getActivity()));
            final TextView appVersion = (TextView) layout.findViewById(R.id.app_version);
            TextView dismiss = (TextView) layout.findViewById(R.id.dismiss_dialog);

            dismiss.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            backgroundImage = (ImageView) layout.findViewById(R.id.about_bg);
            if (getActivity() != null) {
                try {
                    // Any exception while decoding or starting the task, such as running out of
                    // memory, falls back to the plain bg_album image.
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(),BlurUtils.getRandomBackground());
                    BlurTask task = new BlurTask(getActivity(), backgroundImage);
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Bitmap[]{bitmap});

                } catch (Exception e) {
                    backgroundImage.setImageResource(R.mipmap.bg_album);
                }
            }

            TextView source = (TextView)layout.findViewById(R.id.source);
            source.setTextColor(com.afollestad.appthemeengine.Config.accentColor(getActivity(), getThemeName(getActivity())));
            source.setText(Html.fromHtml("<u>Service Terms & Privacy Policy</u>"));
            source.setClickable(true);
            source.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // If this throws, for example because no app handles ACTION_VIEW for the link,
                    // the exception is swallowed and the tap does nothing.
                    try{
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(termsUrl));
                        startActivity(browserIntent);
                    }catch (Exception e){

                    }

                }
            });

            try {
                // Flag 0 asks only for basic package info. versionName fills both the title's
                // format argument and the version line.
                PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
                final String version = pInfo.versionName;
                    title.setText(getResources().getString(R.string.about_title, version));
                    appVersion.append("  " + version);
            } catch (PackageManager.NameNotFoundException e) {
                // If the lookup fails, the title and version views keep the text from the layout.
                e.printStackTrace();
            }


            // The custom layout takes the place of the standard title and buttons, so closing the
            // dialog goes through the dismiss text view or Back.
            return new AlertDialog.Builder(getActivity(), R.style.RateAlertDialogStyle)
                    .setView(layout)
                    .create();

        }
    }
}
