package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import com.nortetra.talkit.MainActivity;
import com.nortetra.talkit.TalkItService;

import app.tasks.AsyncTaskRunner;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/**
 * Stand-in for the phone that hosts the app (not the app's code): Robolectric starts TalkItService
 * and hands its binder to the activity's bindService, as Android does, then starts MainActivity.
 * MediaPlayer takes any file, as a phone's player does.
 */
public final class Host {
    public static ActivityController<MainActivity> start() {
        Application app = RuntimeEnvironment.getApplication();
        // A phone has been up for a while when the app starts.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
        TalkItService.speaking = false;
        TalkItService.busy = false;
        TalkItService service = Robolectric.buildService(TalkItService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TalkItService.class), service.onBind(null));
        OnlineSpeechServer.ensureStarted();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        return controller;
    }

    /** Lets the main thread and the app's worker thread finish what they have been given. */
    public static void settle() {
        try {
            for (int i = 0; i < 3; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                AsyncTaskRunner.executor.submit(() -> { }).get();
            }
            shadowOf(Looper.getMainLooper()).idle();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
