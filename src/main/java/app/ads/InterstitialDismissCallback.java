/*
 * Drives the full-screen lifecycle of a loaded interstitial, reaching the widget through its
 * owning InterstitialLoadCallback. On dismissal or a failed show it clears the widget's
 * interstitialAd. Dismissal also loads a replacement, and a successful show records when it
 * happened.
 */
package app.ads;

public final class InterstitialDismissCallback extends com.google.android.gms.ads.FullScreenContentCallback {
    @Override
    public final void onAdDismissedFullScreenContent() {
        com.nortetra.widget.AdWidget widget = this.owner.widget;
        widget.interstitialAd = null;
        com.google.android.gms.ads.admanager.AdManagerAdRequest adRequest = new com.google.android.gms.ads.admanager.AdManagerAdRequest.Builder().build();
        // The new InterstitialLoadCallback stores the next ad in the widget and attaches a fresh
        // dismiss callback to it, so the cycle repeats.
        com.google.android.gms.ads.admanager.AdManagerInterstitialAd.load(widget.getContext(), "ca-app-pub-0000000000000000/0000000000", adRequest, new InterstitialLoadCallback(widget));
    }

    @Override
    public final void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError adError) { this.owner.widget.interstitialAd = null; }

    @Override
    public final void onAdShowedFullScreenContent() {
        com.nortetra.widget.AdWidget widget = this.owner.widget;
        try {
            android.content.SharedPreferences prefs = androidx.preference.PreferenceManager.getDefaultSharedPreferences(widget.context);
            // elapsedRealtime counts from boot, so the stored time only compares with values taken
            // in the same boot; any failure here is ignored.
            prefs.edit().putLong("liast", android.os.SystemClock.elapsedRealtime()).apply();
        }
        catch (Exception sink) { }
    }

    public final InterstitialLoadCallback owner;

    public InterstitialDismissCallback(InterstitialLoadCallback type) { super(); this.owner = type; }
}
