// Stand-in for AndEngine (org.andengine): plain replacement written from this project's calls.
package org.andengine.engine.options;

import org.andengine.engine.camera.Camera;
import org.andengine.engine.options.resolutionpolicy.FillResolutionPolicy;

/**
 * The fullscreen flag, orientation and resolution policy are dropped here, while AndEngine's
 * EngineOptions keeps them.
 */
public class EngineOptions {
	private final Camera mCamera;
	private final AudioOptions mAudioOptions = new AudioOptions();

	public EngineOptions(final boolean pFullscreen, final ScreenOrientation pScreenOrientation, final FillResolutionPolicy pResolutionPolicy, final Camera pCamera) {
		this.mCamera = pCamera;
	}

	public AudioOptions getAudioOptions() {
		return this.mAudioOptions;
	}

	public Camera getCamera() {
		return this.mCamera;
	}
}
