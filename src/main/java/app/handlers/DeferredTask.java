/*
 * Runs one of two deferred UI jobs on stored arguments. Kind 0 shows the string in a Snackbar over
 * the activity's fragment container, and kind 1 opens a text file, switching the speech language
 * first when the file name carries one. Any other kind does nothing.
 */
package app.handlers;

import android.net.Uri;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.nortetra.talkit.MainActivity;

import java.io.File;

import app.core.AppSettings;

/**
 * Runnable for a set of small deferred tasks taking up to two arguments;
 * {@code kind} selects the task.
 */
public final class DeferredTask implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;

    public DeferredTask(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                MainActivity activity = (MainActivity) first;
                Snackbar messageBar = Snackbar.make(activity, activity.fragmentContainer,
                        (String) second, -1);
                messageBar.show();
                return;
            }
            case 1: {
                Fragment fragment = (EditorFragment) first;
                File file = new File((String) second);
                String name = file.getName();
                // For "en-notes.txt" the dash is at 2, giving "en"; a name with no dash, or one
                // starting with a dash, gives an empty prefix and leaves the language as it is.
                int indexOf = name.indexOf("-");
                // the file name starts with its language, e.g. "en-..."
                String substring = indexOf > 0 ? name.substring(0, indexOf) : "";
                MainActivity activity = (MainActivity) fragment.requireActivity();
                Uri fromFile = Uri.fromFile(file);
                if (!TextUtils.isEmpty(substring)) {
                    String currentTtsLang = AppSettings.language;
                    if (!currentTtsLang.equals(substring)) {
                        AppSettings.language = substring;
                        // The setting changes before initTtsLanguage(false) is called, and the
                        // file is loaded below whether or not the switch held.
                        if (activity.initTtsLanguage(false) < 0) {
                            // restore the previous language if the new one failed
                            AppSettings.language = currentTtsLang;
                        }
                    }
                }
                activity.loadTextFromUri(fromFile);
                return;
            }
        }
    }
}
