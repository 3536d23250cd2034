// Stand-in for AndEngine (org.andengine): plain replacement written from this project's calls.
package org.andengine.audio.sound;

/** Nothing is played; it counts its plays. */
public class Sound {
	private int mPlayCount;

	public void play() {
		this.mPlayCount++;
	}

	public int getPlayCount() {
		return this.mPlayCount;
	}
}
