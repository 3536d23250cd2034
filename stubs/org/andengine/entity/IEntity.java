// Stand-in for AndEngine (org.andengine): plain replacement written from this project's calls.
package org.andengine.entity;

import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.entity.modifier.IEntityModifier;

/**
 * This interface declares far fewer members than AndEngine's IEntity, which also covers drawing,
 * touch handling and an onAttached callback.
 */
public interface IEntity {
	IEntity getParent();

	void attachChild(IEntity pEntity);

	boolean detachChild(IEntity pEntity);

	boolean detachSelf();

	void detachChildren();

	/** Called on the entity once it has left its parent. */
	void onDetached();

	void sortChildren();

	int getZIndex();

	void setZIndex(int pZIndex);

	float getX();

	float getY();

	void setX(float pX);

	void setY(float pY);

	void setPosition(float pX, float pY);

	float getRotation();

	void setRotation(float pRotation);

	void setRotationCenter(float pRotationCenterX, float pRotationCenterY);

	void setScale(float pScale);

	void setAlpha(float pAlpha);

	void setColor(float pRed, float pGreen, float pBlue);

	void setVisible(boolean pVisible);

	void registerUpdateHandler(IUpdateHandler pUpdateHandler);

	boolean unregisterUpdateHandler(IUpdateHandler pUpdateHandler);

	void registerEntityModifier(IEntityModifier pEntityModifier);

	boolean unregisterEntityModifier(IEntityModifier pEntityModifier);

	void onUpdate(float pSecondsElapsed);
}
