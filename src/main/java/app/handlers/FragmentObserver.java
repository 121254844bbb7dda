/*
 * Reacts to observed value changes for an EditorFragment, with kind fixing the value type. Kind 0
 * takes an Integer cursor position for the editor; any other kind takes a Boolean that shows or
 * hides the back button.
 */
package app.handlers;

import android.view.View;

import androidx.lifecycle.Observer;

/**
 * Observes the editor selection position and the visibility of the fragment's back button.
 */

public final class FragmentObserver implements Observer {

    public final int kind;
    public final EditorFragment fragment;

    public FragmentObserver(EditorFragment fragment, int kind) {
        this.kind=kind;
        this.fragment=fragment;
    }

    @Override
    public final void onChanged(Object obj) {
        switch (this.kind) {
            case 0:
                final Integer to = (Integer) obj;
                // Positions outside 0 to the text length are ignored; e.g. 12 on a 10-character
                // text leaves the cursor where it was.
                if(to<=this.fragment.editor.length()&&to>=0){
                    this.fragment.editor.setSelection(to);
                }
                return;
            default:
                final Boolean value = (Boolean) obj;
                // The back button is changed only while the fragment is visible.
                if (this.fragment.isVisible()) {
                    this.fragment.backButton.setVisibility(value ? View.VISIBLE : View.INVISIBLE);
                }
                return;
        }
    }
}
