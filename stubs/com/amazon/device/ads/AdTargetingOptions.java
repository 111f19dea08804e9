// Stand-in for the Amazon Mobile Ads SDK, which is not rebuilt here: only the members that the app
// calls.
package com.amazon.device.ads;

public class AdTargetingOptions {

	public AdTargetingOptions enableGeoLocation(boolean enable) {
		return this;
	}
}
