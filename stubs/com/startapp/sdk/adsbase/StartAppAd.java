// Stand-in for the StartApp ad SDK's interstitial: loadAd readies one ad, and showAd uses it up
// and writes one log line instead of showing anything. It reaches no server.
package com.startapp.sdk.adsbase;

import android.content.Context;
import android.util.Log;

public class StartAppAd {
	private boolean loaded;

	public StartAppAd(Context context) {
	}

	public void loadAd() {
		loaded = true;
	}

	public boolean showAd() {
		if (!loaded) {
			return false;
		}
		loaded = false;
		Log.i("StartApp", "interstitial shown");
		return true;
	}
}
