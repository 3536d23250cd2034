// Stand-in for AndEngine (org.andengine): plain replacement written from this project's calls.
package org.andengine.entity.sprite;

import java.util.Arrays;

import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/** A sprite showing one tile of its tiled region; animate steps the tiles over game time. */
public class AnimatedSprite extends Sprite {
	private final ITiledTextureRegion mTiledTextureRegion;
	private int mCurrentTileIndex;
	private long[] mFrameDurations;
	private int mInitialLoopCount;
	private int mRemainingLoopCount;
	private IAnimationListener mAnimationListener;
	private boolean mAnimationRunning;
	private boolean mAnimationStarted;
	private int mCurrentFrame;
	private float mFrameMillis;

	public AnimatedSprite(float pX, float pY, ITiledTextureRegion pTiledTextureRegion, VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, pTiledTextureRegion, pVertexBufferObjectManager);
		mTiledTextureRegion = pTiledTextureRegion;
	}

	public int getCurrentTileIndex() {
		return mCurrentTileIndex;
	}

	/**
	 * Only the index is stored. AndEngine also switches the region's shown tile, and nothing is
	 * drawn here.
	 */
	public void setCurrentTileIndex(int pCurrentTileIndex) {
		mCurrentTileIndex = pCurrentTileIndex;
	}

	/** Shows every tile in turn, each for the given milliseconds, for ever. */
	public void animate(long pFrameDurationEach) {
		long[] durations = new long[mTiledTextureRegion.getTileCount()];
		Arrays.fill(durations, pFrameDurationEach);
		animate(durations, -1, null);
	}

	/** Shows tiles 0..n-1 for the given milliseconds; a loop count of 0 plays them once, -1 for ever. */
	public void animate(long[] pFrameDurations, int pLoopCount, IAnimationListener pAnimationListener) {
		mFrameDurations = pFrameDurations;
		mInitialLoopCount = pLoopCount;
		mRemainingLoopCount = pLoopCount;
		mAnimationListener = pAnimationListener;
		mAnimationRunning = true;
		mAnimationStarted = false;
		mCurrentFrame = 0;
		mFrameMillis = 0;
		mCurrentTileIndex = 0;
	}

	/**
	 * Unlike AndEngine's AnimatedSprite, this never calls super.onManagedUpdate, so the base
	 * entity's update step is left out for this sprite.
	 */
	@Override
	protected void onManagedUpdate(float pSecondsElapsed) {
		if (!mAnimationRunning) {
			return;
		}
		if (!mAnimationStarted) {
			mAnimationStarted = true;
			if (mAnimationListener != null) {
				mAnimationListener.onAnimationStarted(this, mInitialLoopCount);
			}
		}
		mFrameMillis += pSecondsElapsed * 1000;
		while (mAnimationRunning && mFrameMillis >= mFrameDurations[mCurrentFrame]) {
			mFrameMillis -= mFrameDurations[mCurrentFrame];
			if (mCurrentFrame + 1 < mFrameDurations.length) {
				changeFrame(mCurrentFrame + 1);
			} else if (mRemainingLoopCount == 0) {
				mAnimationRunning = false;
				if (mAnimationListener != null) {
					mAnimationListener.onAnimationFinished(this);
				}
			} else {
				if (mRemainingLoopCount > 0) {
					mRemainingLoopCount--;
				}
				if (mAnimationListener != null) {
					mAnimationListener.onAnimationLoopFinished(this, mRemainingLoopCount, mInitialLoopCount);
				}
				changeFrame(0);
			}
		}
	}

	private void changeFrame(int pNewFrame) {
		int oldFrame = mCurrentFrame;
		mCurrentFrame = pNewFrame;
		mCurrentTileIndex = pNewFrame;
		if (mAnimationListener != null) {
			mAnimationListener.onAnimationFrameChanged(this, oldFrame, pNewFrame);
		}
	}

	public interface IAnimationListener {
		void onAnimationStarted(AnimatedSprite pAnimatedSprite, int pInitialLoopCount);

		void onAnimationFrameChanged(AnimatedSprite pAnimatedSprite, int pOldFrameIndex, int pNewFrameIndex);

		void onAnimationLoopFinished(AnimatedSprite pAnimatedSprite, int pRemainingLoopCount, int pInitialLoopCount);

		void onAnimationFinished(AnimatedSprite pAnimatedSprite);
	}
}
