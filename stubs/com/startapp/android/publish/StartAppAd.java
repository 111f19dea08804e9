// Stand-in for the StartApp SDK, which is not rebuilt here: there is no ad network, so it has no ad
// to show.
package com.startapp.android.publish;

import android.content.Context;
import android.util.Log;

public class StartAppAd {

	private static final String TAG = "StartAppAd";

	private final Context context;

	/** Only keeps the reference: it is built before the activity has a context. */
	public StartAppAd(Context context) {
		this.context = context;
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public boolean showAd() {
		Log.i(TAG, "showAd: no ad to show");
		return false;
	}

	public void loadAd() {
		Log.i(TAG, "loadAd: no ad network is reachable");
	}
}
