/*
 * Puts a load result into the widget: null on failure, otherwise the ad, which gets an
 * InterstitialDismissCallback that clears it after use and starts the next load.
 */
package app.ads;

public final class InterstitialLoadCallback extends com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback {
    @Override
    public final void onAdFailedToLoad(com.google.android.gms.ads.LoadAdError loadAdError) {
        this.widget.interstitialAd = null;
    }

    @Override
    public final void onAdLoaded(com.google.android.gms.ads.admanager.AdManagerInterstitialAd instance)
    {
        this.widget.interstitialAd = instance;
        instance.setFullScreenContentCallback(new InterstitialDismissCallback(this));
    }

    public final com.nortetra.widget.AdWidget widget;

    public InterstitialLoadCallback(com.nortetra.widget.AdWidget type) { super(); this.widget = type; }
}
