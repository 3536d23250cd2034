// Stand-in for AndEngine (org.andengine): plain replacement written from this project's calls.
package org.andengine.opengl.texture;

import java.util.ArrayList;

/** Keeps the loaded textures. */
public class TextureManager {
	private final ArrayList<Texture> mTexturesLoaded = new ArrayList<Texture>();

	public synchronized void loadTexture(final Texture pTexture) {
		if (!this.mTexturesLoaded.contains(pTexture)) {
			this.mTexturesLoaded.add(pTexture);
		}
	}

	public synchronized void unloadTexture(final ITexture pTexture) {
		this.mTexturesLoaded.remove(pTexture);
	}
}
