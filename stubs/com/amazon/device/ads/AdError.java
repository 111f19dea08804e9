// Stand-in for the Amazon Mobile Ads SDK, which is not rebuilt here: only the members that the app
// calls.
package com.amazon.device.ads;

public class AdError {

	private final String message;

	AdError(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
