/*
 * Turns a tap on a choice dialog item into an engine selection: the tapped position indexes the
 * stored list, and kind decides how the item is read and where it goes.
 */
package app.handlers;

import android.content.DialogInterface;

import com.nortetra.talkit.MainActivity;

import java.util.List;

import app.core.AppSettings;
import app.speech.TtsFragment;
import app.tts.EngineInfo;

/** Applies the item picked from a choice dialog; {@code kind} selects the target. */
public final class ChoiceClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object target;
    public final List items;

    public ChoiceClickListener(Object target, List items, int kind) {
        this.kind = kind;
        this.target = target;
        this.items = items;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        List list = this.items;
        Object target = this.target;
        // Kind 0 expects the target to be the activity and the list to hold EngineInfo entries;
        // any other kind expects a TtsFragment and String engine names, and also stores the chosen
        // name in the shared settings.
        switch (kind) {
            case 0: { // phone engine picker
                MainActivity mainActivity = (MainActivity) target;
                mainActivity.selectEngine((EngineInfo) list.get(i));
                return;
            }
            default: { // online engine picker
                TtsFragment ttsFragment = (TtsFragment) target;
                String engine = (String) list.get(i);
                ttsFragment.selectEngine(engine);
                AppSettings.engineName = engine;
                return;
            }
        }
    }
}
