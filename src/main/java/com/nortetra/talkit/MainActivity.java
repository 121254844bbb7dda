/*
 * Hosts the editor and every screen opened over it, and drives the speech engine that
 * TalkItService owns through its static fields. onCreate builds the views, registers the launchers
 * and binds the service. The service reports back through ServiceListener: onTtsInitialized when
 * voices load, handleSpeechState when an utterance of a given mode ends. Editor speech goes
 * through speakWithVoice, which fills the shared SentenceChunker and queues chunks with
 * speakCurrent. saveSpeechToFile instead marks TalkItService.busy and hands synthesis to a
 * background TtsSynthesisTask behind a progress dialog. The editor text is kept in last.txt when
 * the activity stops and is read back on a fresh start.
 */
package com.nortetra.talkit;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.navigation.NavigationView;
import com.nortetra.compat.VoiceCompat;
import com.nortetra.widget.ExtendedToolbar;

import app.core.AppSettings;
import app.handlers.BackPressHandler;
import app.handlers.BackStackListener;
import app.handlers.ChoiceClickListener;
import app.handlers.ConditionSignalListener;
import app.handlers.DeferredTask;
import app.handlers.EditorFragment;
import app.handlers.EditorViewModel;
import app.handlers.FileListFragment;
import app.handlers.FileResultHandler;
import app.handlers.ImageResetTask;
import app.handlers.MainActionListener;
import app.handlers.MainClickListener;
import app.handlers.MainDialogListener;
import app.handlers.MenuCallback;
import app.handlers.PrecomputeTextTask;
import app.handlers.ProgressCancelListener;
import app.handlers.SentenceChunker;
import app.handlers.ServerSettingsFragment;
import app.handlers.ServiceListener;
import app.handlers.SettingsFragment;
import app.handlers.StatusHolder;
import app.handlers.TalkItServiceConnection;
import app.handlers.TaskProgressDialog;
import app.handlers.TtsSynthesisTask;
import app.handlers.VoiceListFragment;
import app.handlers.WorkTask;
import app.speech.TtsFragment;
import app.tasks.AsyncTaskRunner;
import app.tts.EngineInfo;
import app.voice.ui.ServerUrl;
import app.voice.ui.EngineListAdapter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The app's one activity: the toolbar, the two drawers, the editor and the screens shown over it,
 * and the client of TalkItService that starts, follows and stops speech.
 */
public class MainActivity extends AppCompatActivity implements ServiceListener {
    /** Utterance id prefixes: 0 editor, 1 to file, 2 web server, 3 saved text, 4 preset sample. */
    public static final String[] engineModes = {"editor:", "file:", "web:", "text:", "sample:"};
    /**
     * The document that file synthesis writes to; saveSpeechToFile sets it before the background
     * task starts.
     */
    public static Uri pendingUri;
    /**
     * Set in onCreate and read by loadTextFromUri; it is static, so code without the activity can
     * reach it.
     */
    public static ContentResolver appContentResolver;
    public static File externalCacheDir;
    public static File cacheDir;

    public ExtendedToolbar toolbar;
    public DrawerLayout drawerLayout;
    public View fragmentContainer;
    public EditorFragment mainFragment;
    public MenuCallback menuProvider;
    public TalkItService service;
    /**
     * unbindService runs only while this is true, and onDestroy clears it so a second unbind is
     * never attempted.
     */
    public boolean bound;
    public final TalkItServiceConnection connection = new TalkItServiceConnection(this);
    public EditorViewModel viewModel;
    /**
     * Refers to the same LiveData as viewModel.busy, not a copy.
     */
    public MutableLiveData speakingState;
    /**
     * The very SentenceChunker that the service holds statically, so the activity and the engine's
     * callbacks work through one chunk cursor and prefix.
     */
    public final SentenceChunker speechSession = TalkItService.session;
    /**
     * Its property changes reach ConditionSignalListener, which is registered on it in onCreate.
     */
    public final StatusHolder exportStatus = new StatusHolder();
    public final ReentrantLock lock = new ReentrantLock();
    public final Condition lockCondition = lock.newCondition();
    public final Object syncLock = new Object();
    /** Set under syncLock when the file that a web request waits for on syncLock is done. */
    public volatile boolean fileDone;
    /**
     * Volatile because other threads read it; stopSpeaking sets it and each new speakWithVoice run
     * clears it.
     */
    public volatile boolean stopRequested;
    public TaskProgressDialog progressDialog;
    public AlertDialog activeDialog;
    /** A file whose text goes into the editor when it shows next. */
    public String pendingTextPath;
    /** The WAV and MP3 files of the chunk being synthesized to a file, and its utterance id. */
    public String wavPath;
    public String mp3Path;
    public String chunkUtteranceId;
    /**
     * The full text being synthesized by saveSpeechToFile, kept for the background task.
     */
    public String pendingSaveText = "";
    /** The online speech file that the create-document launcher copies to the chosen document. */
    public File pendingExportFile;
    /**
     * The language whose sample text has been requested. While it is non-empty, getSampleText
     * makes no further requests.
     */
    public String sampleLanguage = "";
    public VoiceCompat currentVoice;
    /**
     * Percent, 0 to 100 and up; speakCurrent divides it by 100 for the engine's volume parameter.
     */
    public int speechVolume = AppSettings.DEFAULT_VOLUME;
    public long lastBackPressTime;
    public Toast lastToast;
    /**
     * Posted by handleSpeechState when saved-text speech ("text:") ends.
     */
    public final Runnable resetTextIconTask = new ImageResetTask(0);
    /**
     * Posted by handleSpeechState when preset-sample speech ("sample:") ends.
     */
    public final Runnable resetPresetIconTask = new ImageResetTask(1);

    /**
     * Every launcher must be registered during onCreate, before the activity starts. The number
     * given to each FileResultHandler tells it which result it handles.
     */
    public ActivityResultLauncher<String[]> openDocumentLauncher;
    public ActivityResultLauncher<String> saveTextLauncher;
    public ActivityResultLauncher<String> saveSpeechLauncher;
    public ActivityResultLauncher<String> createDocumentLauncher;
    public ActivityResultLauncher<Intent> sampleTextLauncher;
    public ActivityResultLauncher<String> permissionLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Settings are loaded first because the night mode, the keep-screen-on flag and the engine
        // choice below all read them.
        AppSettings.load(this);
        // Set before super.onCreate so the activity is created in the chosen mode rather than
        // switched afterwards.
        AppCompatDelegate.setDefaultNightMode(AppSettings.nightMode ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
        super.onCreate(savedInstanceState);
        appContentResolver = getContentResolver();
        setContentView(R.layout.activity_main);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawerLayout = findViewById(R.id.drawer_layout);
        fragmentContainer = findViewById(R.id.fragment_container);
        // Both drawers share one listener. It closes them and then runs the same handler as the
        // options menu.
        NavigationView.OnNavigationItemSelectedListener drawerListener = item -> {
            drawerLayout.closeDrawers();
            return handleMenuItem(item.getItemId());
        };
        ((NavigationView) findViewById(R.id.nav_start)).setNavigationItemSelectedListener(drawerListener);
        ((NavigationView) findViewById(R.id.nav_end)).setNavigationItemSelectedListener(drawerListener);
        if (AppSettings.keepScreenOn) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // The ViewModel survives recreation, so its LiveData keeps speech state across rotation.
        viewModel = new ViewModelProvider(this).get(EditorViewModel.class);
        speakingState = viewModel.busy;
        viewModel.started.observe(this, (Observer<Boolean>) started -> updatePlayButton());
        // When speech finishes, the play icon is refreshed and the editor, which was locked while
        // speaking, becomes editable again.
        viewModel.finished.observe(this, (Observer<Boolean>) finished -> {
            updatePlayButton();
            mainFragment.setEditable(true);
        });
        // Mirrors controlsEnabled into enabled; saveSpeechToFile turns controls off through the
        // first.
        viewModel.controlsEnabled.observe(this, (Observer<Boolean>) enabled -> viewModel.enabled.setValue(enabled));
        exportStatus.support.addPropertyChangeListener(new ConditionSignalListener(this));

        openDocumentLauncher = registerForActivityResult(new ActivityResultContracts.OpenDocument(), new FileResultHandler(this, 0));
        saveTextLauncher = registerForActivityResult(new ActivityResultContracts.CreateDocument("text/plain"), new FileResultHandler(this, 1));
        saveSpeechLauncher = registerForActivityResult(new ActivityResultContracts.CreateDocument("audio/mpeg"), new FileResultHandler(this, 2));
        createDocumentLauncher = registerForActivityResult(new ActivityResultContracts.CreateDocument("audio/mpeg"), new FileResultHandler(this, 3));
        sampleTextLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new FileResultHandler(this, 4));
        // The permission result is not acted on here; asking is all this launcher does.
        permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), granted -> { });

        // On a first start the editor is added with commitNow so mainFragment is attached before
        // anything below uses it. After recreation the fragment manager has already restored it,
        // so it is looked up by tag instead of being added twice.
        if (savedInstanceState == null) {
            mainFragment = new EditorFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, mainFragment, "MainFragment").commitNow();
            File last = new File(getFilesDir(), "last.txt");
            // last.txt is only noted here; its text is loaded when the editor shows next.
            if (last.exists()) {
                pendingTextPath = last.getPath();
            }
        } else {
            mainFragment = (EditorFragment) getSupportFragmentManager().findFragmentByTag("MainFragment");
        }
        getSupportFragmentManager().addOnBackStackChangedListener(new BackStackListener(0, this));
        getOnBackPressedDispatcher().addCallback(this, new BackPressHandler(this));
        menuProvider = new MenuCallback(1, this);
        addMenuProvider(menuProvider);
        // After recreation with screens still on the back stack, this shows the back arrow rather
        // than the drawer button.
        updateHomeIndicator(getSupportFragmentManager().getBackStackEntryCount() == 0);
        new AsyncTaskRunner().execute(new WorkTask(1, this));

        // Set before binding so the service's onInit, which casts listener to MainActivity, can
        // report a failed engine to this instance.
        TalkItService.listener = this;
        // BIND_AUTO_CREATE creates the service if it is not running, and the service's onCreate
        // starts the engine.
        bindService(new Intent(this, TalkItService.class), connection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        TalkItService.inBackground = false;
    }

    @Override
    protected void onStop() {
        TalkItService.inBackground = true;
        // Skipped while TalkItService.busy, that is while speech is being synthesized to a file.
        if (mainFragment != null && mainFragment.editor != null && !TalkItService.busy) {
            writeTextFile("last.txt", mainFragment.editor.getString());
        }
        AppSettings.save(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Cleared only if it still points here, so another instance that has set itself as
        // listener is not cut off.
        if (TalkItService.listener == this) {
            TalkItService.listener = null;
        }
        if (bound) {
            unbindService(connection);
            bound = false;
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // On an inner screen the home button acts as back through the dispatcher, so the
        // registered back callback runs. On the editor it opens the start drawer.
        if (item.getItemId() == android.R.id.home) {
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getOnBackPressedDispatcher().onBackPressed();
            } else {
                drawerLayout.openDrawer(GravityCompat.START);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** The options menu's and the drawers' items. */
    public boolean handleMenuItem(int itemId) {
        // Returns false for ids it does not know, so the menu or drawer can treat the item as
        // unhandled.
        if (itemId == R.id.stop) {
            stopSpeaking(true);
        } else if (itemId == R.id.exit) {
            finish();
        } else if (itemId == R.id.save) {
            // Speech export needs text. The text is first kept in last.txt, then a document name
            // is offered from it, e.g. "Hello, world!" gives "Hello_world_.mp3".
            String text = mainFragment.editor.getString();
            if (text.isEmpty()) {
                showToastResource(R.string.ui_write_an_text_please);
            } else {
                writeTextFile("last.txt", text);
                saveSpeechLauncher.launch(toSafeFileName(text) + ".mp3");
            }
        } else if (itemId == R.id.open_text) {
            openDocumentLauncher.launch(new String[]{"text/*"});
        } else if (itemId == R.id.save_text) {
            saveTextLauncher.launch(toSafeFileName(mainFragment.editor.getString()) + ".txt");
        } else if (itemId == R.id.voices) {
            new MainClickListener(mainFragment, 1).onClick(null);
        } else if (itemId == R.id.speech_settings) {
            new MainClickListener(mainFragment, 2).onClick(null);
        } else if (itemId == R.id.engine_info) {
            new MainClickListener(mainFragment, 0).onClick(null);
        } else if (itemId == R.id.engines) {
            showEngineChooser();
        } else if (itemId == R.id.saved_texts) {
            showFragment(new FileListFragment(), "FileListFragment");
        } else if (itemId == R.id.presets) {
            showFragment(new VoiceListFragment(), "PresetFragment");
        } else if (itemId == R.id.online_speech) {
            showFragment(new TtsFragment(), "OnlineTtsFragment");
        } else if (itemId == R.id.web_server) {
            showFragment(new ServerSettingsFragment(), "ServerFragment");
        } else if (itemId == R.id.settings) {
            showFragment(new SettingsFragment(), "SettingsFragment");
        } else {
            return false;
        }
        return true;
    }

    /** Shows a screen over the editor; back returns to the editor. */
    public void showFragment(Fragment fragment, String tag) {
        // The editor's menu entries are removed while another screen is shown, and both drawers
        // are locked closed.
        removeMenuProvider(menuProvider);
        updateHomeIndicator(false);
        drawerLayout.closeDrawers();
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, GravityCompat.START);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, GravityCompat.END);
        // The editor is hidden, not replaced, so its text and state stay. addToBackStack lets back
        // pop the screen and show the editor again.
        getSupportFragmentManager().beginTransaction()
                .hide(mainFragment)
                .add(R.id.fragment_container, fragment, tag)
                .addToBackStack(tag)
                .commit();
    }

    /** The editor shows the drawer button, other screens the back arrow. */
    public void updateHomeIndicator(boolean main) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // An indicator of 0 makes the action bar use its default up arrow.
            getSupportActionBar().setHomeAsUpIndicator(main ? R.drawable.ic_menu : 0);
        }
    }

    public void showEngineChooser() {
        // Without an engine object there is nothing to list, so no dialog is shown.
        if (TalkItService.tts == null) {
            return;
        }
        ArrayList<EngineInfo> engines = new ArrayList<>();
        for (TextToSpeech.EngineInfo info : TalkItService.tts.getEngines()) {
            engines.add(new EngineInfo(info.name, info.label));
        }
        new AlertDialog.Builder(this).setTitle(R.string.title_engines)
                .setAdapter(new EngineListAdapter(this, engines), new ChoiceClickListener(this, engines, 0))
                .show();
    }

    /** Switches to another of the phone's speech engines. */
    public void selectEngine(EngineInfo engine) {
        // Saved before initTts because initTts reads AppSettings.enginePackage to pick the engine.
        AppSettings.enginePackage = engine.name;
        AppSettings.save(this);
        if (service != null) {
            service.initTts();
        }
    }

    /**
     * Makes sure the engine runs: starts it when there is none, and offers to install one or to
     * use online speech when the phone has no engine (unless quiet).
     */
    public void checkTtsEngine(boolean quiet) {
        // If the service is not bound yet, nothing happens here.
        if (TalkItService.tts == null) {
            if (service != null) {
                service.initTts();
            }
        } else if (!quiet && TalkItService.tts.getEngines().isEmpty()) {
            new AlertDialog.Builder(this).setMessage(R.string.msg_no_engine)
                    .setPositiveButton(R.string.action_install, new MainDialogListener(this, 0))
                    .setNeutralButton(R.string.online_tts, new MainDialogListener(this, 1))
                    .show();
        }
    }

    /** The engine's voices are loaded: the saved language and voice are set on it. */
    public void onTtsInitialized(int index) {
        // The language is set first and the saved voice after it, so a matching saved voice is the
        // last thing set on the engine. With no match, currentVoice is left as it was and the
        // language stays in effect.
        initTtsLanguage(true);
        if (!AppSettings.systemVoice.isEmpty()) {
            for (VoiceCompat voice : TalkItService.voiceList) {
                if (voice.name.equals(AppSettings.systemVoice)) {
                    currentVoice = voice;
                    TalkItService.setVoice(voice);
                }
            }
        }
        updateVoice();
    }

    /** Sets AppSettings.language on the engine; a negative result when the engine can't speak it. */
    public int initTtsLanguage(boolean quiet) {
        if (TalkItService.tts == null) {
            return TextToSpeech.LANG_NOT_SUPPORTED;
        }
        // setLanguage returns LANG_MISSING_DATA or LANG_NOT_SUPPORTED, both negative, when it
        // fails, and 0 to 2 when the language is available.
        int result = TalkItService.tts.setLanguage(AppSettings.toLocale(AppSettings.language));
        if (result < 0 && !quiet) {
            showToastResource(R.string.msg_language_not_supported);
        }
        return result;
    }

    /** Shows the engine and the language in the editor's subtitle. */
    public void updateVoice() {
        // Reads as the engine label, " - ", then the voice name, or the language code when no
        // voice is chosen. Only a visible editor is told to refresh.
        viewModel.subtitle = TalkItService.engineLabel + " - " + (currentVoice != null ? currentVoice.name : AppSettings.language);
        if (mainFragment != null && !mainFragment.isHidden()) {
            mainFragment.updateSubtitle();
        }
    }

    /** Stores the rate, pitch and volume of the sheet for the next speech. */
    public void applyVoiceSettings(int rate, int pitch, int volume) {
        AppSettings.speechRate = rate;
        AppSettings.speechPitch = pitch;
        AppSettings.volume = volume;
        AppSettings.save(this);
    }

    /** Speaks the editor's text from the start, sentence by sentence. */
    public void speakEditorText() {
        String text = mainFragment.editor.getString();
        writeTextFile("last.txt", text);
        // Also kept under a name of the language, a dash and the text's opening, e.g. language
        // "en" with "Hello, world!" gives "en-Hello_world_.txt". The check keeps an existing file
        // of that name from being overwritten.
        String saved = AppSettings.language + "-" + toSafeFileName(text) + ".txt";
        if (!new File(getFilesDir(), saved).exists()) {
            writeTextFile(saved, text);
        }
        // Null voice keeps the engine's current voice, and mode 0 gives the "editor:" prefix. Only
        // when queuing worked is the editor locked and marked busy.
        if (speakWithVoice(null, text, 0, text.length(), AppSettings.speechRate, AppSettings.speechPitch, AppSettings.volume, 0, null) >= 0) {
            mainFragment.setEditable(false);
            viewModel.busy.setValue(true);
        }
    }

    /**
     * Speaks text from start to end with the given voice or language (null: the current one) at
     * rate, pitch and volume in percent, in the engineModes entry mode. With a file, the speech is written
     * to that file as MP3 instead. Negative when speech could not start.
     */
    public int speakWithVoice(String voice, String text, int start, int end, int rate, int pitch, int volume, int mode, String file) {
        TextToSpeech tts = TalkItService.tts;
        // An engine object with an empty engineName has not finished initializing, or failed to.
        if (tts == null || TalkItService.engineName.isEmpty()) {
            return TextToSpeech.ERROR_NOT_INSTALLED_YET;
        }
        // The string is first tried as a voice name. If no voice has that name or setVoice fails,
        // it is tried as a language key through toLocale. When both fail, speech does not start.
        if (voice != null && !voice.isEmpty()) {
            boolean isVoice = false;
            for (VoiceCompat compat : TalkItService.voiceList) {
                if (compat.name.equals(voice)) {
                    isVoice = TalkItService.setVoice(compat) == TextToSpeech.SUCCESS;
                }
            }
            if (!isVoice && tts.setLanguage(AppSettings.toLocale(voice)) < 0) {
                return TextToSpeech.ERROR_INVALID_REQUEST;
            }
        }
        // Percent to the engine's factor, e.g. rate 150 gives 1.5f and pitch 100 gives the normal
        // 1.0f.
        tts.setSpeechRate(rate / 100f);
        tts.setPitch(pitch / 100f);
        speechVolume = volume;
        if (file != null) {
            // The file branch posts the work to the UI thread and reports SUCCESS at once. The
            // saving itself happens later in saveSpeechToFile.
            runOnUiThread(() -> saveSpeechToFile(Uri.fromFile(new File(file)), text));
            return TextToSpeech.SUCCESS;
        }
        stopRequested = false;
        // The prefix is set before reset so the utterance ids of this run carry the mode that
        // handleSpeechState matches on.
        speechSession.prefix = engineModes[mode];
        // The locale comes from the engine's current voice, or from the saved language when the
        // engine reports none.
        speechSession.setLocale(tts.getVoice() != null ? tts.getVoice().getLocale() : AppSettings.toLocale(AppSettings.language));
        speechSession.reset(start, end, text);
        return speakCurrent();
    }

    /** Queues the session's next chunk; negative when the session has no more. */
    public int speakCurrent() {
        String chunk = speechSession.nextChunk();
        if (chunk == null || TalkItService.tts == null) {
            return -1;
        }
        Bundle params = new Bundle();
        // Volume goes with each chunk, e.g. 80 percent becomes 0.8f.
        params.putFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME, speechVolume / 100f);
        // QUEUE_ADD appends behind anything already queued. The engine returns SUCCESS (0) or
        // ERROR (-1).
        return TalkItService.tts.speak(chunk, TextToSpeech.QUEUE_ADD, params, speechSession.getMarker());
    }

    /** Stops speech; with clearState the screens are reset now rather than on the engine's report. */
    public void stopSpeaking(boolean clearState) {
        stopRequested = true;
        if (TalkItService.tts != null) {
            TalkItService.tts.stop();
        }
        // Cleared here at once rather than waiting for the engine's stop report.
        TalkItService.speaking = false;
        if (clearState) {
            // The session's prefix names the mode that was running, e.g. "editor:" resets the
            // editor's offset, busy flag and finished state.
            handleSpeechState(speechSession.prefix);
            resetSpeechService();
        }
    }

    /** Speech of the mode that utteranceId names has ended: its screen goes back to rest. */
    public void handleSpeechState(String utteranceId) {
        // Matched by prefix, so each utterance id of a session resets its own screen. File mode
        // (engineModes[1]) has no branch here. postValue and runOnUiThread let this run on the
        // engine's callback threads.
        if (utteranceId.startsWith(engineModes[0])) {
            viewModel.offset.postValue(0L);
            viewModel.busy.postValue(false);
            viewModel.finished.postValue(true);
        } else if (utteranceId.startsWith(engineModes[2])) {
            viewModel.ttsActive.postValue(false);
        } else if (utteranceId.startsWith(engineModes[3])) {
            runOnUiThread(resetTextIconTask);
        } else if (utteranceId.startsWith(engineModes[4])) {
            runOnUiThread(resetPresetIconTask);
        }
    }

    /** Puts the engine back to the saved rate and pitch after speech with other values. */
    public void resetSpeechService() {
        TalkItService.speaking = false;
        if (TalkItService.tts != null) {
            TalkItService.tts.setSpeechRate(AppSettings.speechRate / 100f);
            TalkItService.tts.setPitch(AppSettings.speechPitch / 100f);
        }
    }

    public void updatePlayButton() {
        if (mainFragment != null && mainFragment.fab != null) {
            mainFragment.fab.setImageResource(TalkItService.speaking ? R.drawable.ic_baseline_stop_24 : R.drawable.ic_baseline_play_arrow_24);
        }
    }

    /** Synthesizes text to MP3 into uri, chunk by chunk, behind a progress dialog. */
    public void saveSpeechToFile(Uri uri, String text) {
        // Only one synthesis runs at a time, and none without an engine.
        if (TalkItService.busy || TalkItService.tts == null) {
            return;
        }
        // Live speech is stopped and its screen reset before the engine is taken over for the
        // file.
        if (TalkItService.speaking) {
            stopSpeaking(true);
        }
        // busy is set before the task starts. While it is set, onStop does not rewrite last.txt.
        TalkItService.busy = true;
        pendingUri = uri;
        pendingSaveText = text;
        // The "file:" prefix marks this session's utterances as file synthesis.
        speechSession.prefix = engineModes[1];
        speechSession.setLocale(AppSettings.toLocale(AppSettings.language));
        speechSession.reset(0, text.length(), text);
        viewModel.controlsEnabled.setValue(false);
        progressDialog = new TaskProgressDialog(this);
        progressDialog.setTitle(R.string.title_save_speech);
        progressDialog.setMessage(getString(R.string.synthesizing));
        // The dialog's maximum is the text length in characters.
        progressDialog.setMaximum(text.length());
        progressDialog.setOnCancelListener(new ProgressCancelListener(this));
        progressDialog.show();
        new AsyncTaskRunner().execute(new TtsSynthesisTask(this));
    }

    /** Turns the finished progress dialog into the done dialog: play, share or close. */
    public void setupProgressDialog() {
        progressDialog.setMessage(getString(R.string.msg_done));
        // Once the work is done the cancel listener is removed; the three buttons take over.
        progressDialog.setOnCancelListener(null);
        setupButton(AlertDialog.BUTTON_POSITIVE, R.string.action_play, 1);
        setupButton(AlertDialog.BUTTON_NEGATIVE, R.string.msg_share, 2);
        setupButton(AlertDialog.BUTTON_NEUTRAL, R.string.action_close, 0);
    }

    public void setupButton(int which, int text, int action) {
        Button button = progressDialog.getButton(which);
        button.setText(text);
        button.setOnClickListener(new MainActionListener(this, action));
    }

    public void dismissProgressDialog() {
        // The field is nulled, so a second call does nothing.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /** Reads a text document into the editor. */
    public void loadTextFromUri(Uri uri) {
        // The whole document is read into memory and decoded as UTF-8. Preparing the text for the
        // editor runs in a background task.
        try (InputStream in = appContentResolver.openInputStream(uri)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            app.core2.StreamUtils.copy(in, bytes);
            new AsyncTaskRunner().execute(new PrecomputeTextTask(mainFragment, bytes.toString(StandardCharsets.UTF_8.name())));
        } catch (Exception e) {
            // A failure shows a toast; showToast substitutes a generic message when the exception
            // has none.
            showToast(e.getMessage());
        }
    }

    public void writeTextFile(String name, String text) {
        // MODE_PRIVATE replaces any existing file of that name in the app's private files.
        try (FileOutputStream out = openFileOutput(name, Context.MODE_PRIVATE)) {
            out.write(text.getBytes());
        } catch (Exception e) {
            showToast(e.getMessage());
        }
    }

    /** The engine's sample text for the current language; null until the engine has given one. */
    public String getSampleText() {
        // Returns at once with the cached text, or null. A missing text triggers one request to
        // the engine and is not awaited.
        String text = TalkItService.sampleTexts.get(AppSettings.language);
        // While sampleLanguage is non-empty, no new request is sent.
        if (text == null && sampleLanguage.isEmpty() && TalkItService.tts != null) {
            sampleLanguage = AppSettings.language;
            Locale locale = AppSettings.toLocale(sampleLanguage);
            // The engine is asked with three-letter ISO codes, e.g. a US English locale gives
            // "eng" and "USA".
            Intent intent = new Intent(TextToSpeech.Engine.ACTION_GET_SAMPLE_TEXT).setPackage(TalkItService.engineName)
                    .putExtra("language", locale.getISO3Language()).putExtra("country", locale.getISO3Country());
            try {
                sampleTextLauncher.launch(intent);
            } catch (Exception e) {
                // If the request could not be launched, the marker is cleared so a later call
                // tries again.
                sampleLanguage = "";
            }
        }
        return text;
    }

    /** The web server's page address on each IPv4 address of the phone, LAN addresses first. */
    public List<ServerUrl> getServerUrls() {
        ArrayList<ServerUrl> urls = new ArrayList<>();
        try {
            for (NetworkInterface network : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // Interfaces that are down are skipped, and within the rest only IPv4 addresses
                // are used.
                if (!network.isUp()) {
                    continue;
                }
                for (InetAddress address : Collections.list(network.getInetAddresses())) {
                    if (address instanceof Inet4Address) {
                        ServerUrl entry = new ServerUrl();
                        entry.name = "http://" + address.getHostAddress() + ":" + TalkItService.serverPort + "/talk";
                        entry.description = network.getDisplayName();
                        entry.flagResId = R.drawable.ic_web;
                        // Loopback addresses get count 0 and all others 1, which marks the LAN
                        // entries.
                        entry.count = address.isLoopbackAddress() ? 0 : 1;
                        urls.add(entry);
                    }
                }
            }
        } catch (Exception e) {
            showToast(e.getMessage());
        }
        return urls;
    }

    /** A file name made of a text's first words: letters and digits, the rest as '_'. */
    public static String toSafeFileName(String text) {
        // Runs of characters other than letters and digits become one '_', e.g. "Hello, world!"
        // gives "Hello_world_". Only a blank text gives "text", and names are cut to 32
        // characters.
        String name = text.trim().replaceAll("[^\\p{L}\\p{N}]+", "_");
        return name.isEmpty() ? "text" : name.substring(0, Math.min(32, name.length()));
    }

    public void showToast(String message) {
        // Posted to the UI thread, so it may be called from background threads.
        runOnUiThread(new DeferredTask(0, this, message == null ? getString(R.string.some_error_occured) : message));
    }

    public void showToastResource(int resId) {
        // Shows the toast directly, without posting to the UI thread as showToast does.
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    public void showDialogMessage(String message) {
        // The progress dialog is dismissed first so the message takes its place. The new dialog is
        // kept in activeDialog.
        dismissProgressDialog();
        activeDialog = new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
    }
}
