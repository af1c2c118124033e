/*
 * Stand-in for com.google.android.gms.ads.AdView of Google Play services (not the real library,
 * which is not available here). Shows a blank grey placeholder; loadAd loads nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

	public AdView(Context context) {
		this(context, null);
	}

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.LTGRAY);
		// Roughly the height of a standard banner (50dp).
		setMinimumHeight((int) (50 * getResources().getDisplayMetrics().density));
	}

	/** Loads nothing: the placeholder stays blank. */
	public void loadAd(AdRequest request) {
	}
}
