// Stand-in for the StartApp SDK, which is not rebuilt here: only the members that the app calls.
package com.startapp.android.publish.banner;

import android.view.View;

public interface BannerListener {

	void onReceiveAd(View banner);

	void onFailedToReceiveAd(View banner);

	void onClick(View banner);
}
