// Stand-in for AndEngine (org.andengine): plain replacement written from this project's calls.
package org.andengine.util.modifier.ease;

/** Maps the elapsed fraction (0..1) of a modifier to the fraction of its change. */
public interface IEaseFunction {
	float getPercentage(float pPercentage);
}
