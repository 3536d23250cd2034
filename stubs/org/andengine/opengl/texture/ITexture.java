// Stand-in for AndEngine (org.andengine): plain replacement written from this project's calls.
package org.andengine.opengl.texture;

public interface ITexture {
	/** Hands the texture to its TextureManager (nothing is uploaded). */
	public void load();

	/** Takes the texture back from its TextureManager. */
	public void unload();

	public int getWidth();

	public int getHeight();
}
