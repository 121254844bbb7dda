/*
 * Runs the service's HTTP server from its settings screen and talks to it over real connections on
 * 127.0.0.1. It covers speaking a query, stopping speech, an empty text, a refused port, and
 * rendering text to a cached MP3 file. Each server test turns the switch off in a finally block so
 * later tests start with no server.
 */
package app.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.nortetra.talkit.MainActivity;
import com.nortetra.talkit.R;
import com.nortetra.talkit.TalkItService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import app.core.AppSettings;
import app.voice.ui.ServerUrl;
import stubs.EspeakEngine;
import stubs.Host;

@RunWith(RobolectricTestRunner.class)
public class WebServerTest {
    static String get(String url) throws Exception {
        // Pages are decoded as UTF-8 so that the form markup can be searched as text.
        return new String(bytes(url), StandardCharsets.UTF_8);
    }

    static byte[] bytes(String url) throws Exception {
        // A failed status throws from getInputStream, so these helpers only suit requests expected
        // to succeed.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getInputStream()) {
            return in.readAllBytes();
        }
    }

    /** Opens the web server screen and turns its switch on with port. */
    static ServerSettingsFragment switchOn(String port) {
        MainActivity activity = Host.start().get();
        activity.handleMenuItem(R.id.web_server);
        Host.settle();
        ServerSettingsFragment screen = (ServerSettingsFragment) activity.getSupportFragmentManager().findFragmentByTag("ServerFragment");
        screen.portField.setText(port);
        // Checking the switch is what starts the server, so the port must be typed in before this
        // line.
        screen.enableSwitch.setChecked(true);
        return screen;
    }

    @Test
    public void theScreensServerSpeaksStopsAndAnswersEmptyText() throws Exception {
        // Port "0" lets the system pick a free port, which is why the real one is read back from
        // TalkItService.serverPort.
        ServerSettingsFragment screen = switchOn("0");
        assertTrue(TalkItService.isServerRunning());
        String base = "http://127.0.0.1:" + TalkItService.serverPort;
        assertTrue(((ServerUrl) screen.entries.get(0)).name.endsWith(":" + TalkItService.serverPort + "/talk"));
        try {
            EspeakEngine.spoken.clear();
            // In the query, plus signs stand for spaces, and speechrate 150 is expected at the
            // engine as 1.5.
            String page = get(base + "/talk?text=Hello+from+the+web.&speechrate=150");
            assertTrue(page.contains("<form"));
            assertEquals(1, EspeakEngine.spoken.size());
            assertTrue(EspeakEngine.spoken.get(0), EspeakEngine.spoken.get(0).startsWith("Hello from the web.|1.5|"));

            // Tasks run until speech has started, so the stop request has something to stop.
            while (!TalkItService.speaking) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
            get(base + "/stop");
            assertFalse(TalkItService.speaking);
            Host.settle();

            EspeakEngine.spoken.clear();
            // An empty text still returns the form page but speaks nothing.
            assertTrue(get(base + "/talk?text=").contains("<form"));
            assertTrue(EspeakEngine.spoken.isEmpty());
        } finally {
            screen.enableSwitch.setChecked(false);
        }
        assertFalse(TalkItService.isServerRunning());
    }

    @Test
    public void aPortOutsideTheAllowedRangeIsRefused() {
        // Port 80 is expected to be refused with a toast, leaving the switch unchecked and no
        // server running.
        ServerSettingsFragment screen = switchOn("80");
        assertEquals(screen.getString(R.string.msg_port_invalid), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.enableSwitch.isChecked());
        assertFalse(TalkItService.isServerRunning());
    }

    /** Asks for text as an MP3 file, running the main thread meanwhile, and returns the page. */
    static String renderFile(String base, String query) throws Exception {
        // The request runs on its own thread because the page returns only after work posted to
        // the main looper runs. The loop idles the looper up to 1000 times, 10 ms apart.
        Future<String> page = Executors.newSingleThreadExecutor().submit(() -> get(base + "/talk?play_opt=idPlayOptFile&" + query));
        for (int i = 0; i < 1000 && !page.isDone(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // This waits at most one more second and throws a TimeoutException if the page is still
        // not done.
        return page.get(1, TimeUnit.SECONDS);
    }

    @Test
    public void theFileOptionRendersAnMp3ThatTheCacheServes() throws Exception {
        ServerSettingsFragment screen = switchOn("0");
        String base = "http://127.0.0.1:" + TalkItService.serverPort;
        try {
            assertTrue(renderFile(base, "text=Cache+me.").contains("<form"));
            // The expected file name is built from the engine name, language, three settings of
            // 100 and the text, joined by underscores and passed through AppSettings.cacheKey.
            String mp3 = AppSettings.cacheKey(TalkItService.engineName + "_" + AppSettings.language + "_100_100_100_Cache me.") + ".mp3";
            byte[] audio = bytes(base + "/cache/" + mp3);
            // The test requires more than 1000 bytes and a first byte of 0xff, the start of an
            // MPEG frame sync.
            assertTrue(audio.length > 1000 && (audio[0] & 0xff) == 0xff);

            // The same text at another rate is rendered anew, not taken from the cache.
            renderFile(base, "text=Cache+me.&speechrate=300");
            String faster = AppSettings.cacheKey(TalkItService.engineName + "_" + AppSettings.language + "_300_100_100_Cache me.") + ".mp3";
            // Rate 300 is expected to produce a shorter file than rate 100 for the same text.
            assertTrue(bytes(base + "/cache/" + faster).length < audio.length);
            // A name that was never rendered must answer 404.
            assertEquals(404, ((HttpURLConnection) new URL(base + "/cache/missing.mp3").openConnection()).getResponseCode());
        } finally {
            screen.enableSwitch.setChecked(false);
        }
    }
}
