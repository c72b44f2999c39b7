// Stand-in for the ad service's AdSize: no ad is ever fetched. Only the members MainActivity calls.
package com.google.android.gms.ads;

public final class AdSize {
	public static final AdSize SMART_BANNER = new AdSize();
}
