/*
 * Checks that home-screen widgets follow the player: three songs are loaded, a MusicService is
 * bound, and one widget of each of the three kinds is created through Robolectric's
 * AppWidgetManager shadow. Playing the first song must put its title on them. A tap on the
 * standard widget's next button starts a service; the test hands that intent to the bound service
 * and idles the main looper, then expects every widget kind to show the second title.
 */
package com.zallalor.timber;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zallalor.timber.data.SongLibrary;
import com.zallalor.timber.ui.MusicUtils;
import com.zallalor.timber.widgets.desktop.SmallWidget;
import com.zallalor.timber.widgets.desktop.StandardWidget;
import com.zallalor.timber.widgets.desktop.WhiteWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Reads the title TextView from a widget's view; the test relies on views taken before
     * playback being updated in place.
     */
    private static String title(View widget) {
        return ((TextView) widget.findViewById(R.id.textView_title)).getText().toString();
    }

    @Test
    public void widgetButtonsDriveThePlayerAndShowItsSong() throws Exception {
        long[] s = TestSongs.fill("A|Ann|One|5000|2001|1|100", "B|Bob|Two|5000|2001|2|100", "C|Cy|Two|5000|2001|3|100");
        MusicService service = TestPlayer.bind(5000, s);
        // Waits until the library reports all three songs, so the widgets and the player work on a
        // loaded library.
        TestSongs.waitFor(() -> SongLibrary.getInstance(app).getSongs().size() == 3);
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        View standard = widgets.getViewFor(widgets.createWidget(StandardWidget.class, R.layout.widget_standard));
        View small = widgets.getViewFor(widgets.createWidget(SmallWidget.class, R.layout.widget_small));
        View white = widgets.getViewFor(widgets.createWidget(WhiteWidget.class, R.layout.widget_white));

        MusicPlayer.playAll(app, s, 0, -1, MusicUtils.ItemType.NA, false);
        shadowOf(getMainLooper()).idle();
        assertEquals("A", title(standard));
        // A widget added while a song plays shows it too.
        assertEquals("A", title(widgets.getViewFor(widgets.createWidget(StandardWidget.class, R.layout.widget_standard))));

        // Clearing earlier starts makes getNextStartedService return the intent from the click,
        // not one queued by binding or playback.
        shadowOf(app).clearStartedServices();
        standard.findViewById(R.id.image_next).performClick();
        Intent sent = shadowOf(app).getNextStartedService();
        // Robolectric only records started services, so the intent is delivered to the bound
        // service by hand; idling then applies the widget updates it posts.
        service.onStartCommand(sent, 0, 1);
        shadowOf(getMainLooper()).idle();
        assertEquals("B", title(standard));
        assertEquals("B", title(small));
        assertEquals("B", title(white));
    }
}
