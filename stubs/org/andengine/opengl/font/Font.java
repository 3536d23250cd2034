// Stand-in for AndEngine (org.andengine): plain replacement written from this project's calls.
package org.andengine.opengl.font;

/** A font of a pixel size; no glyph is drawn. */
public class Font {
	private final FontManager mFontManager;
	private final float mSize;

	public Font(final FontManager pFontManager, final float pSize) {
		this.mFontManager = pFontManager;
		this.mSize = pSize;
	}

	public void load() {
		this.mFontManager.loadFont(this);
	}

	public float getSize() {
		return this.mSize;
	}
}
