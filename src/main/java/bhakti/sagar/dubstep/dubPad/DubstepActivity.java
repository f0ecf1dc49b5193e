/*
 * Runs a dubstep pad screen. A top row of ten buttons loops background tracks through one
 * MediaPlayer, and ten rows of ten pads play short samples from a SoundPool. onCreate builds the
 * views and the pool. onResume starts LoadSoundsTask, which queues all 100 samples off the main
 * thread; when it finishes, it wires up the record, list, share, rate and more buttons and asks
 * AddBunch for an ad. Pads make sound only after the pool's load callback sets loaded. The record
 * button drives a MediaRecorder that writes microphone audio to a 3GP file on external storage,
 * named with a timestamp.
 */
package bhakti.sagar.dubstep.dubPad;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

public class DubstepActivity extends Activity {
	boolean plays = false, loaded = false;
	private SoundPool soundPool;
	/**
	 * Pool sample ids, indexed by pad tag 0 to 99. loadSounds fills only the first 100 of its 110
	 * slots.
	 */
	private int soundID[];
	boolean isRecording = false;
	private LinearLayout linRoot1, linRoot2, linRoot3, linRoot4, linRoot5,
			linRoot6, linRoot7, linRoot8, linRoot9, linRoot10, linRoot11;
	private MediaRecorder myRecorder;
	private String outputFile = null;
	ImageButton recording, nextBtn, previousBtn;
	MediaPlayer mMediaPlayer;
	/**
	 * Ten looped tracks, one per top-row button; playSong picks one by the button's column index.
	 */
	int[] topBackground = { R.raw.soft, R.raw.med, R.raw.hard, R.raw.mid_a,
			R.raw.mid_b, R.raw.night_city_beat_a_preview, R.raw.p2cl,
			R.raw.p2hardl, R.raw.p2baml, R.raw.p2bl };
	/**
	 * Labels for the ten top-row buttons, matched by column index.
	 */
	private String textSet[] = { "S", "MA", "H", "MB", "B!", "S2", "A2", "H@",
			"B2", "2!" };
	AudioManager audioManager;
	/**
	 * One resource per pad, 100 in all, in tag order. Row two holds tags 0 to 9, row three holds
	 * 10 to 19, and so on up to row eleven with 90 to 99.
	 */
	int[] myMusic = { R.raw.w1, R.raw.w2, R.raw.w3, R.raw.w4, R.raw.w5,
			R.raw.w6, R.raw.w7, R.raw.fx1, R.raw.r1, R.raw.r2, R.raw.r3,
			R.raw.r4, R.raw.oh_a, R.raw.oh_b, R.raw.oh_c, R.raw.sgrowla,
			R.raw.sgrowlb, R.raw.agggrowl, R.raw.wf1, R.raw.wf2, R.raw.wf3,
			R.raw.wf4, R.raw.wp1, R.raw.wp2, R.raw.bl1, R.raw.bl2, R.raw.bl3,
			R.raw.bl4, R.raw.fo1, R.raw.fo2, R.raw.lm1, R.raw.lm2, R.raw.lm3,
			R.raw.lm4, R.raw.fo3, R.raw.fo4, R.raw.lgrowl1, R.raw.lgrowl2,
			R.raw.lgrowl3, R.raw.lgrowl4, R.raw.lgrowl5, R.raw.lgrowl6,
			R.raw.rad1, R.raw.rad2, R.raw.rad3, R.raw.rad4, R.raw.skream_high,
			R.raw.skream_low, R.raw.rd1, R.raw.rd2, R.raw.rd3, R.raw.rd4,
			R.raw.rm1, R.raw.rm2, R.raw.rm3, R.raw.rm4, R.raw.rm5, R.raw.rm6,
			R.raw.rm7, R.raw.rm8, R.raw.a2_, R.raw.a3_, R.raw.a4_, R.raw.b1_,
			R.raw.b2_, R.raw.b3_, R.raw.b4_, R.raw.c1_, R.raw.c2_, R.raw.c3_,
			R.raw.c4_, R.raw.sw1a, R.raw.sw1b, R.raw.sw1c, R.raw.sw1a,
			R.raw.sw2a, R.raw.sw2b, R.raw.sw2c, R.raw.sw2d, R.raw.sw3a,
			R.raw.sw3b, R.raw.sw3c, R.raw.sw3d, R.raw.r11, R.raw.r21,
			R.raw.r31, R.raw.r41, R.raw.r12, R.raw.r22, R.raw.r32, R.raw.r42,
			R.raw.r13, R.raw.r23, R.raw.r43, R.raw.d1, R.raw.d2, R.raw.d3,
			R.raw.c2_, R.raw.c3_, R.raw.r13 };
	/**
	 * Background colour of each top-row button, by column. The image layer is left free for the
	 * playing mark that checkPos sets.
	 */
	int[] lineImage1 = { R.drawable.green_btn_selector,
			R.drawable.gray_btn_selector, R.drawable.gray_btn_selector,
			R.drawable.voilet_btn_selector, R.drawable.lite_blue_selector,
			R.drawable.voilet_btn_selector, R.drawable.red_btn_selector,
			R.drawable.yellow_btn_selector, R.drawable.yellow_btn_selector,
			R.drawable.blue_btn_selector };
	int[] lineImageVoilet = { R.drawable.voilet_btn_selector,
			R.drawable.voilet_btn_selector, R.drawable.voilet_btn_selector,
			R.drawable.voilet_btn_selector, R.drawable.voilet_btn_selector,
			R.drawable.voilet_btn_selector, R.drawable.voilet_btn_selector,
			R.drawable.voilet_btn_selector, R.drawable.voilet_btn_selector,
			R.drawable.voilet_btn_selector, };
	int[] lineImageGreen = { R.drawable.green_btn_selector,
			R.drawable.green_btn_selector, R.drawable.green_btn_selector,
			R.drawable.green_btn_selector, R.drawable.green_btn_selector,
			R.drawable.green_btn_selector, R.drawable.green_btn_selector,
			R.drawable.green_btn_selector, R.drawable.green_btn_selector,
			R.drawable.green_btn_selector, };
	/**
	 * Five violet then five light-blue small pads. lineImagesmall2 is the reverse order, so the
	 * two rows that use them alternate.
	 */
	int[] lineImagesmall1 = { R.drawable.small_voilet_btn_selector,
			R.drawable.small_voilet_btn_selector,
			R.drawable.small_voilet_btn_selector,
			R.drawable.small_voilet_btn_selector,
			R.drawable.small_voilet_btn_selector,
			R.drawable.small_lite_blue_selector,
			R.drawable.small_lite_blue_selector,
			R.drawable.small_lite_blue_selector,
			R.drawable.small_lite_blue_selector,
			R.drawable.small_lite_blue_selector, };

	int[] lineImagesmall2 = { R.drawable.small_lite_blue_selector,
			R.drawable.small_lite_blue_selector,
			R.drawable.small_lite_blue_selector,
			R.drawable.small_lite_blue_selector,
			R.drawable.small_lite_blue_selector,
			R.drawable.small_voilet_btn_selector,
			R.drawable.small_voilet_btn_selector,
			R.drawable.small_voilet_btn_selector,
			R.drawable.small_voilet_btn_selector,
			R.drawable.small_voilet_btn_selector, };
	int[] lineImageblue = { R.drawable.blue_btn_selector,
			R.drawable.red_btn_selector, R.drawable.blue_btn_selector,
			R.drawable.red_btn_selector, R.drawable.blue_btn_selector,
			R.drawable.red_btn_selector, R.drawable.blue_btn_selector,
			R.drawable.red_btn_selector, R.drawable.blue_btn_selector,
			R.drawable.red_btn_selector, };
	int[] lineImageRed = { R.drawable.red_btn_selector,
			R.drawable.blue_btn_selector, R.drawable.red_btn_selector,
			R.drawable.blue_btn_selector, R.drawable.red_btn_selector,
			R.drawable.blue_btn_selector, R.drawable.red_btn_selector,
			R.drawable.blue_btn_selector, R.drawable.red_btn_selector,
			R.drawable.blue_btn_selector, };

	/**
	 * Index into topBackground of the background in the player, playing or paused, or -1 when
	 * there is none.
	 */
	int backgroundIndex = -1;

	/**
	 * Ends an active recording when the screen leaves view, so the recorder is stopped and freed.
	 * stop ignores its view argument, so null is passed.
	 */
	@Override
	protected void onStop() {
		if (isRecording && myRecorder != null) {
			stop(null);
		}
		super.onStop();
	}

	@Override
	public void onDestroy() {
		// The pool and player are nulled after release, and the null checks elsewhere test for
		// that.
		if (soundPool != null) {
			soundPool.release();
			soundPool = null;
		}
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		super.onDestroy();
	}


	@Override
	protected void onResume() {

		super.onResume();
		// Loading repeats on each resume until the pool reports a finished sample; after that,
		// resumes skip it.
		if (!loaded) {
			new LoadSoundsTask().execute();

		}

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any activity that returns here, such as the share chooser started with request code 200,
		// triggers an ad attempt, whatever the codes are.
		AddBunch.getInstance().showAds(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dubstep);
		recording = findViewById(R.id.recording);
		init();
		// AddBunch must be initialised before showAds, which LoadSoundsTask calls once the sounds
		// are queued.
		AddBunch.getInstance().init(this);
		audioManager = (AudioManager) this
				.getSystemService(Context.AUDIO_SERVICE);

		// A maxStreams of 1 lets only one pad sample sound at a time.
		soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 100);
		soundID = new int[110];

	}

	// Method to play the sound
	private void playSound(int sound) {
		if (loaded) {
			AudioManager mgr = (AudioManager) this
					.getSystemService(Context.AUDIO_SERVICE);
			// Volume is the current music level times 12, divided by the maximum. With level 5 of
			// 15 this gives 60 / 15 = 4.0, which is passed as both the left and the right volume.
			float streamVolumeCurrent = mgr
					.getStreamVolume(AudioManager.STREAM_MUSIC)
					* 12;
			System.out.println(streamVolumeCurrent);
			float streamVolumeMax = mgr
					.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			float volume = streamVolumeCurrent / streamVolumeMax;
			// Maps the pad tag to its pool id and plays it once (loop 0) at normal rate (1f).
			soundPool.play(soundID[sound], volume, volume, 1, 0, 1f);
			plays = true;
		}

	}

	private void init() {

		linRoot1 = findViewById(R.id.line1);
		linRoot2 = findViewById(R.id.line2);
		linRoot3 = findViewById(R.id.line3);
		linRoot4 = findViewById(R.id.line4);
		linRoot5 = findViewById(R.id.line5);
		linRoot6 = findViewById(R.id.line6);
		linRoot7 = findViewById(R.id.line7);
		linRoot8 = findViewById(R.id.line8);
		linRoot9 = findViewById(R.id.line9);
		linRoot10 = findViewById(R.id.line10);
		linRoot11 = findViewById(R.id.line11);

		// Each pass adds column i to every row: one top-row button, then in rows two to eleven a
		// pad tagged i + 10 × (row − 2). For example, i = 3 yields tags 3, 13, up to 93.
		for (int i = 0; i < 10; i++) {
			addBoxView1(i);
			linRoot2.addView(addBoxView(lineImageVoilet[i], i));
			linRoot3.addView(addBoxView(lineImageVoilet[i], i + 10));
			linRoot4.addView(addBoxView(lineImagesmall1[i], i + 20));
			linRoot5.addView(addBoxView(lineImagesmall2[i], i + 30));
			linRoot6.addView(addBoxView(lineImageGreen[i], i + 40));
			linRoot7.addView(addBoxView(lineImageGreen[i], i + 50));
			linRoot8.addView(addBoxView(lineImagesmall1[i], i + 60));
			linRoot9.addView(addBoxView(lineImagesmall2[i], i + 70));
			linRoot10.addView(addBoxView(lineImageblue[i], i + 80));
			linRoot11.addView(addBoxView(lineImageRed[i], i + 90));
		}
	}

	private View addBoxView(int image, final int tag) {
		// Inflated with no parent; the caller adds the returned view to its row.
		View view = getLayoutInflater().inflate(R.layout.item_box, null);
		ImageButton imageButton = view.findViewById(R.id.note);
		imageButton.setImageResource(image);
		imageButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Sound starts when the finger goes down, not on click, so a pad reacts without
				// waiting for release. Returning false lets the button still handle the touch and
				// show its pressed selector state.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					playSound(tag);
				}
				return false;
			}
		});
		return view;
	}

	private void addBoxView1(final int pos) {
		View view = getLayoutInflater().inflate(R.layout.item_box, null);
		ImageButton imageButton = view.findViewById(R.id.note);
		TextView tag = view.findViewById(R.id.note_text);
		tag.setText(textSet[pos]);
		// The colour goes on the background so that checkPos can set and clear the image layer
		// without losing it.
		imageButton.setBackgroundResource(lineImage1[pos]);

		imageButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// playSong's result is ignored; checkPos reads the player state for itself
					// after the toggle.
					playSong(pos);
					checkPos(pos);

				} catch (IllegalArgumentException e) {

					e.printStackTrace();
				} catch (IllegalStateException e) {

					e.printStackTrace();
				} catch (IOException e) {

					e.printStackTrace();
				}
			}
		});
		linRoot1.addView(view);

	}

	/**
	 * Puts the pressed image on the top-row button at pos only while the player is playing, and
	 * clears the image on every other child. A tap that paused the track therefore clears its own
	 * mark as well.
	 */
	private void checkPos(int pos) {

		boolean isPlaying = false;
		if (mMediaPlayer != null) {
			isPlaying = mMediaPlayer.isPlaying();
		}

		for (int i = 0; i < linRoot1.getChildCount(); i++) {
			View view = linRoot1.getChildAt(i);

			if (view != null) {
				ImageButton button = view
						.findViewById(R.id.note);

				if (button == null) {
					continue;
				}
				if (pos == i && isPlaying) {
					button.setImageResource(R.drawable.pressed_btn);
				} else {
					button.setImageBitmap(null);
				}
			}
		}

	}

	private void loadSounds() {

		// Only queues the loads. The pool finishes them asynchronously and reports through the
		// listener set in doInBackground.
		for (int i = 0; i < 100; i++) {
			soundID[i] = soundPool.load(this, myMusic[i], 1);
		}
	}

	private void setButtonListeners() {

		recording.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The record button toggles on isRecording, which is true only between a successful
				// start and stop.
				if (isRecording == false) {
					start(v);
				} else if (isRecording == true) {
					stop(v);
				}
			}
		});

		ImageButton play_songs = findViewById(R.id.play);
		play_songs.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only a playing track is stopped and released; a paused one is kept.
				// backgroundIndex is left unchanged in both cases.
				if (mMediaPlayer != null) {
					if (mMediaPlayer.isPlaying()) {
						mMediaPlayer.stop();
						mMediaPlayer.release();
						mMediaPlayer = null;
					}
				}
				Intent intent = new Intent(DubstepActivity.this,
						MusicListActivity.class);
				startActivity(intent);
			}
		});
		ImageButton buttonShare = findViewById(R.id.share);
		ImageButton buttonRate = findViewById(R.id.rate);
		ImageButton Button_More = findViewById(R.id.moreapp);

		buttonShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AddBunch.onShareApp(DubstepActivity.this);
			}
		});
		buttonRate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// If no app handles the market scheme, startActivity throws and the tap does
					// nothing.
					Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri
							.parse("market://details?id=" + getPackageName()));
					startActivity(rateIntent);
				} catch (Exception e) {
				}

			}
		});
		Button_More.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ConnectivityManager check = (ConnectivityManager) getBaseContext()
						.getSystemService(Context.CONNECTIVITY_SERVICE);

				// Show an ad if either network is connected or connecting. The toast covers a
				// disconnected network. Any other state, or a network the device lacks, does
				// nothing.
				NetworkInfo mobile = check.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				NetworkInfo wifi = check.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				NetworkInfo.State mobileState = mobile == null ? null : mobile.getState();
				NetworkInfo.State wifiState = wifi == null ? null : wifi.getState();
				if (mobileState == NetworkInfo.State.CONNECTED
						|| mobileState == NetworkInfo.State.CONNECTING
						|| wifiState == NetworkInfo.State.CONNECTING
						|| wifiState == NetworkInfo.State.CONNECTED) {
					AddBunch.getInstance().showAds(DubstepActivity.this);

				} else if (mobileState == NetworkInfo.State.DISCONNECTED
						|| wifiState == NetworkInfo.State.DISCONNECTED) {
					Toast.makeText(DubstepActivity.this.getBaseContext(),
							"Please connect internet", Toast.LENGTH_LONG)
							.show();
				}
			}
		});
	}

	class LoadSoundsTask extends AsyncTask<String, Integer, Boolean> {
		private ProgressDialog pd = null;

		@Override
		protected void onPreExecute() {
			// Indeterminate and not cancelable, so the user waits until onPostExecute dismisses
			// it.
			pd = ProgressDialog
					.show(Utils.getDialogTheme(DubstepActivity.this),
							"Dubstap", "Loading sounds...Please wait...",
							true, false);
		}

		@Override
		protected void onPostExecute(Boolean b) {
			super.onPostExecute(b);
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
			}
			// The record, list, share, rate and more buttons get their listeners only here, so
			// they do nothing until the first load finishes. Each run of the task sets them again.
			setButtonListeners();
			AddBunch.getInstance().showAds(DubstepActivity.this);
		}

		@Override
		protected Boolean doInBackground(String... arg0) {
			loadSounds();
			// The listener is set after the loads are queued. loaded becomes true on the first
			// callback, whatever its sample id or status.
			soundPool
					.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
						@Override
						public void onLoadComplete(SoundPool soundPool,
								int sampleId, int status) {

							loaded = true;
						}
					});
			return true;
		}
	}

	private void start(View v) {
		try {
			// Without mounted external storage nothing is recorded, and isRecording stays false.
			if (!Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				Toast.makeText(getApplicationContext(), "No Storage",
						Toast.LENGTH_LONG).show();
			} else {
				File file = new File(Environment.getExternalStorageDirectory(),
						"/Dubstep/Audio/");
				if (!file.exists()) {
					file.mkdirs();
				}
				String path = Environment.getExternalStorageDirectory()
						.getAbsolutePath() + "/Dubstep/Audio/";
				// The file name carries the current time in milliseconds, for example
				// Dubstep1700000000000.3gp, so each recording gets its own file.
				outputFile = new File(path, "Dubstep"
						+ System.currentTimeMillis() + ".3gp")
						.getAbsolutePath();
				myRecorder = new MediaRecorder();
				// The setters run in the order MediaRecorder requires: source, format, encoder,
				// output file, then prepare and start.
				myRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				myRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
				myRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
				myRecorder.setOutputFile(outputFile);
				myRecorder.prepare();
				myRecorder.start();
				// isRecording is set only after start succeeds. If prepare or start throws, it
				// stays false.
				isRecording = true;
				recording.setImageResource(R.drawable.record_active_btn);
				Toast.makeText(getApplicationContext(), "Start recording...",
						Toast.LENGTH_SHORT).show();
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			// A failure after the recorder was made frees it. isRecording stays false, so the next
			// tap tries start again.
			myRecorder.release();
		} catch (IOException e) {
			e.printStackTrace();
			myRecorder.release();
		}
	}

	private void stop(View v) {

		try {
			// Precondition: myRecorder is non-null. onStop checks this, and the button handler
			// relies on isRecording.
			myRecorder.stop();
			Toast.makeText(getApplicationContext(), "Save Your recording...",
					Toast.LENGTH_SHORT).show();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (RuntimeException e) {
			e.printStackTrace();
		} finally {
			// stop throws when nothing was captured; the recorder is freed all the same.
			myRecorder.release();
			myRecorder = null;
			isRecording = false;
			recording.setImageResource(R.drawable.record_btn);
		}

	}

	/**
	 * Toggles or switches the looped background for top-row column i. Tapping the current column
	 * pauses or resumes the same player. Tapping another column stops, resets and releases the old
	 * player, then creates and starts topBackground[i]. With column 3 playing: tapping 3 pauses
	 * and returns false, tapping 3 again resumes and returns true, and tapping 5 replaces the
	 * track and returns true.
	 */
	private boolean playSong(int i) throws IllegalArgumentException,
			IllegalStateException, IOException {
		if (i == backgroundIndex) {
			if (mMediaPlayer != null) {
				if (mMediaPlayer.isPlaying()) {
					mMediaPlayer.pause();
				} else {
					backgroundIndex = i;
					mMediaPlayer.start();
				}
				return mMediaPlayer.isPlaying();
			}
		}
		if (i != backgroundIndex) {
			if (mMediaPlayer != null) {
				if (mMediaPlayer.isPlaying()) {
					mMediaPlayer.stop();
				}
				mMediaPlayer.reset();
				mMediaPlayer.release();
				mMediaPlayer = null;
				// Cleared along with the player, so the create branch below treats this as a fresh
				// start.
				backgroundIndex = -1;
			}
		}
		// Also reached when backgroundIndex still names a column whose player the list button
		// released, because both branches above need a non-null player.
		if (mMediaPlayer == null) {
			mMediaPlayer = MediaPlayer.create(getApplicationContext(),
					topBackground[i]);
			// Looping keeps the background going until the user pauses or switches it.
			mMediaPlayer.setLooping(true);

			mMediaPlayer.start();
			backgroundIndex = i;

			return true;
		} else
			return false;
	}

	@Override
	public void onBackPressed() {
		// Releases the player and finishes without calling the default back handling.
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
			mMediaPlayer.release();
		}
		finish();
	}
}
