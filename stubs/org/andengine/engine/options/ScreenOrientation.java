// Stand-in for AndEngine (org.andengine): plain replacement written from this project's calls.
package org.andengine.engine.options;

public enum ScreenOrientation {
	PORTRAIT_FIXED
}
