/*
 * Watches text edits for one of two fragments, with kind choosing what happens after each change.
 * Kind 0 treats the fragment as an EditorFragment: it closes and clears the fragment's
 * dialogHelper and turns text watching off through setTextWatching. Any other kind asks a
 * TtsFragment to update its count. The before-change and on-change callbacks do nothing for any
 * kind.
 */
package app.handlers;

import android.text.Editable;
import android.text.TextWatcher;

import androidx.fragment.app.Fragment;

import app.speech.TtsFragment;

public final class SearchTextWatcher implements TextWatcher {

    public final int kind;
    public final Fragment fragment;

    public SearchTextWatcher(Fragment fragment, int kind) {
        this.kind=kind;
        this.fragment=fragment;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        switch (this.kind) {
            case 0:
            case 1:
            case 2:
            case 3:
                return;
            default:
                return;
        }
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        switch (this.kind) {
            case 0:
            case 1:
            case 2:
            case 3:
                return;
            default:
                return;
        }
    }

    @Override
    public final void afterTextChanged(Editable s) {
        switch (this.kind){
            case 0:
                EditorFragment fragment = (EditorFragment) this.fragment;
                // The field is cleared after the dismiss, so a later edit finds null and skips the
                // dismiss.
                if (fragment.dialogHelper != null) {
                    fragment.dialogHelper.dismiss();
                    fragment.dialogHelper = null;
                }
                EditorFragment.setTextWatching((EditorFragment) fragment, false);
                return;
            default:
                ((TtsFragment)this.fragment).updateCount();
                return;
        }
    }
}
