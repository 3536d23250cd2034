// Stand-in for AndEngine (org.andengine): plain replacement written from this project's calls.
package org.andengine.opengl.font;

import java.util.ArrayList;

/** Keeps the loaded fonts. */
public class FontManager {
	private final ArrayList<Font> mFontsLoaded = new ArrayList<Font>();

	public synchronized void loadFont(final Font pFont) {
		if (!this.mFontsLoaded.contains(pFont)) {
			this.mFontsLoaded.add(pFont);
		}
	}

	public synchronized void unloadFont(final Font pFont) {
		this.mFontsLoaded.remove(pFont);
	}
}
