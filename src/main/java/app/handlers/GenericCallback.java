/*
 * One class stands in for several callback interfaces, so a single instance per kind can be passed
 * wherever any of them is expected. Only apply reads kind: kind 3 hands a List to WorkSpec.a, and
 * every other kind hands a Long to PreferenceUtils.a, returning the result. The other handlers
 * only read or cast their argument, and the consent error handler logs the form error's two fields
 * under a debug tag.
 */
package app.handlers;

import android.util.Log;

import androidx.activity.result.ActivityResultCallback;
import androidx.arch.core.util.Function;
import androidx.work.impl.model.WorkSpec;
import androidx.work.impl.utils.PreferenceUtils;

import com.nortetra.talkit.MainActivity;

import java.util.List;

import app.consent.Callback;
import app.consent.ConsentEvent;
import app.consent.ErrorCallback;
import app.completion.Completer;
import app.speech.CloudEngine;
import app.text.TextWatcherListener;

/**
 * Shared implementation of several small callbacks; {@code kind} selects the
 * mapping used by {@link #apply(Object)}.
 */
public final class GenericCallback implements ActivityResultCallback, ErrorCallback, Callback, Function, TextWatcherListener, Completer {
    public final int kind;

    public GenericCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public void onEvent(ConsentEvent consentEvent) {
        CloudEngine engine = CloudEngine.instance;
        engine.getClass();
    }

    @Override
    public void onConsentError(com.google.android.gms.internal.ads.D_2 formError) {
        Log.d("MobileAdsConsentManager", formError.e + ": " + ((String) formError.f));
    }

    @Override
    public void onActivityResult(Object obj) {
        String[] modes = MainActivity.engineModes;
        // The cast throws ClassCastException for any non-Boolean result, and getClass on a null
        // one throws NullPointerException.
        Boolean bool = (Boolean) obj;
        bool.getClass();
    }

    @Override
    public Object apply(Object obj) {
        switch (kind) {
            case 3:
                return WorkSpec.a((List) obj);
            default:
                return PreferenceUtils.a((Long) obj);
        }
    }

    @Override
    public void onSettled(Object obj) {
        String text = (String) obj;
    }
}
