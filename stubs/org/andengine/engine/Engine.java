// Stand-in for AndEngine (org.andengine): plain replacement written from this project's calls.
package org.andengine.engine;

import java.util.ArrayList;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.andengine.audio.music.MusicManager;
import org.andengine.audio.sound.SoundManager;
import org.andengine.engine.camera.Camera;
import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.engine.options.EngineOptions;
import org.andengine.entity.scene.Scene;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.font.FontManager;
import org.andengine.opengl.texture.TextureManager;

/**
 * Runs the game on the main Looper: every tick (about 60 a second, posted with a delay) advances game time by the
 * uptimeMillis elapsed since the last one, then runs the queued runnables, the queued touch events, the engine's
 * update handlers and the current scene's update, in that order.
 */
public class Engine {
	private static final long TICK_MILLIS = 16;

	private final EngineOptions mEngineOptions;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final TextureManager mTextureManager = new TextureManager();
	private final FontManager mFontManager = new FontManager();
	private final MusicManager mMusicManager = new MusicManager();
	private final SoundManager mSoundManager = new SoundManager();
	private final ArrayList<Runnable> mUpdateThreadRunnables = new ArrayList<Runnable>();
	private final ArrayList<TouchEvent> mTouchEvents = new ArrayList<TouchEvent>();
	private final ArrayList<IUpdateHandler> mUpdateHandlers = new ArrayList<IUpdateHandler>();
	private Scene mScene;
	private boolean mRunning;
	private long mLastTick;

	private final Runnable mTick = new Runnable() {
		@Override
		public void run() {
			onTick();
		}
	};

	public Engine(final EngineOptions pEngineOptions) {
		this.mEngineOptions = pEngineOptions;
	}

	public synchronized void start() {
		if (!this.mRunning) {
			this.mRunning = true;
			this.mLastTick = SystemClock.uptimeMillis();
			this.mHandler.postDelayed(this.mTick, TICK_MILLIS);
		}
	}

	public synchronized void stop() {
		if (this.mRunning) {
			this.mRunning = false;
			this.mHandler.removeCallbacks(this.mTick);
		}
	}

	public Scene getScene() {
		return this.mScene;
	}

	public void setScene(final Scene pScene) {
		this.mScene = pScene;
	}

	public TextureManager getTextureManager() {
		return this.mTextureManager;
	}

	public FontManager getFontManager() {
		return this.mFontManager;
	}

	public MusicManager getMusicManager() {
		return this.mMusicManager;
	}

	public SoundManager getSoundManager() {
		return this.mSoundManager;
	}

	public void registerUpdateHandler(final IUpdateHandler pUpdateHandler) {
		synchronized (this.mUpdateHandlers) {
			this.mUpdateHandlers.add(pUpdateHandler);
		}
	}

	public void unregisterUpdateHandler(final IUpdateHandler pUpdateHandler) {
		synchronized (this.mUpdateHandlers) {
			this.mUpdateHandlers.remove(pUpdateHandler);
		}
	}

	/** Runs the runnable at the start of the next tick. */
	public void runOnUpdateThread(final Runnable pRunnable) {
		synchronized (this.mUpdateThreadRunnables) {
			this.mUpdateThreadRunnables.add(pRunnable);
		}
	}

	/** Called by the RenderSurfaceView: view pixels become camera coordinates, handed to the scene at the next tick. */
	public void onTouch(final View pView, final MotionEvent pMotionEvent) {
		final Camera camera = this.mEngineOptions.getCamera();
		float x = pMotionEvent.getX();
		float y = pMotionEvent.getY();
		if (pView.getWidth() > 0) {
			x = x * camera.getWidth() / pView.getWidth();
		}
		if (pView.getHeight() > 0) {
			y = y * camera.getHeight() / pView.getHeight();
		}
		final TouchEvent touchEvent = new TouchEvent(pMotionEvent.getActionMasked(), x, y, MotionEvent.obtain(pMotionEvent));
		synchronized (this.mTouchEvents) {
			this.mTouchEvents.add(touchEvent);
		}
	}

	private void onTick() {
		synchronized (this) {
			if (!this.mRunning) {
				return;
			}
			/* Posted before the work, so a stop() during the tick removes it and a start() does not post twice. */
			this.mHandler.postDelayed(this.mTick, TICK_MILLIS);
		}
		final long now = SystemClock.uptimeMillis();
		final float secondsElapsed = (now - this.mLastTick) / 1000f;
		this.mLastTick = now;

		final ArrayList<Runnable> runnables;
		synchronized (this.mUpdateThreadRunnables) {
			runnables = new ArrayList<Runnable>(this.mUpdateThreadRunnables);
			this.mUpdateThreadRunnables.clear();
		}
		for (final Runnable runnable : runnables) {
			runnable.run();
		}

		final ArrayList<TouchEvent> touchEvents;
		synchronized (this.mTouchEvents) {
			touchEvents = new ArrayList<TouchEvent>(this.mTouchEvents);
			this.mTouchEvents.clear();
		}
		for (final TouchEvent touchEvent : touchEvents) {
			if (this.mScene != null) {
				this.mScene.onSceneTouchEvent(touchEvent);
			}
		}

		final ArrayList<IUpdateHandler> updateHandlers;
		synchronized (this.mUpdateHandlers) {
			updateHandlers = new ArrayList<IUpdateHandler>(this.mUpdateHandlers);
		}
		for (final IUpdateHandler updateHandler : updateHandlers) {
			final boolean registered;
			synchronized (this.mUpdateHandlers) {
				registered = this.mUpdateHandlers.contains(updateHandler);
			}
			if (registered) {
				updateHandler.onUpdate(secondsElapsed);
			}
		}

		if (this.mScene != null) {
			this.mScene.onUpdate(secondsElapsed);
		}
	}
}
