/*
 * Tracks battery state for the app as a process-wide singleton and passes it to the UI through
 * EventBus. init sets up the system services, subscribes the instance to BatteryEvent once, and
 * starts two repeating jobs on the main-thread handler. One job recomputes a memory ratio and the
 * other reads battery stats; each runs on the thread pool and reschedules itself five minutes
 * after it finishes. Each BatteryEvent is kept as lastEvent, and percent, plug state and the time
 * estimates are all derived from it. Plugging in at full charge, or reaching full charge while
 * plugged, starts a 15-minute window that posts UpdateTrickleTime once a minute.
 */
package com.zallalor.timber.data;

import android.content.Context;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.android.internal.os.PowerProfile;
import com.zallalor.timber.placeholder.BatteryEvent;
import com.zallalor.timber.events.BatteryStatsReadEvent;
import com.zallalor.timber.events.UpdateTrickleTime;
import com.zallalor.timber.ui.ReflectUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.lang.reflect.Method;
import java.util.List;

/**
 * Extends PhoneStateListener only to receive signal-strength callbacks, which update signalLevel.
 */
public class BatteryStatus extends PhoneStateListener {
    private static BatteryStatus instance;
    private Context context;
    private BatteryManager batteryManager;
    private PowerProfile powerProfile;
    private TelephonyManager telephonyManager;
    private PowerManager powerManager;

    /**
     * Null until the first event arrives; getPlugged, getPercent and estimateTime return 0 while
     * it is null.
     */
    private BatteryEvent lastEvent;
    private int signalLevel = 0;

    /**
     * Set by startPeriodicStats; both tasks reschedule themselves only while it is true.
     */
    private boolean running = false;

    /**
     * Start time in milliseconds of the current tickle window; 0 means no window.
     */
    private long lastTickle = 0;
    /**
     * Raw memory ratio from calculateMemFactor; 0 means not computed yet or the read failed, and
     * estimateTime then computes it inline on the calling thread.
     */
    private double factor = 0;

    private List<BatteryStat> batteryStats;
    private BatteryStatsReader statsReader;

    /**
     * Static, so repeated init calls register the singleton with EventBus only once.
     */
    private static boolean registered = false;

    /**
     * Bound to the main looper, so every tickle and rescheduling step runs on the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private BatteryStatus() {
    }

    public static BatteryStatus getInstance() {
        if (instance == null) {
            instance = new BatteryStatus();
        }
        return instance;
    }

    /**
     * Services come from the application context. The trailing startPeriodicStats does nothing
     * after its first effective call.
     */
    public void init(Context context) {
        this.context = context.getApplicationContext();
        batteryManager = (BatteryManager) this.context.getSystemService(Context.BATTERY_SERVICE);
        powerProfile = new PowerProfile(this.context);
        telephonyManager = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
        powerManager = (PowerManager) this.context.getSystemService(Context.POWER_SERVICE);
        if (!registered) {
            registered = true;
            EventBus.getDefault().register(this);
        }
        statsReader = new BatteryStatsReader(context);
        startPeriodicStats();
    }

    public void startPeriodicStats(){
        Log.d("BatteryStatus", "startBatteryStatsPeriodically");
        // The running flag makes repeated calls harmless, and removing pending copies first keeps
        // a single chain of each runnable.
        if (!running && handler != null) {
            running = true;
            handler.removeCallbacks(calculateRunnable);
            handler.removeCallbacks(readStatsRunnable);
            handler.post(calculateRunnable);
            handler.post(readStatsRunnable);
        }
    }

    private void startTickle(){
        // The start time is set before posting, so the first tickleRunnable run already sees time
        // left and schedules the next minute.
        lastTickle = System.currentTimeMillis();
        handler.post(tickleRunnable);
    }

    private void stopTickle(){
        handler.removeCallbacks(tickleRunnable);
        // Zeroing the start makes getTickleDelay return 0, so a tick already in progress does not
        // reschedule.
        lastTickle = 0;
    }


    public int getPlugged(){
        return lastEvent != null ? lastEvent.plugged : 0;

    }

    public int getPercent() {
        // Truncates toward zero: level 37 of scale 50 gives 74.
        return lastEvent != null ? (int) ((float) lastEvent.level / (float) lastEvent.scale * 100) : 0;
    }

    public boolean isCharging(){
        // Counts any plug source as charging, whatever the level.
        return getPlugged() != 0;
    }

    /**
     * Multiplies the missing percentage by a per-percent figure chosen by plug type: 90 on AC and
     * 144 otherwise. At 40 percent on AC this gives 60 times 90, which is 5400. With no event yet,
     * percent is 0 and the result is 14400.
     */
    public int getRemainingTime(){
        int plugged = getPlugged();
        int minutesPerPercent = 144;
        if(plugged == BatteryManager.BATTERY_PLUGGED_AC){
            minutesPerPercent = 90;
        }else if(plugged == BatteryManager.BATTERY_PLUGGED_USB){
            minutesPerPercent = 144;
        }else if(plugged == BatteryManager.BATTERY_PLUGGED_WIRELESS){
            minutesPerPercent = 144;
        }
        int percent = getPercent();
        return (100 - percent) * minutesPerPercent;
    }

    /**
     * Scales a base of 36 times 60 by the battery fraction and by the memory ratio, mapped from
     * 0..1 into 0.5..1.0. For example, ratio 0.4 becomes 0.7, and level 50 of 100 gives 36 times
     * 0.5 times 60, which is 1080, so the result is 756.
     */
    public int estimateTime() {
        if (lastEvent == null) {
            return 0;
        }
        if (factor == 0) {
            factor = calculateMemFactor();
        }
        // This local shadows the field, which keeps the raw ratio.
        double factor = this.factor * 0.5 + 0.5;
        Log.d("BatteryStatus", "factor():" + factor);
        return (int) (factor * (36.0 * lastEvent.level / lastEvent.scale * 60.0));
    }

    // Seconds left of the 15-minute tickle window, or 0 when it is not running or has ended.
    public int getTickleDelay() {
        int delay = 0;
        if (lastTickle != 0) {
            long deltaMillis = System.currentTimeMillis() - lastTickle;
            long deltaSeconds = deltaMillis / 1000;
            // Example: a window started 870 seconds ago leaves 900 minus 870, which is 30 seconds.
            // Once more than 900 seconds have passed, the negative value is dropped and 0 is
            // returned.
            long remainingSeconds = 60 * 15 - deltaSeconds;
            if (remainingSeconds >= 0) {
                delay = (int) (remainingSeconds);
            }
        }
        return delay;
    }

    /**
     * Posts an UpdateTrickleTime at once, then once a minute while the window still has time left.
     */
    private Runnable tickleRunnable = new Runnable() {
        @Override
        public void run() {
            EventBus.getDefault().post(new UpdateTrickleTime());
            // Reschedules only while time remains, so the chain ends by itself about 15 minutes
            // after startTickle; any pending copy is dropped before the next one is scheduled.
            if (getTickleDelay() > 0) {
                handler.removeCallbacks(tickleRunnable);
                handler.postDelayed(tickleRunnable, 1000 * 60);
            }
        }
    };

    /**
     * Starts one CalculateFactorTask. The next run is posted only from that task's onPostExecute,
     * so if starting the task throws, the cycle stops there.
     */
    private Runnable calculateRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                Log.d("BatteryStatus", "--------calculateTask START");
                CalculateFactorTask calculateTask = new CalculateFactorTask();
                calculateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (Exception e) {

            }
        }
    };

    /**
     * Same pattern as calculateRunnable, for ReadBatteryStatsTask.
     */
    private Runnable readStatsRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                ReadBatteryStatsTask task = new ReadBatteryStatsTask();
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (Exception e) {

            }
        }
    };

    /**
     * Compares the new event with lastEvent before replacing it. isCharging and getPercent read
     * lastEvent, so the assignment at the end must stay last. Plugging in when already at 100
     * starts the window, unplugging stops it, and reaching 100 while plugged starts it. Re-posting
     * the same event, as CalculateFactorTask does, matches none of these branches.
     */
    @Subscribe
    public void onEvent(BatteryEvent event) {
        Log.d("BatteryStatus", "BatteryStatus event");
        int oldPercent;
        int newPercent;
        if (lastEvent != null) {
            oldPercent = getPercent();
            newPercent = (int) ((float) event.level / (float) event.scale * 100);
            Log.d("BatteryStatus", "BatteryStatus event, oldPercent:" + oldPercent + ", new Percent:" + newPercent);
            if (!isCharging() && event.plugged != 0 && newPercent == 100){
                Log.d("BatteryStatus", "start start tickle");
                startTickle();
            } else if (isCharging() && event.plugged == 0) {
                stopTickle();
            }else if (isCharging() && oldPercent != 100 && newPercent == 100) {
                Log.d("BatteryStatus", "full start tickle");
                startTickle();
            }
        }
        else{
            newPercent = (int) ((float) event.level / (float) event.scale * 100);
            // With no earlier event, the window starts only if the first event is already plugged
            // in at 100.
            if (event.plugged != 0 && newPercent == 100) {
                Log.d("BatteryStatus", "first launch --> start start tickle");
                startTickle();
            }
        }
        lastEvent = event;
    }

    // Share of free, buffered and cached memory in total memory, read from /proc/meminfo.
    private static double calculateMemFactor(){
        double factor = 0;
        try{
            Method mProcessReadProcLines = ReflectUtils.findMethod("android.os.Process", "readProcLines", String.class, String[].class, long[].class);
            String[] infos = {"MemTotal:", "MemFree:", "Buffers:", "Cached:"};
            long[] outSizes = new long[4];
            outSizes[0] = 30;
            outSizes[1] = -30;
            // The code below treats outSizes as filled in the order of infos: index 0 is the
            // total, and indexes 1 to 3 are free, buffers and cached.
            mProcessReadProcLines.invoke(null, "/proc/meminfo", infos, outSizes);
            for(int i = 0; i < outSizes.length; i++){
                Log.d("BatteryStatus", "outSizes[" + i + "]:" + outSizes[i]);
            }

            // Example: a total of 4000000 with 1000000 free, 200000 buffers and 800000 cached
            // gives 0.5. Any exception, including from the reflective lookup, leaves the result at
            // 0.
            factor = (outSizes[1] + outSizes[2] + outSizes[3]) * 1.0 / outSizes[0];
        }catch (Exception e){

        }
        return factor;
    }

    @Override
    public void onSignalStrengthsChanged(SignalStrength strength) {
        super.onSignalStrengthsChanged(strength);
        Log.d("BatteryStatus", "onSignalStrengthsChanged strength:" + strength.getGsmSignalStrength());
        // getLevel exists only from API 23, so on older releases signalLevel stays 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.signalLevel = strength.getLevel();
        }
    }

    /**
     * Computes the ratio off the main thread. onPostExecute, on the main thread, stores the ratio,
     * re-posts lastEvent so subscribers refresh with it, and schedules the next run in five
     * minutes.
     */
    private class CalculateFactorTask extends AsyncTask<Void, Void, Double> {
        protected Double doInBackground(Void... params) {
            Log.d("BatteryStatus", "CalculateFactorTask doInBackground");
            return calculateMemFactor();
        }

        @Override
        protected void onPostExecute(Double result) {
            super.onPostExecute(result);
            Log.d("BatteryStatus", "CalculateFactorTask onPostExecute factor:" + result);
            factor = result;
            if(lastEvent != null) {
                EventBus.getDefault().post(lastEvent);
            }
            if (running && handler != null) {
                handler.postDelayed(calculateRunnable, 1000 * 60 * 5);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.d("BatteryStatus", "CalculateFactorTask onPreExecute");
        }
    }

    private class ReadBatteryStatsTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            Log.d("BatteryStatus", "ReadBatteryStatsTask doInBackground");
            Boolean result;
            try {
                // batteryStats is replaced under the instance lock.
                synchronized (BatteryStatus.this) {
                    batteryStats = statsReader.readStats();
                    result = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                result = false;
            }
            return result;
        }

        /**
         * New stats are announced only on success, but the task reschedules either way, so a
         * failed read is retried five minutes later.
         */
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            Log.d("BatteryStatus", "ReadBatteryStatsTask onPostExecute result:" + result);
            if(result){
                EventBus.getDefault().post(new BatteryStatsReadEvent());
            }
            if (running && handler != null) {
                handler.postDelayed(readStatsRunnable, 1000 * 60 * 5);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.d("BatteryStatus", "ReadBatteryStatsTask onPreExecute");
        }
    }

}
