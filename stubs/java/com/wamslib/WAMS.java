/*
 * Stand-in for the WAMS ad library, an ad service that is not rebuilt here: its banner is a plain
 * placeholder marked as an ad, and it has no interstitials to show.
 */
package com.wamslib;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class WAMS {
	private static final WAMS instance = new WAMS();

	public static WAMS getInstance() {
		return instance;
	}

	public View addBanner(Activity activity, String actionID) {
		TextView banner = new TextView(activity);
		banner.setText("Ad");
		banner.setTextColor(Color.BLACK);
		banner.setBackgroundColor(0xFFFFD54F);
		banner.setGravity(Gravity.CENTER);
		return banner;
	}

	public boolean showInterstitial(Activity activity, String actionID, WAMSActivity listener) {
		return false;
	}
}
