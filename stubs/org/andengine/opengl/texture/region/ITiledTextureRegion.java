// Stand-in for AndEngine (org.andengine): plain replacement written from this project's calls.
package org.andengine.opengl.texture.region;

/** getWidth()/getHeight() give one tile's size. */
public interface ITiledTextureRegion extends ITextureRegion {
	public int getTileCount();
}
