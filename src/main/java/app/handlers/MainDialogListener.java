/*
 * Handles a dialog button for the main activity. which 0 opens the package com.google.android.tts
 * through PackageUtils, and any other value shows a new TtsFragment under the tag
 * OnlineTtsFragment.
 */
package app.handlers;

import android.content.DialogInterface;

import app.speech.TtsFragment;
import app.util.PackageUtils;

import com.nortetra.talkit.MainActivity;

public final class MainDialogListener implements DialogInterface.OnClickListener {
    public final int which;
    public final MainActivity activity;

    public MainDialogListener(final MainActivity owner, final int displayType) {
        this.which = displayType;
        this.activity = owner;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int button) {
        final var main = this.activity;
        switch (this.which) {
            case 0: {
                PackageUtils.openPackage(main, "com.google.android.tts");
                return;
            }

            default:
                main.showFragment(new TtsFragment(), "OnlineTtsFragment");
        }
    }
}
