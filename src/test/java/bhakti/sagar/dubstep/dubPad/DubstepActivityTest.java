/*
 * Drives DubstepActivity and MusicListActivity under Robolectric by reading the activity's fields
 * and the shadows of its media, dialog, toast and intent calls. setUp installs a fresh AddBunch
 * singleton and routes the activity's AsyncTask into the background list instead of running it. It
 * also gives each background loop resource a duration, so MediaPlayer can prepare it. Tests that
 * need the loaded screen call finishLoading first; until then the share button has no listener. Ad
 * shows are detected through the log lines that the SDK stubs write.
 */
package bhakti.sagar.dubstep.dubPad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DubstepActivityTest {
	/**
	 * Tasks handed to the AsyncTask executor; finishLoading runs them and then empties the list.
	 */
	private final List<Runnable> background = new ArrayList<Runnable>();
	private ActivityController<DubstepActivity> controller;
	private DubstepActivity activity;

	@Before
	public void setUp() {
		// A new process starts with a new ad singleton.
		ReflectionHelpers.setStaticField(AddBunch.class, "_instance", new AddBunch());
		// Queues the loading task instead of running it, so each test starts with the progress
		// dialog up and decides when loading ends.
		ShadowPausedAsyncTask.overrideExecutor(background::add);
		controller = Robolectric.buildActivity(DubstepActivity.class).setup();
		activity = controller.get();
		for (int res : activity.topBackground) {
			// ShadowMediaPlayer prepares only data sources it has media info for, so each loop in
			// topBackground gets a 5000 ms entry keyed by its android.resource URI.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
					+ activity.getPackageName() + "/" + res), new ShadowMediaPlayer.MediaInfo(5000, 0));
		}
	}

	/** Runs the sound loading task to its end, as the host's background thread would. */
	private void finishLoading() {
		for (Runnable r : background) {
			// Runs the task's background work on the test thread; idling the main looper
			// afterwards delivers its result on the main thread.
			r.run();
		}
		background.clear();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private LinearLayout row(int line) {
		// Rows are found by the resource names line1 to line11, so renaming those ids in the
		// layout breaks every row lookup.
		return activity.findViewById(activity.getResources().getIdentifier("line" + line, "id",
				activity.getPackageName()));
	}

	private ImageButton box(int line, int column) {
		// Each row child holds an ImageButton with id note, and columns count from 0.
		return row(line).getChildAt(column).findViewById(R.id.note);
	}

	/** Clicks a view; the log then holds only what the click wrote. */
	private void click(int id) {
		ShadowLog.clear();
		activity.findViewById(id).performClick();
		// Idling runs anything the click posted, such as AppBrain's on-done callback, before the
		// test checks the results.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private int createdFrom(ImageButton button) {
		Drawable image = button.getDrawable();
		// Either way of clearing a pad's image (no drawable, or a BitmapDrawable without a bitmap)
		// reads as 0; otherwise the shadow gives the drawable's source resource id.
		boolean cleared = image == null
				|| image instanceof BitmapDrawable && ((BitmapDrawable) image).getBitmap() == null;
		return cleared ? 0 : shadowOf(image).getCreatedFromResId();
	}

	private boolean adShown() {
		// True if either ad stub has written its line since the log was last cleared.
		return !ShadowLog.getLogsForTag("AppBrain").isEmpty()
				|| !ShadowLog.getLogsForTag("StartApp").isEmpty();
	}

	@Test
	public void padScreenOpensWithLoadingDialogThenWiresButtons() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof ProgressDialog && dialog.isShowing());
		assertEquals("Loading sounds...Please wait...", shadowOf((ProgressDialog) dialog).getMessage());
		// While sounds are loading, the share button has no click listener, so tapping it does
		// nothing.
		assertFalse(activity.findViewById(R.id.share).hasOnClickListeners());

		String labels = "";
		for (int i = 0; i < 10; i++) {
			labels += ((TextView) row(1).getChildAt(i).findViewById(R.id.note_text)).getText() + " ";
		}
		assertEquals("S MA H MB B! S2 A2 H@ B2 2! ", labels);
		// Row 1 holds the background loops tested below; rows 2 to 11 are expected to hold ten
		// pads each.
		for (int line = 2; line <= 11; line++) {
			assertEquals(10, row(line).getChildCount());
		}

		finishLoading();
		assertFalse(dialog.isShowing());
		assertTrue(activity.findViewById(R.id.share).hasOnClickListeners());
		// Only a preload by AddBunch.init gives AppBrain an ad to show.
		assertFalse(ShadowLog.getLogsForTag("AppBrain").isEmpty());
	}

	@Test
	public void padsAreIgnoredUntilASampleHasLoadedThenPlayTheirSound() {
		finishLoading();
		// soundPool is private and read by reflection, so renaming that field breaks this test.
		SoundPool pool = ReflectionHelpers.getField(activity, "soundPool");
		long now = SystemClock.uptimeMillis();
		// A single ACTION_DOWN is reused for both touches, because pads are expected to play on
		// touch down, not on click.
		MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0);

		box(5, 2).dispatchTouchEvent(down);
		// Pads count from row 2: index = (line - 2) * 10 + column, so row 5, column 2 gives 3 * 10
		// + 2 = 32.
		assertFalse(shadowOf(pool).wasResourcePlayed(activity.myMusic[32]));

		// Reporting only myMusic[0] as loaded is enough to unlock every pad, including the one for
		// index 32.
		shadowOf(pool).notifyResourceLoaded(activity.myMusic[0], true);
		box(5, 2).dispatchTouchEvent(down);
		assertTrue(shadowOf(pool).wasResourcePlayed(activity.myMusic[32]));
		// The neighbouring sample 31 must stay silent, which pins the index mapping to exactly 32.
		assertFalse(shadowOf(pool).wasResourcePlayed(activity.myMusic[31]));
	}

	@Test
	public void backgroundButtonPlaysPausesResumesAndSwitches() {
		// The first tap is expected to start a looping player and mark the pad pressed.
		box(1, 0).performClick();
		MediaPlayer first = activity.mMediaPlayer;
		assertTrue(first.isPlaying() && first.isLooping());
		assertEquals(R.drawable.pressed_btn, createdFrom(box(1, 0)));

		box(1, 0).performClick();
		assertFalse(first.isPlaying());
		assertEquals(0, createdFrom(box(1, 0)));

		// Resuming reuses the same player, so a pause is expected to keep the player prepared
		// rather than release it.
		box(1, 0).performClick();
		assertSame(first, activity.mMediaPlayer);
		assertTrue(first.isPlaying());
		assertEquals(R.drawable.pressed_btn, createdFrom(box(1, 0)));

		// Picking another loop releases the old player (state END) and moves the pressed mark, so
		// only one loop plays at a time.
		box(1, 3).performClick();
		assertNotSame(first, activity.mMediaPlayer);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
		assertTrue(activity.mMediaPlayer.isPlaying());
		assertEquals(0, createdFrom(box(1, 0)));
		assertEquals(R.drawable.pressed_btn, createdFrom(box(1, 3)));

		// Rotation destroys the screen without back; the loop must not outlive it.
		MediaPlayer second = activity.mMediaPlayer;
		controller.recreate();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(second).getState());
	}

	@Test
	public void recordButtonStartsAndStopsARecording() {
		finishLoading();
		// Recording needs mounted external storage, which Robolectric does not report by default
		// here.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ImageButton record = activity.findViewById(R.id.recording);

		click(R.id.recording);
		MediaRecorder recorder = ReflectionHelpers.getField(activity, "myRecorder");
		ShadowMediaRecorder shadow = shadowOf(recorder);
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadow.getState());
		File file = new File(shadow.getOutputPath());
		assertEquals(new File(Environment.getExternalStorageDirectory(), "Dubstep/Audio"), file.getParentFile());
		// The activity is expected to create Dubstep/Audio itself and to name each file Dubstep
		// followed by digits, with a .3gp extension.
		assertTrue(file.getParentFile().isDirectory());
		assertTrue(file.getName().matches("Dubstep\\d+\\.3gp"));
		assertEquals(R.drawable.record_active_btn, createdFrom(record));
		assertEquals("Start recording...", ShadowToast.getTextOfLatestToast());

		click(R.id.recording);
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadow.getState());
		assertEquals(R.drawable.record_btn, createdFrom(record));
		assertEquals("Save Your recording...", ShadowToast.getTextOfLatestToast());

		// A second tap too soon after the first captures nothing, and stop throws.
		MediaRecorder empty = new MediaRecorder(activity) {
			@Override
			public void stop() {
				throw new RuntimeException("stop failed.");
			}
		};
		// Starts a fresh recording, then swaps in the recorder whose stop throws, so the next tap
		// takes the failing-stop path.
		click(R.id.recording);
		ReflectionHelpers.setField(activity, "myRecorder", empty);
		click(R.id.recording);
		// Even when stop throws, the recorder is expected to end up released and the button idle,
		// so the following tap starts a new recording.
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(empty).getState());
		assertEquals(R.drawable.record_btn, createdFrom(record));
		click(R.id.recording);
		assertEquals("Start recording...", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void recordingWithoutStorageShowsNoStorageAndLeavingStopsARecording() {
		finishLoading();
		// With storage removed, a tap only shows a toast and creates no recorder.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		click(R.id.recording);
		assertEquals("No Storage", ShadowToast.getTextOfLatestToast());
		assertNull(ReflectionHelpers.getField(activity, "myRecorder"));

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		click(R.id.recording);
		MediaRecorder recorder = ReflectionHelpers.getField(activity, "myRecorder");
		// Pausing and stopping the screen mid-recording is expected to release the recorder and
		// show the saved toast.
		controller.pause().stop();
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
		assertEquals("Save Your recording...", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void playButtonStopsTheLoopAndListsAndPlaysRecordings() throws Exception {
		finishLoading();
		File folder = new File(Environment.getExternalStorageDirectory(), "Dubstep/Audio");
		folder.mkdirs();
		File one = new File(folder, "Dubstep1.mp3");
		File two = new File(folder, "Dubstep2.mp3");
		one.createNewFile();
		two.createNewFile();
		// Only the second file gets media info, so it is the one ShadowMediaPlayer can prepare and
		// play below.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(two.getAbsolutePath()),
				new ShadowMediaPlayer.MediaInfo(3000, 0));
		// Starts a loop so the play button can be seen stopping it.
		box(1, 2).performClick();
		MediaPlayer loop = activity.mMediaPlayer;

		click(R.id.play);
		// Play is expected to release the loop, clear the field and then open the recordings
		// screen.
		assertNull(activity.mMediaPlayer);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(loop).getState());
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(MusicListActivity.class.getName(), intent.getComponent().getClassName());

		final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// MusicListActivity keeps its player private, so a create listener collects every player
		// built; the last one belongs to the tapped recording.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		MusicListActivity list = Robolectric.buildActivity(MusicListActivity.class, intent).setup().get();
		ListView listView = list.getListView();
		List<Object> names = new ArrayList<Object>();
		for (int i = 0; i < listView.getAdapter().getCount(); i++) {
			names.add(listView.getAdapter().getItem(i));
		}
		assertEquals(2, names.size());
		// listFiles gives no fixed order, so the names are checked by membership, not by position.
		assertTrue(names.contains("Dubstep1.mp3") && names.contains("Dubstep2.mp3"));

		shadowOf(listView).performItemClick(names.indexOf("Dubstep2.mp3"));
		MediaPlayer player = players.get(players.size() - 1);
		assertTrue(player.isPlaying());
		assertEquals(DataSource.toDataSource(two.getAbsolutePath()), shadowOf(player).getDataSource());
	}

	@Test
	public void recordingsScreenOpensEmptyWithoutTheFolder() {
		MusicListActivity list = Robolectric.buildActivity(MusicListActivity.class).setup().get();
		// Robolectric's storage starts without Dubstep/Audio, so this reaches the branch where
		// listFiles gives null.
		assertEquals(0, list.getListView().getAdapter().getCount());
	}

	@Test
	public void shareOpensAChooserAndComingBackShowsAnAd() {
		finishLoading();
		click(R.id.share);
		// The chooser is started for a result; the ad is expected only when that result comes
		// back.
		Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Share via", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(activity.getString(R.string.app_name)));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)
				.contains("https://play.google.com/store/apps/details?id=bhakti.sagar.dubstep.dubPad"));

		assertFalse(adShown());
		// Delivering the chooser's result is what triggers the ad, whatever the result code.
		shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, null);
		assertTrue(adShown());
	}

	@Test
	public void rateOpensTheStorePage() {
		finishLoading();
		click(R.id.rate);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("market://details?id=bhakti.sagar.dubstep.dubPad", intent.getDataString());
	}

	@Test
	public void moreAppsShowsAnAdOnlineAndAsksForInternetOffline() {
		finishLoading();
		// The emulated connectivity starts online, as this first click expects.
		click(R.id.moreapp);
		assertTrue(adShown());

		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Both mobile and wifi must read as disconnected before the offline toast is expected.
		for (int type : new int[] { ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI }) {
			shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
					type, 0, true, NetworkInfo.State.DISCONNECTED));
		}
		click(R.id.moreapp);
		assertFalse(adShown());
		assertEquals("Please connect internet", ShadowToast.getTextOfLatestToast());

		// A wifi-only device has no mobile network at all.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		// A connected wifi network alone is enough, and a missing mobile network must not break
		// the check.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		click(R.id.moreapp);
		assertTrue(adShown());
	}

	@Test
	public void backReleasesTheLoopAndFinishes() {
		box(1, 1).performClick();
		MediaPlayer loop = activity.mMediaPlayer;
		// Back is expected to release the playing loop as well as finish the screen.
		activity.onBackPressed();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(loop).getState());
		assertTrue(activity.isFinishing());
	}
}
