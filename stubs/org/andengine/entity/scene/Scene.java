// Stand-in for AndEngine (org.andengine): plain replacement written from this project's calls.
package org.andengine.entity.scene;

import java.util.ArrayList;
import java.util.List;

import org.andengine.entity.Entity;
import org.andengine.entity.scene.background.IBackground;
import org.andengine.input.touch.TouchEvent;

/**
 * The root entity the Engine shows. onSceneTouchEvent takes camera coordinates: an area bound by
 * an earlier DOWN/MOVE gets a MOVE/UP first, without a contains test, until UP; then the areas are
 * tried in registration order, each one containing the point getting its own onAreaTouched and
 * then the IOnAreaTouchListener, with local coordinates; the first true ends the walk. The walk
 * goes over a copy: areas registered meanwhile wait for the next event, areas unregistered
 * meanwhile are skipped. If nothing took the event, the IOnSceneTouchListener gets it.
 */
public class Scene extends Entity {
	private final List<ITouchArea> mTouchAreas = new ArrayList<ITouchArea>();
	private IOnAreaTouchListener mOnAreaTouchListener;
	private IOnSceneTouchListener mOnSceneTouchListener;
	private boolean mTouchAreaBindingOnActionDownEnabled;
	private boolean mTouchAreaBindingOnActionMoveEnabled;
	private ITouchArea mBoundTouchArea;
	private IBackground mBackground;

	public void registerTouchArea(ITouchArea pTouchArea) {
		mTouchAreas.add(pTouchArea);
	}

	public boolean unregisterTouchArea(ITouchArea pTouchArea) {
		return mTouchAreas.remove(pTouchArea);
	}

	public void setOnAreaTouchListener(IOnAreaTouchListener pOnAreaTouchListener) {
		mOnAreaTouchListener = pOnAreaTouchListener;
	}

	public void setOnSceneTouchListener(IOnSceneTouchListener pOnSceneTouchListener) {
		mOnSceneTouchListener = pOnSceneTouchListener;
	}

	public void setTouchAreaBindingOnActionDownEnabled(boolean pEnabled) {
		mTouchAreaBindingOnActionDownEnabled = pEnabled;
	}

	public void setTouchAreaBindingOnActionMoveEnabled(boolean pEnabled) {
		mTouchAreaBindingOnActionMoveEnabled = pEnabled;
	}

	/** Kept only; nothing is drawn. */
	public void setBackground(IBackground pBackground) {
		mBackground = pBackground;
	}

	public boolean onSceneTouchEvent(TouchEvent pSceneTouchEvent) {
		int action = pSceneTouchEvent.getAction();
		float x = pSceneTouchEvent.getX();
		float y = pSceneTouchEvent.getY();
		ITouchArea offered = null;
		if (action == TouchEvent.ACTION_DOWN) {
			mBoundTouchArea = null;
		} else if (mBoundTouchArea != null) {
			offered = mBoundTouchArea;
			if (action != TouchEvent.ACTION_MOVE) {
				mBoundTouchArea = null;
			}
			if (offerTouch(offered, pSceneTouchEvent, x, y)) {
				return true;
			}
		}
		for (ITouchArea area : new ArrayList<ITouchArea>(mTouchAreas)) {
			if (area != offered && mTouchAreas.contains(area) && area.contains(x, y) && offerTouch(area, pSceneTouchEvent, x, y)) {
				if ((action == TouchEvent.ACTION_DOWN && mTouchAreaBindingOnActionDownEnabled)
						|| (action == TouchEvent.ACTION_MOVE && mTouchAreaBindingOnActionMoveEnabled)) {
					mBoundTouchArea = area;
				}
				return true;
			}
		}
		return mOnSceneTouchListener != null && mOnSceneTouchListener.onSceneTouchEvent(this, pSceneTouchEvent);
	}

	private boolean offerTouch(ITouchArea pTouchArea, TouchEvent pSceneTouchEvent, float pX, float pY) {
		float[] local = pTouchArea.convertSceneToLocalCoordinates(pX, pY);
		if (pTouchArea.onAreaTouched(pSceneTouchEvent, local[0], local[1])) {
			return true;
		}
		return mOnAreaTouchListener != null && mOnAreaTouchListener.onAreaTouched(pSceneTouchEvent, pTouchArea, local[0], local[1]);
	}
}
