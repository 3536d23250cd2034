/*
 * Builds a puzzle of three stacked wheel sprites, each started at a random one of 12, 8 or 4
 * evenly spaced angles, where tapping a wheel turns it one step forward. load builds the scene,
 * textures and sprites and registers this object as the area-touch listener. onAreaTouched sends
 * each press on a wheel to ruota, which animates the step and updates rotazione, and then to
 * checkFinito. Once every entry of rotazione is 0, the wheels pulse and fade, stop taking touches,
 * the arrow is hidden and comingSoon shows a closing message.
 */
package com.vallalor.darius.scene;

import com.vallalor.darius.common.SaccaListener;
import com.vallalor.darius.common.SaccaSingleton;
import com.vallalor.darius.common.SceneManager;
import com.vallalor.darius.common.SuoniSingleton;
import com.vallalor.darius.common.Utility;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.FadeOutModifier;
import org.andengine.entity.modifier.ParallelEntityModifier;
import org.andengine.entity.modifier.RotationModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.scene.IOnAreaTouchListener;
import org.andengine.entity.scene.ITouchArea;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TickerText;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.font.FontFactory;
import org.andengine.opengl.texture.ITexture;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.bitmap.BitmapTexture;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.TextureRegionFactory;
import org.andengine.util.HorizontalAlign;
import org.andengine.util.adt.io.in.IInputStreamOpener;
import org.andengine.util.color.Color;

public class Scene40 implements
	// interfacce standard del gioco, da implementare ogni volta
	SaccaListener, IOnAreaTouchListener {

	private static int NUM_SCENA = 40;

	Scene scene;

	private ITextureRegion mBackgroundTextureRegion;

	// indica le posizioni delle ruote
	int[] rotazione = new int[3];
	
	boolean finito = false;

	// numero di ruote da testare
	BitmapTextureAtlas ruotaTA[] = new BitmapTextureAtlas[3];
	ITextureRegion ruotaTR[] = new ITextureRegion[3];
	private Sprite ruota[] = new Sprite[3];
	// posizione di ciascuna ruota e numero di posizioni che puo' assumere
	int[] xRuota = new int[] { 59, 91, 128 };
	int[] yRuota = new int[] { 138, 170, 209 };
	/**
	 * Dividing 360 by these counts with integer division gives step angles of 30, 45 and 90
	 * degrees, all exact.
	 */
	int rotazioni[] = new int[] { 12, 8, 4 };

	private Font mFont;
	private BitmapTextureAtlas door2TA;
	private ITextureRegion door2TR;
	/**
	 * Arrow sprite from gfx/freccia.png, drawn just above the background and hidden once the
	 * wheels are solved.
	 */
	private Sprite door2;

	private void init() {
		finito = false;
	}

	@Override
	public void load() {

		init();

		scene = new Scene();
		SaccaSingleton.getInstance().initSacca(scene, this, NUM_SCENA);

		// The asset base path is global factory state: wheel images are read relative to
		// gfx/scene40/, so it must be switched to gfx/ before freccia.png is loaded.
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/scene40/");

		try {
			ITexture backgroundTexture = new BitmapTexture(
					SceneManager.core.getTextureManager(),
					new IInputStreamOpener() {
						public InputStream open() throws IOException {
							return SceneManager.core.getAssets().open(
									"gfx/scene40/bg.jpg");
						}
					});
			backgroundTexture.load();
			this.mBackgroundTextureRegion = TextureRegionFactory
					.extractFromTexture(backgroundTexture);

			// Background
			Sprite backgroundSprite = new Sprite(0f, 0f,
					mBackgroundTextureRegion,
					SceneManager.core.getVertexBufferObjectManager());
			scene.attachChild(backgroundSprite);
			backgroundSprite.setZIndex(1);
		} catch (final IOException e) {
			// If the background cannot be read, the trace is printed and the scene is built
			// without it.
			e.printStackTrace();
		}

		// Each wheel gets its own 500x500 atlas from asset (i+1).png, so wheel 0 uses 1.png.
		// Z-index i+11 draws wheel 2 over wheel 1 over wheel 0, all above the background (1) and
		// the arrow (2) once sortChildren runs.
		for (int i = ruota.length - 1; i >= 0; i--) {

			ruotaTA[i] = new BitmapTextureAtlas(
					SceneManager.core.getTextureManager(), 500, 500,
					TextureOptions.BILINEAR);
			ruotaTR[i] = BitmapTextureAtlasTextureRegionFactory
					.createFromAsset(ruotaTA[i], SceneManager.core,
							(i + 1) + ".png", 0, 0);
			ruotaTA[i].load();
			ruota[i] = new Sprite(xRuota[i], yRuota[i], ruotaTR[i],
					SceneManager.core.getVertexBufferObjectManager());
			ruota[i].setBlendFunction(GL10.GL_SRC_ALPHA,
					GL10.GL_ONE_MINUS_SRC_ALPHA);
			ruota[i].setUserData(i);
			ruota[i].setZIndex(i + 11);
			scene.attachChild(ruota[i]);

			// The start index is drawn from 0 to rotazioni[i]-1 and turned into degrees. For
			// example, wheel 1 drawing 3 starts at 3*45 = 135. A start of 0 already counts as
			// solved for that wheel.
			rotazione[i] = new Random().nextInt(rotazioni[i]);
			ruota[i].setRotation(rotazione[i] * (360 / rotazioni[i]));

			scene.registerTouchArea(ruota[i]);
		}

		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");

		this.door2TA = new BitmapTextureAtlas(
				SceneManager.core.getTextureManager(), 216, 512,
				TextureOptions.BILINEAR);
		this.door2TR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
				this.door2TA, SceneManager.core, "freccia.png", 0, 0);
		this.door2TA.load();

		this.door2 = new Sprite(200, 180, this.door2TR,
				SceneManager.core.getVertexBufferObjectManager());
		this.door2.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		this.door2.setZIndex(2);
		scene.attachChild(this.door2);

		scene.sortChildren();

		scene.setOnAreaTouchListener(this);
	}

	@Override
	public Scene run() {
		return scene;
	}

	@Override
	public void unload() {
		mBackgroundTextureRegion.getTexture().unload();
		for (int i = 0; i < ruotaTA.length; i++)
			ruotaTA[i].unload();
		this.door2TA.unload();
		// The font exists only once the puzzle is solved.
		if (mFont != null)
			mFont.unload();
	}

	/**
	 * Advances wheel posizione by one step, wrapping at its position count, and animates over 0.2
	 * seconds from the old angle to the new one.
	 */
	private void ruota(int posizione) {
		
		SuoniSingleton.getInstance().playRuota2();
		
		float rotoInizio = (360 / rotazioni[posizione])
				* rotazione[posizione];

		rotazione[posizione] = (rotazione[posizione] + 1)
				% rotazioni[posizione];
		float rotoFine = (360 / rotazioni[posizione]) * rotazione[posizione];
		// A wrap to position 0 is animated to 360 rather than 0, so the wheel keeps turning
		// forward. For example, wheel 2 at position 3 goes from 270 to 360 instead of spinning
		// back.
		if (rotoFine == 0) {
			rotoFine = 360;
		}
		ruota[posizione].registerEntityModifier(new RotationModifier(0.2f,
				rotoInizio, rotoFine));

	}

	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
			ITouchArea pTouchArea, float pTouchAreaLocalX,
			float pTouchAreaLocalY) {

		// Only a press on a wheel acts; other presses, moves and releases fall through to return
		// false.
		switch (pSceneTouchEvent.getAction()) {
		case TouchEvent.ACTION_DOWN:
			for (int i = 0; i < ruota.length; i++) {
				if (pTouchArea == ruota[i]) {
					ruota(i);
					checkFinito();
					return true;
				}
			}

		}
		return false;
	}

	private void nextLevel() {
		SceneManager.loadScene(NUM_SCENA);
		unload();
		Utility.setNextLevel(NUM_SCENA);
	}

	/**
	 * Runs after each turn and counts the puzzle as solved only when every wheel is at position 0.
	 */
	private void checkFinito() {
		boolean corretto = true;
		for (int i = 0; i < rotazione.length; i++) {
			if (rotazione[i] != 0) {
				corretto = false;
				break;
			}
		}

		if (corretto) {

			// Each wheel grows to 1.2 over a second, shrinks back over a second and fades over 2.5
			// seconds. Its touch area is removed so it cannot be turned again.
			for (int i = 0; i < ruota.length; i++) {
				ruota[i]
						.registerEntityModifier(new SequenceEntityModifier(
								new ScaleModifier(1.0f, 1.0f, 1.2f),
								new ScaleModifier(1.0f, 1.2f, 1.0f),
								new FadeOutModifier(2.5f)));

				scene.unregisterTouchArea(ruota[i]);
			}
			door2.setVisible(false);
			comingSoon();
		}
	}

	private void comingSoon() {
		Utility.setNextLevel(NUM_SCENA);
		SuoniSingleton.getInstance().playCampanelle();

		ITexture fontTexture = new BitmapTextureAtlas(
				SceneManager.core.getTextureManager(), 256, 256,
				TextureOptions.BILINEAR);
		this.mFont = FontFactory.createFromAsset(
				SceneManager.core.getFontManager(), fontTexture,
				SceneManager.core.getAssets(), "P.TTF", 56, true,
				Color.WHITE_ARGB_PACKED_INT);
		this.mFont.load();

		// The ticker reveals the centred text at 4 characters per second. Meanwhile the modifier
		// fades it in and grows it from half size over 10 seconds, then squeezes it to 0.7 and
		// back in 0.2-second steps.
		Text mText = new TickerText(40, 250, mFont, "More Coming Soon!",
				new TickerText.TickerTextOptions(HorizontalAlign.CENTER, 4),
				SceneManager.core.getVertexBufferObjectManager());

		mText.registerEntityModifier(new SequenceEntityModifier(
				new ParallelEntityModifier(new AlphaModifier(10f, 0f, 1f),
						new ScaleModifier(10f, 0.5f, 1f)), new ScaleModifier(
						0.2f, 1f, 0.7f), new ScaleModifier(0.2f, 0.7f, 1f)));
		mText.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		scene.attachChild(mText);
	}
}
