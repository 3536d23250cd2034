// Stand-in for AndEngine (org.andengine): plain replacement written from this project's calls.
package org.andengine.engine.options.resolutionpolicy;

/** Stretches the camera over the whole view (the engine maps touches that way). */
public class FillResolutionPolicy {
}
