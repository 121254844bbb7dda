package app.handlers;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.TextUtils;

import androidx.browser.trusted.TrustedWebActivityServiceConnectionPool;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.strictmode.FragmentStrictMode;
import androidx.fragment.app.strictmode.Violation;
import androidx.lifecycle.DispatchQueue;
import androidx.profileinstaller.ProfileInstallerInitializer;
import androidx.room.MultiInstanceInvalidationClient;
import androidx.room.MultiInstanceInvalidationClient$callback$1;
import androidx.room.TransactionExecutor;
import androidx.window.embedding.ExtensionEmbeddingBackend;
import androidx.window.layout.SidecarWindowBackend;
import androidx.window.layout.WindowLayoutInfo;
import androidx.work.impl.StartStopToken;
import androidx.work.impl.WorkerWrapper;
import androidx.work.impl.background.greedy.TimeLimiter;
import androidx.work.impl.constraints.trackers.ConstraintTracker;
import androidx.work.impl.utils.WorkForegroundRunnable;
import androidx.work.impl.utils.futures.SettableFuture;
import androidx.work.impl.workers.ConstraintTrackingWorker;

import com.nortetra.talkit.MainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.core.AppSettings;
import app.futures.WorkFuture;
import app.ui.MessageBar;

/**
 * Runnable for a set of small deferred tasks taking up to two arguments;
 * {@code kind} selects the task.
 */
public final class DeferredTask implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;

    /**
     * first and second are cast according to kind only when run, so wrong types fail with
     * ClassCastException at that point.
     */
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
                // Shows the message in a bar over the fragment container, with -1 passed as the
                // duration argument.
                MessageBar messageBar = MessageBar.make(activity, activity.fragmentContainer,
                        (String) second, -1);
                messageBar.show();
                return;
            }
            case 1: {
                Fragment fragment = (SavedFilesFragment) first;
                File file = new File((String) second);
                String name = file.getName();
                // indexOf > 0 needs a non-empty prefix. A name with no dash, or one starting with
                // "-", yields no language.
                int indexOf = name.indexOf("-");
                // the file name starts with its language, e.g. "en-..."
                String substring = indexOf > 0 ? name.substring(0, indexOf) : "";
                MainActivity activity = (MainActivity) fragment.requireActivity();
                Uri fromFile = Uri.fromFile(file);
                activity.getClass();
                // The language is switched only when one was found and it differs from the current
                // one.
                if (!TextUtils.isEmpty(substring)) {
                    String currentTtsLang = AppSettings.ttsLanguage;
                    if (!currentTtsLang.equals(substring)) {
                        AppSettings.ttsLanguage = substring;
                        if (activity.initTtsLanguage(false) < 0) {
                            // restore the previous language if the new one failed
                            AppSettings.ttsLanguage = currentTtsLang;
                        }
                    }
                }
                // The file is loaded whether or not the language switch succeeded.
                activity.loadTextFromUri(fromFile);
                return;
            }
            // Kinds 2 to 16 forward first and second to library helpers, in each helper's
            // parameter order. For example, kind 7 passes the Runnable first. Kinds above 16 also
            // reach the default branch.
            case 2:
                TrustedWebActivityServiceConnectionPool.a((TrustedWebActivityServiceConnectionPool) first,
                        (Uri) second);
                return;
            case 3:
                ResourcesCompat.FontCallback.a((ResourcesCompat.FontCallback) first,
                        (Typeface) second);
                return;
            case 4:
                DispatchQueue.a((DispatchQueue) first, (Runnable) second);
                return;
            case 5:
                ProfileInstallerInitializer.a((ProfileInstallerInitializer) first,
                        (Context) second);
                return;
            case 6:
                MultiInstanceInvalidationClient$callback$1.a((MultiInstanceInvalidationClient) first,
                        (String[]) second);
                return;
            case 7:
                TransactionExecutor.a((Runnable) first, (TransactionExecutor) second);
                return;
            case 8: {
                ExtensionEmbeddingBackend.SplitListenerWrapper wrapper =
                        (ExtensionEmbeddingBackend.SplitListenerWrapper) first;
                List list = (List) second;
                // The List is cast to ArrayList, so any other List type fails here.
                ExtensionEmbeddingBackend.SplitListenerWrapper.a(wrapper, (ArrayList) list);
                return;
            }
            case 9:
                SidecarWindowBackend.WindowLayoutChangeCallbackWrapper.a(
                        (SidecarWindowBackend.WindowLayoutChangeCallbackWrapper) first,
                        (WindowLayoutInfo) second);
                return;
            case 10:
                WorkerWrapper.a((WorkerWrapper) first, (WorkFuture) second);
                return;
            case 11:
                TimeLimiter.a((TimeLimiter) first, (StartStopToken) second);
                return;
            case 12:
                ConstraintTracker.a((List) first, (ConstraintTracker) second);
                return;
            case 13:
                WorkForegroundRunnable.a((WorkForegroundRunnable) first,
                        (SettableFuture) second);
                return;
            case 14:
                FragmentStrictMode.b((FragmentStrictMode.Policy) first,
                        (Violation) second);
                return;
            case 15: {
                Violation violation = (Violation) first;
                String str = (String) second;
                // The string is passed before the violation, the reverse of how they are stored.
                FragmentStrictMode.a(str, violation);
                return;
            }
            default:
                ConstraintTrackingWorker.c((ConstraintTrackingWorker) first, (WorkFuture) second);
                return;
        }
    }

    /**
     * Builds kind 15, with the message as second and the violation as first.
     */
    public DeferredTask(String second, Violation first) {
        kind = 15;
        this.second = second;
        this.first = first;
    }
}
