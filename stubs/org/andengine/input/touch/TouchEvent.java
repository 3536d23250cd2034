// Stand-in for AndEngine (org.andengine): plain replacement written from this project's calls.
package org.andengine.input.touch;

import android.view.MotionEvent;

/** A touch in camera coordinates; the actions equal MotionEvent's. */
public class TouchEvent {
	public static final int ACTION_DOWN = MotionEvent.ACTION_DOWN;
	public static final int ACTION_UP = MotionEvent.ACTION_UP;
	public static final int ACTION_MOVE = MotionEvent.ACTION_MOVE;
	public static final int ACTION_CANCEL = MotionEvent.ACTION_CANCEL;

	private final int mAction;
	private final float mX;
	private final float mY;
	private final MotionEvent mMotionEvent;

	/**
	 * Unlike AndEngine's pooled TouchEvent, which also carries a pointer ID, each event here is a
	 * new object without one.
	 */
	public TouchEvent(final int pAction, final float pX, final float pY, final MotionEvent pMotionEvent) {
		this.mAction = pAction;
		this.mX = pX;
		this.mY = pY;
		this.mMotionEvent = pMotionEvent;
	}

	public float getX() {
		return this.mX;
	}

	public float getY() {
		return this.mY;
	}

	public int getAction() {
		return this.mAction;
	}

	public boolean isActionDown() {
		return this.mAction == ACTION_DOWN;
	}

	public boolean isActionUp() {
		return this.mAction == ACTION_UP;
	}

	public boolean isActionMove() {
		return this.mAction == ACTION_MOVE;
	}

	public MotionEvent getMotionEvent() {
		return this.mMotionEvent;
	}
}
