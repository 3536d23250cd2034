// Stand-in for AndEngine (org.andengine): plain replacement written from this project's calls.
package org.andengine.entity.scene.background;

import java.util.ArrayList;
import java.util.List;

import org.andengine.entity.shape.IShape;

/** Keeps its colour and layers; nothing is drawn. */
public class ParallaxBackground implements IBackground {
	private final float mRed;
	private final float mGreen;
	private final float mBlue;
	private final List<ParallaxEntity> mParallaxEntities = new ArrayList<ParallaxEntity>();

	public ParallaxBackground(float pRed, float pGreen, float pBlue) {
		mRed = pRed;
		mGreen = pGreen;
		mBlue = pBlue;
	}

	public void attachParallaxEntity(ParallaxEntity pParallaxEntity) {
		mParallaxEntities.add(pParallaxEntity);
	}

	public static class ParallaxEntity {
		private final float mParallaxFactor;
		private final IShape mShape;

		public ParallaxEntity(float pParallaxFactor, IShape pShape) {
			mParallaxFactor = pParallaxFactor;
			mShape = pShape;
		}
	}
}
