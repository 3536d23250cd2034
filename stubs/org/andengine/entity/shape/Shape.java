// Stand-in for AndEngine (org.andengine): plain replacement written from this project's calls.
package org.andengine.entity.shape;

import org.andengine.entity.Entity;
import org.andengine.input.touch.TouchEvent;

/** A sized entity that can be touched and collide. */
public class Shape extends Entity implements IShape {
	private int mBlendFunctionSource;
	private int mBlendFunctionDestination;

	public Shape(float pX, float pY, float pWidth, float pHeight) {
		super(pX, pY);
		mWidth = pWidth;
		mHeight = pHeight;
	}

	@Override
	public float getWidth() {
		return mWidth;
	}

	@Override
	public float getHeight() {
		return mHeight;
	}

	public void setSize(float pWidth, float pHeight) {
		mWidth = pWidth;
		mHeight = pHeight;
	}

	/** Kept only; nothing is drawn. */
	public void setBlendFunction(int pBlendFunctionSource, int pBlendFunctionDestination) {
		mBlendFunctionSource = pBlendFunctionSource;
		mBlendFunctionDestination = pBlendFunctionDestination;
	}

	/** Whether the scene point lies on the current quad (position, parents, scale and rotation count). */
	@Override
	public boolean contains(float pX, float pY) {
		float[] local = convertSceneToLocalCoordinates(pX, pY);
		return local[0] >= 0 && local[0] <= mWidth && local[1] >= 0 && local[1] <= mHeight;
	}

	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
		return false;
	}

	/** Overlap of the scene-axis-aligned bounds of both transformed quads. */
	@Override
	public boolean collidesWith(IShape pOtherShape) {
		float[] a = getSceneBounds();
		float[] b = ((Shape) pOtherShape).getSceneBounds();
		return a[0] < b[2] && b[0] < a[2] && a[1] < b[3] && b[1] < a[3];
	}

	/** minX, minY, maxX, maxY of the quad's corners in scene coordinates. */
	private float[] getSceneBounds() {
		float[] bounds = { Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE };
		float[][] corners = { { 0, 0 }, { mWidth, 0 }, { mWidth, mHeight }, { 0, mHeight } };
		for (float[] corner : corners) {
			float[] p = convertLocalToSceneCoordinates(corner[0], corner[1]);
			bounds[0] = Math.min(bounds[0], p[0]);
			bounds[1] = Math.min(bounds[1], p[1]);
			bounds[2] = Math.max(bounds[2], p[0]);
			bounds[3] = Math.max(bounds[3], p[1]);
		}
		return bounds;
	}
}
