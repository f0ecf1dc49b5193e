/*
 * Shows interstitial ads from two networks, AppBrain and StartApp, through one shared instance
 * made when the class loads, and builds a share intent. init must run first so that both networks
 * are set up and preloading. showAds then takes turns over which network it tries first and falls
 * back to the other one. maybeShowAd calls showAds on about one invocation in four.
 */
package bhakti.sagar.dubstep.dubPad;

import android.app.Activity;
import android.content.Intent;

import com.appbrain.AdId;
import com.appbrain.AppBrain;
import com.appbrain.InterstitialBuilder;
import com.startapp.sdk.adsbase.StartAppAd;

import java.util.Random;

public class AddBunch {
	private static AddBunch _instance = new AddBunch();
	private InterstitialBuilder interstitialBuilder;
	private StartAppAd startAppAd;
	/**
	 * Starts at 1. The first showAds call moves it to 2 and tries AppBrain first; the next call
	 * wraps it to 0 and then 1 and tries StartApp first, and the calls keep taking turns like
	 * this.
	 */
	private int counter = 1;

	public static AddBunch getInstance() {
		return _instance;
	}

	public void init(Activity activity) {
		AppBrain.init(activity);
		startAppAd = new StartAppAd(activity);

		interstitialBuilder = InterstitialBuilder.create()
				.setAdId(AdId.DEFAULT).setOnDoneCallback(new Runnable() {

					@Override
					public void run() {
						// Preloads the next interstitial once the shown one is done, so that a
						// later show call has one ready.
						interstitialBuilder.preload(activity);
					}
				}).preload(activity);
		startAppAd.loadAd();

	}

	public static void onShareApp(Activity activity) {

		try {
			final Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT,
					"Try This " + activity.getString(R.string.app_name));
			intent.putExtra(
					Intent.EXTRA_TEXT,
					"Hey Check out this awesome  "
							+ activity.getString(R.string.app_name)
							+ " app \nNow available on Google play store,You can also download it from \"https://play.google.com/store/apps/details?id="
							+ activity.getPackageName() + "\"");
			activity.startActivityForResult(Intent.createChooser(intent,
					"Share via"), 200);
		} catch (final Exception e) {
		}
	}

	public static void maybeShowAd(Activity activity) {

		Random r1 = new Random();
		// nextInt(4) yields 0 to 3, and only the value 2 shows an ad, so this happens on about one
		// call in four.
		int num = r1.nextInt(4);

		if (num == 2) {
			_instance.showAds(activity);
		}
	}

	public void showAds(Activity activity) {

		if (counter >= 2)
			counter = 0;
		counter += 1;

		if (counter == 1) {
			// show startapp

			if (startAppAd == null) {
				startAppAd = new StartAppAd(activity);
				startAppAd.loadAd();
			}

			if (showStartApp())
				return;
		}

		// show appbrain

		if (interstitialBuilder != null && interstitialBuilder.show(activity)) {
			return;
		}

		// show startapp

		if (startAppAd == null) {
			startAppAd = new StartAppAd(activity);
			startAppAd.loadAd();
			// A StartAppAd made here has only begun loading, so nothing is shown on this call.
			return;
		}

		showStartApp();

	}

	private boolean showStartApp() {

		if (startAppAd != null && startAppAd.showAd()) {
			// Loads the next StartApp ad as soon as one is shown.
			startAppAd.loadAd();
			return true;
		}
		return false;
	}

}
