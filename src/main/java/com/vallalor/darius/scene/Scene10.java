/*
 * Builds scene 10, a puzzle in which the player takes a brush into the bag, selects it and paints
 * three hidden panels, after which the door can be opened. load creates the background, the door
 * and its dark base, the brush and three transparent panel sprites, then registers them with this
 * object as touch listener. onAreaTouched dispatches each ACTION_UP by the touched area and by the
 * bag's value for slot 0. Brush touches store, select or deselect it. Panel touches made while
 * slot 0 reports 2 paint panels through changeState, nextState and checkFinish, and the
 * tuttiDipinti flag gates the door. Touching the base after the door opens calls nextLevel, which
 * also unloads everything.
 */
package com.vallalor.darius.scene;

import com.quavetia.camille.irelia.MainSplashscreen2;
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
import org.andengine.util.color.Color;

/**
 * Dipingi i tre pannelli con il pennello per aprire la porta
 * 
 */

public class Scene10 implements IOnAreaTouchListener, SaccaListener {

	// ===========================================================
	// Constants
	// ===========================================================

	private static int NUM_SCENA = 10;
	/**
	 * Size of the panel and state arrays; load creates the three panels one by one, so changing
	 * this also needs matching code there.
	 */
	private static int numeroTotaleBottoni = 3;
	private static int numeroTotaleStati = 2;

	// ===========================================================
	// Fields
	// ===========================================================

	private Scene scene;

	/**
	 * Kept so unload can reach the background texture.
	 */
	private ITextureRegion mBackgroundTextureRegion;

	// PORTA
	private BitmapTextureAtlas mDoor1TextureAtlas;
	private ITextureRegion mDoor1TextureRegion;
	private Sprite door1;

	// PENNELLO
	private BitmapTextureAtlas brushTA;
	/**
	 * The brush sprite is both a touch target and the object stored in bag slot 0.
	 */
	private ITextureRegion brushTR;
	private Sprite brush;

	// LEONARDO
	private BitmapTextureAtlas mPannelloLeoTextureAtlas;
	/**
	 * One region is shared by all three panel sprites, so each panel shows the same image at a
	 * different position.
	 */
	private ITextureRegion mPannelloLeoTextureRegion;

	private BitmapTextureAtlas mDoor2TextureAtlas;
	private ITextureRegion mDoor2TextureRegion;
	private Sprite door2;

	// bottoni per il pennello blu
	Sprite bottoni[] = new Sprite[numeroTotaleBottoni];
	// Stato dei bottoni
	int stato[] = new int[numeroTotaleBottoni];

	/**
	 * Becomes true once every entry of stato is 1, and the door ignores touches until then; init
	 * clears it on each load.
	 */
	boolean tuttiDipinti = false;

	SurfaceGestureDetector surfaceGestureDetector;
	/**
	 * A white tint leaves the panel image in its own colours, so only the alpha change from 0 to 1
	 * makes a panel appear.
	 */
	Color bianco = new Color(1, 1, 1);

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================
	private void init() {
		tuttiDipinti = false;

	}

	@Override
	public void load() {
		init();

		// CREA LA NUOVA SCENA
		scene = new Scene();

		// INIZIALIZZA LA SACCA
		SaccaSingleton.getInstance().initSacca(scene, this, NUM_SCENA);

		// BACKGROUND
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/scene10/");
		// The background is read with its full asset path, so the base path set above does not
		// apply to it; on IOException the trace is printed and loading goes on.
		try {

			final ITexture backgroundTexture = new BitmapTexture(
					SceneManager.core.getTextureManager(),
					new IInputStreamOpener() {

						@Override
						public InputStream open() throws IOException {

							return SceneManager.core.getAssets().open(
									"gfx/scene10/pannelli.png");

						}
					});
			backgroundTexture.load();
			mBackgroundTextureRegion = TextureRegionFactory
					.extractFromTexture(backgroundTexture);

			Sprite backgroundSprite = new Sprite(0, 0,
					mBackgroundTextureRegion,
					SceneManager.core.getVertexBufferObjectManager());
			scene.attachChild(backgroundSprite);
			backgroundSprite.setZIndex(3);
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Porta
		mDoor1TextureAtlas = new BitmapTextureAtlas(
				SceneManager.core.getTextureManager(), 512, 512,
				TextureOptions.BILINEAR);
		mDoor1TextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(mDoor1TextureAtlas, SceneManager.core,
						"pannellidoor.png", 0, 0);
		mDoor1TextureAtlas.load();

		// Door and base both sit at (140, 180), so the base lines up behind the door.
		door1 = new Sprite(140, 180, mDoor1TextureRegion,
				SceneManager.core.getVertexBufferObjectManager());
		door1.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		scene.registerTouchArea(door1);
		door1.setZIndex(2);

		scene.attachChild(door1);

		// PENNELLO
		brushTA = new BitmapTextureAtlas(
				SceneManager.core.getTextureManager(), 64, 64,
				TextureOptions.BILINEAR);
		brushTR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
				brushTA, SceneManager.core, "brush.png", 0, 0);
		brushTA.load();

		brush = new Sprite(80, 480, brushTR,
				SceneManager.core.getVertexBufferObjectManager());
		brush.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		// The brush is touchable from the start and drawn at z 3, the same as the background.
		scene.registerTouchArea(brush);
		brush.setZIndex(3);
		scene.attachChild(brush);

		// PANNELLO LEO

		mPannelloLeoTextureAtlas = new BitmapTextureAtlas(
				SceneManager.core.getTextureManager(), 64, 128,
				TextureOptions.BILINEAR);
		mPannelloLeoTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(mPannelloLeoTextureAtlas, SceneManager.core,
						"pannelloleo.png", 0, 0);
		mPannelloLeoTextureAtlas.load();

		// BASE PORTA

		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
		// The base image lives in gfx/, so the base path was switched just before this; it is
		// still set to that folder after load.
		mDoor2TextureAtlas = new BitmapTextureAtlas(
				SceneManager.core.getTextureManager(), 256, 512,
				TextureOptions.BILINEAR);
		mDoor2TextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(mDoor2TextureAtlas, SceneManager.core,
						"portanera2.png", 0, 0);
		mDoor2TextureAtlas.load();

		door2 = new Sprite(140, 180, mDoor2TextureRegion,
				SceneManager.core.getVertexBufferObjectManager());
		door2.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		door2.setZIndex(1);
		scene.attachChild(door2);

		// BOTTONI PENELLO

		// 1
		bottoni[0] = new Sprite(257, 230, mPannelloLeoTextureRegion,
				SceneManager.core.getVertexBufferObjectManager());
		// Each panel starts white, fully transparent and in state 0, so it cannot be seen but is
		// still registered as a touch area.
		bottoni[0].setColor(bianco);
		bottoni[0].setAlpha(0);
		stato[0] = 0;

		// 2
		bottoni[1] = new Sprite(170, 310, mPannelloLeoTextureRegion,
				SceneManager.core.getVertexBufferObjectManager());
		bottoni[1].setColor(bianco);
		bottoni[1].setAlpha(0);
		stato[1] = 0;
		// 3
		bottoni[2] = new Sprite(257, 400, mPannelloLeoTextureRegion,
				SceneManager.core.getVertexBufferObjectManager());
		bottoni[2].setColor(bianco);
		bottoni[2].setAlpha(0);
		stato[2] = 0;

		// aggiungi bottoni alla scena
		for (int i = 0; i < bottoni.length; i++) {
			scene.attachChild(bottoni[i]);
			bottoni[i].setZIndex(4);
			scene.registerTouchArea(bottoni[i]);
		}

		scene.setOnAreaTouchListener(this);
		// Applies all the z-indices set above in one sort.
		scene.sortChildren();
	}

	@Override
	public Scene run() {
		return scene;
	}

	@Override
	public void unload() {
		// Unloads every atlas and texture created in load, then disposes the scene unless it is
		// already disposed.
		scene.unregisterTouchArea(door1);
		scene.unregisterTouchArea(door2);
		mBackgroundTextureRegion.getTexture().unload();
		mDoor1TextureAtlas.unload();
		brushTA.unload();
		mPannelloLeoTextureAtlas.unload();
		mDoor2TextureAtlas.unload();

		if (!scene.isDisposed())
			scene.dispose();

	}

	// ===========================================================
	// Methods
	// ===========================================================

	@Override
	public boolean onAreaTouched(final TouchEvent pSceneTouchEvent,
			final ITouchArea pTouchArea, final float pTouchAreaLocalX,
			final float pTouchAreaLocalY) {

		// Only ACTION_UP is handled, so each action happens when the finger lifts; other actions
		// return false.
		switch (pSceneTouchEvent.getAction()) {

		case TouchEvent.ACTION_UP:
			// La porta si apre solo quando tutti i pannelli sono dipinti

			if (pTouchArea == door1 && tuttiDipinti) {

				// nascondi i bottoni
				for (int i = 0; i < bottoni.length; i++) {
					// Panels are hidden once the door opens; later touches on them change nothing
					// because every state is already 1.
					bottoni[i].setVisible(false);

				}

				// The slide starts at a centred x computed from the camera width, not at the
				// placed x of 140, and moves left by the door's width over 2 seconds; with a
				// 480-wide camera and a 200-wide door it runs from 135 to -65.
				float door1_x = (MainSplashscreen2.CAMERA_WIDTH - mDoor1TextureRegion.getWidth()) / 2 - 5;

				door1.registerEntityModifier(new MoveXModifier(2, door1_x,
						door1_x - mDoor1TextureRegion.getWidth()));

				SuoniSingleton.getInstance().playAperturaPorta();

				// Swapping the touch areas stops a second opening and makes the base the next
				// target.
				scene.registerTouchArea(door2);

				scene.unregisterTouchArea(door1);
				return true;
			} else if (pTouchArea == brush
					&& SaccaSingleton.getInstance().getSelezionato(0) == 0) {

				// When slot 0 reports 0, touching the brush plays the pick-up sound and stores it
				// in slot 0; when it reports 1 the brush is selected, and when it reports 2 it is
				// deselected.
				SuoniSingleton.getInstance().playPrendi();

				SaccaSingleton.getInstance().inserisciOggetto(0, brush);
				return true;
			} else if (pTouchArea == brush
					&& SaccaSingleton.getInstance().getSelezionato(0) == 1) {

				SaccaSingleton.getInstance().selezionaOggetto(0);

				return true;
			} else if (pTouchArea == brush
					&& SaccaSingleton.getInstance().getSelezionato(0) == 2) {

				SaccaSingleton.getInstance().deselezionaOggetto(0);

				return true;
			} else if (pTouchArea == door2) {
				// This branch breaks instead of returning true, so after nextLevel has run the
				// touch ends at return false.
				SuoniSingleton.getInstance().playPassi();
				nextLevel();

				break;
			} else {
				// scegli quale pannello cambiare
				if (SaccaSingleton.getInstance().getSelezionato(0) == 2)
					changeState(pTouchArea);
			}

			break;

		}

		return false;
	}

	/**
	 * Matches the touched area against the panels by reference; an area that is not a panel
	 * matches none and nothing happens.
	 */
	private void changeState(ITouchArea bottone) {
		for (int i = 0; i < bottoni.length; i++) {
			if (bottone == bottoni[i]) {
				nextState(i);
				checkFinish();
			}
		}

	}

	/**
	 * Moves a panel only from 0 to 1, making it opaque and playing the paint sound; touching a
	 * painted panel again does nothing, so the sound plays once per panel.
	 */
	private void nextState(int i) {
		if (stato[i] == 0) {
			stato[i] = 1;
			bottoni[i].setAlpha(1);

			SuoniSingleton.getInstance().playDipingi();
		}

	}

	/**
	 * Scans every state: for example, states 1, 1, 0 leave corretto false, while 1, 1, 1 post the
	 * flag change. The flag is set by a runnable passed to runOnUiThread rather than directly, and
	 * changeState ignores the returned value.
	 */
	private boolean checkFinish() {

		boolean corretto = true;
		for (int i = 0; i < stato.length; i++) {
			if (stato[i] == 0)
				corretto = false;
		}
		if (corretto) {

			SceneManager.core.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					tuttiDipinti = true;

				}

			});

		}

		return corretto;
	}

	/**
	 * Asks the scene manager for a scene by this scene's number and records the level before
	 * freeing this scene's resources.
	 */
	private void nextLevel() {

		SceneManager.loadScene(NUM_SCENA);
		Utility.setNextLevel(NUM_SCENA);
		this.unload();
	}

}
