// Stand-in for the Google Mobile Ads banner view, which is not served here: a plain View that layouts
// inflate; loadAd loads nothing, so the banner stays hidden.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdListener(AdListener adListener) {
		// No ad ever loads, so the listener is never called.
	}

	public void loadAd(AdRequest adRequest) {
		// No ad service: nothing loads and the listener is never told of an ad.
	}
}
