/*
 * Builds the opening scene: a full-screen background, a door panel in front of a dark door base,
 * and the shared bag set up for scene number 1. load must run before run hands the scene out.
 * Touch events then drive a two-step sequence. The first touch on the door slides it aside,
 * releases a bat animation and moves the touch area to the base. A touch on the base plays
 * footsteps and calls nextLevel, which asks the scene manager for the next scene and calls unload
 * to free every texture and dispose the scene.
 */
package com.vallalor.darius.scene;

import com.vallalor.darius.common.SaccaListener;
import com.vallalor.darius.common.SaccaSingleton;
import com.vallalor.darius.common.SceneManager;
import com.vallalor.darius.common.SuoniSingleton;
import com.vallalor.darius.common.Utility;
import com.quavetia.camille.irelia.MainSplashscreen2;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.khronos.opengles.GL10;

import org.andengine.entity.modifier.MoveXModifier;
import org.andengine.entity.modifier.MoveYModifier;
import org.andengine.entity.modifier.ParallelEntityModifier;
import org.andengine.entity.scene.IOnAreaTouchListener;
import org.andengine.entity.scene.ITouchArea;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.ITexture;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.bitmap.BitmapTexture;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.TextureRegionFactory;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.util.adt.io.in.IInputStreamOpener;
import org.andengine.util.math.MathUtils;
import org.andengine.util.modifier.ease.EaseQuadOut;

/**
 * Introduzione
 * 
 */

public class Scene1 implements IOnAreaTouchListener, SaccaListener {

	// ===========================================================
	// Constants
	// ===========================================================

	private static int NUM_SCENA = 1;

	// ===========================================================
	// Fields
	// ===========================================================

	private Scene scene;
	/**
	 * Atlas and two-frame tiled region for the bat; both stay null until loadNewTexture runs on
	 * the first door touch.
	 */
	private BitmapTextureAtlas mPipiTextureAtlas;
	private TiledTextureRegion mPipiTextureRegion;
	private BitmapTextureAtlas mDoor1TextureAtlas;

	/**
	 * The width of this region sets both the door's centred x and how far it slides.
	 */
	private ITextureRegion mDoor1TextureRegion;
	/**
	 * Atlas for the dark door base that is revealed once the panel has moved away.
	 */
	private BitmapTextureAtlas mDoor2TextureAtlas;

	private ITextureRegion mDoor2TextureRegion;

	/**
	 * door1 is the movable panel and the first touch target; door2 is the base placed under it,
	 * and it becomes touchable only after door1 has been touched.
	 */
	private Sprite door1;
	private Sprite door2;

	/**
	 * Kept so unload can reach the background texture, which is not held in an atlas field.
	 */
	private ITextureRegion mBackgroundTextureRegion;

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================
	private void init() {

	}

	@Override
	public void load() {
		init();
		scene = new Scene();
		// The bag is set up with this object as listener and the scene number before any sprite is
		// attached.
		SaccaSingleton.getInstance().initSacca(scene, this, NUM_SCENA);

		// The asset base path is static state of the region factory, so every createFromAsset
		// below resolves its file name against whatever path was set last.
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/scene1/");

		// BACKGROUND
		try {

			// The background is a whole bitmap texture read from assets with its full path, so the
			// base path does not apply to it; an IOException only prints the trace and loading
			// goes on without a background.
			final ITexture backgroundTexture = new BitmapTexture(
					SceneManager.core.getTextureManager(),
					new IInputStreamOpener() {

						@Override
						public InputStream open() throws IOException {

							return SceneManager.core.getAssets().open(
									"gfx/scene1/1.png");

						}
					});
			backgroundTexture.load();
			this.mBackgroundTextureRegion = TextureRegionFactory
					.extractFromTexture(backgroundTexture);

			Sprite backgroundSprite = new Sprite(0, 0,
					mBackgroundTextureRegion,
					SceneManager.core.getVertexBufferObjectManager());
			scene.attachChild(backgroundSprite);
			// Z-indices (background 3, panel 2, base 1) take effect only when sortChildren runs at
			// the end of load.
			backgroundSprite.setZIndex(3);
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Porta 1
		mDoor1TextureAtlas = new BitmapTextureAtlas(
				SceneManager.core.getTextureManager(), 256, 512,
				TextureOptions.BILINEAR);
		mDoor1TextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(mDoor1TextureAtlas, SceneManager.core,
						"door1.png", 0, 0);
		mDoor1TextureAtlas.load();

		// Texture atlas per la base della porta
		mDoor2TextureAtlas = new BitmapTextureAtlas(
				SceneManager.core.getTextureManager(), 256, 512,
				TextureOptions.BILINEAR);

		// La porta è centrata orizzontalmente
		final float door1_x = (MainSplashscreen2.CAMERA_WIDTH - mDoor1TextureRegion.getWidth()) / 2 - 5;
		// Panel and base share this position, so the base lines up exactly with the panel that
		// covers it.
		final float door1_y = 192;

		// BASE PORTA

		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
		// The base image comes from the shared gfx/ folder, which is why the base path was
		// switched just above; it is still set to that folder when load returns.
		mDoor2TextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(mDoor2TextureAtlas, SceneManager.core,
						"portanera2.png", 0, 0);
		mDoor2TextureAtlas.load();
		door2 = new Sprite(door1_x, door1_y, mDoor2TextureRegion,
				SceneManager.core.getVertexBufferObjectManager());
		door2.setZIndex(1);
		scene.attachChild(door2);
		scene.setOnAreaTouchListener(this);

		// PORTA
		door1 = new Sprite(door1_x, door1_y, mDoor1TextureRegion,
				SceneManager.core.getVertexBufferObjectManager());
		// Alpha blending lets the transparent pixels of the door image show what lies beneath.
		door1.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

		scene.attachChild(door1);
		// Only door1 is a touch area at this point; door2 is registered when door1 is touched.
		scene.registerTouchArea(door1);
		door1.setZIndex(2);
		scene.sortChildren();

		scene.setOnAreaTouchListener(this);
	}

	@Override
	public Scene run() {
		return scene;
	}

	@Override
	public void unload() {

		scene.unregisterTouchArea(this.door1);
		scene.unregisterTouchArea(this.door2);
		// Each resource created in load is unloaded here; the background is reached through its
		// region because only the region was stored.
		mBackgroundTextureRegion.getTexture().unload();
		mDoor1TextureAtlas.unload();
		mDoor2TextureAtlas.unload();
		// The bat's atlas exists only once door1 has been touched.
		if (mPipiTextureAtlas != null)
			mPipiTextureAtlas.unload();
		// Guarded so a scene that is already disposed is not disposed a second time.
		if (!scene.isDisposed())
			scene.dispose();

	}

	// ===========================================================
	// Methods
	// ===========================================================

	private void loadNewTexture() {

		// Resets the base path because load left it at gfx/, while the bat image lives in the
		// scene folder.
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/scene1/");

		mPipiTextureAtlas = new BitmapTextureAtlas(
				SceneManager.core.getTextureManager(), 64, 32,
				TextureOptions.BILINEAR);
		// The 64x32 image is split into 2 columns and 1 row, giving two 32x32 frames that animate
		// alternates every 500 ms.
		mPipiTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createTiledFromAsset(mPipiTextureAtlas, SceneManager.core,
						"pipi2.png", 0, 0, 2, 1); // 64x32 1x2

		mPipiTextureAtlas.load();

		float pipi_x = 240;

		final AnimatedSprite pipi = new AnimatedSprite(pipi_x, 266,
				mPipiTextureRegion,
				SceneManager.core.getVertexBufferObjectManager());
		pipi.animate(500);
		// il pipistrello vola verso un punto casuale dello schermo
		float move2_x = MathUtils.RANDOM.nextFloat() * MainSplashscreen2.CAMERA_WIDTH;
		float move2_y = MathUtils.RANDOM.nextFloat() * MainSplashscreen2.CAMERA_HEIGHT;
		pipi.registerEntityModifier(new ParallelEntityModifier(
				new MoveXModifier(1, pipi_x, move2_x, EaseQuadOut.getInstance()), new MoveYModifier(
						1, 400, move2_y, EaseQuadOut.getInstance())));

		scene.attachChild(pipi);

	}

	@Override
	public boolean onAreaTouched(final TouchEvent pSceneTouchEvent,
			final ITouchArea pTouchArea, final float pTouchAreaLocalX,
			final float pTouchAreaLocalY) {

		// Only ACTION_DOWN is handled; every other action reaches the final return false and
		// leaves the event unconsumed.
		switch (pSceneTouchEvent.getAction()) {

		case TouchEvent.ACTION_DOWN:

			if (pTouchArea == door1) {
				SuoniSingleton.getInstance().playAperturaPorta();

				// Recomputes the centred x used in load, then slides the panel left by its own
				// width over 2 seconds; with a 480-wide camera and a 200-wide door, for example,
				// it moves from 135 to -65.
				float door1_x = (MainSplashscreen2.CAMERA_WIDTH - mDoor1TextureRegion.getWidth()) / 2 - 5;

				door1.registerEntityModifier(new MoveXModifier(2, door1_x,
						door1_x - mDoor1TextureRegion.getWidth()));

				loadNewTexture();

				// Swapping the touch areas makes the door open only once and passes the next touch
				// to the base, so the bat is also loaded only once.
				scene.unregisterTouchArea(door1);
				scene.registerTouchArea(door2);
				return true;
			} else if (pTouchArea == door2) {
				SuoniSingleton.getInstance().playPassi();
				nextLevel();

				return true;
			}

			break;

		}

		return false;
	}

	/**
	 * Asks the scene manager for a scene by this scene's number, then frees this scene's resources
	 * and records the level reached.
	 */
	private void nextLevel() {

		SceneManager.loadScene(NUM_SCENA);
		this.unload();
		Utility.setNextLevel(NUM_SCENA);
	}

}
