/*
 * Stand-in for the WAMS ad library's base activity, which receives the ad service's callbacks. Once the
 * activity has started, it reports its banner ready, as the ad service would.
 */
package com.wamslib;

import android.app.Activity;

import com.wamslib.manager.ProviderManager;

public abstract class WAMSActivity extends Activity {
	@Override
	protected void onStart() {
		super.onStart();
		onWAMSBannerReady(null);
	}

	public abstract void onAppStartLoaded(int status, ProviderManager providerManager);

	public abstract void onAppStartReady(boolean isShown);

	public abstract void onAppStartAllFailed();

	public abstract void onWAMSBannerReady(String actionID);

	public abstract void onInterstitialClose(String actionID);
}
