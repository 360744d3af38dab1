/*
 * Stand-in for the ad SDK's AdView, which is not rebuilt: a plain, empty view. requestFreshAd
 * fetches nothing and shows nothing.
 */
package com.admob.android.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void requestFreshAd() {
	}
}
