// Stand-in for AndEngine (org.andengine): plain replacement written from this project's calls.
package org.andengine.util.modifier;

/** Something that changes an item over game time. */
public interface IModifier<T> {
	/** Advances by up to the given seconds and returns the seconds it used. */
	float onUpdate(float pSecondsElapsed, T pItem);

	boolean isFinished();

	void reset();
}
