/*
 * Exercises the voice presets list, reached through the speech settings sheet. One test makes a
 * preset through the name and slider dialogs, then checks it is listed after reopening, applied to
 * speech and deleted from storage. The other saves a preset directly and checks that its play
 * button speaks the engine's sample text. Rows are stood for by bare views tagged with the preset
 * name, which is what the adapter listeners read.
 */
package app.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.widget.ImageView;
import android.widget.EditText;


import com.nortetra.talkit.MainActivity;
import com.nortetra.talkit.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.core.AppSettings;
import app.dialogs.NameInputDialog;
import app.voice.ui.VoicePreset;
import stubs.EspeakEngine;
import stubs.Host;

@RunWith(RobolectricTestRunner.class)
public class PresetsTest {
    /**
     * Opens the list the way a user does, tapping the presets button on the latest dialog, which
     * must be the sheet just opened. It returns the list found under the tag "PresetFragment".
     */
    static VoiceListFragment openPresets(MainActivity activity) {
        activity.handleMenuItem(R.id.speech_settings);
        ShadowDialog.getLatestDialog().findViewById(R.id.button_sheet_presets).performClick();
        Host.settle();
        return (VoiceListFragment) activity.getSupportFragmentManager().findFragmentByTag("PresetFragment");
    }

    @Test
    public void aPresetMadeOnTheScreenIsListedAppliedAndDeleted() {
        MainActivity activity = Host.start().get();
        VoiceListFragment presets = openPresets(activity);
        assertTrue(presets.isVisible());
        // The list is expected to start empty, so the later count of 1 comes only from this test.
        assertEquals(0, presets.items.size());

        // Making a preset takes two dialogs in turn: first the name prompt, then the sliders
        // dialog, where the first slider is set to 180.
        shadowOf(activity).clickMenuItem(R.id.new_preset);
        NameInputDialog nameDialog = (NameInputDialog) ShadowDialog.getLatestDialog();
        ((EditText) nameDialog.editText).setText("Fast");
        nameDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SeekBarDialog sliders = (SeekBarDialog) ShadowDialog.getLatestDialog();
        sliders.sliderFirst.setValue(180);
        sliders.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle();

        // Leaving the list and opening it again shows that the preset was stored, not only added
        // to the list on screen.
        activity.getOnBackPressedDispatcher().onBackPressed();
        Host.settle();
        presets = openPresets(activity);
        assertEquals(1, presets.items.size());
        assertEquals("Fast", ((VoicePreset) presets.items.get(0)).name);

        // The apply and delete listeners find the preset by the view's tag, so a plain view tagged
        // "Fast" stands for its row.
        android.view.View row = new android.view.View(activity);
        row.setTag("Fast");
        presets.adapter.applyListener.onClick(row);
        Host.settle();
        assertTrue(activity.mainFragment.isVisible());
        VoicesTest.speak(activity, "Quick words.");
        // The slider value 180 is expected to reach the engine as 1.8, the first field after the
        // text.
        assertTrue(EspeakEngine.spoken.get(0), EspeakEngine.spoken.get(0).startsWith("Quick words.|1.8|1.0|"));

        presets = openPresets(activity);
        presets.adapter.deleteListener.onClick(row);
        Host.settle();
        assertEquals(0, presets.items.size());
        activity.getOnBackPressedDispatcher().onBackPressed();
        Host.settle();
        // Reopening after back shows that the deletion also reached storage.
        assertEquals(0, openPresets(activity).items.size());
    }

    @Test
    public void aPresetsPlayButtonSpeaksTheEnginesSampleTextWithIt() {
        MainActivity activity = Host.start().get();
        // Saving through AppSettings puts one preset in the list without going through the
        // dialogs.
        AppSettings.savePreset(activity, new VoicePreset("Slow", 60, 90, 100));
        VoiceListFragment presets = openPresets(activity);
        // Opening the list starts a sample-text request to the engine. Answering it with
        // LANG_AVAILABLE and a "sampleText" extra supplies the text that the play button speaks.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(TextToSpeech.Engine.ACTION_GET_SAMPLE_TEXT, request.getAction());
        shadowOf(activity).receiveResult(request, TextToSpeech.LANG_AVAILABLE, new Intent().putExtra("sampleText", "This is a sample."));

        ImageView play = new ImageView(activity);
        play.setTag("Slow");
        // Clearing the engine's record makes index 0 the play button's utterance. From the preset
        // values 60 and 90, that entry should start with 0.6 and 0.9.
        EspeakEngine.spoken.clear();
        presets.adapter.playListener.onClick(play);
        assertTrue(EspeakEngine.spoken.get(0), EspeakEngine.spoken.get(0).startsWith("This is a sample.|0.6|0.9|"));
        assertTrue(presets.menuItem.isVisible());
    }
}
