/*
 * Stand-in for com.google.android.gms.ads.AdRequest of Google Play services (not the real
 * library, which is not available here). Carries nothing.
 */
package com.google.android.gms.ads;

public final class AdRequest {

	private AdRequest() {
	}

	public static final class Builder {

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
