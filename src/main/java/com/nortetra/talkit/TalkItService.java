package com.nortetra.talkit;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;

import app.core.AppSettings;
import app.handlers.SentenceChunker;
import app.handlers.ServerSession;
import app.handlers.ServiceBinder;
import app.handlers.ServiceListener;
import app.handlers.ServiceMessageRouter;
import app.handlers.VoiceLocaleLoader;
import app.tasks.AsyncTaskRunner;
import app.tts.EngineInfo;
import app.voice.ui.PresetKey;

import com.nortetra.compat.VoiceCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Owns the phone's speech engine and the web server. The state is static, so the screens and the
 * server's threads read it without holding the service.
 */
public class TalkItService extends Service implements TextToSpeech.OnInitListener {
    public static TextToSpeech tts;
    /** True from an utterance's start until it is done, stopped or fails. */
    public static volatile boolean speaking;
    /** True while speech is synthesized to a file. */
    public static volatile boolean busy;
    public static boolean paused;
    public static boolean inBackground;
    public static ServiceListener listener;
    public static final SentenceChunker session = new SentenceChunker();
    /** The engine's languages, sorted by name. */
    public static final List<PresetKey> languages = new ArrayList<>();
    public static final List<VoiceCompat> voiceList = new ArrayList<>();
    public static final HashMap<String, String> sampleTexts = new HashMap<>();
    public static EngineInfo engineInfo = new EngineInfo("", "");
    /** The engine's package, empty while there is no working engine. */
    public static String engineName = "";
    public static String engineLabel = "";
    public static final String styleSheet =
            "body{font-family:sans-serif;margin:0;background:#fafafa;color:#212121}"
            + ".container{max-width:640px;margin:auto;padding:16px}"
            + "label{display:block;margin-top:12px}select,textarea{width:100%;box-sizing:border-box}"
            + ".row{display:flex;flex-wrap:wrap}.column{flex:1;padding:4px}"
            + ".error{color:#b00020}.busy{opacity:.5}";
    public static ServerSession server;
    public static int serverPort = 8080;
    /** 1 while the web server runs, else 0. */
    public static int state;

    public final ServiceBinder binder = new ServiceBinder(this);

    @Override
    public void onCreate() {
        super.onCreate();
        initTts();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        if (server != null) {
            server.stop();
            server = null;
        }
        if (tts != null) {
            tts.stop();
            tts.shutdown();
            tts = null;
        }
        super.onDestroy();
    }

    /** Starts the phone's engine, the one in AppSettings.enginePackage or the system default. */
    public void initTts() {
        if (tts != null) {
            tts.shutdown();
        }
        engineName = "";
        tts = new TextToSpeech(this, this, AppSettings.enginePackage.isEmpty() ? null : AppSettings.enginePackage);
        tts.setOnUtteranceProgressListener(new UtteranceRouter());
    }

    @Override
    public void onInit(int status) {
        if (status != TextToSpeech.SUCCESS || tts == null) {
            engineName = "";
            if (listener != null) {
                ((MainActivity) listener).checkTtsEngine(false);
            }
            return;
        }
        String name = AppSettings.enginePackage.isEmpty() ? tts.getDefaultEngine() : AppSettings.enginePackage;
        engineName = name == null ? "" : name;
        engineLabel = engineName;
        for (TextToSpeech.EngineInfo info : tts.getEngines()) {
            if (info.name.equals(engineName)) {
                engineLabel = info.label;
            }
        }
        engineInfo = new EngineInfo(engineName, engineLabel);
        engineInfo.canInstallData = getPackageManager().resolveActivity(
                new Intent(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA).setPackage(engineName), 0) != null;
        engineInfo.details = getString(R.string.engine_details, engineLabel, engineName, TextToSpeech.getMaxSpeechInputLength());
        new AsyncTaskRunner().execute(new VoiceLocaleLoader(0));
    }

    /** The voices of a language, by its key: "en" or "en_US"; null when it has none. */
    public static ArrayList<VoiceCompat> getVoices(String key) {
        ArrayList<VoiceCompat> voices = new ArrayList<>();
        for (VoiceCompat voice : voiceList) {
            String country = voice.locale.getCountry();
            String voiceKey = country.isEmpty() ? voice.locale.getLanguage() : voice.locale.getLanguage() + "_" + country;
            if (voiceKey.equals(key)) {
                voices.add(voice);
            }
        }
        return voices.isEmpty() ? null : voices;
    }

    /** Sets a voice on the engine; 0 on success, else a TextToSpeech error code. */
    public static int setVoice(VoiceCompat voice) {
        if (tts == null || tts.getVoices() == null) {
            return TextToSpeech.ERROR_NOT_INSTALLED_YET;
        }
        for (Voice engineVoice : tts.getVoices()) {
            if (engineVoice.getName().equals(voice.name)) {
                int result = tts.setVoice(engineVoice);
                if (result == TextToSpeech.SUCCESS) {
                    for (VoiceCompat other : voiceList) {
                        other.selected = other.name.equals(voice.name);
                    }
                }
                return result;
            }
        }
        return TextToSpeech.ERROR_INVALID_REQUEST;
    }

    /** Starts the web server on port, 0 for any free port; the port in use goes to serverPort. */
    public boolean startServer(int port) throws java.io.IOException {
        if (server != null) {
            server.stop();
        }
        ServerSession newServer = new ServerSession(this, port);
        newServer.start(fi.iki.elonen.NanoHTTPD.SOCKET_READ_TIMEOUT, false);
        server = newServer;
        serverPort = newServer.getListeningPort();
        updateState(null, 1);
        return true;
    }

    public static boolean isServerRunning() {
        return server != null && server.isAlive();
    }

    /** Records the server's state; message, when given, is shown to the user. */
    public void updateState(String message, int newState) {
        state = server == null ? 0 : newState;
        if (message != null && listener != null) {
            ((MainActivity) listener).showToast(message);
        }
    }

    /** The text for a TextToSpeech error code or one of the app's negative codes. */
    public static String getErrorMessage(Context context, int code) {
        switch (code) {
            case -10:
                return context.getString(R.string.msg_cancelled);
            case -12:
                return context.getString(R.string.msg_mp3_failed);
            case -13:
                return context.getString(R.string.msg_no_progress);
            case TextToSpeech.ERROR_NETWORK:
            case TextToSpeech.ERROR_NETWORK_TIMEOUT:
                return context.getString(R.string.network_server_error);
            case TextToSpeech.ERROR_NOT_INSTALLED_YET:
                return context.getString(R.string.msg_engine_not_ready);
            default:
                return context.getString(R.string.msg_speech_error, code);
        }
    }

    /** Hands the engine's utterance events to ServiceMessageRouter. */
    public static final class UtteranceRouter extends UtteranceProgressListener {
        @Override
        public void onStart(String utteranceId) {
            ServiceMessageRouter.dispatchServiceBegin(utteranceId);
        }

        @Override
        public void onDone(String utteranceId) {
            ServiceMessageRouter.dispatchServiceMessage(utteranceId);
        }

        @Override
        public void onStop(String utteranceId, boolean interrupted) {
            ServiceMessageRouter.dispatchServiceMessage(utteranceId);
        }

        @Override
        public void onError(String utteranceId) {
            ServiceMessageRouter.dispatchServiceStatus(utteranceId, TextToSpeech.ERROR);
        }

        @Override
        public void onError(String utteranceId, int errorCode) {
            ServiceMessageRouter.dispatchServiceStatus(utteranceId, errorCode);
        }
    }
}
