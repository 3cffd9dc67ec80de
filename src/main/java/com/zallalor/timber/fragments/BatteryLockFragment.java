/*
 * Drives a charging lock screen showing the clock, the date, the battery percentage, three
 * charging-stage indicators with two dot rows, and a remaining or standby time, all read from the
 * BatteryStatus singleton. onResume starts a one-second Timer. Each tick posts to a main-thread
 * handler that redraws the clock and calls refreshBatteryStatus, and onPause cancels the timer.
 * The fragment is registered on EventBus from onCreate to onDestroy, and a SmartLockChangedEvent
 * finishes the host activity. A native ad is requested one second after the view is built. The
 * overflow menu opens a dialog for turning the feature off.
 */
package com.zallalor.timber.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.PopupMenu;
import android.text.SpannableStringBuilder;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zallalor.timber.R;
import com.zallalor.timber.analytics.Analytics;
import com.zallalor.timber.startup.ContainerHolder;
import com.zallalor.timber.data.BatteryStatus;
import com.zallalor.timber.events.SmartLockChangedEvent;
import com.zallalor.timber.events.UpdateTrickleTime;
import com.zallalor.timber.ui.AppInfoUtils;
import com.zallalor.timber.widgets.BlinkImageView;
import com.zallalor.timber.widgets.DotProgress;
import com.romainpiel.shimmer.Shimmer;
import com.romainpiel.shimmer.ShimmerTextView;
import com.melnovio.libraryads.AdManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BatteryLockFragment extends Fragment {

    private static final String TAG = "BatteryLockFragment";

    private TextView timeText;
    private TextView dateText;
    private DotProgress dotProgress1, dotProgress2;

    /**
     * refreshBatteryStatus drives these stage indicators. Speed blinks below 80 percent,
     * continuous blinks from 80 to 99, and trickle blinks at 100 until the trickle delay reaches
     * zero.
     */
    private BlinkImageView speedIndicator, continuousIndicator, trickleIndicator;
    private TextView speedText, continuousText, trickleText;
    private TextView batteryTimeInfo;
    private TextView batteryLevel;
    private View topBar;
    private Shimmer shimmer;
    private ShimmerTextView shimmerText;
    private FrameLayout adContainer;

    /**
     * Bound to the main looper because TimerTask.run executes on the Timer's own background
     * thread, and views may only be touched from the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Replaced on every onResume and cancelled in onPause; a cancelled java.util.Timer cannot
     * schedule again, so each resume needs a new one.
     */
    private Timer clockTimer;

    public static BatteryLockFragment newInstance() {
        return new BatteryLockFragment();
    }

    /**
     * Maps a percentage onto two three-step dot rows. Below 80, the first row steps at 27 and 54
     * and the second row is off (-1). From 80 up, the first row is full and the second steps at 87
     * and 94. For example, 60 gives row one step 2 with row two off, and 90 gives row one step 2
     * with row two step 1.
     */
    private void updateDotProgress(int battery) {
        if (battery < 80) {
            // 两组dot都灭，第一组dot根据battery的值进行显示对应的灯光
            if (battery >= 0 && battery < 27) {
                dotProgress1.setStep(0);
            } else if (27 <= battery && battery < 54) {
                dotProgress1.setStep(1);
            } else {
                dotProgress1.setStep(2);
            }
            dotProgress2.setStep(-1);

        } else {
            // 第一组dot全亮,第二组根据battery的值进行显示对应的灯光
            dotProgress1.setStep(2);

            if (80 <= battery && battery < 87) {
                dotProgress2.setStep(0);

            } else if (87 <= battery && battery < 94) {
                dotProgress2.setStep(1);
            } else {
                dotProgress2.setStep(2);
            }
        }
    }

    /**
     * Replaces whatever time text was shown with a single styled label and no numbers.
     */
    private void showChargeComplete(String stage) {
        TextAppearanceSpan spanStage = new TextAppearanceSpan(getContext(), R.style.ChargeCompleteStyle);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        int start = builder.length();
        builder.append(stage);
        builder.setSpan(spanStage, start, builder.length(), android.text.Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        batteryTimeInfo.setText(builder);
    }

    /**
     * Builds the stage label followed by the hours, hour suffix, minutes and minute suffix, each
     * with its own style. The hour part is skipped when hours is 0, but minutes are always
     * written, so (label, 0, 7) shows only the label, 7 and the minute suffix.
     */
    private void showChargeTime(String stage, int hours, int minutes) {
        TextAppearanceSpan spanStage = new TextAppearanceSpan(getContext(), R.style.ChargeStageLabelStyle);
        // Hours and minutes need separate span objects even with the same style, because setting
        // one span object again on the same text moves it instead of copying it.
        TextAppearanceSpan spanHour = new TextAppearanceSpan(getContext(), R.style.ChargeTimeStyle);
        TextAppearanceSpan spanMinute = new TextAppearanceSpan(getContext(), R.style.ChargeTimeStyle);
        TextAppearanceSpan spanHourSuffix = new TextAppearanceSpan(getContext(), R.style.ChargeUnitStyle);
        TextAppearanceSpan spanMinuteSuffix = new TextAppearanceSpan(getContext(), R.style.ChargeUnitStyle);

        SpannableStringBuilder builder = new SpannableStringBuilder();

        int start = builder.length();
        builder.append(stage);
        // INCLUSIVE_EXCLUSIVE means text later inserted at the span's start takes its style, while
        // text appended at its end does not. That is why each part is styled with its own start
        // offset.
        builder.setSpan(spanStage, start, builder.length(), android.text.Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        if (hours > 0) {
            // only if hours > 0 , we show hour field.
            start = builder.length();
            builder.append(String.valueOf(hours));
            builder.setSpan(spanHour, start, builder.length(), android.text.Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            start = builder.length();
            builder.append(getResources().getString(R.string.notification_span_h));
            builder.setSpan(spanHourSuffix, start, builder.length(), android.text.Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        start = builder.length();
        builder.append(String.valueOf(minutes));
        builder.setSpan(spanMinute, start, builder.length(), android.text.Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        start = builder.length();
        builder.append(getResources().getString(R.string.notification_span_m));
        builder.setSpan(spanMinuteSuffix, start, builder.length(), android.text.Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        batteryTimeInfo.setText(builder);
    }

    /**
     * Picks one of four display states from the charging flag and the percentage: fast charge
     * below 80, continuous from 80 to 99, trickle or complete at 100 and above, and standby when
     * not charging.
     */
    private void refreshBatteryStatus() {
        BatteryStatus batteryStatus = BatteryStatus.getInstance();
        int battery = batteryStatus.getPercent();
        showBatteryPercent(battery);

        if (batteryStatus.isCharging()) {
            if (battery < 80) {
                /**充电中*/
                /**快充图标闪烁*/
                speedIndicator.startBlink();
                continuousIndicator.resetToMinAlpha();
                continuousIndicator.stopBlink();
                trickleIndicator.resetToMinAlpha();
                trickleIndicator.stopBlink();
                /**快冲文字背景亮起*/
                speedText.setEnabled(true);
                continuousText.setEnabled(false);
                trickleText.setEnabled(false);
                int remainingTime = batteryStatus.getRemainingTime();
                // getRemainingTime is split as seconds. For example, 5000 gives 1 hour and (5000 -
                // 3600) / 60 = 23 minutes, and the leftover 20 seconds are dropped.
                int hours = remainingTime / 3600;
                int minutes = (remainingTime - hours * 3600) / 60;

                showChargeTime(getString(R.string.charging_label_charging), hours, minutes);
            } else if (battery >= 80 && battery < 100) {
                /**连续充中*/
                speedIndicator.stopBlink();
                speedIndicator.resetToFullAlpha();
                /**全速图标闪烁*/
                continuousIndicator.startBlink();
                trickleIndicator.stopBlink();
                trickleIndicator.resetToMinAlpha();
                /**全速文字背景亮起*/
                speedText.setEnabled(false);
                continuousText.setEnabled(true);
                trickleText.setEnabled(false);
                int remainingTime = batteryStatus.getRemainingTime();
                int hours = remainingTime / 3600;
                int minutes = (remainingTime - hours * 3600) / 60;

                showChargeTime(getString(R.string.charging_label_charging), hours, minutes);
            } else {
                /**涓流充电中*/
                int tickleDelaySeconds = batteryStatus.getTickleDelay();

                /**快冲和全速都亮起*/
                speedIndicator.stopBlink();
                speedIndicator.resetToFullAlpha();
                continuousIndicator.stopBlink();
                continuousIndicator.resetToFullAlpha();

                /**快全文字都不亮起*/
                speedText.setEnabled(false);
                continuousText.setEnabled(false);

                if (tickleDelaySeconds == 0) {
                    // 充满时, display charging complete
                    trickleIndicator.stopBlink();
                    trickleIndicator.resetToFullAlpha();
                    trickleText.setEnabled(false);

                    showChargeComplete(getString(R.string.charging_complete));

                } else {
                    /**涓流图标闪烁*/
                    trickleIndicator.startBlink();
                    /**涓流文字背景亮起*/
                    trickleText.setEnabled(true);
                    String chargeLabel = getString(R.string.charging_label_trickle);
                    // Adding 30 before the integer division rounds to the nearest minute: 89
                    // seconds gives 119 / 60 = 1, while 90 gives 120 / 60 = 2. hours stays 0, so
                    // showChargeTime omits the hour part.
                    tickleDelaySeconds = tickleDelaySeconds + 30;
                    int hours = 0;
                    int minutes = tickleDelaySeconds / 60;

                    showChargeTime(chargeLabel, hours, minutes);

                }
            }

            // 联动
            updateDotProgress(battery);

        } else {
            // not charging ,display standby time
            speedIndicator.stopBlink();
            speedIndicator.resetToMinAlpha();
            continuousIndicator.stopBlink();
            continuousIndicator.resetToMinAlpha();
            trickleIndicator.stopBlink();
            trickleIndicator.resetToMinAlpha();
            dotProgress1.setStep(-1);
            dotProgress2.setStep(-1);
            // 快全涓流文字背景都不亮
            speedText.setEnabled(false);
            continuousText.setEnabled(false);
            trickleText.setEnabled(false);

            // estimateTime is treated as minutes. For example, 135 gives 2 hours and 15 minutes.
            int timeInMinutes = batteryStatus.estimateTime();
            Log.d(TAG, "timeInMinutes:" + timeInMinutes);
            int hours = timeInMinutes / 60;
            int minutes = timeInMinutes % 60;
            Log.d(TAG, "hours:" + hours + ", minutes:" + minutes);
            showChargeTime(getString(R.string.charging_label_standby), hours, minutes);

        }
    }

    /**
     * The number and the percent sign get different text appearances, so the digits can be styled
     * apart from the symbol.
     */
    private void showBatteryPercent(int battery) {
        TextAppearanceSpan spanNum = new TextAppearanceSpan(getContext(), R.style.ChargeBatteryPercentNum);
        TextAppearanceSpan spanPercent = new TextAppearanceSpan(getContext(), R.style.ChargeBatteryPercent);

        SpannableStringBuilder builder = new SpannableStringBuilder();

        int start = builder.length();
        builder.append(String.valueOf(battery));
        builder.setSpan(spanNum, start, builder.length(), android.text.Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        start = builder.length();
        builder.append("%");
        builder.setSpan(spanPercent, start, builder.length(), android.text.Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        batteryLevel.setText(builder);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    private void logDebug(String msg) {
        Log.d(TAG, msg);
    }

    private void showDisableDialog() {
        FragmentManager fm = getChildFragmentManager();
        com.zallalor.timber.dialog.DisableSmartLockDialog dialog = com.zallalor.timber.dialog.DisableSmartLockDialog.newInstance(2);
        dialog.show(fm, "disable_dialog");
    }

    /**
     * Logs the ad configuration, then asks AdManager for a native ad view. A null view or any
     * exception leaves the container unchanged and returns early, so the "battery lock" screen
     * event is logged only after an ad was actually placed.
     */
    private void loadAd() {
        try {
            boolean largeInteraction = ContainerHolder.shouldShowLargeInteraction();
            boolean useFb = ContainerHolder.shouldUseFacebookNative();
            Analytics.logAdEvent("largeAction_" + largeInteraction + " useFb_" + useFb
                    + " network_" + AppInfoUtils.getNetworkType(getActivity())
                    + " screen_" + AppInfoUtils.isScreenOn(getActivity()));

            ViewGroup adView = AdManager.getInstance().getBatteryNativeAd(getActivity(), adContainer,
                    getResources().getString(R.string.fb_battery_lock), useFb, largeInteraction);

            if (adView == null) {
                return;
            }
            // Clearing the container first keeps a repeated load from stacking several ad views.
            adContainer.removeAllViews();
            adContainer.addView(adView);
        } catch (Exception e) {
            return;
        }
        Analytics.logScreen("battery lock");

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so events arrive for the whole fragment
        // lifetime, even while no view exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        logDebug("onCreateView");
        View view = inflater.inflate(R.layout.fragment_battery_lock, container, false);
        timeText = (TextView) view.findViewById(R.id.time);
        dateText = (TextView) view.findViewById(R.id.date);

        topBar = view.findViewById(R.id.top_bar);

        adContainer = (FrameLayout) view.findViewById(R.id.native_ad_container);
        // Posted with a 1000 ms delay on the container's own queue, so loadAd runs on the main
        // thread after the layout is in place.
        adContainer.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadAd();

            }
        }, 1000);

        dotProgress1 = (DotProgress) view.findViewById(R.id.dot_progress_1);
        dotProgress2 = (DotProgress) view.findViewById(R.id.dot_progress_2);
        speedIndicator = (BlinkImageView) view.findViewById(R.id.speed_indicator);
        continuousIndicator = (BlinkImageView) view.findViewById(R.id.continuous_indicator);
        trickleIndicator = (BlinkImageView) view.findViewById(R.id.trickle_indicator);
        speedText = (TextView) view.findViewById(R.id.text_speed);
        continuousText = (TextView) view.findViewById(R.id.text_continuous);
        trickleText = (TextView) view.findViewById(R.id.text_trickle);
        batteryTimeInfo = (TextView) view.findViewById(R.id.battery_time_info);
        batteryLevel = (TextView) view.findViewById(R.id.battery_level);

        shimmerText = (ShimmerTextView) view.findViewById(R.id.shimmer_text);
        shimmer = new Shimmer();
        // The shimmer sweeps left to right every 1600 ms with no start delay and keeps running
        // until onDestroy cancels it.
        shimmer.setDuration(1600L)
                .setStartDelay(0L)
                .setDirection(Shimmer.ANIMATION_DIRECTION_LTR);
        shimmer.start(shimmerText);

        View moreBtn = view.findViewById(R.id.btn_more);
        moreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popupMenu = new PopupMenu(
                        getContext(), v);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        // Only the turn-off item does anything. Returning false reports the click
                        // as unhandled to the popup menu.
                        if (menuItem.getItemId() == R.id.action_turn_off) {
                            showDisableDialog();
                        }
                        return false;
                    }
                });

                popupMenu.inflate(R.menu.smart_lock_menu);
                popupMenu.show();
            }
        });

        // Fills the battery views right away, so they are not empty until the first timer tick in
        // onResume.
        refreshBatteryStatus();


        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        shimmer.cancel();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SmartLockChangedEvent event) {
        Log.d(TAG, "onEvent DisableSmartLock");
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdateTrickleTime event) {
        Log.d(TAG, "onEvent UpdateTrickleTimeEvent");
    }


    @Override
    public void onPause() {
        super.onPause();

        // Stops the clock and battery refresh while paused; onResume builds a new timer.
        clockTimer.cancel();
    }

    @Override
    public void onResume() {
        super.onResume();
        logDebug("onResume");

        Analytics.logEvent("enter_charging_screen");


        clockTimer = new Timer();
        // Fixed-rate scheduling with delay 0 and period 1000 ms gives an immediate first tick,
        // then one tick per second.
        clockTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Date date = new Date();
                        // "H:mm" is a 24-hour clock without a leading zero on the hour. The
                        // formatters use the default locale and are rebuilt on each tick.
                        String time = new SimpleDateFormat("H:mm").format(date);
                        String week = new SimpleDateFormat("EEE").format(date);
                        String monthDay = new SimpleDateFormat("MM/dd").format(date);
                        timeText.setText(time);
                        // The date view shows the abbreviated weekday on one line and month/day on
                        // the next.
                        dateText.setText(week + "\n" + monthDay);

                        refreshBatteryStatus();
                    }
                });

            }
        }, 0, 1000);


    }
}
