// Stand-in for AndEngine (org.andengine): plain replacement written from this project's calls.
package org.andengine.opengl.font;

import java.io.IOException;

import android.content.res.AssetManager;

import org.andengine.opengl.texture.ITexture;

public class FontFactory {
	private static String sAssetBasePath = "";

	public static void setAssetBasePath(final String pAssetBasePath) {
		sAssetBasePath = pAssetBasePath;
	}

	/** Opens the font asset to check it is there (IllegalArgumentException when missing). */
	public static Font createFromAsset(final FontManager pFontManager, final ITexture pTexture, final AssetManager pAssetManager, final String pAssetPath, final float pSize, final boolean pAntiAlias, final int pColor) {
		final String path = sAssetBasePath + pAssetPath;
		try {
			pAssetManager.open(path).close();
		} catch (final IOException e) {
			throw new IllegalArgumentException("Cannot open font asset " + path, e);
		}
		return new Font(pFontManager, pTexture, pSize);
	}
}
