/*
 * Builds a song library from a text file, starts the app from its launcher activity and reports
 * the screen it settles on, for a look at the app without a device. TestSongs fills the media
 * store and the loop after it gives ShadowMediaPlayer each song's length; the launcher activity is
 * then started, the looper clock moved seven seconds and any activity it started launched in turn.
 * Native graphics mode makes the final draw produce real pixels at the configured 360 by 640 dp
 * xhdpi screen.
 */
package com.zallalor.timber;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in Robolectric: {@code mvn -B test -Dtest=Start -Dsongs=songs.txt}. The media store
 * is filled from the songs file, one "title|artist|album|duration ms|year|track|date added" a line;
 * then the manifest's launcher activity runs until the splash hands over, and the screen's texts
 * are printed and its picture written to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The path comes from the songs system property, else songs.txt in the working directory.
        List<String> songs = Files.readAllLines(Paths.get(System.getProperty("songs", "songs.txt")));
        // Blank lines are dropped so songs.get(i) lines up with ids[i] in the loop below.
        songs.removeIf(String::isEmpty);
        long[] ids = TestSongs.fill(songs.toArray(new String[0]));
        for (int i = 0; i < ids.length; i++) {
            // Field 3 is the length in ms; it is registered for the song's content URI with no
            // preparation delay, so the player can open it.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, ContentUris.withAppendedId(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, ids[i])),
                    new ShadowMediaPlayer.MediaInfo(Integer.parseInt(songs.get(i).split("\\|")[3]), 0));
        }
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_NETWORK_STATE);

        // The package manager's launch intent names the manifest's launcher activity.
        Activity screen = launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // Seven seconds of looper time let the splash's delayed handover run; if it started
        // nothing, the launcher screen is the one reported.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(7));
        Intent next = shadowOf(app).getNextStartedActivity();
        if (next != null) {
            screen = launch(next);
        }
        // Background loads deliver on the main looper.
        for (int i = 0; i < 100; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }

        View root = screen.getWindow().getDecorView();
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        printTexts(root);
        // The decor view was laid out by setup; 360 by 640 dp at xhdpi is 720 by 1280 px.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/start.png");
    }

    /**
     * Builds the activity class the intent names with that intent and takes it through create,
     * start and resume to visible.
     */
    private static Activity launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Depth-first, parents first; a view that is not shown or has no visible area on screen is
     * skipped with its whole subtree.
     */
    private static void printTexts(View view) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
