package app.handlers;

import android.view.View;

/**
 * This class provides the logic necessary to create a layout change listener.
 */

public final class LayoutChangeListener implements View.OnLayoutChangeListener {

    public final EditorFragment fragment;

    public LayoutChangeListener(EditorFragment fragment) {
        this.fragment=fragment;
    }

    @Override
    public final void onLayoutChange(View v, int left, int top, int right,
                               int bottom, int oldLeft, int oldTop, int oldRight,
                               int oldBottom) {
        EditorFragment fragment = this.fragment;
        // Every layout pass scrolls again for as long as pendingScroll is set.
        if (fragment.pendingScroll) {
            fragment.scrollToSpan(fragment.selectionStart, fragment.selectionEnd);
        }
    }
}
