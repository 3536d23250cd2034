// Stand-in for AndEngine (org.andengine): plain replacement written from this project's calls.
package org.andengine.entity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.util.color.Color;

/**
 * An entity of the scene tree. (x, y) is the top-left in the parent's coordinates; scale and
 * rotation (degrees, clockwise) turn about the centre unless a rotation centre is set.
 */
public class Entity implements IEntity {
	private Entity mParent;
	private final List<IEntity> mChildren = new ArrayList<IEntity>();
	private final List<IUpdateHandler> mUpdateHandlers = new ArrayList<IUpdateHandler>();
	private final List<IEntityModifier> mEntityModifiers = new ArrayList<IEntityModifier>();
	private float mX;
	private float mY;
	protected float mWidth;
	protected float mHeight;
	private int mZIndex;
	private boolean mVisible = true;
	private float mRotation;
	private boolean mRotationCenterSet;
	private float mRotationCenterX;
	private float mRotationCenterY;
	private float mScale = 1;
	private float mRed = 1;
	private float mGreen = 1;
	private float mBlue = 1;
	private float mAlpha = 1;
	private Object mUserData;
	private boolean mDisposed;

	public Entity() {
	}

	public Entity(float pX, float pY) {
		mX = pX;
		mY = pY;
	}

	// ---- tree

	@Override
	public IEntity getParent() {
		return mParent;
	}

	@Override
	public void attachChild(IEntity pEntity) {
		if (pEntity.getParent() != null) {
			throw new IllegalStateException("pEntity already has a parent!");
		}
		((Entity) pEntity).mParent = this;
		mChildren.add(pEntity);
	}

	@Override
	public boolean detachChild(IEntity pEntity) {
		if (!mChildren.remove(pEntity)) {
			return false;
		}
		((Entity) pEntity).mParent = null;
		pEntity.onDetached();
		return true;
	}

	@Override
	public void detachChildren() {
		while (!mChildren.isEmpty()) {
			detachChild(mChildren.get(mChildren.size() - 1));
		}
	}

	@Override
	public void onDetached() {
	}

	@Override
	public boolean detachSelf() {
		return mParent != null && mParent.detachChild(this);
	}

	/** Stable sort of the children by z-index. */
	@Override
	public void sortChildren() {
		mChildren.sort(Comparator.comparingInt(IEntity::getZIndex));
	}

	@Override
	public int getZIndex() {
		return mZIndex;
	}

	@Override
	public void setZIndex(int pZIndex) {
		mZIndex = pZIndex;
	}

	// ---- state

	@Override
	public float getX() {
		return mX;
	}

	@Override
	public float getY() {
		return mY;
	}

	@Override
	public void setX(float pX) {
		mX = pX;
	}

	@Override
	public void setY(float pY) {
		mY = pY;
	}

	@Override
	public void setPosition(float pX, float pY) {
		mX = pX;
		mY = pY;
	}

	@Override
	public float getRotation() {
		return mRotation;
	}

	@Override
	public void setRotation(float pRotation) {
		mRotation = pRotation;
	}

	@Override
	public void setRotationCenter(float pRotationCenterX, float pRotationCenterY) {
		mRotationCenterSet = true;
		mRotationCenterX = pRotationCenterX;
		mRotationCenterY = pRotationCenterY;
	}

	@Override
	public void setScale(float pScale) {
		mScale = pScale;
	}

	@Override
	public void setVisible(boolean pVisible) {
		mVisible = pVisible;
	}

	@Override
	public void setAlpha(float pAlpha) {
		mAlpha = pAlpha;
	}

	@Override
	public void setColor(float pRed, float pGreen, float pBlue) {
		mRed = pRed;
		mGreen = pGreen;
		mBlue = pBlue;
	}

	/** Sets red, green and blue; alpha is left as it is. */
	public void setColor(Color pColor) {
		setColor(pColor.getRed(), pColor.getGreen(), pColor.getBlue());
	}

	public Object getUserData() {
		return mUserData;
	}

	public void setUserData(Object pUserData) {
		mUserData = pUserData;
	}

	public boolean isDisposed() {
		return mDisposed;
	}

	public void dispose() {
		mDisposed = true;
	}

	// ---- update

	@Override
	public void registerUpdateHandler(IUpdateHandler pUpdateHandler) {
		mUpdateHandlers.add(pUpdateHandler);
	}

	@Override
	public boolean unregisterUpdateHandler(IUpdateHandler pUpdateHandler) {
		return mUpdateHandlers.remove(pUpdateHandler);
	}

	@Override
	public void registerEntityModifier(IEntityModifier pEntityModifier) {
		mEntityModifiers.add(pEntityModifier);
	}

	@Override
	public boolean unregisterEntityModifier(IEntityModifier pEntityModifier) {
		return mEntityModifiers.remove(pEntityModifier);
	}

	/**
	 * Runs the update handlers, then the entity modifiers (a finished one is removed), then
	 * onManagedUpdate, then the children. The handler and modifier lists are walked on copies; the
	 * children, as the engine does, by index up to the count taken before the walk.
	 */
	@Override
	public void onUpdate(float pSecondsElapsed) {
		for (IUpdateHandler handler : new ArrayList<IUpdateHandler>(mUpdateHandlers)) {
			if (mUpdateHandlers.contains(handler)) {
				handler.onUpdate(pSecondsElapsed);
			}
		}
		for (IEntityModifier modifier : new ArrayList<IEntityModifier>(mEntityModifiers)) {
			if (mEntityModifiers.contains(modifier)) {
				modifier.onUpdate(pSecondsElapsed, this);
				if (modifier.isFinished()) {
					mEntityModifiers.remove(modifier);
				}
			}
		}
		onManagedUpdate(pSecondsElapsed);
		final int childCount = mChildren.size();
		for (int i = 0; i < childCount; i++) {
			mChildren.get(i).onUpdate(pSecondsElapsed);
		}
	}

	/** Per-frame work of a subclass (animation). */
	protected void onManagedUpdate(float pSecondsElapsed) {
	}

	// ---- coordinates

	private float getRotationCenterX() {
		return mRotationCenterSet ? mRotationCenterX : mWidth / 2;
	}

	private float getRotationCenterY() {
		return mRotationCenterSet ? mRotationCenterY : mHeight / 2;
	}

	/** Turns (x, y) by the given degrees about the rotation centre. */
	private float[] rotate(float pX, float pY, float pDegrees) {
		if (pDegrees == 0) {
			return new float[] { pX, pY };
		}
		double r = Math.toRadians(pDegrees);
		float cos = (float) Math.cos(r);
		float sin = (float) Math.sin(r);
		float dx = pX - getRotationCenterX();
		float dy = pY - getRotationCenterY();
		return new float[] { getRotationCenterX() + dx * cos - dy * sin, getRotationCenterY() + dx * sin + dy * cos };
	}

	/** Own transform: scale about the centre, rotate about the rotation centre, then move to (x, y). */
	private float[] convertLocalToParent(float pX, float pY) {
		float[] p = rotate(mWidth / 2 + (pX - mWidth / 2) * mScale, mHeight / 2 + (pY - mHeight / 2) * mScale, mRotation);
		return new float[] { p[0] + mX, p[1] + mY };
	}

	private float[] convertParentToLocal(float pX, float pY) {
		float[] p = rotate(pX - mX, pY - mY, -mRotation);
		return new float[] { mWidth / 2 + (p[0] - mWidth / 2) / mScale, mHeight / 2 + (p[1] - mHeight / 2) / mScale };
	}

	public float[] convertLocalToSceneCoordinates(float pX, float pY) {
		float[] p = convertLocalToParent(pX, pY);
		return mParent == null ? p : mParent.convertLocalToSceneCoordinates(p[0], p[1]);
	}

	public float[] convertSceneToLocalCoordinates(float pX, float pY) {
		float[] p = mParent == null ? new float[] { pX, pY } : mParent.convertSceneToLocalCoordinates(pX, pY);
		return convertParentToLocal(p[0], p[1]);
	}
}
