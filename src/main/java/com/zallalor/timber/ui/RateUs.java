/*
 * Singleton that decides when to show a rating prompt and drives its dialog. Counts of app opens
 * and plays plus a not_show_again flag live in the rate_us SharedPreferences, so init must run
 * before any counter or show method, since prefs and context are set only there. The dialog opens
 * with a Later button and a rating bar; each rating change rebinds the same buttons to a store
 * link for five stars or an e-mail feedback form for fewer. Any dismissal resets both counters,
 * while only the panel buttons set not_show_again.
 */
package com.zallalor.timber.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zallalor.timber.R;
import com.zallalor.timber.analytics.Analytics;

public class RateUs
{
    private ImageView bgImage;
    private SharedPreferences prefs;
    private Context context;
    private AlertDialog dialog;
    /**
     * Created lazily by getInstance; the view fields below belong to the dialog built by the most
     * recent showRateUsDialog call.
     */
    private static RateUs instance;
    private TextView positiveButton;
    private TextView negativeButton;
    private TextView ratingMessage;

    private RateUs()
    {
    }

    public static RateUs getInstance()
    {
        if (instance == null) {
            instance = new RateUs();
        }
        return instance;
    }

    private void showFiveStarsPanel(final Context hostContext, int level)
    {
        // Turns the positive button into a store link and shows the cancel button; both choices
        // set not_show_again, so the prompt stops appearing.
        positiveButton.setText(context.getString(R.string.btn_rate_us));
        positiveButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                Analytics.logRateUsEvent("Five Stars");
                RateUs.this.dialog.dismiss();
                RateUs.this.disableRateUs();

                // Tries the market scheme first and falls back to the web store page when no app
                // handles it; the fallback uses the package name of the context given to init.
                Uri uri = Uri.parse("market://details?id=" + hostContext.getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                // NO_HISTORY keeps the store out of the back stack once the user leaves it, and
                // NEW_DOCUMENT with MULTIPLE_TASK opens it as its own task.
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                try {
                    hostContext.startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    hostContext.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + RateUs.this.context.getPackageName())));
                }
            }
        });

        negativeButton.setVisibility(View.VISIBLE);
        negativeButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                Analytics.logRateUsEvent("Five Stars Cancel");
                RateUs.this.dialog.dismiss();
                RateUs.this.disableRateUs();
            }
        });
        ratingMessage.setText(context.getString(R.string.rateus_msg) );
    }

    private void showFeedbackPanel(final Context hostContext, final int level)
    {
        // Same button wiring as the five-star panel, but the positive button opens an e-mail
        // chooser addressed to the feedback address resource, and level is sent with the analytics
        // event.
        positiveButton.setText(context.getString(R.string.feed_back));
        positiveButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                Analytics.logRateUsEvent("Not Five Stars Num = " + level);

                RateUs.this.dialog.dismiss();
                RateUs.this.disableRateUs();

                Intent it = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto", RateUs.this.context.getResources().getString(R.string.email_us_addr),
                        null));


                hostContext.startActivity(Intent.createChooser(it,
                        RateUs.this.context.getResources().getString(R.string.email_us_title)));
            }
        });

        negativeButton.setVisibility(View.VISIBLE);
        negativeButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                Analytics.logRateUsEvent("Not Five Stars Cancel" );
                RateUs.this.dialog.dismiss();
                RateUs.this.disableRateUs();
            }
        });
        ratingMessage.setText(context.getString(R.string.feedback_msg));
    }

    private boolean hasOpenedAppFiveTimes()
    {
        Log.d("RateUs", "openAppFiveTimes:" + this.prefs.getInt("open_app_times", 0));
        // Five or more recorded opens qualify; hasPlayedFiveTimes applies the same threshold to
        // plays.
        return this.prefs.getInt("open_app_times", 0) >= 5;
    }

    private boolean hasPlayedFiveTimes()
    {
        Log.d("RateUs", "playingFiveTimes:" + this.prefs.getInt("playing_times", 0));
        return this.prefs.getInt("playing_times", 0) >= 5;
    }

    public void init(Context context)
    {
        Log.d("RateUs", "init");
        this.context = context;
        this.prefs = context.getSharedPreferences("rate_us", Context.MODE_PRIVATE);
    }

    public void addAppOpenTimes()
    {
        int openAppTimes = this.prefs.getInt("open_app_times", 0);
        Log.d("RateUs", "addAppOpenTimes:" + openAppTimes);
        // Read, add one, write back; apply updates the in-memory prefs at once and saves to disk
        // asynchronously.
        this.prefs.edit().putInt("open_app_times", openAppTimes + 1).apply();
    }

    public void showRateUsDialogIfNeeded(Context context)
    {
        Log.d("RateUs", "showRateUsDialogIfMeetsConditions:" + this.prefs.getBoolean("not_show_again", false));

        // Shown only while not disabled and once either counter reaches five.
        if ((this.prefs != null) && (!this.prefs.getBoolean("not_show_again", false))) {
            if ((hasPlayedFiveTimes()) || (hasOpenedAppFiveTimes())) {
                showRateUsDialog(context);
            }
        }
    }

    public void addPlayingTimes()
    {
        int openMusicTimes = this.prefs.getInt("playing_times", 0);
        Log.d("RateUs", "addPlayingTimes:" + openMusicTimes);
        this.prefs.edit().putInt("playing_times", openMusicTimes + 1).apply();
    }

    public void showRateUsDialog(final Context context) {

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View rateUsDialog = inflater.inflate(R.layout.dialog_rate_us, null);

        // A fresh dialog is built on each call; its dismiss listener resets both counters however
        // it closes, including after a panel button.
        this.dialog = new AlertDialog.Builder(context, R.style.RateAlertDialogStyle)
                .setOnDismissListener(new DialogInterface.OnDismissListener()
                {
                    public void onDismiss(DialogInterface dialog) {
                        RateUs.this.resetCounters();
                    }
                }).create();

        // Requested before show, as window features must be set before the dialog's content is
        // created.
        this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.dialog.setView(rateUsDialog);


        TextView rateTitle = (TextView) rateUsDialog.findViewById(R.id.rate_title);
        rateTitle.setTypeface(TypefaceUtils.getTypeface(context));

        positiveButton = (TextView) rateUsDialog.findViewById(R.id.postive_button);
        // Initial Later action: reset counters and close without disabling, so the prompt can
        // return after five more opens or plays.
        positiveButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                Analytics.logRateUsEvent("Later");
                RateUs.this.resetCounters();
                RateUs.this.dialog.dismiss();
            }
        });

        bgImage = (ImageView) rateUsDialog.findViewById(R.id.rate_bg);
        if (context != null) {
            try {
                // The background is blurred on the thread pool; this catch covers only decoding
                // and starting the task, since BlurTask catches its own blur errors, and falls
                // back to a fixed image.
                Bitmap rateBgBitmap = BitmapFactory.decodeResource(context.getResources(),
                        BlurUtils.getRandomBackground());
                new BlurTask(context, bgImage).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        rateBgBitmap);
            } catch (Exception e) {
                bgImage.setImageResource(R.mipmap.bg_album);
            }
        }

        positiveButton.setText(context.getString(R.string.later));
        this.negativeButton = (TextView) rateUsDialog.findViewById(R.id.negative_button);

        ratingMessage = (TextView) rateUsDialog.findViewById(R.id.rating_msg);
        ratingMessage.setText(context.getString(R.string.try_to_rate_us_msg));
        RatingBar ratingBar = (RatingBar) rateUsDialog.findViewById(R.id.ratingBar);
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener()
        {
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser)
            {
                // The rating is truncated, e.g. 4.5 gives 4 and the feedback panel; 0 matches no
                // case and leaves the current panel.
                int ratingInt = (int)rating;
                switch (ratingInt) {
                    case 1:
                        ratingBar.setBackgroundDrawable(ContextCompat.getDrawable(context, R.mipmap.star_1));
                        RateUs.this.showFeedbackPanel(context, 1);
                        break;
                    case 2:
                        ratingBar.setBackgroundDrawable(ContextCompat.getDrawable(context, R.mipmap.star_2));
                        RateUs.this.showFeedbackPanel(context, 2);
                        break;
                    case 3:
                        ratingBar.setBackgroundDrawable(ContextCompat.getDrawable(context, R.mipmap.star_3));
                        RateUs.this.showFeedbackPanel(context, 3);
                        break;
                    case 4:
                        ratingBar.setBackgroundDrawable(ContextCompat.getDrawable(context, R.mipmap.star_4));
                        RateUs.this.showFeedbackPanel(context, 4);
                        break;
                    case 5:
                        ratingBar.setBackgroundDrawable(ContextCompat.getDrawable(context, R.mipmap.star_5));
                        RateUs.this.showFiveStarsPanel(context, 5);
                }
            }
        });
        ratingBar.setRating(5.0F);

        Analytics.logRateUsEvent("dialog show");
        this.dialog.show();
    }

    public void resetCounters() {
        // Both counters go to zero; not_show_again is left as it is.
        this.prefs.edit().putInt("playing_times", 0).apply();
        this.prefs.edit().putInt("open_app_times", 0).apply();
    }

    public void disableRateUs() {
        // Permanent: no code in this class sets the flag back to false.
        this.prefs.edit().putBoolean("not_show_again", true).apply();
    }
}
