package app.handlers;

import androidx.fragment.app.Fragment;

import app.dialogs.SheetDialog;

/** The screen and the open voice sheet that a voice picked in the sheet is handed to. */
public final class VoiceSelectListener {
    public final Fragment fragment;
    public final SheetDialog dialog;

    public VoiceSelectListener(Fragment fragment, SheetDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }
}
