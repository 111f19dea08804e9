// Stand-in for the Amazon Mobile Ads SDK's banner, which is not rebuilt here: there is no ad
// network, so every load fails as it does when the SDK can't reach its server.
package com.amazon.device.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdLayout extends View implements Ad {

	private DefaultAdListener listener;

	public AdLayout(Context context) {
		super(context);
	}

	public void setTimeout(int timeout) {
	}

	public void setListener(DefaultAdListener listener) {
		this.listener = listener;
	}

	public boolean loadAd(AdTargetingOptions options) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onAdFailedToLoad(AdLayout.this, new AdError("No ad network is reachable"));
				}
			}
		});
		return true;
	}

	/** A destroyed banner reports nothing more. */
	public void destroy() {
		listener = null;
	}
}
