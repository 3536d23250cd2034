// Stand-in for AndEngine (org.andengine): plain replacement written from this project's calls.
package org.andengine.audio.music;

/** Keeps the playing and looping state; nothing is decoded, so a started track plays until paused. */
public class Music {
	private boolean mPlaying;
	private boolean mLooping;

	public void play() {
		this.mPlaying = true;
	}

	public void pause() {
		this.mPlaying = false;
	}

	public void resume() {
		this.mPlaying = true;
	}

	public boolean isPlaying() {
		return this.mPlaying;
	}

	public void setLooping(final boolean pLooping) {
		this.mLooping = pLooping;
	}
}
