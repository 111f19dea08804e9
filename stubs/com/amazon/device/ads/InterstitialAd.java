// Stand-in for the Amazon Mobile Ads SDK's interstitial, which is not rebuilt here: there is no ad
// network, so every load fails as it does when the SDK can't reach its server.
package com.amazon.device.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd implements Ad {

	private DefaultAdListener listener;

	public InterstitialAd(Context context) {
	}

	public void setListener(DefaultAdListener listener) {
		this.listener = listener;
	}

	public boolean loadAd(AdTargetingOptions options) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onAdFailedToLoad(InterstitialAd.this, new AdError("No ad network is reachable"));
			}
		});
		return true;
	}

	public boolean showAd() {
		Log.i("InterstitialAd", "showAd");
		return true;
	}
}
