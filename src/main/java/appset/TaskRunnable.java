/*
 * Runs one of several unrelated deferred actions, chosen by the type given at construction,
 * against the object held in target. Each case casts target to the class it expects, so whoever
 * creates the runnable must pair each type with a matching object or the cast fails. The cases
 * touch stored App Set IDs, consent form loading, bottom sheet settling, ad-load failure notices
 * and client connection handling, and each one returns after a single action.
 */
package appset;

import app.handlers.AdsContext;
import app.handlers.TaggedDispatcher;

import app.ads2.ConsentHelper;

import app.core2.StreamUtils;

import app.preview.PreviewWrapper;

import app.ump.ConsentFormView;
import app.ump.ConsentState;
import app.ump.FormAssetsTask;
import app.ump.FormLoadListener;
import app.ump.StoredInfoStore;
import app.ump.UmpError;

import app.tasks.CompletionCallback;
import app.tasks.CompletionNotifier;

import app.widget.SideSheetSettler;

import app.adload.AdRequestTask;

import app.gmsapi.ApiConnection;

import app.gmsconn.ClientConnection;
import app.gmsconn.ConnectionRequest;
import app.gmsconn.ConnectionTracker;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;
import android.view.View;

import androidx.customview.widget.ViewDragHelper;

import com.google.android.gms.ads.internal.client.zzbh;
import com.google.android.gms.ads.internal.client.zzew;
import com.google.android.gms.ads.internal.util.zzb;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.internal.ads.D_2;
import com.google.android.gms.internal.ads.zzcbn;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.textfield.TextInputLayout;

import java.io.ByteArrayOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public final class TaskRunnable implements Runnable {
    /**
     * Selects the case in run; 0 through 12 have cases.
     */
    public final int type;
    public final Object target;

    /**
     * Fixes the type at 13 and keeps only task as the target; request is not stored.
     */
    public TaskRunnable(ConnectionRequest request, D_2 task) {
        this.type = 13;
        this.target = task;
    }

    public TaskRunnable(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0: {
                AppSetIdStore store = (AppSetIdStore)this.target;
                // A value of -1 comes back when no last-used time was ever saved.
                long lastUsed = AppSetIdStore.prefs((Context)store.context).getLong("app_set_id_last_used_time", -1L);
                long expiry;
                // the stored ID expires 390 days after it was last used
                if(lastUsed != -1L) {
                    // For example, a last use at 1,000,000,000,000 ms gives an expiry of
                    // 1,033,696,000,000 ms.
                    expiry = lastUsed + 33696000000L;
                }
                else {
                    expiry = -1L;
                }
                // The ID and its time are cleared only when a last-used time exists and is already
                // in the past; with no recorded use nothing is removed.
                if(expiry != -1L && System.currentTimeMillis() > expiry) {
                    Context context = (Context)store.context;
                    // commit writes synchronously and returns false on failure. That failure is
                    // only logged, and the second removal below still runs.
                    if(!AppSetIdStore.prefs(context).edit().remove("app_set_id").commit()) {
                        // String.valueOf turns a null package name into text. The length check
                        // chooses between the concatenated message and the bare prefix.
                        String packageName = String.valueOf(context.getPackageName());
                        Log.e("AppSet", packageName.length() != 0 ? "Failed to clear app set ID generated for App ".concat(packageName) : new String("Failed to clear app set ID generated for App "));
                    }
                    if(!context.getSharedPreferences("app_set_id_storage", 0).edit().remove("app_set_id_last_used_time").commit()) {
                        String packageName = String.valueOf(context.getPackageName());
                        Log.e("AppSet", packageName.length() != 0 ? "Failed to clear app set ID last used time for App ".concat(packageName) : new String("Failed to clear app set ID last used time for App "));
                    }
                }
                return;
            }
            case 1: {
                // Built here with code 4 and converted for the listener only if one is still
                // waiting.
                UmpError error = new UmpError(4, "Web view timed out.");
                // getAndSet(null) takes the listener exactly once, so if another path already
                // claimed it, this timeout reports nothing.
                FormLoadListener listener = (FormLoadListener)((ConsentFormView)this.target).pendingListener.getAndSet(null);
                if(listener != null) {
                    listener.onLoadFailed(error.toFormError());
                }
                return;
            }
            case 2: {
                FormAssetsTask task = (FormAssetsTask)this.target;
                JSONObject json = new JSONObject();
                // If any put throws, the rest is skipped, and the form is still configured with
                // whatever fields were added before the error.
                try {
                    Application application = (Application)task.application;
                    json.put("app_name", application.getPackageManager().getApplicationLabel(application.getApplicationInfo()).toString());
                    Drawable icon = application.getPackageManager().getApplicationIcon(application.getApplicationInfo());
                    String iconData;
                    if(icon == null) {
                        iconData = null;
                    }
                    else {
                        // The icon is drawn at its intrinsic size into an ARGB bitmap. It is
                        // compressed as PNG, where the quality argument has no effect. It is
                        // Base64-encoded with flag 2 (NO_WRAP), so the data URL has no line
                        // breaks.
                        Bitmap bitmap = Bitmap.createBitmap(icon.getIntrinsicWidth(), icon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(bitmap);
                        icon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                        icon.draw(canvas);
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                        iconData = "data:image/png;base64," + Base64.encodeToString(stream.toByteArray(), 2);
                    }
                    json.put("app_icon", iconData);
                    json.put("stored_infos_map", ((StoredInfoStore)task.storedInfos).toJson());
                }
                catch(JSONException ignored) {
                }
                ((ConsentFormView)task.formView).bridge.invoke("UMP_configureFormWithAppAssets", json.toString());
                return;
            }
            case 3: {
                androidx.transition.a_2 holder = (androidx.transition.a_2)this.target;
                // Reads the dispatcher, ads context and activity from holder.e, holder.g and
                // holder.f.
                TaggedDispatcher dispatcher = (TaggedDispatcher)holder.e;
                dispatcher.getClass();
                AdsContext adsContext = (AdsContext)holder.g;
                Activity activity = (Activity)holder.f;
                ConsentHelper consentHelper = new ConsentHelper(dispatcher, adsContext, activity);
                ConsentState consentState = (ConsentState)dispatcher.target;
                // Status 3 or 1 calls onConsentUpdate(null) directly; any other status presents
                // through StreamUtils with a new context built on the activity and helper.
                if(consentState.getStatus() == 3 || consentState.getStatus() == 1) {
                    consentHelper.onConsentUpdate(null);
                    return;
                }
                StreamUtils.present(activity, new AdsContext(activity, consentHelper), new PreviewWrapper(consentHelper));
                return;
            }
            case 4: {
                // The callback is read and completed under the notifier's lock, so it cannot
                // change in between; a null callback does nothing.
                synchronized(((CompletionNotifier)this.target).lock) {
                    CompletionCallback callback = ((CompletionNotifier)this.target).callback;
                    if(callback != null) {
                        callback.target.complete();
                    }
                    return;
                }
            }
            case 5: {
                SideSheetSettler settler = (SideSheetSettler)this.target;
                // The flag is cleared first so that settleTo can post this runnable again.
                settler.posted = false;
                ViewDragHelper dragHelper = ((BottomSheetBehavior)settler.behavior).Q;
                // While the drag helper reports more motion, settleTo is called again for the same
                // target state. Once the helper is absent or finished and P is 2, r receives the
                // target state.
                if((dragHelper != null) && dragHelper.continueSettling(true)) {
                    settler.settleTo(settler.targetState);
                    return;
                }
                if(((BottomSheetBehavior)settler.behavior).P == 2) {
                    ((BottomSheetBehavior)settler.behavior).r(settler.targetState);
                }
                return;
            }
            case 6: {
                // Calls zze(1) on the client's listener if one is set; a RemoteException is logged
                // and not rethrown. Case 7 does the same with the zzew listener.
                zzbh listener = ((AdRequestTask)this.target).adClient.e;
                if(listener != null) {
                    try {
                        listener.zze(1);
                    }
                    catch(RemoteException e) {
                        zzcbn.zzk("Could not notify onAdFailedToLoad event.", e);
                    }
                }
                return;
            }
            case 7: {
                zzbh listener = ((zzew)this.target).e;
                if(listener != null) {
                    try {
                        listener.zze(1);
                    }
                    catch(RemoteException e) {
                        zzcbn.zzk("Could not notify onAdFailedToLoad event.", e);
                    }
                }
                return;
            }
            case 8: {
                Thread.currentThread();
                zzb task = (zzb)this.target;
                task.getClass();
                // Runs zza on the task on whichever thread posted this runnable.
                task.zza();
                return;
            }
            case 9: {
                View view = ((TextInputLayout)this.target).g_2.k;
                // After the click, jumpDrawablesToCurrentState makes the view's state drawables
                // skip their transition animation.
                view.performClick();
                view.jumpDrawablesToCurrentState();
                return;
            }
            case 10: {
                ((ClientConnection)this.target).resume();
                return;
            }
            case 11: {
                // The disconnect message includes the client's class name.
                ApiConnection client = ((ClientConnection)((TaggedDispatcher)this.target).target).client;
                client.disconnect(client.getClass().getName() + " disconnecting because it was signed out.");
                return;
            }
            case 12: {
                ((ConnectionTracker)this.target).listener.onConnectionFailed(new ConnectionResult(4));
                return;
            }
            default: {
                throw null;
            }
        }
    }
}
