package app.handlers;

import androidx.core.text.PrecomputedTextCompat;
import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.FragmentActivity;

import app.tasks.AsyncTaskBase;

import com.nortetra.talkit.MainActivity;

// A background task that precomputes the editor text and then sets it on the editor
public final class PrecomputeTextTask extends AsyncTaskBase {

    public PrecomputedTextCompat precomputedText;
    public final EditorFragment fragment;
    public final String text;
    public String error;

    public PrecomputeTextTask(EditorFragment fragment, String text) {
        this.fragment =fragment;
        this.text = text;
        // An empty string means no failure. An exception with a null message makes error null, and
        // then the text is neither set nor reported.
        this.error = "";
    }

    @Override // AsyncTaskBase
    public final Object doInBackground() {
        try {
            // Params come from the editor itself, since setPrecomputedText rejects text built with
            // metrics that differ from the view's.
            PrecomputedTextCompat.Params params = TextViewCompat.getTextMetricsParams(fragment.editor);
            precomputedText = PrecomputedTextCompat.create((CharSequence) text, params);
        } catch (Exception e) {
            this.error = e.getMessage();
        }
        // The result is always FALSE, and onPostExecute does not read it.
        return Boolean.FALSE;
    }

    @Override // AsyncTaskBase
    public final void onProgressUpdate(Integer progress) {  }

    @Override // AsyncTaskBase
    public final void onPostExecute(Object result) {
        EditorFragment fragment = this.fragment;
        FragmentActivity activity = fragment.getActivity();
        // The text is applied only when the background step succeeded.
        if (this.error != null && this.error.length()==0) {
            try {
                TextViewCompat.setPrecomputedText(fragment.editor, this.precomputedText);
            } catch (Exception e) {
                this.error = e.getMessage();
            }
        }
        if (this.error!=null && this.error.length() > 0) {
            if(activity!=null) {
                ((MainActivity) activity).showToast(this.error);
            }
        }
        // Handle character changes and text mutations with a layout change listener.
        // Record which characters were selected and scroll to those characters on
        // change.
        fragment.editor.addOnLayoutChangeListener(fragment.layoutChangeListener);
    }
}
