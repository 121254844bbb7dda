package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import com.nortetra.talkit.MainActivity;
import com.nortetra.talkit.TalkItService;

import app.tasks.AsyncTaskRunner;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/**
 * Stand-in for the phone that hosts the app (not the app's code): Robolectric starts TalkItService
 * and hands its binder to the activity's bindService, as Android does, then starts MainActivity.
 * MediaPlayer takes any file, as a phone's player does. The speech engine stand-in is an installed
 * app on this phone: its package has a label, an icon and the activity that installs voice data.
 */
public final class Host {
    public static ActivityController<MainActivity> start() {
        Application app = RuntimeEnvironment.getApplication();
        // A phone has been up for a while when the app starts.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
        TalkItService.speaking = false;
        TalkItService.busy = false;
        installEngine(app);
        TalkItService service = Robolectric.buildService(TalkItService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TalkItService.class), service.onBind(null));
        OnlineSpeechServer.ensureStarted();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        return controller;
    }

    private static void installEngine(Application app) {
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        PackageInfo engine = new PackageInfo();
        engine.packageName = EspeakEngine.PACKAGE;
        engine.applicationInfo = new ApplicationInfo();
        engine.applicationInfo.packageName = EspeakEngine.PACKAGE;
        engine.applicationInfo.nonLocalizedLabel = EspeakEngine.LABEL;
        packages.installPackage(engine);
        packages.setApplicationIcon(EspeakEngine.PACKAGE, new ColorDrawable(0xFF2E7D32));
        ComponentName installer = new ComponentName(EspeakEngine.PACKAGE, EspeakEngine.PACKAGE + ".InstallVoiceData");
        packages.addActivityIfNotPresent(installer);
        IntentFilter filter = new IntentFilter(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        packages.addIntentFilterForActivity(installer, filter);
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
