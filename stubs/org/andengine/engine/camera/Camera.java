// Stand-in for AndEngine (org.andengine): plain replacement written from this project's calls.
package org.andengine.engine.camera;

/** The fixed view of the scene (its origin is not used); the engine maps touches onto its size. */
public class Camera {
	private final float mWidth;
	private final float mHeight;

	public Camera(final float pX, final float pY, final float pWidth, final float pHeight) {
		this.mWidth = pWidth;
		this.mHeight = pHeight;
	}

	public float getWidth() {
		return this.mWidth;
	}

	public float getHeight() {
		return this.mHeight;
	}
}
