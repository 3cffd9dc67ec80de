/*
 * Prepares app state for a test: fill clears the app's cached singletons, registers the media
 * provider and inserts songs, returning their ids, and waitFor runs the main looper until a
 * background result has arrived. Song lines are pipe-separated in a fixed field order, the same
 * format Start reads from its file.
 */
package com.zallalor.timber;

import android.Manifest;
import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.provider.MediaStore;

import com.android.providers.media.MediaProvider;
import com.zallalor.timber.data.AlbumRepository;
import com.zallalor.timber.data.FavoritesManager;
import com.zallalor.timber.data.PlaylistManager;
import com.zallalor.timber.data.PlaylistSongsManager;
import com.zallalor.timber.data.SongLibrary;
import com.zallalor.timber.data.SongManager;
import com.zallalor.timber.data.SongsManager;
import com.zallalor.timber.provider.FavoriteSongs;
import com.zallalor.timber.provider.MusicDB;
import com.zallalor.timber.provider.RecentStore;
import com.zallalor.timber.provider.SongPlayCount;
import com.zallalor.timber.ui.AppSettings;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.function.BooleanSupplier;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the tests: a fresh app state with songs in the MediaStore stand-in.
 */
public final class TestSongs {

    /** Singletons that would otherwise carry one test's context and data into the next. */
    private static final Class<?>[] SINGLETONS = {SongLibrary.class, SongsManager.class, SongManager.class,
            PlaylistManager.class, PlaylistSongsManager.class, FavoritesManager.class, AlbumRepository.class,
            FavoriteSongs.class, MusicDB.class, RecentStore.class, SongPlayCount.class, AppSettings.class};

    /**
     * Registers the stand-in, grants storage and inserts the songs, each given as
     * "title|artist|album|duration|year|track|date_added". Returns their ids in that order.
     */
    public static long[] fill(String... songs) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Every static field whose type is its own class is set to null, so no instance made with
        // an earlier test's context or data is left in them.
        for (Class<?> c : SINGLETONS) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getType() == c && Modifier.isStatic(f.getModifiers())) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        // MediaStore's URIs use the media authority, so inserts and queries below go to this
        // provider.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        long[] ids = new long[songs.length];
        for (int i = 0; i < songs.length; i++) {
            // split takes a regular expression, so the pipe is escaped to match it literally.
            String[] f = songs[i].split("\\|");
            ContentValues v = new ContentValues();
            v.put(MediaStore.Audio.Media.TITLE, f[0]);
            v.put(MediaStore.Audio.Media.ARTIST, f[1]);
            v.put(MediaStore.Audio.Media.ALBUM, f[2]);
            // Fields 3 to 6 must be numbers; a bad or short line throws and fails the test.
            v.put(MediaStore.Audio.Media.DURATION, Integer.parseInt(f[3]));
            v.put(MediaStore.Audio.Media.YEAR, Integer.parseInt(f[4]));
            v.put(MediaStore.Audio.Media.TRACK, Integer.parseInt(f[5]));
            v.put(MediaStore.Audio.Media.DATE_ADDED, Long.parseLong(f[6]));
            // The file path is built from the title.
            v.put(MediaStore.Audio.Media.DATA, "/sdcard/Music/" + f[0] + ".mp3");
            // insert returns the new row's URI and parseId reads the id from its last segment.
            ids[i] = ContentUris.parseId(app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v));
        }
        return ids;
    }

    /**
     * Runs the main looper, where background loads deliver, until the condition holds (5 s at most).
     */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of idling and 10 ms sleeps, about 5 s; the final assert fails the
        // test if the condition never held.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }
}
