/*
 * Checks the voice and engine controls. A voice picked in the voices sheet should set
 * AppSettings.language and reach the engine. Rates applied in the speech sheet should reach the
 * engine, and reset should return the sliders to 100. The engine chooser should replace the
 * service's engine object, and the install button should target the engine in use. Each spoken
 * entry is read as bar-separated fields.
 */
package app.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.nortetra.talkit.MainActivity;
import com.nortetra.talkit.R;
import com.nortetra.talkit.TalkItService;
import com.nortetra.widget.MySeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.core.AppSettings;
import app.voice.ui.VoiceState;
import stubs.EspeakEngine;
import stubs.Host;

@RunWith(RobolectricTestRunner.class)
public class VoicesTest {
    /**
     * Clears the engine's record before typing and tapping play, so index 0 of spoken is this
     * text's first utterance.
     */
    static void speak(MainActivity activity, String text) {
        EspeakEngine.spoken.clear();
        activity.mainFragment.editor.setText(text);
        activity.mainFragment.fab.performClick();
        Host.settle();
    }

    @Test
    public void aVoicePickedInTheSheetSpeaksTheNextText() {
        MainActivity activity = Host.start().get();
        activity.findViewById(R.id.button_voices).performClick();
        EditorFragment fragment = activity.mainFragment;
        // Every row is scanned and the last one whose compat name is "de" wins. If none matches,
        // the index stays -1.
        int german = -1;
        for (int i = 0; i < fragment.voiceItems.size(); i++) {
            VoiceState item = (VoiceState) fragment.voiceItems.get(i);
            if (item.compat != null && item.compat.name.equals("de")) {
                german = i;
            }
        }
        // The voice adapter's listener reads the row index from the view's tag.
        View row = new View(activity);
        row.setTag(german);
        fragment.voiceAdapter.clickListener.onClick(row);
        Host.settle();

        assertEquals("de", AppSettings.language);
        speak(activity, "Guten Tag.");
        // The language is expected as the last bar-separated field of the engine entry.
        assertTrue(EspeakEngine.spoken.get(0), EspeakEngine.spoken.get(0).endsWith("|de"));
    }

    @Test
    public void ratesAppliedInTheSheetReachTheEngineAndResetGivesHundred() {
        MainActivity activity = Host.start().get();
        activity.handleMenuItem(R.id.speech_settings);
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((MySeekBar) sheet.findViewById(R.id.seekbar_rate)).setValue(150);
        sheet.findViewById(R.id.button_sheet_apply).performClick();
        speak(activity, "Hello there.");
        // The applied rate of 150 reaches the engine as 1.5.
        assertTrue(EspeakEngine.spoken.get(0), EspeakEngine.spoken.get(0).startsWith("Hello there.|1.5|1.0|"));

        activity.handleMenuItem(R.id.speech_settings);
        sheet = ShadowDialog.getLatestDialog();
        MySeekBar rate = sheet.findViewById(R.id.seekbar_rate);
        // Reopening the sheet shows the applied rate was kept. Reset then puts both sliders back
        // to 100, including the volume of 40 that was never applied.
        assertEquals(150, rate.getValue());
        ((MySeekBar) sheet.findViewById(R.id.seekbar_volume)).setValue(40);
        sheet.findViewById(R.id.button_sheet_reset).performClick();
        assertEquals(100, rate.getValue());
        assertEquals(100, ((MySeekBar) sheet.findViewById(R.id.seekbar_volume)).getValue());
    }

    @Test
    public void theEngineChooserSwitchesEngineAndTheDetailsNameIt() {
        MainActivity activity = Host.start().get();
        // The old engine object is kept to show that choosing an engine builds a new one, not only
        // records the package.
        Object before = TalkItService.tts;
        activity.handleMenuItem(R.id.engines);
        ListView engines = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The chooser's first row is expected to be the EspeakEngine package.
        engines.performItemClick(engines.getChildAt(0), 0, 0);
        Host.settle();
        assertEquals(EspeakEngine.PACKAGE, AppSettings.enginePackage);
        assertNotSame(before, TalkItService.tts);

        activity.handleMenuItem(R.id.engine_info);
        AlertDialog details = (AlertDialog) ShadowDialog.getLatestDialog();
        // The details dialog is expected to name the engine now in use.
        assertTrue(((android.widget.TextView) details.findViewById(android.R.id.message)).getText().toString().contains("eSpeak NG"));
    }

    @Test
    public void theSheetsInstallButtonAsksTheEngineInUseForVoiceData() {
        MainActivity activity = Host.start().get();
        activity.findViewById(R.id.button_voices).performClick();
        View install = ShadowDialog.getLatestDialog().findViewById(R.id.button_install);
        // The install button must be visible, and its intent is addressed to the package of the
        // engine in use.
        assertEquals(View.VISIBLE, install.getVisibility());
        install.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA, started.getAction());
        assertEquals(EspeakEngine.PACKAGE, started.getPackage());
    }
}
