// Stand-in for the StartApp SDK's 3D banner, which is not rebuilt here: there is no ad network, so
// it fails to receive an ad once it is attached to the window.
package com.startapp.android.publish.banner.banner3d;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.startapp.android.publish.banner.BannerListener;

public class Banner3D extends View {

	private BannerListener bannerListener;

	public Banner3D(Context context) {
		super(context);
	}

	public void setBannerListener(BannerListener bannerListener) {
		this.bannerListener = bannerListener;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				bannerListener.onFailedToReceiveAd(Banner3D.this);
			}
		});
	}
}
