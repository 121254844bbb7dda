/*
 * Runs one of seven actions, chosen by caseId, on whatever thread posts or executes it. Each case
 * reads target, payload and extra with its own casts: saving speech to a file, offering a named
 * action with JSON arguments to handlers, building and posting a consent form, stepping an app bar
 * fling, delivering results to two kinds of request, binding an ad view, and passing two strings
 * to a client. All state lives in the four final fields, which are set once by a constructor. Case
 * 3 is the only one that reposts itself.
 */
package app.handlers;

import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.OverScroller;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.gms.ads.internal.client.zzbu;
import com.google.android.gms.internal.ads.zzana;
import com.google.android.gms.internal.ads.zzang;
import com.google.android.gms.internal.ads.zzbip;
import com.google.android.gms.internal.ads.zzcbn;
import com.google.android.gms.internal.ads.zzcda;
import com.google.android.gms.internal.ads.zzcdb;
import com.google.android.material.appbar.AppBarLayout;
import com.nortetra.talkit.MainActivity;

import java.io.File;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import org.json.JSONException;
import org.json.JSONObject;

import androidx.transition.a_2;
import appset.PostedTask;
import appset.TaskRunnable;
import J.Z_2;
import J.c_2;
import J.f_2;
import J.q;
import J.r_2;
import J.g;
import J.X_2;
import J.j_2;
import J.x_2;
import J.h_2;
import J.u_2;
import J.o;
import J.n_2;
import J.J_2;
import T.e;

/**
 * Runnable that performs one of several posted actions, selected by caseId.
 */
public final class DispatchRunnable
        implements Runnable {
    /**
     * Every case branches on this value, and any value outside 0–6, negative ones included, takes
     * the default branch.
     */
    public final int caseId;
    /**
     * Each case casts these to different types: in case 0, target is a MainActivity, payload a
     * file path String and extra a String.
     */
    public final Object target, payload, extra;

    /**
     * Arguments are stored in order: a to target, b to payload and c to extra.
     */
    public DispatchRunnable(Object a, Object b, Object c, int caseNum) {
        caseId = caseNum;
        target = a;
        payload = b;
        extra = c;
    }

    /**
     * Same fields as the four-argument constructor, but rotated: a goes to payload, b to extra and
     * c to target.
     */
    public DispatchRunnable(Object a, Object b, Object c, int caseNum, boolean d) {
        caseId = caseNum;
        target = c;
        payload = a;
        extra = b;
    }

    @Override
    public void run() {
        // Arrow cases do not fall through, and a caller that stored the wrong types gets a
        // ClassCastException only when run() is reached.
        switch (caseId) {
            case 0 -> {
                Uri fileUri = Uri.fromFile(new File((String) payload));
                String[] txEngineModes = MainActivity.engineModes;
                ((MainActivity) target).saveSpeechToFile(fileUri, (String) extra);
            }
            case 1 -> {
                String action = (String) payload;
                // A null or empty action name is only logged; no handler is called.
                if (TextUtils.isEmpty(action)) {
                    Log.d("UserMessagingPlatform", "Error on action: empty action name");
                } else {
                    // Lowercasing happens before logging and dispatch, so "Open" and "open" reach
                    // handlers the same way.
                    action = action.toLowerCase();
                    String argsJson = (String) extra;
                    JSONObject args;
                    // Missing arguments become an empty object rather than null, so handlers
                    // always receive a JSONObject.
                    if (TextUtils.isEmpty(argsJson)) {
                        args = new JSONObject();
                    } else {
                        try {
                            args = new JSONObject(argsJson);
                        } catch (JSONException e) {
                            Log.d("UserMessagingPlatform", "Action[" + action + "]: failed to parse args: " + argsJson);
                            // Unparseable arguments abort the whole action before any handler sees
                            // it.
                            return;
                        }
                    }
                    Log.d("UserMessagingPlatform", "Action[" + action + "]: " + args.toString());
                    // Offer the action to each handler on its executor until one accepts it
                    Z_2[] handlers = (Z_2[]) target;
                    for (Z_2 actionHandler : handlers) {
                        // The lambda needs effectively final locals, and action was reassigned
                        // above, so it is copied here.
                        JSONObject actionArgs = args;
                        String actionName = action;
                        FutureTask task = new FutureTask<>(() -> actionHandler.a(actionName, actionArgs));
                        // task.get() below blocks this thread until the handler's executor has run
                        // the task, so handlers are tried strictly one after another.
                        actionHandler.zza().execute(task);
                        try {
                            Boolean ran = (Boolean) task.get();
                            // Only a true result stops the loop; false, an exception or an
                            // interrupt moves on to the next handler.
                            if (ran) {
                                break;
                            }
                        } catch (ExecutionException e) {
                            Log.d("UserMessagingPlatform", "Failed to run Action[" + action + "]: ", e.getCause());
                        } catch (InterruptedException e) {
                            Log.d("UserMessagingPlatform", "Thread interrupted for Action[" + action + "]: ", e);
                        }
                    }
                }
            }
            case 2 -> {
                f_2 consentManager = (f_2) payload;
                a_2 listener = (a_2) extra;
                // The listener is posted to the handler before either early return below, so it is
                // notified even when no form is built.
                TaskRunnable r = new TaskRunnable(3, listener);
                Handler mainHandler = (Handler) consentManager.f;
                mainHandler.post(r);

                c_2 requestInfo = (c_2) target;
                // A request whose b field is 2 stops here, after the listener post.
                if (requestInfo.b == 2) {
                    return;
                }
                q formLoader = (q) consentManager.i;
                r_2 resources = (r_2) formLoader.c.get();
                // Without resources no form can be built, so the method logs and returns.
                if (resources == null) {
                    Log.e("UserMessagingPlatform", "Failed to load and cache a form due to null consent form resources.");
                    return;
                }
                g formComponent = (g) formLoader.a.zzb();
                f_2 module = formComponent.a;
                TaggedDispatcher application = (TaggedDispatcher) module.f;
                X_2 appProvider = X_2.a(new j_2(application, 2));
                TaggedDispatcher resourcesHolder = new TaggedDispatcher(9, resources);
                // This instance is created empty and passed into the loader before its provider
                // exists, because formProvider depends on presenter, which depends on loader.
                j_2 formFactory = new j_2();
                TaggedDispatcher application2 = (TaggedDispatcher) module.f;
                x_2 loader = new x_2(application2, appProvider, (X_2) module.j, (h_2) module.l, formFactory, (X_2) module.g);
                u_2 presenter = new u_2(appProvider, loader);
                X_2 formProvider = X_2.a(new o(application2, (X_2) module.h, appProvider, (X_2) module.g, resourcesHolder, presenter));
                // Guards against assigning the provider twice; a freshly created instance has f
                // still null here.
                if (formFactory.f != null) {
                    throw new IllegalStateException();
                }
                // Filling the provider only now closes that dependency cycle, and zzb() on the
                // next line relies on it being set.
                formFactory.f = formProvider;
                n_2 form = (n_2) formFactory.zzb();
                form.l = true;
                // The finished form goes out through another post instead of being handed over on
                // this thread.
                J_2.a.post(new PostedTask(1, formLoader, form));
            }
            case 3 -> {
                // One animation step of an app bar fling
                View view = (View) extra;
                // With no view, or no scroller on the behavior, the step ends and nothing is
                // reposted.
                if (view != null) {
                    e behavior = (e) target;
                    OverScroller overScroller = behavior.h;
                    if (overScroller != null) {
                        // computeScrollOffset advances the scroller and returns true while the
                        // fling is still moving.
                        if (overScroller.computeScrollOffset()) {
                            CoordinatorLayout coordinatorLayout = (CoordinatorLayout) payload;
                            behavior.i(coordinatorLayout, view, behavior.h.getCurrY());
                            // Reposting this same runnable for the next animation frame keeps the
                            // chain alive until the scroller finishes.
                            ViewCompat.postOnAnimation(view, this);
                        } else {
                            CoordinatorLayout parent = (CoordinatorLayout) payload;
                            AppBarLayout.BaseBehavior baseBehavior = (AppBarLayout.BaseBehavior) behavior;
                            AppBarLayout appBarLayout = (AppBarLayout) view;
                            // Reached once the fling is over; the final calls run only when
                            // appBarLayout.o is set.
                            baseBehavior.o(parent, appBarLayout);
                            if (appBarLayout.o) {
                                appBarLayout.e(appBarLayout.f(AppBarLayout.BaseBehavior.l(parent)));
                            }
                        }
                    }
                }
            }
            case 4 -> {
                zzana request = (zzana) payload;
                // zzw() runs before either branch, so it is called for every delivery in this
                // case.
                request.zzw();
                zzang response = (zzang) extra;
                if (response.zzc()) {
                    request.b(response.zza);
                } else {
                    request.zzn(response.zzc);
                }

                // zzd selects which marker is recorded: "intermediate-response" through zzm, or
                // "done" through c.
                if (response.zzd) {
                    request.zzm("intermediate-response");
                } else {
                    request.c("done");
                }

                Runnable callback = (Runnable) target;
                // The callback is optional and runs only after the markers above are recorded.
                if (callback != null) {
                    callback.run();
                }
            }
            case 5 -> {
                zzbu appRequest = (zzbu) extra;
                AdManagerAdView view = (AdManagerAdView) payload;
                // The listener is told about the loaded view only when zzb returns true; otherwise
                // the text "Could not bind." is passed to zzcbn.zzj.
                if (view.zzb(appRequest)) {
                    ((zzbip) target).e.onAdManagerAdViewLoaded(view);
                } else {
                    zzcbn.zzj("Could not bind.");
                }
            }
            case 6 -> {
                zzcdb client = ((zzcda) target).t;
                // A missing client drops both strings without any log.
                if (client != null) {
                    client.zzb((String) payload, (String) extra);
                }
            }
            default -> {
                // Deliver a network response, or its error, to the request
                if (((i.e) payload).n()) {
                    ((i.e) payload).f("canceled-at-delivery");
                } else {
                    // Reached only when n() is false; a request that reports n() true is finished
                    // with "canceled-at-delivery", and neither the listener nor the callback runs.
                    h.n_2 response = (h.n_2) extra;
                    h.q error = response.c;
                    // A null c field means success; otherwise the error goes to d() and the
                    // listener is skipped.
                    if (error == null) {
                        i.e request = (i.e) payload;
                        String result = (String) response.a;
                        h.m_2 listener;
                        // The listener is read under the request's t lock, so a concurrent change
                        // to u cannot be half-seen; if it is null, the result is dropped.
                        synchronized (request.t) {
                            listener = request.u;
                        }
                        if (listener != null) {
                            listener.b(result);
                        }
                    } else {
                        ((i.e) payload).d(error);
                    }

                    // The d flag picks the marker: a("intermediate-response") or f("done").
                    if (((h.n_2) extra).d) {
                        ((i.e) payload).a("intermediate-response");
                    } else {
                        ((i.e) payload).f("done");
                    }

                    // The callback is optional and runs after the marker in both the success and
                    // the error paths.
                    Runnable callback = (Runnable) target;
                    if (callback != null) {
                        callback.run();
                    }
                }
            }
        }

    }
}
