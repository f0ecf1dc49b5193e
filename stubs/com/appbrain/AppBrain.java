// Stand-in for the AppBrain ad SDK's entry point: init only marks the SDK ready, so that
// interstitials can preload. It reaches no server.
package com.appbrain;

import android.content.Context;

public class AppBrain {
	static boolean initialized;

	public static void init(Context context) {
		initialized = true;
	}
}
