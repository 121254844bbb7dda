package app.handlers;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Binder;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;

import androidx.core.util.ObjectsCompat;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.gms.ads.internal.client.zzba;
import com.google.android.gms.ads.internal.overlay.zzu;
import com.google.android.gms.ads.internal.overlay.zzw;
import com.google.android.gms.ads.internal.zzi;
import com.google.android.gms.ads.internal.zzt;
import com.google.android.gms.ads.nonagon.signalgeneration.zzaa;
import com.google.android.gms.ads.nonagon.signalgeneration.zzam;
import com.google.android.gms.ads.nonagon.signalgeneration.zzf;
import com.google.android.gms.common.internal.TelemetryData;
import com.google.android.gms.internal.ads.zzane;
import com.google.android.gms.internal.ads.zzanj;
import com.google.android.gms.internal.ads.zzbdc;
import com.google.android.gms.internal.ads.zzcbn;
import com.google.android.gms.internal.ads.zzcca;
import com.google.android.gms.internal.ads.zzccf;
import com.google.android.gms.internal.ads.zzfow;
import com.google.android.gms.internal.ads.zzfsf;
import com.google.android.gms.internal.ads.zzfsg;
import com.google.android.gms.internal.ads.zzgax;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

/**
 * One class serves many callback interfaces. kind picks the branch in methods that switch on it,
 * and target is the object each branch casts to, so a kind/target pair that don't match fail with
 * ClassCastException on first use.
 */
public final class TaggedDispatcher implements Q.b, J.Y_2, w0.d, OnApplyWindowInsetsListener, X.a_2, zzfow, zzfsg, zzane, o0.m_2, zzgax, x.e, w.h_2 {
    public static TaggedDispatcher instance;
    public final int kind;
    public Object target;

    /**
     * Fixes kind at 24 and leaves target null until it is assigned.
     */
    public TaggedDispatcher() {
        this.kind = 24;
    }

    // Sends the telemetry data to the service as a one-way transaction.
    @Override
    public void a(Object obj, Object obj2) {
        try {
            x.f_2 client = (z.c_2) obj;
            Q.h_2 completion = (Q.h_2) obj2;
            H.a_2 service = (z.a_2) client.getService();
            Parcel parcel = Parcel.obtain();
            parcel.writeInterfaceToken(service.g);
            Parcelable telemetryData = (TelemetryData) this.target;
            // A null TelemetryData is written as a single 0; otherwise a 1 precedes the parcel
            // body, so the reader checks the flag before unparcelling.
            if (telemetryData == null) {
                parcel.writeInt(0);
            } else {
                parcel.writeInt(1);
                telemetryData.writeToParcel(parcel, 0);
            }
            try {
                // Flag 1 is IBinder.FLAG_ONEWAY, so no reply parcel is passed and the call does
                // not wait for the service.
                service.f.transact(1, parcel, null, 1);
            } finally {
                // Recycling in finally returns the parcel to the pool even when transact throws.
                parcel.recycle();
            }
            // Completion is signalled only after transact returns normally; any failure skips it.
            completion.a.f(null);
        } catch (Throwable thrown) {
            // Checked exceptions such as RemoteException leave unwrapped, without a throws clause.
            throw rethrow(thrown);
        }
    }

    @Override
    public void b(J.n_2 value) {
        ((AtomicReference) this.target).set(value);
    }

    /**
     * Only '<' and '&' are escaped; '>' and quotes pass through, e.g. "a<b&c>" becomes
     * "a&lt;b&amp;c>". target must be a StringBuilder.
     */
    public void appendEscapedText(String str) {
        int length = str.length();
        for (int i = 0; i < length; i++) {
            char cCharAt = str.charAt(i);
            if (cCharAt == '<') {
                ((StringBuilder) this.target).append("&lt;");
            } else if (cCharAt == '&') {
                ((StringBuilder) this.target).append("&amp;");
            } else {
                ((StringBuilder) this.target).append(cCharAt);
            }
        }
    }

    /**
     * Appends with no escaping.
     */
    public void appendText(String str) {
        ((StringBuilder) this.target).append(str);
    }

    public ApplicationInfo getAppInfoForPackage(int i, String str) throws PackageManager.NameNotFoundException {
        return ((Context) this.target).getPackageManager().getApplicationInfo(str, i);
    }

    public PackageInfo getInstalledPackageInfo(int i, String str) throws PackageManager.NameNotFoundException {
        return ((Context) this.target).getPackageManager().getPackageInfo(str, i);
    }

    /**
     * Calls from our own uid are decided by C.a_2.r with no package lookup. Other callers are
     * resolved by name only when B.c_2.e() holds, and an unresolvable uid counts as not instant.
     */
    public boolean isCallerInstantApp() {
        Context context = (Context) this.target;
        if (Binder.getCallingUid() == android.os.Process.myUid()) {
            return C.a_2.r(context);
        }
        if (B.c_2.e()) {
            String nameForUid = context.getPackageManager().getNameForUid(Binder.getCallingUid());
            if (nameForUid != null) {
                return context.getPackageManager().isInstantApp(nameForUid);
            }
        }
        return false;
    }

    public void deliverResponse(i.e request, h.n_2 response, G.d callback) {
        // The flag is set under the request's own lock, so readers holding that lock see it before
        // the response runs.
        synchronized (request.i_3) {
            request.o = true;
        }
        request.a("post-response");
        ((J.w_2) this.target).execute(new DispatchRunnable(request, response, callback, 7, false));
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsetsCompat) {
        // kind 11 treats target as an AppBarLayout, 12 as a bottom sheet dialog, 17 as a
        // NavigationView; any other kind as q0.i_2.
        switch (this.kind) {
            case 11:
                AppBarLayout appBarLayout = (AppBarLayout) this.target;
                // Insets are kept only when the bar fits system windows; otherwise null is stored,
                // so toggling fitsSystemWindows alone also triggers a relayout.
                WindowInsetsCompat windowInsetsCompat2 = ViewCompat.getFitsSystemWindows(appBarLayout) ? windowInsetsCompat : null;
                if (!ObjectsCompat.equals(appBarLayout.k, windowInsetsCompat2)) {
                    appBarLayout.k = windowInsetsCompat2;
                    // Drawing is enabled only when y is set and the top inset is positive.
                    appBarLayout.setWillNotDraw(!(appBarLayout.y != null && appBarLayout.getTopInset() > 0));
                    appBarLayout.requestLayout();
                }
                return windowInsetsCompat;
            case 12:
                W.m_2 dialog = (W.m_2) this.target;
                W.l_2 callback = dialog.l;
                if (callback != null) {
                    // The old callback is removed before it is replaced; with null insets nothing
                    // is added back.
                    dialog.e.a0.remove(callback);
                }
                if (windowInsetsCompat != null) {
                    dialog.l = new W.l_2(dialog.h, windowInsetsCompat);
                    dialog.l.e(dialog.getWindow());
                    BottomSheetBehavior bottomSheetBehavior = dialog.e;
                    W.l_2 newCallback = dialog.l;
                    ArrayList arrayList = bottomSheetBehavior.a0;
                    // The contains check keeps the callback from being registered twice.
                    if (!arrayList.contains(newCallback)) {
                        arrayList.add(newCallback);
                    }
                }
                return windowInsetsCompat;
            case 17:
                final h0.s insetsLayout = (h0.s) this.target;
                if (insetsLayout.f == null) {
                    insetsLayout.f = new Rect();
                }
                insetsLayout.f.set(windowInsetsCompat.getSystemWindowInsetLeft(), windowInsetsCompat.getSystemWindowInsetTop(), windowInsetsCompat.getSystemWindowInsetRight(), windowInsetsCompat.getSystemWindowInsetBottom());
                h0.p_2 presenter = ((NavigationView) insetsLayout).m;
                int systemWindowInsetTop = windowInsetsCompat.getSystemWindowInsetTop();
                if (presenter.E != systemWindowInsetTop) {
                    presenter.E = systemWindowInsetTop;
                    // Top padding equals the top inset only when f has no children and C is set,
                    // else 0; e.g. inset 63, empty list, C true gives 63.
                    int headerTop = (presenter.f.getChildCount() <= 0 && presenter.C) ? presenter.E : 0;
                    View headerView = presenter.e;
                    headerView.setPadding(0, headerTop, 0, headerView.getPaddingBottom());
                }
                View headerView2 = presenter.e;
                // Bottom padding follows the bottom inset on every call, even when the top inset
                // did not change.
                headerView2.setPadding(0, headerView2.getPaddingTop(), 0, windowInsetsCompat.getSystemWindowInsetBottom());
                ViewCompat.dispatchApplyWindowInsets(presenter.f, windowInsetsCompat);
                insetsLayout.setWillNotDraw(!windowInsetsCompat.hasSystemWindowInsets() || insetsLayout.e == null);
                ViewCompat.postInvalidateOnAnimation(insetsLayout);
                // Returned consumed, so the system window insets stop at this layout.
                return windowInsetsCompat.consumeSystemWindowInsets();
            default:
                ((q0.i_2) this.target).m = windowInsetsCompat.getSystemWindowInsetBottom();
                q0.i_2 bar = (q0.i_2) this.target;
                bar.n = windowInsetsCompat.getSystemWindowInsetLeft();
                bar.o = windowInsetsCompat.getSystemWindowInsetRight();
                ((q0.i_2) this.target).e();
                return windowInsetsCompat;
        }
    }

    @Override
    public Object then(Q.g task) {
        G.g client = (G.g) this.target;
        // Tasks where d() holds, or where the Q.p_2 field d holds, pass through unchanged.
        if (!task.d() && !((Q.p_2) task).d) {
            Exception exception = task.a();
            if (exception instanceof v.d) {
                int statusCode = ((v.d) exception).e.f;
                // These codes fall back to the client's own result
                if (statusCode == 17 || statusCode == 43001 || statusCode == 43002 || statusCode == 43003) {
                    return ((G.g) client.g).a();
                }
                // 43000 and 15 swap in a new failed task with a fixed message; other codes, and
                // exceptions that are not v.d, keep the original task.
                if (statusCode == 43000) {
                    Q.p_2 failedTask = new Q.p_2();
                    failedTask.e(new Exception("Failed to get app set ID due to an internal error. Please try again later."));
                    task = failedTask;
                } else if (statusCode == 15) {
                    Q.p_2 failedTask = new Q.p_2();
                    failedTask.e(new Exception("The operation to get app set ID timed out. Please try again later."));
                    task = failedTask;
                }
            }
        }
        return task;
    }

    @Override
    public void zza(int i, long j) {
        ((zzi) this.target).l.zzd(i, System.currentTimeMillis() - j);
    }

    @Override
    public Object zzb() {
        // kind 7 builds a new J.g around target's e on every call; all other kinds return target
        // itself.
        switch (this.kind) {
            case 7:
                return new J.g((J.f_2) ((J.f_2) this.target).e);
            default:
                return this.target;
        }
    }

    public TaggedDispatcher(Context context) {
        // The cast requires that zzb on the shared k object returns a J.c0_2.
        this.kind = 26;
        this.target = (J.c0_2) ((J.X_2) J.f_2.b(context).k).zzb();
    }

    @Override
    public void zza(zzanj zzanjVar) {
        ((zzccf) this.target).zzd(zzanjVar);
    }

    @Override
    public void zza(zzfsf event) {
        zzw overlay = (zzw) this.target;
        // The event's string is copied only when non-empty and flag zzkD is off; this runs for
        // every code, 8157 included.
        if (!TextUtils.isEmpty(event.zzb()) && !((Boolean) zzba.zzc().zza(zzbdc.zzkD)).booleanValue()) {
            overlay.a = event.zzb();
        }
        int code = event.zza();
        // 8157 resets overlay state and posts no event.
        if (code == 8157) {
            overlay.a = null;
            overlay.b = null;
            overlay.e = false;
            return;
        }
        // 8152, 8153 and 8155 post events with empty maps on zzcca.zze; 8160 to 8162 post a
        // failure carrying the code under "error"; other codes post nothing.
        switch (code) {
            case 8152:
                HashMap map = new HashMap();
                zzcca.zze.execute(new zzu(overlay, "onLMDOverlayOpened", map));
                break;
            case 8153:
                HashMap map2 = new HashMap();
                zzcca.zze.execute(new zzu(overlay, "onLMDOverlayClicked", map2));
                break;
            case 8155:
                HashMap map3 = new HashMap();
                zzcca.zze.execute(new zzu(overlay, "onLMDOverlayClose", map3));
                break;
            default:
                switch (code) {
                    case 8160:
                    case 8161:
                    case 8162:
                        HashMap map4 = new HashMap();
                        map4.put("error", String.valueOf(event.zza()));
                        zzcca.zze.execute(new zzu(overlay, "onLMDOverlayFailedToOpen", map4));
                        break;
                    default:
                        return;
                }
        }
    }

    @Override
    public void zzb(int i, long j, String str) {
        ((zzi) this.target).l.zze(i, System.currentTimeMillis() - j, str);
    }

    public TaggedDispatcher(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    public TaggedDispatcher(Handler handler) {
        // The handler is wrapped in the J.w_2 executor that deliverResponse casts target to.
        this.kind = 15;
        this.target = new J.w_2(1, handler);
    }

    @Override
    public void zzb(Object obj) {
        zzam webViewResult = (zzam) obj;
        zzcbn.zze("Initialized webview successfully for SDKCore.");
        // Success is logged and H set only when zzjs is on; H then stops retries in the failure
        // path.
        if (((Boolean) zzba.zzc().zza(zzbdc.zzjs)).booleanValue()) {
            zzaa generator = (zzaa) this.target;
            zzf.zzc(generator.q, generator.i, "sgs", new Pair<>("sgi_rn", Integer.toString(generator.I.get())));
            generator.H.set(true);
        }
    }

    @Override
    public void zza(Throwable th) {
        zzt.zzo().zzw(th, "SignalGeneratorImpl.initializeWebViewForSignalCollection");
        zzaa generator = (zzaa) this.target;
        zzf.zzc(generator.q, generator.i, "sgf", new Pair<>("sgf_reason", th.getMessage()), new Pair<>("sgi_rn", Integer.toString(generator.I.get())));
        zzcbn.zzh("Failed to initialize webview for loading SDKCore. ", th);
        // Retries need zzjs on and no recorded success. The count is read before incrementing, so
        // a limit of 3 allows three retries, at counts 0, 1 and 2.
        if (((Boolean) zzba.zzc().zza(zzbdc.zzjs)).booleanValue() && !generator.H.get()) {
            // Retry the initialization while under the configured attempt limit
            if (generator.I.getAndIncrement() < ((Integer) zzba.zzc().zza(zzbdc.zzjt)).intValue()) {
                generator.e();
            }
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is erased, so the original throwable is thrown as is; the RuntimeException
        // return type only lets callers write "throw".
        throw (T) thrown;
    }
}
