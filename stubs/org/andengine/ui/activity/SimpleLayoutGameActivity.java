// Stand-in for AndEngine (org.andengine): plain replacement written from this project's calls.
package org.andengine.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;

import org.andengine.engine.Engine;
import org.andengine.engine.options.EngineOptions;
import org.andengine.entity.scene.Scene;
import org.andengine.input.sensor.acceleration.AccelerationData;
import org.andengine.input.sensor.acceleration.IAccelerationListener;
import org.andengine.opengl.font.FontManager;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.opengl.view.RenderSurfaceView;

/**
 * onCreate builds the Engine and the content view. The game (resources, then the scene the engine shows) is created
 * once, at the first onResume, before the first onResumeGame. onResume/onPause resume and pause the game, which starts
 * and stops the engine's update loop.
 */
public abstract class SimpleLayoutGameActivity extends Activity {
	protected Engine mEngine;
	protected RenderSurfaceView mRenderSurfaceView;
	private final VertexBufferObjectManager mVertexBufferObjectManager = new VertexBufferObjectManager();
	private boolean mGameCreated;
	private SensorEventListener mAccelerationSensorListener;

	protected abstract int getLayoutID();

	protected abstract int getRenderSurfaceViewID();

	public abstract EngineOptions onCreateEngineOptions();

	protected abstract void onCreateResources();

	public abstract Scene onCreateScene();

	@Override
	protected void onCreate(final Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		this.mEngine = new Engine(this.onCreateEngineOptions());
		this.onSetContentView();
	}

	/** Shows the render view alone (this project overrides it with its own layout). */
	protected void onSetContentView() {
		this.mRenderSurfaceView = new RenderSurfaceView(this);
		this.mRenderSurfaceView.setRenderer(this.mEngine, this);
		this.setContentView(this.mRenderSurfaceView, this.createSurfaceViewLayoutParams());
	}

	protected FrameLayout.LayoutParams createSurfaceViewLayoutParams() {
		return new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
	}

	@Override
	protected synchronized void onResume() {
		super.onResume();
		if (!this.mGameCreated) {
			this.mGameCreated = true;
			this.onCreateResources();
			this.mEngine.setScene(this.onCreateScene());
		}
		this.onResumeGame();
	}

	@Override
	protected void onPause() {
		super.onPause();
		this.onPauseGame();
	}

	public synchronized void onResumeGame() {
		this.mEngine.start();
	}

	public synchronized void onPauseGame() {
		this.mEngine.stop();
	}

	public Engine getEngine() {
		return this.mEngine;
	}

	public TextureManager getTextureManager() {
		return this.mEngine.getTextureManager();
	}

	public FontManager getFontManager() {
		return this.mEngine.getFontManager();
	}

	public VertexBufferObjectManager getVertexBufferObjectManager() {
		return this.mVertexBufferObjectManager;
	}

	public void runOnUpdateThread(final Runnable pRunnable) {
		this.mEngine.runOnUpdateThread(pRunnable);
	}

	/**
	 * Listens to the accelerometer; false when the device has none. Values reach the listener in screen axes
	 * (x right, y down): x is the sensor's -x, y its y.
	 */
	public boolean enableAccelerationSensor(final IAccelerationListener pAccelerationListener) {
		final SensorManager sensorManager = (SensorManager) this.getSystemService(Context.SENSOR_SERVICE);
		final Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (accelerometer == null) {
			return false;
		}
		this.disableAccelerationSensor();
		this.mAccelerationSensorListener = new SensorEventListener() {
			private AccelerationData mAccelerationData = new AccelerationData(0, 0, 0);

			@Override
			public void onSensorChanged(final SensorEvent pEvent) {
				this.mAccelerationData = new AccelerationData(-pEvent.values[0], pEvent.values[1], pEvent.values[2]);
				pAccelerationListener.onAccelerationChanged(this.mAccelerationData);
			}

			@Override
			public void onAccuracyChanged(final Sensor pSensor, final int pAccuracy) {
				pAccelerationListener.onAccelerationAccuracyChanged(this.mAccelerationData);
			}
		};
		sensorManager.registerListener(this.mAccelerationSensorListener, accelerometer, SensorManager.SENSOR_DELAY_GAME);
		return true;
	}

	public boolean disableAccelerationSensor() {
		if (this.mAccelerationSensorListener == null) {
			return false;
		}
		final SensorManager sensorManager = (SensorManager) this.getSystemService(Context.SENSOR_SERVICE);
		sensorManager.unregisterListener(this.mAccelerationSensorListener);
		this.mAccelerationSensorListener = null;
		return true;
	}
}
