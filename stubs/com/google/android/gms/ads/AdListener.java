// Stand-in for the Google Mobile Ads SDK (AdMob), which is not rebuilt here: only the members that
// the app calls.
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}
}
