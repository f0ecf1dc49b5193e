// Stand-in for the AppBrain ad SDK's ad placement id: only the member that AddBunch uses.
package com.appbrain;

public enum AdId {
	DEFAULT
}
