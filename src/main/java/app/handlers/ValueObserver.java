/*
 * Pushes observed editor state into the EditorFragment by kind. For a range, the old highlight is
 * always removed first, so a rejected range leaves nothing highlighted. An accepted range is
 * highlighted, stored as the fragment's selection bounds and scrolled into view.
 */
package app.handlers;

import android.text.Editable;
import android.text.Spanned;

import androidx.lifecycle.Observer;

/**
 * Editor observers: kind 0 takes the loading flag, kind 1 the enabled flag of the play button,
 * kind 2 the spoken range packed as start << 32 | end, where 0 clears the highlight.
 */
public final class ValueObserver implements Observer {
    public final int kind;
    public final EditorFragment fragment;

    public ValueObserver(int kind, EditorFragment fragment) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Object value) {
        switch (kind) {
            case 0:
                // A true loading flag makes the editor read-only.
                fragment.setEditable(!(Boolean) value);
                return;
            case 1:
                fragment.fab.setEnabled((Boolean) value);
                return;
            default: {
                long range = (Long) value;
                fragment.clearSpans();
                Editable text = fragment.editor.getText();
                // For start 5 and end 12 the packed value is 5 << 32 | 12 = 21474836492. Shifting
                // right by 32 gives 5, and the int cast keeps the low 32 bits, 12.
                int start = (int) (range >>> 32);
                int end = (int) range;
                // A range ending past the current text, or with start after end, is dropped rather
                // than passed to setSpan.
                if (range == 0 || text == null || end > text.length() || start > end) {
                    return;
                }
                text.setSpan(fragment.highlightSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                fragment.selectionStart = start;
                fragment.selectionEnd = end;
                fragment.scrollToSpan(start, end);
            }
        }
    }
}
