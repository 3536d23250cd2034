/*
 * Builds a swipe-sequence puzzle: six dagger sprites drawn at 0.8 scale light up one by one as the
 * player swipes up, down, right, left, up, down, and any other swipe resets them. load builds the
 * scene and, on the UI thread, a SurfaceGestureDetector whose four swipe handlers advance or reset
 * sequenza and enlarge the dagger for each step. The sixth correct swipe slides the front door
 * aside and makes the dark door behind it a touch area. onAreaTouched then plays footsteps and
 * calls nextLevel when that door is pressed.
 */
package com.vallalor.darius.scene;

import com.vallalor.darius.common.SaccaListener;
import com.vallalor.darius.common.SaccaSingleton;
import com.vallalor.darius.common.SceneManager;
import com.vallalor.darius.common.SuoniSingleton;
import com.vallalor.darius.common.Utility;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.khronos.opengles.GL10;

import org.andengine.entity.modifier.MoveXModifier;
import org.andengine.entity.scene.IOnAreaTouchListener;
import org.andengine.entity.scene.ITouchArea;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.input.touch.detector.SurfaceGestureDetector;
import org.andengine.opengl.texture.ITexture;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.bitmap.BitmapTexture;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.TextureRegionFactory;
import org.andengine.util.adt.io.in.IInputStreamOpener;

public class Scene5 implements 
	// interfacce standard del gioco, da implementare ogni volta
	IOnAreaTouchListener, SaccaListener {

	/**
	 * Scene number passed to initSacca, SceneManager.loadScene and Utility.setNextLevel.
	 */
	private static int NUM_SCENA = 5;

	// ---------------------------------------------
	// VARIABLES
	// ---------------------------------------------
	private Scene scene;

	private ITextureRegion mBackgroundTextureRegion;

	// ---------------------------------------------
	// DICHIARAZIONI TEXTURE
	// ---------------------------------------------
	private BitmapTextureAtlas mDoor1TextureAtlas;
	private ITextureRegion mDoor1TextureRegion;
	private BitmapTextureAtlas mDoorScuraTextureAtlas;
	private ITextureRegion mDoorScuraTextureRegion;

	private BitmapTextureAtlas mPugnale1TextureAtlas;
	private ITextureRegion mPugnale1TextureRegion;

	// ---------------------------------------------
	// DICHIARAZIONE SPRITE
	// ---------------------------------------------
	Sprite door1, pugnale1, pugnale2, pugnale3, pugnale4, pugnale5, pugnale6,
			doorScura;

	// ---------------------------------------------
	// DICHIARAZIONI VARIABILI
	// ---------------------------------------------
	SurfaceGestureDetector surfaceGestureDetector;
			
	/**
	 * Number of correct swipes so far, from 0 to 6 (6: the door is open). Each value below 6 is
	 * accepted by exactly one swipe handler, and any other swipe calls resetIndicatore.
	 */
	int sequenza = 0;

	/**
	 * load calls this first so the sequence restarts from the first swipe each time the scene is
	 * built.
	 */
	private void init() {
		sequenza = 0;
	}

	@Override
	public void load() {

		init();

		scene = new Scene();
		SaccaSingleton.getInstance().initSacca(scene, this, NUM_SCENA);

		// -------------------------------------------------------------------------------
		// Initialize Background
		// -------------------------------------------------------------------------------

		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/scene5/");

		// The background is read from gfx/scene5/slide.png through an input-stream opener. On
		// IOException the trace is printed and the scene is built without it.
		try {
			ITexture backgroundTexture = new BitmapTexture(
					SceneManager.core.getTextureManager(),
					new IInputStreamOpener() {
						public InputStream open() throws IOException {
							return SceneManager.core.getAssets().open(
									"gfx/scene5/slide.png");
						}
					});
			backgroundTexture.load();
			this.mBackgroundTextureRegion = TextureRegionFactory
					.extractFromTexture(backgroundTexture);
			Sprite backgroundSprite = new Sprite(0f, 0f,
					mBackgroundTextureRegion,
					SceneManager.core.getVertexBufferObjectManager());
			scene.attachChild(backgroundSprite);

			// Draw order after sortChildren is dark door 1, sliding door 2, this background 3 and
			// daggers 4, so the background is drawn over both doors.
			backgroundSprite.setZIndex(3);

		} catch (final IOException e) {
			e.printStackTrace();
		}

		// -------------------------------------------------------------------------------
		// Initialize Door 1
		// -------------------------------------------------------------------------------
		mDoor1TextureAtlas = new BitmapTextureAtlas(
				SceneManager.core.getTextureManager(), 256, 512,
				TextureOptions.BILINEAR);

		mDoor1TextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(mDoor1TextureAtlas, SceneManager.core,
						"slideDoor.png", 0, 0);
		mDoor1TextureAtlas.load();

		// door1 starts at x 155, but the opening animation later runs from x 150.
		door1 = new Sprite(155, 205, mDoor1TextureRegion,
				SceneManager.core.getVertexBufferObjectManager());
		door1.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		scene.attachChild(door1);

		door1.setZIndex(2);
		// -------------------------------------------------------------------------------
		// Initialize pugnale 1
		// -------------------------------------------------------------------------------
		mPugnale1TextureAtlas = new BitmapTextureAtlas(
				SceneManager.core.getTextureManager(), 32, 128,
				TextureOptions.BILINEAR);

		// One 32x128 region is shared by all six daggers. Rotations of 0, 180, 90, 270, 0 and 180
		// degrees orient them, and each correct step sets one of them from 0.8 to full scale.
		mPugnale1TextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(mPugnale1TextureAtlas, SceneManager.core,
						"pugnale.png", 0, 0);
		mPugnale1TextureAtlas.load();

		pugnale1 = new Sprite(20, 400, mPugnale1TextureRegion,
				SceneManager.core.getVertexBufferObjectManager());
		scene.attachChild(pugnale1);

		pugnale2 = new Sprite(20, 250, mPugnale1TextureRegion,
				SceneManager.core.getVertexBufferObjectManager());
		scene.attachChild(pugnale2);
		pugnale2.setRotation(180f);

		pugnale3 = new Sprite(70, 100, mPugnale1TextureRegion,
				SceneManager.core.getVertexBufferObjectManager());
		scene.attachChild(pugnale3);
		pugnale3.setRotation(90f);

		pugnale4 = new Sprite(385, 100, mPugnale1TextureRegion,
				SceneManager.core.getVertexBufferObjectManager());
		pugnale4.setRotation(270f);
		scene.attachChild(pugnale4);

		pugnale5 = new Sprite(420, 250, mPugnale1TextureRegion,
				SceneManager.core.getVertexBufferObjectManager());
		scene.attachChild(pugnale5);

		pugnale6 = new Sprite(420, 400, mPugnale1TextureRegion,
				SceneManager.core.getVertexBufferObjectManager());
		pugnale6.setScale(1.0f);
		pugnale6.setRotation(180f);
		scene.attachChild(pugnale6);

		pugnale1.setZIndex(4);
		pugnale2.setZIndex(4);
		pugnale3.setZIndex(4);
		pugnale4.setZIndex(4);
		pugnale5.setZIndex(4);
		pugnale6.setZIndex(4);
		pugnale1.setScale(0.8f);
		pugnale2.setScale(0.8f);
		pugnale3.setScale(0.8f);
		pugnale4.setScale(0.8f);
		pugnale5.setScale(0.8f);
		pugnale6.setScale(0.8f);

		// -------------------------------------------------------------------------------
		// Initialize Door scura
		// -------------------------------------------------------------------------------
		mDoorScuraTextureAtlas = new BitmapTextureAtlas(
				SceneManager.core.getTextureManager(), 256, 512,
				TextureOptions.BILINEAR);

		// The base path is switched because portanera2.png is read from gfx/, not gfx/scene5/.
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
		mDoorScuraTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(mDoorScuraTextureAtlas, SceneManager.core,
						"portanera2.png", 0, 0);
		mDoorScuraTextureAtlas.load();

		doorScura = new Sprite(150, 200, mDoorScuraTextureRegion,
				SceneManager.core.getVertexBufferObjectManager());
		doorScura.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		scene.attachChild(doorScura);

		doorScura.setZIndex(1);

		scene.sortChildren();
		// REGISTRO PER IL RILEVAMENTO DELLA DIREZIONE DELLO SWIPE
		SceneManager.core.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// The detector is created on the UI thread because the Android gesture detector it
				// wraps needs a thread with a message loop; 1 is its minimum swipe distance. It
				// becomes the scene touch listener, while area touches still reach this object
				// through the listener set at the end of load.
				surfaceGestureDetector = new SurfaceGestureDetector(
						SceneManager.core, 1) {

					@Override
					protected boolean onSwipeLeft() {
						// Left is correct only as the fourth swipe (sequenza 3), lighting
						// pugnale4.
						if(sequenza == 3) {
							pugnale4.setScale(1.0f);
							SuoniSingleton.getInstance().playClickMetallico();
							sequenza++;
						} else {
							resetIndicatore();
						}
							
						return true;
					}

					@Override
					protected boolean onSwipeRight() {
						// Right is correct only as the third swipe (sequenza 2), lighting
						// pugnale3.
						if(sequenza == 2) {
							pugnale3.setScale(1.0f);
							SuoniSingleton.getInstance().playClickMetallico();
							sequenza++;
						} else {
							resetIndicatore();
						}
						return true;
					}

					@Override
					protected boolean onSwipeUp() {
						// Up is correct twice, as the first and the fifth swipe, lighting pugnale1
						// and then pugnale5.
						if(sequenza == 0) {
							SuoniSingleton.getInstance().playClickMetallico();
							pugnale1.setScale(1.0f);
							sequenza++;
						} else if(sequenza == 4) {
							pugnale5.setScale(1.0f);
							SuoniSingleton.getInstance().playClickMetallico();
							sequenza++;
						} else {
							resetIndicatore();
						}
						return true;
					}

					@Override
					protected boolean onSwipeDown() {
						// Down is correct as the second swipe and as the sixth, which completes
						// the puzzle. For example, up, down, right, left, up, down takes sequenza
						// through 1 to 6, and the last step opens the door without the click
						// sound.
						if(sequenza == 1) {
							pugnale2.setScale(1.0f);
							SuoniSingleton.getInstance().playClickMetallico();
							sequenza++;
						} else if(sequenza == 5) {
							pugnale6.setScale(1.0f);
							sequenza++;
							// The door changes are posted to the engine update thread because
							// these handlers run on the UI thread. door1 slides over 2 seconds
							// from x 150 to 150 minus its region width, and doorScura becomes
							// tappable.
							SceneManager.core.runOnUpdateThread(new Runnable() {

								@Override
								public void run() {
									door1.registerEntityModifier(new MoveXModifier(2,150,150-mDoor1TextureRegion.getWidth()));
									SuoniSingleton.getInstance().playAperturaPorta();
									scene.registerTouchArea(doorScura);
									scene.unregisterTouchArea(door1);
								}
							});
							
						} else {
							resetIndicatore();
						}
						return true;
					}

					@Override
					protected boolean onSingleTap() {
						return true;
					}

					@Override
					protected boolean onDoubleTap() {
						return true;
					}

					@Override
					public boolean onManagedTouchEvent(TouchEvent pSceneTouchEvent) {
						return super.onManagedTouchEvent(pSceneTouchEvent);
					}

					@Override
					public boolean onSceneTouchEvent(Scene pScene,
							TouchEvent pSceneTouchEvent) {
						return super.onSceneTouchEvent(pScene,
								pSceneTouchEvent);
					}

				};
				surfaceGestureDetector.setEnabled(true);
				scene.setOnSceneTouchListener(surfaceGestureDetector);
			}
		});
		scene.setOnAreaTouchListener(this);
	}

	@Override
	public Scene run() {
		return scene;
	}

	@Override
	public void unload() {
		// The touch areas are removed and the textures released before the scene is disposed.
		// After unload this object must not use scene again.
		scene.unregisterTouchArea(door1);
		scene.unregisterTouchArea(doorScura);
		mBackgroundTextureRegion.getTexture().unload();
		mDoor1TextureAtlas.unload();
		mPugnale1TextureAtlas.unload();
		mDoorScuraTextureAtlas.unload();

		// cancella l'intera scena, e con questa tutti gli oggetti in essa
		// contenuti
		if (!scene.isDisposed()) {
			scene.dispose();
		}
	}

	/*
	 * Qui vengono controllati i tocchi sugli oggetti. Rappresenta la logica del
	 * gioco.
	 */
	@Override
	public boolean onAreaTouched(final TouchEvent pSceneTouchEvent,
			final ITouchArea pTouchArea, final float pTouchAreaLocalX,
			final float pTouchAreaLocalY) {

		// doorScura is registered as a touch area only after the sixth correct swipe, so before
		// that no press reaches this branch.
		switch (pSceneTouchEvent.getAction()) {
		case TouchEvent.ACTION_DOWN:

			if (pTouchArea == doorScura) {
				SuoniSingleton.getInstance().playPassi();
				nextLevel();
				return true;
			}
		}
		return false;
	}

	
	/**
	 * Restarts the sequence from the first swipe up. For example, up, down and then left (when
	 * right is expected) drops sequenza from 2 to 0 and shrinks every dagger. Once the door has
	 * opened (sequenza 6), any swipe lands here: the daggers shrink, but the door stays open and
	 * doorScura stays tappable.
	 */
	private void resetIndicatore() {
		sequenza = 0;
		pugnale1.setScale(0.8f);
		pugnale2.setScale(0.8f);
		pugnale3.setScale(0.8f);
		pugnale4.setScale(0.8f);
		pugnale5.setScale(0.8f);
		pugnale6.setScale(0.8f);
	}

	
	
	/*
	 * Da chiamare quando si conclude la scena. Fa partire la successiva
	 */
	private void nextLevel() {
		// loadScene is called with this scene's own number before unload releases this scene's
		// textures and disposes it.
		SceneManager.loadScene(NUM_SCENA);
		unload();
		Utility.setNextLevel(NUM_SCENA);
	}

}
