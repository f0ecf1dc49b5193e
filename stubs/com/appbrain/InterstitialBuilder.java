// Stand-in for the AppBrain ad SDK's interstitial: a preload after AppBrain.init readies one ad,
// a show uses it up and writes one log line instead of showing anything, and the on-done callback
// runs on the main thread once the shown ad has closed. It reaches no server.
package com.appbrain;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialBuilder {
	private AdId adId;
	private Runnable onDone;
	private boolean loaded;

	public static InterstitialBuilder create() {
		return new InterstitialBuilder();
	}

	public InterstitialBuilder setAdId(AdId adId) {
		this.adId = adId;
		return this;
	}

	public InterstitialBuilder setOnDoneCallback(Runnable onDone) {
		this.onDone = onDone;
		return this;
	}

	public InterstitialBuilder preload(Context context) {
		loaded = AppBrain.initialized;
		return this;
	}

	public boolean show(Context context) {
		if (!loaded) {
			return false;
		}
		loaded = false;
		Log.i("AppBrain", "interstitial " + adId + " shown");
		if (onDone != null) {
			new Handler(Looper.getMainLooper()).post(onDone);
		}
		return true;
	}
}
