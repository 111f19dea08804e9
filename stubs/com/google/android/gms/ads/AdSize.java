// Stand-in for the Google Mobile Ads SDK (AdMob), which is not rebuilt here: only the members that
// the app calls.
package com.google.android.gms.ads;

public final class AdSize {

	public static final AdSize BANNER = new AdSize();

	private AdSize() {
	}
}
