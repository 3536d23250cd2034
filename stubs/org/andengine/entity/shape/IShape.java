// Stand-in for AndEngine (org.andengine): plain replacement written from this project's calls.
package org.andengine.entity.shape;

import org.andengine.entity.IEntity;
import org.andengine.entity.scene.ITouchArea;

/** (x, y) is the top-left; rotation and scale turn about the centre unless a rotation centre is set. */
public interface IShape extends IEntity, ITouchArea {
	float getWidth();

	float getHeight();

	boolean collidesWith(IShape pOtherShape);
}
