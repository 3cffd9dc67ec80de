/*
 * Shows the system equalizer and an FFT visualizer for the music player's audio session. onCreate
 * first checks that equalizer effects exist. On Marshmallow and later it then obtains RECORD_AUDIO
 * before setupEqualizer builds both effects, either directly, after a rationale snackbar, or
 * through a handler message once the permission is granted. initEqualizer builds one labelled
 * SeekBar row per band and restores either a stored system preset or stored custom levels from
 * AppSettings. It also fills a preset spinner whose position 0 is Custom and whose position p is
 * system preset p-1. Moving a slider sets and persists that band's level, and touching one resets
 * the spinner to Custom.
 */
package com.zallalor.timber.activities;

import android.Manifest;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Visualizer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.appthemeengine.customizers.ATEActivityThemeCustomizer;
import com.zallalor.timber.MusicPlayer;
import com.zallalor.timber.R;
import com.zallalor.timber.analytics.Analytics;
import com.zallalor.timber.permissions.PermissionCallback;
import com.zallalor.timber.permissions.PermissionHelper;
import com.zallalor.timber.ui.AppSettings;
import com.zallalor.timber.ui.MusicUtils;
import com.zallalor.timber.ui.NavigationUtils;
import com.zallalor.timber.widgets.VisualizerView;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Activity for the system {@link Equalizer}.
 */

public class EqualizerActivity extends BaseThemedActivity implements ATEActivityThemeCustomizer {

    /**
     * One SeekBar per band; the list index, band number and view id are equal, which the progress
     * listener relies on through seekBar.getId(). Null after onDestroy.
     */
    private ArrayList<SeekBar> bandSliders;
    /**
     * Equalizer reference
     */
    private Equalizer equalizer;
    /**
     * Preset selector
     */
    private Spinner presetSpinner;
    /**
     * Captures FFT data from the player's session for the VisualizerView; stays null if it could
     * not be created.
     */
    private Visualizer visualizer;
    /**
     * Container that holds the equalizer and the visualizer
     */
    private LinearLayout equalizerContainer;
    /**
     * Both arrays hold one entry per band, indexed by band number. savedLevels holds absolute
     * levels; bandLevels holds levels shifted so that the band minimum is 0.
     */
    private float[] bandLevels = new float[5];
    private int[] savedLevels = new int[5];

    @Override
    public int getActivityTheme() {
        return PreferenceManager.getDefaultSharedPreferences(this).getBoolean("dark_theme", true) ?
                R.style.AppThemeDark : R.style.AppThemeLight;
    }


    @Override
    public void onBackPressed() {
        finish();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_equalizer);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.mipmap.ic_back);

        // isEQSupported becomes true only if queryEffects returns at least one descriptor and the
        // device runs API 18 or later; the descriptors themselves are not inspected.
        final AudioEffect.Descriptor[] effects = Equalizer.queryEffects();
        boolean isEQSupported = false;
        for (AudioEffect.Descriptor effect : effects) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
                isEQSupported = true;
            }
        }
        // finish() does not stop the rest of onCreate, so the setup sits in the else branch.
        if (!isEQSupported) {
            NavigationUtils.showEqualizerError(EqualizerActivity.this);
            finish();
        } else {

            // Initialize the slider list, the preset spinner and the container
            bandSliders = new ArrayList<>();
            presetSpinner = (Spinner) findViewById(R.id.eqPresetSpn);
            equalizerContainer = (LinearLayout) findViewById(R.id.equalizer);

            // Marshmallow and later need the runtime RECORD_AUDIO grant, which the Visualizer
            // requires, before the effects are built; earlier versions set up at once.
            if (MusicUtils.isMarshmallow()) {
                requestAudioPermission();
            } else
                setupEqualizer();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

        }
        return super.onOptionsItemSelected(item);
    }

    private void requestAudioPermission() {
        if (PermissionHelper.hasPermission(Manifest.permission.RECORD_AUDIO)) {
            setupEqualizer();
        } else {
            // When a rationale is due, the request waits behind an indefinite snackbar until the
            // user taps OK; otherwise the system dialog is shown straight away.
            if (PermissionHelper.shouldShowRationale(this, Manifest.permission.RECORD_AUDIO)) {
                Snackbar.make(equalizerContainer, getString(R.string.alert_no_audio_permission), Snackbar.LENGTH_INDEFINITE)
                        .setAction(getString(R.string.tips_ok), new View.OnClickListener() {
                            @Override
                            public void onClick(final View view) {
                                PermissionHelper.requestPermission(EqualizerActivity.this, Manifest.permission.RECORD_AUDIO, permissionCallback);
                            }
                        }).show();
            } else {
                PermissionHelper.requestPermission(EqualizerActivity.this, Manifest.permission.RECORD_AUDIO, permissionCallback);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Passes every permission result to PermissionHelper rather than handling it here.
        PermissionHelper.handleResult(requestCode, permissions, grantResults);
    }

    final PermissionCallback permissionCallback = new PermissionCallback() {
        @Override
        public void onPermissionGranted() {
            Analytics.logEvent("record_audio_granted");
            // Setup is posted to the handler as message 0 instead of being called directly, so it
            // runs later from the message queue.
            handler.sendEmptyMessage(0);
        }

        @Override
        public void onPermissionRefused() {
            Analytics.logEvent("record_audio_refused");
            NavigationUtils.showEqualizerError(EqualizerActivity.this);
            // Without RECORD_AUDIO the screen shows the equalizer error and closes.
            finish();
        }
    };

    /**
     * Created as a field while the activity is constructed on the main thread, so setupEqualizer
     * runs on the UI thread; only what == 0 triggers it.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0)
                setupEqualizer();
        }
    };


    private void setupEqualizer() {
        initEqualizer();

        initVisualizer();


    }

    /**
     * Initialize the equalizer
     */
    private void initEqualizer() {

        // Get a reference to the system equalizer
        try {
            // Priority 0 on the player's audio session; a constructor failure is logged and leaves
            // equalizer null, which the next check turns into the error screen.
            equalizer = new Equalizer(0, MusicPlayer.getAudioSessionId());
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), e.toString());
        }
        // A null equalizer means the device does not support it
        if (equalizer == null) {
            NavigationUtils.showEqualizerError(EqualizerActivity.this);
            finish();
        } else {

            // Enable the equalizer
            equalizer.setEnabled(true);
            // Get the minimum band level
            short minEQLevel = equalizer.getBandLevelRange()[0];
            // Get the maximum band level
            short maxEQLevel = equalizer.getBandLevelRange()[1];
            // Get the number of frequency bands supported by the equalizer
            short bands = equalizer.getNumberOfBands();

            Log.d("Equalizer", "minEQLevel:" + minEQLevel + "  maxEQLevel:" + maxEQLevel);

            // Preset index 0 means Custom; any other value n stands for system preset n-1, the
            // same mapping the spinner positions use.
            final int presetIndex = AppSettings.getInstance(this).getPresetIndex();

            // copyOf trims the stored levels to the band count or pads them with zeros; e.g. five
            // stored levels on a three-band device keep the first three.
            savedLevels = Arrays.copyOf(AppSettings.getInstance(this).getSavedLevels(), bands);
            bandLevels = new float[bands];

            // A stored preset takes precedence, and the stored custom levels are then not applied
            // to the equalizer.
            if (presetIndex != 0) {
                // Apply the saved preset
                equalizer.usePreset((short) (presetIndex - 1));
            } else {

                // Stored custom levels are pushed into the equalizer band by band; without them
                // the equalizer's current levels are read and saved, so a later visit has levels
                // to restore.
                if (AppSettings.getInstance(this).hasSavedLevels()) {
                    for (short i = 0; i < bands; i++) {
                        equalizer.setBandLevel(i, (short) savedLevels[i]);
                    }
                } else {

                    savedLevels = new int[bands];
                    for (short i = 0; i < bands; i++) {

                        savedLevels[i] = equalizer.getBandLevel(i);

                    }
                    AppSettings.getInstance(this).setSavedLevels(savedLevels);
                }
            }

            //get current EQ settings and set to seekBar
            for (short i = 0; i < bands; i++) {
                // One table row per band
                TableRow row = new TableRow(this);
                // Label showing the band's center frequency
                TextView freqTextView = new TextView(this);
                // Center the label
                freqTextView.setGravity(Gravity.CENTER);
                // Font size of the frequency label
                freqTextView.setTextSize(16);
                // Set the display frequency
                freqTextView.setText((equalizer.getCenterFreq(i) / 1000 + "Hz"));
                // Add the frequency label
                row.addView(freqTextView);

                // Create a SeekBar control
                bandSliders.add(new SeekBar(this));

                bandSliders.get(i).setTag("tint_accent_color");

                // The view id equals the band number, so the listener can index bandLevels and
                // savedLevels by seekBar.getId().
                bandSliders.get(i).setId(i);
                // Set the Max value, Min value is 0
                bandSliders.get(i).setMax(maxEQLevel - minEQLevel);

                // levelsInitialized is a static flag: on the first pass in a process, band 0 reads
                // the live equalizer level and sets the flag, so later bands and later visits read
                // savedLevels.
                if (AppSettings.levelsInitialized) {
                    bandLevels[i] = savedLevels[i] - minEQLevel;
                    // Progress is the level shifted by the minimum; with a range of -1500 to 1500
                    // millibels the bar runs 0 to 3000, and a saved level of -300 shows as
                    // progress 1200.
                    bandSliders.get(i).setProgress(savedLevels[i] - minEQLevel);
                } else {
                    bandLevels[i] = equalizer.getBandLevel(i) - minEQLevel;
                    bandSliders.get(i).setProgress(equalizer.getBandLevel(i) - minEQLevel);
                    AppSettings.levelsInitialized = true;
                }

                // Add a listener seek bar
                final short band = i;
                // Attached after the initial setProgress, so building the rows writes nothing back
                // to the equalizer or the settings.
                bandSliders.get(i)
                        .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                            @Override
                            public void onStopTrackingTouch(SeekBar seekBar) {
                            }

                            @Override
                            public void onStartTrackingTouch(SeekBar seekBar) {
                                // Touching any slider while a system preset is selected stores
                                // index 0 and moves the spinner back to Custom.
                                if (presetSpinner != null && presetSpinner.getSelectedItemPosition() != 0) {
                                    AppSettings.getInstance(EqualizerActivity.this).setPresetIndex(0);
                                    presetSpinner.setSelection(0);
                                }

                            }

                            @Override
                            public void onProgressChanged(SeekBar seekBar,
                                                          int progress, boolean fromUser) {
                                // Inverse of the slider mapping: progress 1200 with a minimum of
                                // -1500 sets -300. This also runs when the preset listener moves a
                                // bar in code, re-applying and saving that preset's level.
                                try {
                                    // Set the current band level
                                    equalizer.setBandLevel(band,
                                            (short) (minEQLevel + progress));
                                    // Get the band level
                                    bandLevels[seekBar.getId()] = equalizer.getBandLevel(band) - minEQLevel;

                                    // Stores the absolute level and persists the whole array on
                                    // every change, including each step of a drag.
                                    savedLevels[seekBar.getId()] = minEQLevel + progress;

                                    AppSettings.getInstance(EqualizerActivity.this).setSavedLevels(savedLevels);
                                } catch (Exception e) {
                                    // A failing setBandLevel is only logged, and the slider keeps
                                    // its new position.
                                    Log.e(getClass().getSimpleName(), e.toString());
                                }
                            }
                        });

                bandSliders.get(i).setMinimumHeight(40);

                row.addView(bandSliders.get(i));
                // Set the line spacing
                row.setPadding(0, 5, 0, 5);
                // Add the row to the table
                ((TableLayout) findViewById(R.id.eq)).addView(row);
            }
            // Preset names shown in the spinner
            ArrayList<String> equalizerPresetNames = new ArrayList<>();
            // The default configuration
            equalizerPresetNames.add("Custom");
            // Get all the system equalizer presets
            for (short i = 0; i < equalizer.getNumberOfPresets(); i++) {
                // Presets are appended after "Custom", so spinner position p corresponds to system
                // preset p-1.
                equalizerPresetNames.add(equalizer.getPresetName(i));
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                    R.layout.equalizer_spinner_item, equalizerPresetNames);
            presetSpinner.setAdapter(adapter);

            // Display.getWidth is deprecated, which the SuppressWarnings on onCreate covers; a
            // 1080-pixel-wide display gives an 810-pixel dropdown.
            Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
            // Set the dropdown width
            presetSpinner.setDropDownWidth(display.getWidth() * 3 / 4);

            int selectedPresetIndex = AppSettings.getInstance(this).getPresetIndex();
            // Select the saved preset unless it is Custom
            if (selectedPresetIndex != 0 && presetSpinner != null) {
                // Position 0 is already the spinner's default, so only a system preset needs
                // selecting.
                presetSpinner.setSelection(selectedPresetIndex);
            }
            presetSpinner
                    .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }

                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view,
                                                   int position, long id) {

                            try {
                                // Custom leaves the bands as they are. A system preset is applied,
                                // and each slider, bandLevels entry and savedLevels entry is
                                // refreshed from the equalizer, with savedLevels written to
                                // settings once per band.
                                if (position != 0) {
                                    // Use the system equalizer preset
                                    equalizer.usePreset((short) (position - 1));
                                    // Get the minimum band level
                                    short minLevel = equalizer.getBandLevelRange()[0];
                                    // Walk through the equalizer bands
                                    for (short i = 0; i < bandSliders.size(); i++) {
                                        // Set each band's slider value
                                        bandSliders.get(i).setProgress(
                                                equalizer.getBandLevel(i) - minLevel);
                                        bandLevels[i] = equalizer.getBandLevel(i) - minLevel;
                                        savedLevels[i] = equalizer.getBandLevel(i);
                                        AppSettings.getInstance(EqualizerActivity.this).setSavedLevels(savedLevels);
                                    }
                                }
                            } catch (Exception e) {
                                Toast.makeText(EqualizerActivity.this, "Error while updating Equalizer",
                                        Toast.LENGTH_SHORT).show();
                                Log.e(getClass().getSimpleName(), e.toString());
                            } finally {
                                // The chosen position is stored even if applying the preset threw.
                                AppSettings.getInstance(EqualizerActivity.this).setPresetIndex(position);
                            }

                        }
                    });
        }
    }

    /**
     * Builds a VisualizerView that takes the remaining space (weight 1) and feeds it FFT captures
     * from the player's session; for a missing session or a failed Visualizer only a toast is
     * shown and no view is added.
     */
    private void initVisualizer() {

        final VisualizerView visualizerView = new VisualizerView(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.weight = 1;
        visualizerView.setLayoutParams(layoutParams);

        int audioSessionId = MusicPlayer.getAudioSessionId();
        // A session id of -1 is treated as no session available.
        if (audioSessionId == -1)
            Toast.makeText(this, R.string.equalizer_error,
                    Toast.LENGTH_SHORT).show();
        else {

            try {
                visualizer = new Visualizer(audioSessionId);
            } catch (Exception e) {
                Log.e(getClass().getSimpleName(), e.toString());
            }
            if (visualizer == null) {
                Toast.makeText(this, R.string.equalizer_error,
                        Toast.LENGTH_SHORT).show();
            } else {
                // A Visualizer must be disabled while its capture size changes, so it is switched
                // off first and enabled only after the listener is set.
                visualizer.setEnabled(false);
                visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
                // Requests callbacks at the maximum rate with waveform capture off and FFT capture
                // on, so only onFftDataCapture receives data.
                visualizer.setDataCaptureListener(
                        new Visualizer.OnDataCaptureListener() {
                            @Override
                            public void onWaveFormDataCapture(Visualizer visualizer,
                                                              byte[] bytes, int samplingRate) {
                            }

                            @Override
                            public void onFftDataCapture(Visualizer visualizer,
                                                         byte[] bytes, int samplingRate) {
                                visualizerView.setFftData(bytes);
                            }
                        }, Visualizer.getMaxCaptureRate(), false, true);
                visualizer.setEnabled(true);
                visualizerView.setSamplingRate(visualizer.getSamplingRate());
                // Index 1 places the visualizer after the container's first child.
                equalizerContainer.addView(visualizerView, 1);
            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the view references; the effect objects below are released so their native
        // resources are freed.
        if (bandSliders != null) {
            bandSliders.clear();
            bandSliders = null;
        }

        if (presetSpinner != null) {
            presetSpinner = null;
        }
        // The effects are released when the screen is destroyed, so backgrounding leaves the
        // equalizer applied to the session.
        if (equalizer != null) {
            equalizer.release();
            equalizer = null;
        }
        if (visualizer != null) {
            visualizer.release();
            visualizer = null;
        }
    }
}
