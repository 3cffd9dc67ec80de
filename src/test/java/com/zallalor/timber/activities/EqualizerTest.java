/*
 * Drives EqualizerActivity against an equalizer shadow whose band count tests can change. It
 * checks that presets and slider moves reach the effect, are saved in AppSettings and return when
 * the screen opens again. It also checks that the screen gives up with a toast when no effect is
 * reported or the audio permission is refused. Tests that need a working screen first call
 * playing() to start a song, grant RECORD_AUDIO and register an effect, then open() to launch the
 * activity the way the app's navigation does. DeviceEqualizer.latest and bands are static, so they
 * carry over between tests; bands is reset after each one.
 */
package com.zallalor.timber.activities;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Visualizer;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.zallalor.timber.MusicPlayer;
import com.zallalor.timber.R;
import com.zallalor.timber.TestPlayer;
import com.zallalor.timber.TestSongs;
import com.zallalor.timber.ui.AppSettings;
import com.zallalor.timber.ui.MusicUtils;
import com.zallalor.timber.ui.NavigationUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioEffect;
import org.robolectric.shadows.ShadowEqualizer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVisualizer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Optional;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {EqualizerTest.DeviceEqualizer.class, EqualizerTest.DeviceVisualizer.class})
public class EqualizerTest {

    /**
     * Robolectric's equalizer, five bands unless a test sets others, with flat levels from -1500 to
     * 1500 mB and two presets: preset n sets every band to 300 * (n + 1) mB. A band it lacks is a
     * bad value. Keeps the last equalizer written to.
     */
    @Implements(Equalizer.class)
    public static class DeviceEqualizer extends ShadowEqualizer {
        /**
         * Static because the activity creates its equalizer itself; it is never cleared, so a test
         * must open the activity before reading it.
         */
        static Equalizer latest;
        static int bands = 5;
        @RealObject
        Equalizer equalizer;

        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
            // The first int of the parameter, in native byte order, is the parameter id; order()
            // also switches the caller's buffer to native order. Ids not listed fall back to
            // Robolectric's own defaults.
            switch (parameter.order(ByteOrder.nativeOrder()).getInt(0)) {
                case 0: // number of bands
                    return Optional.of(shorts(bands));
                case 1: // level range
                    return Optional.of(shorts(-1500, 1500));
                case 2: // a band's level
                    // Every band starts flat at 0 mB, the middle of the range.
                    return Optional.of(shorts(0));
                case 7: // number of presets
                    return Optional.of(shorts(2));
            }
            return super.getDefaultParameter(parameter);
        }

        @Implementation
        @Override
        protected int native_setParameter(int psize, byte[] param, int vsize, byte[] value) {
            latest = equalizer;
            ByteBuffer p = ByteBuffer.wrap(param).order(ByteOrder.nativeOrder());
            // A band-level write (id 2) names its band in the second int, so writes for bands the
            // device lacks fail, such as band 3 or 4 when bands is 3.
            if (p.getInt(0) == 2 && p.getInt(4) >= bands) {
                return AudioEffect.ERROR_BAD_VALUE;
            }
            if (p.getInt(0) == 6) { // current preset
                // Selecting preset n writes 300 * (n + 1) mB to each band through the parent, so
                // getBandLevel reads it back: preset 0 gives 300, preset 1 gives 600. The final
                // super call then stores the preset itself.
                ByteBuffer level = shorts(300 * (ByteBuffer.wrap(value).order(ByteOrder.nativeOrder()).getShort(0) + 1));
                for (int band = 0; band < bands; band++) {
                    ByteBuffer key = ByteBuffer.allocate(8).order(ByteOrder.nativeOrder()).putInt(2).putInt(band);
                    super.native_setParameter(8, key.array(), 2, level.array());
                }
            }
            return super.native_setParameter(psize, param, vsize, value);
        }

        /**
         * Packs each value as a native-order short; flip sets the limit to the bytes written and
         * the position to 0, so the whole buffer is read from the start. For example,
         * shorts(-1500, 1500) gives four bytes.
         */
        private static ByteBuffer shorts(int... values) {
            ByteBuffer buffer = ByteBuffer.allocate(2 * values.length).order(ByteOrder.nativeOrder());
            for (int v : values) {
                buffer.putShort((short) v);
            }
            return (ByteBuffer) buffer.flip();
        }
    }

    /** Robolectric's visualizer, with the capture limits it lacks. */
    @Implements(Visualizer.class)
    public static class DeviceVisualizer extends ShadowVisualizer {
        @Implementation
        protected static int[] getCaptureSizeRange() {
            return new int[]{128, 1024};
        }

        @Implementation
        protected static int getMaxCaptureRate() {
            return 20000;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    // Starting from the application context requires FLAG_ACTIVITY_NEW_TASK, so the flag is
    // checked; the activity is then built from that exact intent and run through setup.
    private ActivityController<EqualizerActivity> open() {
        NavigationUtils.navigateToEqualizer(app);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        return Robolectric.buildActivity(EqualizerActivity.class, started).setup();
    }

    private static SeekBar band(EqualizerActivity activity, int band) {
        // Each row of the eq table is one band, in band order, and the row's second child is its
        // SeekBar.
        return (SeekBar) ((TableRow) ((TableLayout) activity.findViewById(R.id.eq)).getChildAt(band)).getChildAt(1);
    }

    /** A song plays, the audio permission is granted and the device reports an effect. */
    private void playing() throws Exception {
        long[] s = TestSongs.fill("A|Ann|One|5000|2001|1|100");
        TestPlayer.bind(5000, s);
        MusicPlayer.playAll(app, s, 0, -1, MusicUtils.ItemType.NA, false);
        // The permission and the effect must be in place before open(); the last test shows that
        // without either the activity toasts and finishes.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowAudioEffect.addEffect(new AudioEffect.Descriptor());
    }

    @Test
    public void presetsAndBandLevelsAreAppliedSavedAndRestored() throws Exception {
        playing();

        ActivityController<EqualizerActivity> controller = open();
        ((Spinner) controller.get().findViewById(R.id.eqPresetSpn)).setSelection(2);
        shadowOf(getMainLooper()).idle();
        // Spinner position 2 maps to device preset 1, so every band is at 600 mB. Slider progress
        // is the level minus the -1500 minimum: 600 + 1500 = 2100. The saved preset index is the
        // spinner position, and saved levels hold mB values.
        assertEquals(1, DeviceEqualizer.latest.getCurrentPreset());
        assertEquals(2100, band(controller.get(), 0).getProgress());
        assertEquals(2, AppSettings.getInstance(app).getPresetIndex());
        assertEquals(600, AppSettings.getInstance(app).getSavedLevels()[4]);

        // Back from the background, a preset still moves the sliders and is saved.
        controller.pause().stop().restart().resume();
        ((Spinner) controller.get().findViewById(R.id.eqPresetSpn)).setSelection(1);
        // Position 1 is preset 0: 300 mB, which gives progress 300 + 1500 = 1800.
        shadowOf(getMainLooper()).idle();
        assertEquals(1800, band(controller.get(), 0).getProgress());
        assertEquals(300, AppSettings.getInstance(app).getSavedLevels()[4]);

        // Touching a slider goes back to Custom; its level is kept.
        SeekBar slider = band(controller.get(), 3);
        // setProgress alone reports the change with fromUser false; starting a tracking touch
        // first makes the change follow a touch, as a finger would. Progress 2000 is 2000 - 1500 =
        // 500 mB.
        shadowOf(slider).getOnSeekBarChangeListener().onStartTrackingTouch(slider);
        slider.setProgress(2000);
        assertEquals(0, AppSettings.getInstance(app).getPresetIndex());
        assertEquals(500, AppSettings.getInstance(app).getSavedLevels()[3]);
        assertEquals(500, DeviceEqualizer.latest.getBandLevel((short) 3));
        // Finishing before the lifecycle calls ends this activity, so the next open() builds a new
        // one that must rebuild its state from AppSettings and the device.
        controller.get().finish();
        controller.pause().stop().destroy();

        controller = open();
        // Band 3 keeps the custom 500 while band 4 keeps 300 from preset 0, so saved levels are
        // restored per band rather than replaced by a preset.
        assertEquals(500, DeviceEqualizer.latest.getBandLevel((short) 3));
        assertEquals(300, DeviceEqualizer.latest.getBandLevel((short) 4));
        assertEquals(2000, band(controller.get(), 3).getProgress());
        assertEquals(0, ((Spinner) controller.get().findViewById(R.id.eqPresetSpn)).getSelectedItemPosition());
    }

    @After
    public void fiveBands() {
        // Restores the band count the other tests expect, since the field is static and shared by
        // every test in the run.
        DeviceEqualizer.bands = 5;
    }

    @Test
    public void eachBandOfTheDeviceGetsASliderAndItsSavedLevel() throws Exception {
        playing();
        AppSettings.getInstance(app).setSavedLevels(new int[]{100, 200, 300, 400, 500});

        // Custom levels saved from five bands, on a device with three.
        DeviceEqualizer.bands = 3;
        // With three bands only the first three saved levels apply: band 2 gets saved[2] = 300,
        // and saved[3] and saved[4] get no slider.
        ActivityController<EqualizerActivity> controller = open();
        assertEquals(3, ((TableLayout) controller.get().findViewById(R.id.eq)).getChildCount());
        assertEquals(300, DeviceEqualizer.latest.getBandLevel((short) 2));
        controller.get().finish();
        controller.pause().stop().destroy();

        // Seven bands: every one follows a preset.
        DeviceEqualizer.bands = 7;
        controller = open();
        assertEquals(7, ((TableLayout) controller.get().findViewById(R.id.eq)).getChildCount());
        ((Spinner) controller.get().findViewById(R.id.eqPresetSpn)).setSelection(1);
        shadowOf(getMainLooper()).idle();
        // Only five levels were saved, yet after preset 0 band 6 shows 300 + 1500 = 1800, and the
        // saved levels must grow to cover index 6.
        assertEquals(1800, band(controller.get(), 6).getProgress());
        assertEquals(300, AppSettings.getInstance(app).getSavedLevels()[6]);
    }

    @Test
    public void unsupportedDeviceOrRefusedPermissionGetsTheError() throws Exception {
        // With no effect registered and no permission granted, opening ends in the error toast and
        // the activity finishing.
        TestSongs.fill();
        ActivityController<EqualizerActivity> controller = open();
        assertEquals("Equalizer not available", ShadowToast.getTextOfLatestToast());
        assertTrue(controller.get().isFinishing());

        // Reset so the second toast check cannot pass on the first toast.
        ShadowToast.reset();
        ShadowAudioEffect.addEffect(new AudioEffect.Descriptor());
        EqualizerActivity activity = open().get();
        // With an effect reported but no permission, the activity asks for RECORD_AUDIO; the
        // denial is then delivered by hand with the same request code.
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.RECORD_AUDIO, asked[0]);
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode, asked,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Equalizer not available", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
