// Stand-in for AndEngine (org.andengine): plain replacement written from this project's calls.
package org.andengine.input.touch.detector;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.Scene;
import org.andengine.input.touch.TouchEvent;

/**
 * Hands the scene's touches on to Android's GestureDetector (built on the constructing thread's Looper): a fling is a
 * swipe along its longer axis, a confirmed single tap or a double tap a tap.
 */
public abstract class SurfaceGestureDetector implements IOnSceneTouchListener {
	private final float mSwipeMinDistance;
	private final GestureDetector mGestureDetector;
	private boolean mEnabled = true;

	public SurfaceGestureDetector(final Context pContext, final float pSwipeMinDistance) {
		this.mSwipeMinDistance = pSwipeMinDistance;
		this.mGestureDetector = new GestureDetector(pContext, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(final MotionEvent pMotionEvent) {
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(final MotionEvent pMotionEvent) {
				return SurfaceGestureDetector.this.onSingleTap();
			}

			@Override
			public boolean onDoubleTap(final MotionEvent pMotionEvent) {
				return SurfaceGestureDetector.this.onDoubleTap();
			}

			@Override
			public boolean onFling(final MotionEvent pStart, final MotionEvent pEnd, final float pVelocityX, final float pVelocityY) {
				if (pStart == null) {
					return false;
				}
				final float dx = pEnd.getX() - pStart.getX();
				final float dy = pEnd.getY() - pStart.getY();
				// The axis is chosen here by the larger drag distance, and a drag of exactly the
				// minimum still counts; AndEngine's detector picks the axis by the larger fling
				// velocity and needs a drag longer than the minimum.
				if (Math.abs(dx) > Math.abs(dy)) {
					if (Math.abs(dx) < SurfaceGestureDetector.this.mSwipeMinDistance) {
						return false;
					}
					return dx < 0 ? SurfaceGestureDetector.this.onSwipeLeft() : SurfaceGestureDetector.this.onSwipeRight();
				}
				if (Math.abs(dy) < SurfaceGestureDetector.this.mSwipeMinDistance) {
					return false;
				}
				return dy < 0 ? SurfaceGestureDetector.this.onSwipeUp() : SurfaceGestureDetector.this.onSwipeDown();
			}
		});
	}

	protected abstract boolean onSwipeLeft();

	protected abstract boolean onSwipeRight();

	protected abstract boolean onSwipeUp();

	protected abstract boolean onSwipeDown();

	protected abstract boolean onSingleTap();

	protected abstract boolean onDoubleTap();

	public void setEnabled(final boolean pEnabled) {
		this.mEnabled = pEnabled;
	}

	public boolean onManagedTouchEvent(final TouchEvent pSceneTouchEvent) {
		if (pSceneTouchEvent.getMotionEvent() == null) {
			return false;
		}
		return this.mGestureDetector.onTouchEvent(pSceneTouchEvent.getMotionEvent());
	}

	@Override
	public boolean onSceneTouchEvent(final Scene pScene, final TouchEvent pSceneTouchEvent) {
		if (!this.mEnabled) {
			return false;
		}
		return this.onManagedTouchEvent(pSceneTouchEvent);
	}
}
