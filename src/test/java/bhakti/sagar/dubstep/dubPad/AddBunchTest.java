/*
 * Checks AddBunch's rotation between the two ad networks using the SDK stubs, which report each
 * shown interstitial as a log line tagged with the network's name. shown() reads that log, so
 * setUp clears it first. The main looper is idled where AppBrain's posted on-done callback must
 * run before the next show.
 */
package bhakti.sagar.dubstep.dubPad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AddBunchTest {
	private Activity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Drops log lines written while the activity was built, so shown() counts only this test's
		// ads.
		ShadowLog.clear();
	}

	/** The networks that have shown an ad so far, in order. */
	private String shown() {
		String tags = "";
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			if (item.tag.equals("AppBrain") || item.tag.equals("StartApp")) {
				tags += item.tag + " ";
			}
		}
		return tags;
	}

	@Test
	public void showAdsAlternatesTheFirstNetworkAndFallsBackToTheOther() {
		AddBunch ads = new AddBunch();
		ads.init(activity);
		ads.showAds(activity);
		ads.showAds(activity);
		// AppBrain's shown ad has not closed yet, so it has none ready: StartApp shows instead.
		ads.showAds(activity);
		// Runs AppBrain's posted on-done callback; the fifth show expects AppBrain again, so that
		// callback must leave a new AppBrain ad ready.
		shadowOf(Looper.getMainLooper()).idle();
		ads.showAds(activity);
		ads.showAds(activity);
		assertEquals("AppBrain StartApp StartApp StartApp AppBrain ", shown());
	}

	@Test
	public void withoutInitOnlyStartAppIsTriedOnceLoaded() {
		AddBunch ads = new AddBunch();
		ads.showAds(activity);
		// Without init the first call shows nothing, yet the next two show StartApp, so the first
		// call is expected to load a StartApp ad.
		assertEquals("", shown());
		ads.showAds(activity);
		ads.showAds(activity);
		assertEquals("StartApp StartApp ", shown());
	}

	@Test
	public void maybeShowAdShowsAnAdOnAboutOneCallInFour() {
		AddBunch.getInstance().init(activity);
		for (int i = 0; i < 400; i++) {
			AddBunch.maybeShowAd(activity);
			// Idling after each call lets AppBrain's on-done callback run, so its ad can become
			// ready again between calls.
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Splitting on a space counts shows: "AppBrain StartApp " gives 2 because trailing empty
		// strings are dropped. The bounds 50 to 150 surround 100, which is one in four of the 400
		// calls.
		int shows = shown().split(" ").length;
		assertTrue("shows: " + shows, shows > 50 && shows < 150);
	}
}
