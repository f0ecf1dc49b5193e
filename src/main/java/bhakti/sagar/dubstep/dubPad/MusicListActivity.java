/*
 * Lists the file names in the external-storage folder Dubstep/Audio and plays a tapped file with a
 * new MediaPlayer. The player field is the only shared state. onListItemClick releases any earlier
 * player before it builds the next one, and onStop releases it too. So at most one recording
 * plays, and none keeps playing once the screen is stopped.
 */
package bhakti.sagar.dubstep.dubPad;

import android.app.ListActivity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Lists the recordings that DubstepActivity saves in Dubstep/Audio and plays the one tapped.
 */
public class MusicListActivity extends ListActivity {
	/**
	 * Set in onCreate and used again on each tap to turn the listed name back into a full path, so
	 * onListItemClick relies on onCreate having run.
	 */
	private File folder;
	private MediaPlayer mMediaPlayer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		folder = new File(Environment.getExternalStorageDirectory(),
				"/Dubstep/Audio/");
		ArrayList<String> names = new ArrayList<String>();
		// listFiles returns null when the folder is missing, which leaves the list empty.
		File[] files = folder.listFiles();
		if (files != null) {
			for (File file : files) {
				names.add(file.getName());
			}
		}
		setListAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, names));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Frees the previous player first, so tapping a second name stops the first recording
		// instead of playing both at once.
		releasePlayer();
		try {
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setDataSource(new File(folder,
					(String) l.getItemAtPosition(position)).getAbsolutePath());
			// prepare blocks until the file is ready; if it throws, the new player stays in the
			// field, so the next tap or onStop still releases it.
			mMediaPlayer.prepare();
			mMediaPlayer.start();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onStop() {
		// Release the player when the screen leaves the foreground, so the recording stops.
		releasePlayer();
		super.onStop();
	}

	private void releasePlayer() {
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			// Nulling the field turns a second release, such as onStop after an earlier tap
			// already freed the player, into a no-op.
			mMediaPlayer = null;
		}
	}
}
