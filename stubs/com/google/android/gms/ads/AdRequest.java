// Stand-in for the ad service's AdRequest: no ad is ever fetched. Only the members MainActivity calls.
package com.google.android.gms.ads;

public final class AdRequest {

	public static final class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
