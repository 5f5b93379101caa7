// Stand-in for the ad service's banner view, which is not served here: no ad is fetched, a loaded
// request shows as a plain text placeholder naming the size and unit.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class AdView extends TextView {
	private String adUnitId = "";
	private AdSize adSize;

	public AdView(Context context) {
		super(context);
	}

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdSize(AdSize adSize) {
		this.adSize = adSize;
	}

	public void loadAd(AdRequest request) {
		setText("Ad " + (adSize == null ? "" : adSize + " ") + adUnitId);
	}

	/** No ad is fetched, so only the placeholder is cleared. */
	public void destroy() {
		setText("");
	}
}
