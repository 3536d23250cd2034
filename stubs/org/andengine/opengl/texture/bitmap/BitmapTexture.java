// Stand-in for AndEngine (org.andengine): plain replacement written from this project's calls.
package org.andengine.opengl.texture.bitmap;

import java.io.IOException;
import java.io.InputStream;

import android.graphics.BitmapFactory;

import org.andengine.opengl.texture.Texture;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.util.adt.io.in.IInputStreamOpener;

/** A texture the size of the image its opener gives; the constructor reads that size, so it throws IOException. */
public class BitmapTexture extends Texture {
	public BitmapTexture(final TextureManager pTextureManager, final IInputStreamOpener pInputStreamOpener) throws IOException {
		this(pTextureManager, readSize(pInputStreamOpener));
	}

	private BitmapTexture(final TextureManager pTextureManager, final int[] pSize) {
		super(pTextureManager, pSize[0], pSize[1]);
	}

	private static int[] readSize(final IInputStreamOpener pInputStreamOpener) throws IOException {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		final InputStream in = pInputStreamOpener.open();
		try {
			BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			throw new IOException("Not an image");
		}
		return new int[] { options.outWidth, options.outHeight };
	}
}
