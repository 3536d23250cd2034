// Stand-in for AndEngine (org.andengine): plain replacement written from this project's calls.
package org.andengine.entity;

public interface IEntityFactory<T extends IEntity> {
	T create(float pX, float pY);
}
