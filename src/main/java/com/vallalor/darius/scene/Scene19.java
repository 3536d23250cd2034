/*
 * Builds a level where nine petal sprites, fanned around one point, each toggle between white and
 * blue when touched. When exactly petals 0, 2 and 7 are blue, a chime plays and the petals fade
 * out and stop taking touches. After that, a touch on the front door slides it aside and makes the
 * rear door touchable. Touching the rear door loads the next level through SceneManager and
 * unloads this scene. stato holds each petal's colour index, sequenza records that the pattern was
 * solved, and checkFinish links the two.
 */
package com.vallalor.darius.scene;

import android.opengl.GLES20;

import com.quavetia.camille.irelia.MainSplashscreen2;
import com.vallalor.darius.common.SaccaListener;
import com.vallalor.darius.common.SaccaSingleton;
import com.vallalor.darius.common.SceneManager;
import com.vallalor.darius.common.SuoniSingleton;
import com.vallalor.darius.common.Utility;

import java.io.IOException;
import java.io.InputStream;

import org.andengine.entity.modifier.FadeOutModifier;
import org.andengine.entity.modifier.MoveXModifier;
import org.andengine.entity.scene.IOnAreaTouchListener;
import org.andengine.entity.scene.ITouchArea;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.ITexture;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.bitmap.BitmapTexture;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.TextureRegionFactory;
import org.andengine.util.adt.io.in.IInputStreamOpener;
import org.andengine.util.color.Color;

public class Scene19 implements IOnAreaTouchListener, SaccaListener {
	private Scene scene;
	private static int NUM_SCENA = 19;
	private Sprite door1;
	private Sprite door2;
	private ITextureRegion mDoor2TextureRegion;
	private BitmapTextureAtlas mDoor2TextureAtlas;
	private ITextureRegion mDoor1TextureRegion;
	private BitmapTextureAtlas mDoor1TextureAtlas;
	private ITextureRegion mBackgroundTextureRegion;

	/**
	 * numeroTotaleBottoni is static, so it is already 9 when these instance arrays are created,
	 * even though it is declared below them.
	 */
	private Sprite[] petali = new Sprite[numeroTotaleBottoni];
	boolean sequenza = false;
	int[] stato = new int[numeroTotaleBottoni];
	private static int numeroTotaleBottoni = 9;
	private static int numeroTotaleStati = 2;
	Color blu = new Color(0.2f, 0.709803922f, 0.898039216f);
	/**
	 * Index 0 is white and index 1 is the blue above; a petal's stato selects its tint from here.
	 */
	Color[] sequenzaColori = { Color.WHITE, blu };

	/**
	 * The target colour index for each petal: petals 0, 2 and 7 must be blue (1), and the other
	 * six keep the default 0, white.
	 */
	int[] sequenzaCorretta = new int[9];

	public Scene19() {
		sequenzaCorretta[0] = 1;
		sequenzaCorretta[2] = 1;
		sequenzaCorretta[7] = 1;
	}

	private void init() {
		// Only the solved flag needs resetting here; the petal colours and stato are reset when
		// load rebuilds the petals.
		sequenza = false;
	}

	private BitmapTextureAtlas petaloTA;
	private ITextureRegion petaloTR;

	public void load() {
		init();
		scene = new Scene();
		SaccaSingleton.getInstance().initSacca(scene, this, NUM_SCENA);

		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/scene19/");

		try {
			ITexture backgroundTexture = new BitmapTexture(SceneManager.core.getTextureManager(), new IInputStreamOpener() {
				public InputStream open() throws IOException {
					return SceneManager.core.getAssets().open("gfx/scene19/coloredRoom.png");
				}
			});

			backgroundTexture.load();
			mBackgroundTextureRegion = TextureRegionFactory.extractFromTexture(backgroundTexture);
			Sprite backgroundSprite = new Sprite(0, 0, mBackgroundTextureRegion, SceneManager.core.getVertexBufferObjectManager());
			scene.attachChild(backgroundSprite);
			backgroundSprite.setZIndex(3);

		} catch (IOException e) {
			e.printStackTrace();
		}

		// Porta 1
		mDoor1TextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 512, 512, TextureOptions.BILINEAR);
		mDoor1TextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mDoor1TextureAtlas, SceneManager.core, "door.png", 0, 0);
		mDoor1TextureAtlas.load();

		// The front door is touchable from the start, but a touch only opens it once checkFinish
		// reports the pattern solved.
		door1 = new Sprite(112, 140, mDoor1TextureRegion, SceneManager.core.getVertexBufferObjectManager());
		door1.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		scene.registerTouchArea(door1);
		door1.setZIndex(2);

		scene.attachChild(door1);

		// *** Fine Porta 1 ***

		petaloTA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 128, 256, TextureOptions.REPEATING_BILINEAR_PREMULTIPLYALPHA);
		// All nine petals share this one region and differ only in rotation and tint.
		petaloTR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(petaloTA, SceneManager.core, "petalo2.png", 0, 0);
		petaloTA.load();

		// Porta 2
		mDoor2TextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 512, 512, TextureOptions.BILINEAR);
		mDoor2TextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mDoor2TextureAtlas, SceneManager.core, "door2.gif", 0, 0);
		mDoor2TextureAtlas.load();

		// door2 sits at the same spot behind door1 (z 1 against 2) and is not a touch area until
		// door1 slides away.
		door2 = new Sprite(112, 140, mDoor2TextureRegion, SceneManager.core.getVertexBufferObjectManager());
		door2.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		door2.setZIndex(1);
		scene.attachChild(door2);
		// *** Fine Porta 2 ***

		// PETALI (bottoni)

		for (int i = 0; i < petali.length; i++) {

			// Every petal starts at the same place; at 100x168 with its rotation centre at (50,
			// 168), the bottom middle, turning petal i by i * 40 degrees fans the nine petals
			// through 0, 40, ..., 320 around that point.
			petali[i] = new Sprite(190, 150, petaloTR, SceneManager.core.getVertexBufferObjectManager());
			petali[i].setSize(100, 168);
			petali[i].setRotationCenter(50, 168);
			petali[i].setRotation(i * 40);
			petali[i].setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
			scene.registerTouchArea(petali[i]);
			// Every petal starts white with stato 0, which already matches six of the nine target
			// entries.
			petali[i].setColor(sequenzaColori[0]);
			stato[i] = 0;
			petali[i].setZIndex(4);

			scene.attachChild(petali[i]);

		}

		// *** Fine PETALI ***

		scene.setOnAreaTouchListener(this);
		scene.sortChildren();

	}

	public Scene run() {
		return scene;
	}

	public void unload() {
		mBackgroundTextureRegion.getTexture().unload();
		mDoor1TextureAtlas.unload();
		petaloTA.unload();
		mDoor2TextureAtlas.unload();
		if (!scene.isDisposed()) {
			scene.dispose();

		}
	}

	/**
	 * Returns true only when the door opens or a petal changes colour. A touch on door1 before the
	 * pattern is solved fails checkFinish and, since door2 is not yet registered, falls through to
	 * changeState, which finds no petal and returns false.
	 */
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent, ITouchArea pTouchArea, float pTouchAreaLocalX, float pTouchAreaLocalY) {
		boolean ritorno = false;
		switch (pSceneTouchEvent.getAction()) {
		case TouchEvent.ACTION_DOWN:

			if (pTouchArea == door1 && checkFinish()) {
				// x centres the door in the camera and shifts it 5 to the left; the slide starts
				// from that x rather than from the 112 the door was placed at. For example, a
				// 480-wide camera and a 256-wide door give x = 107, ending at -159.
				float x = (MainSplashscreen2.CAMERA_WIDTH - mDoor1TextureRegion.getWidth()) / 2.0f - 5;
				door1.registerEntityModifier(new MoveXModifier(2, x, x - mDoor1TextureRegion.getWidth() - 10));
				SuoniSingleton.getInstance().playAperturaPorta();
				// Swapping the registrations sends later touches to the door2 branch and keeps
				// door1 from sliding again.
				scene.registerTouchArea(door2);
				scene.unregisterTouchArea(door1);
				ritorno = true;
			} else if (pTouchArea == door2) {
				SuoniSingleton.getInstance().playPassi();
				nextLevel();

			} else {

				ritorno = changeState(pTouchArea);

			}

			break;
		case TouchEvent.ACTION_UP:
			break;
		}

		return ritorno;
	}

	/**
	 * Toggles the touched petal and re-checks the pattern at once, so a correct final tap starts
	 * the fade immediately; the result of checkFinish is not needed here.
	 */
	private boolean changeState(ITouchArea bottone) {

		for (int i = 0; i < petali.length; i++) {
			if (bottone == petali[i]) {
				nextState(i);
				checkFinish();
				return true;
			}

		}
		return false;
	}

	/**
	 * Cycles stato through 0 to numeroTotaleStati - 1: with two states, 0 becomes 1 and 1 wraps
	 * back to 0, and the tint follows from sequenzaColori.
	 */
	private void nextState(int indice) {

		if (stato[indice] < numeroTotaleStati - 1)
			stato[indice]++;
		else
			stato[indice] = 0;

		petali[indice].setColor(sequenzaColori[stato[indice]]);
		SuoniSingleton.getInstance().playClickMetallico();

	}

	/**
	 * Compares all nine states with sequenzaCorretta and, on a full match, plays the chime and
	 * schedules the fade; once sequenza is true, it returns true without comparing.
	 */
	private boolean checkFinish() {

		if (!sequenza) {
			boolean corretto = true;

			for (int i = 0; i < stato.length; i++) {
				if (stato[i] != sequenzaCorretta[i])
					corretto = false;
			}

			if (corretto) {

				SuoniSingleton.getInstance().playCampanelle();

				// The fade and the removal of touch areas are posted to the UI thread, and
				// sequenza becomes true there, so later checks skip the comparison.
				SceneManager.core.runOnUiThread(new Runnable() {

					public void run() {
						for (int i = 0; i < petali.length; i++) {
							sequenza = true;
							petali[i].registerEntityModifier(new FadeOutModifier(3));
							// Unregistering the petals stops further toggles, so the solved
							// pattern cannot be undone.
							scene.unregisterTouchArea(petali[i]);
						}
					}
				});

			}

			return corretto;
		} else
			return true;
	}

	/**
	 * Asks SceneManager to load using this scene's number, records progress, and releases this
	 * scene's textures last.
	 */
	private void nextLevel() {
		SceneManager.loadScene(NUM_SCENA);
		Utility.setNextLevel(NUM_SCENA);
		unload();
	}

}
