// Stand-in for AndEngine (org.andengine): plain replacement written from this project's calls.
package org.andengine.audio.sound;

/** Nothing is decoded, so it holds nothing. */
public class SoundManager {
}
