/*
 * A LinearLayout that hosts one adaptive banner and can load or show an interstitial. Banner
 * loading depends on TCF consent strings read from the default SharedPreferences. The static
 * helpers check purpose and vendor bits, first to decide whether any ad may load and then whether
 * it must be non-personalized. Two static flags shared by all instances and set from outside steer
 * the behaviour: mobileAdsInitialized decides whether the constructor loads a banner, and
 * consentStatus is the fallback when the stored strings cannot be read.
 */
package com.nortetra.widget;

import app.ads.InterstitialLoadCallback;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.PreferenceManager;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;

import java.util.ArrayList;

public class AdWidget extends LinearLayout
{

/**
 * The current banner; each loadBannerAd call detaches and destroys the previous one before it
 * creates a replacement.
 */
public AdManagerAdView adView;
/**
 * Never assigned in this class; while it is null, showInterstitialAd starts a load instead of
 * showing an ad.
 */
public AdManagerInterstitialAd interstitialAd;
public final Context context;
/**
 * Read only in the constructor, so widgets created before it becomes true get no banner until
 * loadBannerAd is called explicitly.
 */
public static boolean mobileAdsInitialized;
/**
 * Fallback used when reading the consent preferences throws: any value other than 2 allows both
 * ads and personalization.
 */
public static int consentStatus;

public AdWidget(final Context context, AttributeSet attrs)
{
	super(context, attrs);
	this.context = context;
	if (mobileAdsInitialized)
		loadBannerAd();
}

/**
 * Converts the display width from pixels to dp for the adaptive banner, e.g. 1080 px at density
 * 2.75 gives 392 dp. Before the view is attached, getDisplay returns null and the standard banner
 * size is used.
 */
@Nullable
private AdSize getAdSize()
{
	final Display display = getDisplay();
	if (display == null)
		return AdSize.BANNER;
	final DisplayMetrics displayMetrics = new DisplayMetrics();
	display.getMetrics(displayMetrics);
	final int adWidthPixels = displayMetrics.widthPixels;
	float density = displayMetrics.density;
	int adWidth = (int) (adWidthPixels / density);
	return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(getContext(), adWidth);
}

public final void loadBannerAd()
{
	// Skips all ad work in the layout editor preview.
	if (isInEditMode())
		return;
	// Replacing the banner rather than reusing it means repeated calls do not stack banner views.
	if (adView != null) {
		removeView(adView);
		adView.destroy();
		adView = null;
	}
	adView = new AdManagerAdView(getContext());
	final AdSize adSize = getAdSize();
	adView.setAdSize(adSize);
	adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
	adView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	addView(adView);
	final AdManagerAdRequest.Builder builder = new AdManagerAdRequest.Builder();
	// Check the stored TCF consent strings; on failure fall back to the consent status
	boolean canShowAds;
	try {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext().getApplicationContext());
		final String purposeConsent = prefs.getString("IABTCF_PurposeConsents", "");
		final String vendorConsent = prefs.getString("IABTCF_VendorConsents", "");
		final String vendorInterests = prefs.getString("IABTCF_VendorLegitimateInterests", "");
		final String purposeInterests = prefs.getString("IABTCF_PurposeLegitimateInterests", "");
		// Position 755 of the vendor strings is checked for both consent and legitimate interest;
		// a missing preference reads as an empty string, which denies.
		final boolean hasVendorConsent = isPurposeAllowed(755, vendorConsent);
		final boolean hasVendorInterest = isPurposeAllowed(755, vendorInterests);
		ArrayList<Integer> idArray = new ArrayList<>();
		idArray.add(1);
		ArrayList<Integer> idArray2 = new ArrayList<>();
		idArray2.add(2);
		idArray2.add(7);
		idArray2.add(9);
		idArray2.add(10);
		// Any ad needs purpose 1 consented plus vendor consent, and each of purposes 2, 7, 9 and
		// 10 covered by either consent or legitimate interest.
		canShowAds = hasConsentFor(idArray, purposeConsent, hasVendorConsent)
			&& hasConsentOrLegitimateInterestFor(idArray2, purposeConsent, purposeInterests, hasVendorConsent, hasVendorInterest);
	} catch (final Exception ignored) {
		// Reached for example when a stored preference is not a string, which makes getString
		// throw ClassCastException.
		canShowAds = consentStatus != 2;
	}
	// When canShowAds is false, the request is still built but not loaded.
	if (canShowAds) {
		boolean canShowPersonalizedAds;
		try {
			final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext().getApplicationContext());
			final String purposeConsent = prefs.getString("IABTCF_PurposeConsents", "");
			final String vendorConsent = prefs.getString("IABTCF_VendorConsents", "");
			final String vendorInterests = prefs.getString("IABTCF_VendorLegitimateInterests", "");
			final String purposeInterests = prefs.getString("IABTCF_PurposeLegitimateInterests", "");
			final boolean hasVendorConsent = isPurposeAllowed(755, vendorConsent);
			final boolean hasVendorInterest = isPurposeAllowed(755, vendorInterests);
			ArrayList<Integer> idArray = new ArrayList<>();
			idArray.add(1);
			idArray.add(3);
			idArray.add(4);
			ArrayList<Integer> idArray2 = new ArrayList<>();
			idArray2.add(2);
			idArray2.add(7);
			idArray2.add(9);
			idArray2.add(10);
			// Personalized ads also need consent for purposes 3 and 4; failing this check only
			// switches to non-personalized ads and does not block ads.
			canShowPersonalizedAds = hasConsentFor(idArray, purposeConsent, hasVendorConsent)
				&& hasConsentOrLegitimateInterestFor(idArray2, purposeConsent, purposeInterests, hasVendorConsent, hasVendorInterest);
		} catch (final Exception ignored) {
			canShowPersonalizedAds = consentStatus != 2;
		}
		if (!canShowPersonalizedAds) {
			// Request non-personalized ads
			final Bundle bundle = new Bundle();
			// The npa extra asks the AdMob adapter for non-personalized ads.
			bundle.putString("npa", "1");
			builder.addNetworkExtrasBundle(AdMobAdapter.class, bundle);
		}
	}
	final AdManagerAdRequest adRequest = builder.build();
	if (canShowAds) {
		adView.loadAd(adRequest);
	}
}

/**
 * With no ad held, starts an asynchronous load handled by InterstitialLoadCallback. Otherwise it
 * shows the ad only if more than 600000 ms (10 minutes) have passed since the time stored under
 * liast. Any exception, including a context that is not an Activity, is swallowed.
 */
public final void showInterstitialAd()
{
	try {
		if (interstitialAd == null) {
			final AdManagerAdRequest adRequest = new AdManagerAdRequest.Builder().build();
			AdManagerInterstitialAd.load(getContext(), "YOUR_INTERSTITIAL_AD_UNIT_ID", adRequest,
			new InterstitialLoadCallback(this));
		} else if ((SystemClock.elapsedRealtime() - getLastInterstitialAdShowedTime()) > 600000)
			interstitialAd.show((Activity) getContext());
	} catch (final Exception ignored) {}
}

/**
 * The result is compared against SystemClock.elapsedRealtime, so the stored value must be on that
 * clock for the 10-minute gap to hold; a missing or unreadable value gives 0.
 */
private long getLastInterstitialAdShowedTime()
{
	long res = 0;
	try {
		res = PreferenceManager.getDefaultSharedPreferences(context).getLong("liast", 0);
	}
	catch (final Exception ignored){}
	return res;
}

/**
 * Treats the string as 1-based bits: purposeId 3 on "1101" checks charAt(2), which is '0', so the
 * result is false. A null or too-short string denies.
 */
public static boolean isPurposeAllowed(final int purposeId, @Nullable String consentString) {
	if (consentString == null)
		return false;
	else if (consentString.length() >= purposeId && consentString.charAt(purposeId - 1) == '1')
		return true;
	else
		return false;
}

/**
 * Returns false at the first purpose whose bit is not '1' and logs it. If every purpose passes, or
 * the list is empty, the result is simply the lastDenied flag.
 */
public static boolean hasConsentFor(@NonNull ArrayList<Integer> purposeIds, @Nullable String consent, boolean lastDenied) {
	for (Integer i : purposeIds) {
		if(!isPurposeAllowed(i, consent)) {
			Log.e("AdWidget", "hasConsentFor: denied for purpose #" + i);
			return false;
		}
	}
	return lastDenied;
}

/**
 * A purpose passes if its legitimate-interest bit is set together with vendorInterest, or its
 * consent bit is set together with vendorConsent. For example, purpose 7 with consent '0' but
 * interest '1' passes only when vendorInterest is true. An empty list returns true.
 */
public static boolean hasConsentOrLegitimateInterestFor(@NonNull ArrayList<Integer> purposeIds, @Nullable String purposeConsent, @Nullable String purposeInterests, boolean vendorConsent, boolean vendorInterest) {
	for (Integer purposeId : purposeIds) {
		boolean purposeLI = isPurposeAllowed(purposeId, purposeInterests) && vendorInterest;
		boolean purposeConsentlessLI = isPurposeAllowed(purposeId, purposeConsent) && vendorConsent;
		if (purposeLI || purposeConsentlessLI)
			continue;
		else {
			Log.e("AdWidget", "hasConsentOrLegitimateInterestFor: denied for #" + purposeId);
			return false;
		}
	}
	return true;
}

/**
 * Static, so it applies to every widget on its next loadBannerAd; banners already shown are not
 * reloaded.
 */
public static void setConsentStatus(int status) {
	consentStatus = status;
}

/**
 * Static and read only by constructors, so setting it does not load banners in widgets that
 * already exist.
 */
public static void setMobileAdsInitialized(boolean status) {
	mobileAdsInitialized = status;
}

}
