/*
 * Stand-in for the ad SDK's banner view, which can't be had here: a plain view that a layout can
 * hold. It shows no advert; loadAd keeps the request as the view's tag, so that the call is seen.
 */
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	/**
	 * Ignores the layout's ad attributes, which the SDK's view reads for its size and unit.
	 */
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest request) {
		setTag(request);
	}
}
