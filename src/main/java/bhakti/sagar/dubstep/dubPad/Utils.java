/*
 * Holds one static helper that returns a new ContextThemeWrapper on every call, so the caller's
 * own context keeps its theme.
 */
package bhakti.sagar.dubstep.dubPad;

import android.content.Context;
import android.view.ContextThemeWrapper;

public class Utils {

	/** Wraps the context in a dialog theme, for dialogs shown over the pad screen. */
	public static Context getDialogTheme(Context context) {
		return new ContextThemeWrapper(context,
				android.R.style.Theme_DeviceDefault_Light_Dialog);
	}
}
