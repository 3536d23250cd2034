// Stand-in for AndEngine (org.andengine): plain replacement written from this project's calls.
package org.andengine.opengl.font;

import org.andengine.opengl.texture.ITexture;

/** A font of a pixel size; no glyph is drawn. */
public class Font {
	private final FontManager mFontManager;
	private final ITexture mTexture;
	private final float mSize;

	public Font(final FontManager pFontManager, final ITexture pTexture, final float pSize) {
		this.mFontManager = pFontManager;
		this.mTexture = pTexture;
		this.mSize = pSize;
	}

	public void load() {
		this.mFontManager.loadFont(this);
	}

	/** Takes the font and its texture back. */
	public void unload() {
		this.mTexture.unload();
		this.mFontManager.unloadFont(this);
	}

	public float getSize() {
		return this.mSize;
	}
}
