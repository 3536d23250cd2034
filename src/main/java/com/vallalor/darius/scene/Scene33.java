/*
 * Runs a puzzle of four stacked wheel images that each start at a random turn and must all be
 * brought back upright with one button. A CountDownTimer created on the UI thread advances
 * contatore every 500 ms and tints the button green, yellow, blue or pink. A press turns the wheel
 * whose index equals contatore at that moment by one 24° step, so the colour shows which wheel
 * will move. rotazione holds each wheel's step count modulo 15, and checkFinito() runs after each
 * press and treats all zeros as solved: the timer stops, the button and wheels fade out, and an
 * arrow appears whose tap moves to the next scene.
 */
package com.vallalor.darius.scene;

import android.opengl.GLES20;
import android.os.CountDownTimer;

import com.vallalor.darius.common.SaccaListener;
import com.vallalor.darius.common.SaccaSingleton;
import com.vallalor.darius.common.SceneManager;
import com.vallalor.darius.common.SuoniSingleton;
import com.vallalor.darius.common.Utility;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import org.andengine.entity.modifier.FadeOutModifier;
import org.andengine.entity.modifier.RotationModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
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

public class Scene33 implements SaccaListener, IOnAreaTouchListener {

	private static int NUM_SCENA = 33;

	// Scene
	Scene scene;
	private ITextureRegion mBackgroundTextureRegion;

	private Sprite bottone;

	CountDownTimer tempo;

	/**
	 * Index i of the three wheel arrays refers to the same wheel, whose image is the asset "(i +
	 * 1).png".
	 */
	BitmapTextureAtlas[] ruotaTA = new BitmapTextureAtlas[4];
	ITextureRegion[] ruotaTR = new ITextureRegion[4];
	private Sprite[] ruota = new Sprite[4];

	private Sprite door2;
	boolean finito = false;

	int xRuota = 25;
	int yRuota = 105;

	BitmapTextureAtlas door2TA;
	ITextureRegion door2TR;
	BitmapTextureAtlas bottoneTA;
	ITextureRegion bottoneTR;
	/**
	 * Wheel the next button press will turn, 0..3; the timer on the UI thread writes it and the
	 * touch handler reads it.
	 */
	int contatore = 0;

	/**
	 * Turn of each wheel in 24° steps, 0..14; 0 is the upright position checkFinito() looks for.
	 */
	int[] rotazione = new int[4];

	/**
	 * Cancels a timer left from an earlier load so that two colour cycles never run at once.
	 */
	public void init() {
		finito = false;
		contatore = 0;
		if (tempo != null)
			tempo.cancel();
	}

	@Override
	public void load() {
		init();
		init();
		scene = new Scene();
		// attacco sacca per questa scena
		SaccaSingleton.getInstance().initSacca(scene, this, NUM_SCENA);
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/scene33/");
		try {
			ITexture backgroundTexture = new BitmapTexture(SceneManager.core.getTextureManager(),
					new IInputStreamOpener() {
						@Override
						public InputStream open() throws IOException {
							return SceneManager.core.getAssets().open("gfx/scene33/bg.png");
						}
					});
			backgroundTexture.load();
			mBackgroundTextureRegion = TextureRegionFactory.extractFromTexture(backgroundTexture);
			Sprite backgroundSprite = new Sprite(0, 0, mBackgroundTextureRegion, SceneManager.core
					.getVertexBufferObjectManager());
			scene.attachChild(backgroundSprite);
			backgroundSprite.setZIndex(1);
		} catch (IOException e) {
			e.printStackTrace();
		}

		for (int i = 0; i < ruota.length; i++) {
			this.ruotaTA[i] = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 500, 500,
					TextureOptions.BILINEAR);
			this.ruotaTR[i] = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.ruotaTA[i],
					SceneManager.core, (i + 1) + ".png", 0, 0);
			ruotaTA[i].load();
			// All four wheels share one position and z-index, so they are drawn on top of one
			// another.
			ruota[i] = new Sprite(xRuota, yRuota, ruotaTR[i], SceneManager.core.getVertexBufferObjectManager());
			ruota[i].setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
			ruota[i].setUserData(i);
			ruota[i].setZIndex(11);
			scene.attachChild(ruota[i]);
			// nextInt(15) gives 0..14, one of the 15 steps of a full turn; for example, 5 starts
			// the wheel at 120°.
			rotazione[i] = new Random().nextInt(15);
			ruota[i].setRotation(rotazione[i] * 24);
		}

		this.bottoneTA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 200, 200,
				TextureOptions.BILINEAR);
		this.bottoneTR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.bottoneTA, SceneManager.core,
				"button.png", 0, 0);
		bottoneTA.load();
		bottone = new Sprite(20, 470, bottoneTR, SceneManager.core.getVertexBufferObjectManager());
		bottone.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		bottone.setZIndex(11);
		scene.attachChild(bottone);
		this.scene.registerTouchArea(bottone);

		door2TA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 128, 256, TextureOptions.BILINEAR);
		this.door2TR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.door2TA, SceneManager.core,
				"freccia.png", 0, 0);
		door2TA.load();

		door2 = new Sprite(200, 220, door2TR, SceneManager.core.getVertexBufferObjectManager());
		door2.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		door2.setZIndex(5);
		door2.setVisible(false);
		scene.attachChild(door2);
		scene.sortChildren();

		// An Android CountDownTimer needs a thread with a Looper, so it is built and started on
		// the UI thread rather than on the engine thread.
		SceneManager.core.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// 499500 ms in 500 ms ticks; onFinish resets contatore and restarts the same
				// timer, so the cycle never stops on its own.
				tempo = new CountDownTimer(499500, 500) {

					@Override
					public void onTick(long millisUntilFinished) {
						// contatore is advanced before the colour is set, so the tint always
						// matches the value a press will use: green 0, yellow 1, blue 2, pink 3.
						contatore = (contatore + 1) % 4;
						if (contatore == 0)
							bottone.setColor(Color.GREEN);
						else if (contatore == 1)
							bottone.setColor(Color.YELLOW);
						else if (contatore == 2)
							bottone.setColor(Color.BLUE);
						else if (contatore == 3)
							bottone.setColor(Color.PINK);

					}

					@Override
					public void onFinish() {
						contatore = 0;
						tempo.start();
					}
				};
				tempo.start();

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
		// The colour cycle restarts itself, so it would outlive the scene.
		if (tempo != null)
			tempo.cancel();
		mBackgroundTextureRegion.getTexture().unload();
		for (int i = 0; i < ruotaTA.length; i++)
			ruotaTA[i].unload();
		bottoneTA.unload();
		door2TA.unload();
	}

	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent, ITouchArea pTouchArea, float pTouchAreaLocalX,
			float pTouchAreaLocalY) {

		// Reacts on ACTION_DOWN; only a button press reports the touch as consumed, and a door2
		// tap still returns false.
		if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN) {
			if (pTouchArea == bottone) {
				SuoniSingleton.getInstance().playRuota2();
				ruota(contatore);
				checkFinito();
				return true;
			}

			else if (pTouchArea == door2 && finito) {
				SuoniSingleton.getInstance().playPassi();
				nextLevel();
			}
		}
		return false;

	}

	/**
	 * Solved only when all four step counts are 0; the button then stops taking touches and fades
	 * over 2.5 s, and each wheel pulses once before fading.
	 */
	private void checkFinito() {
		int i;
		boolean corretto = true;
		for (i = 0; i < rotazione.length; i++) {
			if (rotazione[i] != 0) {
				corretto = false;
				break;
			}

		}
		if (corretto) {
			SuoniSingleton.getInstance().playCampanelle();
			tempo.cancel();
			scene.unregisterTouchArea(bottone);
			bottone.registerEntityModifier(new FadeOutModifier(2.5f));
			// animare prossimo livello
			scene.registerTouchArea(door2);
			door2.setVisible(true);
			finito = true;
			for (i = 0; i < ruota.length; i++) {
				ruota[i].registerEntityModifier(new SequenceEntityModifier(new ScaleModifier(1, 1.0f, 1.2f),
						new ScaleModifier(1.0f, 1.2f, 1.0f), new FadeOutModifier(2.5f)));
			}
		}
	}

	/**
	 * Example: a wheel at step 14 turns from 336° to 360° rather than back to 0°, so the 0.2 s
	 * animation moves forward by 24° instead of spinning backwards. The next turn starts from 0°,
	 * which looks the same as 360°.
	 */
	private void ruota(int posizione) {
		float fromRotazione = rotazione[posizione] * 24;
		rotazione[posizione] = (rotazione[posizione] + 1) % 15;
		float toRotazione = rotazione[posizione] * 24;
		if (toRotazione == 0)
			toRotazione = 360;
		ruota[posizione].registerEntityModifier(new RotationModifier(0.2f, fromRotazione, toRotazione));
	}

	private void nextLevel() {
		// Requests the scene change with this scene's number, records progress, then calls
		// unload(), which also cancels the colour timer.
		SceneManager.loadScene(NUM_SCENA);
		Utility.setNextLevel(NUM_SCENA);
		unload();
	}

}
