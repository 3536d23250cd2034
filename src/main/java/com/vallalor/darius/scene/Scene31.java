/*
 * Builds and runs a combination-lock puzzle scene with AndEngine. Four objects spin a fixed number
 * of turns in a loop, and the player taps four buttons to dial each count as a digit. load()
 * creates the textures, sprites and texts, orders them by z-index and registers the buttons as
 * touch areas. onAreaTouched() steps a digit and calls checkFinito(), which compares the digits to
 * numeroRotazioni. A full match locks the buttons and starts a countdown; its third tick sets off
 * the bomb, fades out the puzzle and the front door, and makes door2 touchable, which leads on
 * through nextLevel().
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

import org.andengine.entity.modifier.FadeInModifier;
import org.andengine.entity.modifier.FadeOutModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.RotationAtModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.scene.IOnAreaTouchListener;
import org.andengine.entity.scene.ITouchArea;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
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
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.util.HorizontalAlign;
import org.andengine.util.adt.io.in.IInputStreamOpener;
import org.andengine.util.color.Color;

/**
 * load() must run before run() hands out a usable scene, and unload() releases the textures and
 * font that load() loaded.
 */
public class Scene31 implements SaccaListener, IOnAreaTouchListener {

	private static int NUM_SCENA = 31;
	Scene scene;

	private ITextureRegion mBackgroundTextureRegion;
	// contenuto scena
	Sprite bg1;
	Sprite door1, door2;
	private BitmapTextureAtlas bg1TA, tntTA, mdoor2TA;
	private ITextureRegion bg1TR, mdoor2TR;
	private BitmapTextureAtlas mDoor1TextureAtlas;
	private ITextureRegion mDoor1TextureRegion;

	AnimatedSprite tnt;
	private TiledTextureRegion tntTR;
	private Font mFont;

	/**
	 * Index i links the rotating object, its button sprite, its digit text and its solution across
	 * all the parallel arrays below.
	 */
	Sprite[] oggetti = new Sprite[4];
	Sprite[] oggettiBotton = new Sprite[4];

	ITextureRegion[] oggettiTR = new ITextureRegion[4];
	private BitmapTextureAtlas[] oggettiTA = new BitmapTextureAtlas[4];

	ITextureRegion[] oggettiButtonTR = new ITextureRegion[4];

	private BitmapTextureAtlas[] oggettiButtonTA = new BitmapTextureAtlas[4];

	/**
	 * Stays null until the puzzle is solved; unload() checks it before cancelling.
	 */
	public CountDownTimer tempo = null;

	/**
	 * Counts countdown ticks and picks the bomb stage: 0 and 1 tick, 2 explodes.
	 */
	int contatore = 0;
	/**
	 * Set only once all digits match; the door2 branch of onAreaTouched() depends on it.
	 */
	boolean finito = false;
	IEntityModifier ieMod;
	/**
	 * In milliseconds, with a 1000 ms tick interval in bombaEsplosa(), which leaves room for the
	 * three ticks the explosion needs.
	 */
	int durataTimer = 5000;

	int[] posizioneX = { 205, 0, 300, 120 };
	int[] posizioneY = { 70, 70, 200, 195 };

	/**
	 * Button sprite positions; each digit text sits spostamentoTesto to the right, so the first
	 * digit is drawn at x = 251 + 25 = 276, y = 375.
	 */
	int[] posizioneBottoniX = { 251, 72, 350, 170 };
	int[] posizioneBottoniY = { 193, 202, 295, 303 };
	int posizioneTestoY = 375;
	int spostamentoTesto = 25; // spostamento testo

	// rotazione oggetti
	int[] numeroRotazioni = { 6, 4, 9, 3 };
	/**
	 * Seconds for each half of the spin loop. Object 0 turns 6 × 360 = 2160 degrees over 20 s,
	 * then back to 0 over another 20 s, so it shows 6 turns each way; these turn counts are also
	 * the code the player must dial.
	 */
	int[] tempoRotazione = { 20, 10, 12, 6 };

	// numeri tasti
	int[] numeriTasti = new int[4];
	private Text[] bottoni = new Text[4];

	/**
	 * Resets the puzzle state so that a reloaded scene starts with every digit at 0 and no
	 * countdown stage.
	 */
	private void init() {
		finito = false;
		contatore = 0;
		for (int i = 0; i < numeriTasti.length; i++) {
			numeriTasti[i] = 0;
		}
	}

	@Override
	public void load() {
		init();
		// inizializzo scena corrente
		scene = new Scene();
		// sacca
		SaccaSingleton.getInstance().initSacca(scene, this, NUM_SCENA);

		// setto path cartella da cui caricare le gfx
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/scene31/");

		/*** BACKGROUND ***/
		try {
			final ITexture backgroundTexture = new BitmapTexture(
					SceneManager.core.getTextureManager(),
					new IInputStreamOpener() {
						@Override
						public InputStream open() throws IOException {
							return SceneManager.core.getAssets().open(
									"gfx/scene31/bg.png");
						}
					});
			backgroundTexture.load();
			mBackgroundTextureRegion = TextureRegionFactory
					.extractFromTexture(backgroundTexture);

			// Z-index 1 keeps the background beneath everything once sortChildren() runs.
			Sprite backgroundSprite = new Sprite(0, 0,
					mBackgroundTextureRegion,
					SceneManager.core.getVertexBufferObjectManager());
			scene.attachChild(backgroundSprite);
			backgroundSprite.setZIndex(1);

		} catch (final IOException e) {
			e.printStackTrace();
		}

		// porta
		mDoor1TextureAtlas = new BitmapTextureAtlas(
				SceneManager.core.getTextureManager(), 512, 512,
				TextureOptions.BILINEAR);
		mDoor1TextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.mDoor1TextureAtlas, SceneManager.core,
						"door1.png", 0, 0);
		mDoor1TextureAtlas.load();

		// mask
		bg1TA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(),
				512, 512, TextureOptions.BILINEAR);
		bg1TR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(bg1TA,
				SceneManager.core, "mask.png", 0, 0);
		bg1TA.load();
		bg1 = new Sprite(0, 100, bg1TR,
				SceneManager.core.getVertexBufferObjectManager());
		bg1.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		scene.attachChild(bg1);
		// Alpha 0 hides the mask until the explosion fades it in.
		bg1.setAlpha(0);
		bg1.setZIndex(10);

		// tnt
		tntTA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(),
				722, 170, TextureOptions.BILINEAR);
		// Splits the 722×170 atlas into 2 columns and 1 row, so each tnt frame is 361×170; onTick
		// switches between frames 0 and 1.
		tntTR = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(
				tntTA, SceneManager.core, "tnt.png", 0, 0, 2, 1);
		tntTA.load();
		tnt = new AnimatedSprite(80, 435, tntTR,
				SceneManager.core.getVertexBufferObjectManager());
		tnt.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		scene.attachChild(tnt);
		tnt.setZIndex(7);

		// font
		ITexture fontTexture = new BitmapTextureAtlas(
				SceneManager.core.getTextureManager(), 256, 256,
				TextureOptions.BILINEAR);
		mFont = FontFactory.createFromAsset(SceneManager.core.getFontManager(),
				fontTexture, SceneManager.core.getAssets(), "P.TTF", 48f, true,
				-1); // bianco, ARGB
		mFont.load();

		// oggetti con numeri
		for (int i = 0; i < oggetti.length; i++) {
			oggettiTA[i] = new BitmapTextureAtlas(
					SceneManager.core.getTextureManager(), 256, 256,
					TextureOptions.BILINEAR);// gli oggetti hanno dimensione max
												// 256*256
			oggettiTR[i] = BitmapTextureAtlasTextureRegionFactory
					.createFromAsset(oggettiTA[i], SceneManager.core,
							(i + 1) + ".png", 0, 0);
			oggettiTA[i].load();

			oggettiButtonTA[i] = new BitmapTextureAtlas(
					SceneManager.core.getTextureManager(), 256, 256,
					TextureOptions.BILINEAR);
			oggettiButtonTR[i] = BitmapTextureAtlasTextureRegionFactory
					.createFromAsset(oggettiButtonTA[i], SceneManager.core,
							(i + 1) + "a.png", 0, 0);
			oggettiButtonTA[i].load();

			// oggetti rotanti
			oggetti[i] = new Sprite(posizioneX[i], posizioneY[i],
					oggettiTR[i],
					SceneManager.core.getVertexBufferObjectManager());
			oggetti[i].setZIndex(6);

			// Rotation pivots are local coordinates, so half the sprite size spins each object
			// about its own centre.
			final float centroX = oggetti[i].getWidth() * 0.5f;
			final float centroY = oggetti[i].getHeight() * 0.5f;

			oggetti[i]
					.registerEntityModifier(new LoopEntityModifier(
							new SequenceEntityModifier(
									new RotationAtModifier(tempoRotazione[i],
											0, 360 * numeroRotazioni[i],
											centroX, centroY),
									new RotationAtModifier(tempoRotazione[i],
											360 * numeroRotazioni[i], 0, centroX,
											centroY))));

			scene.attachChild(oggetti[i]);

			// oggetti bottoni
			oggettiBotton[i] = new Sprite(posizioneBottoniX[i],
					posizioneBottoniY[i], oggettiButtonTR[i],
					SceneManager.core.getVertexBufferObjectManager());
			oggettiBotton[i].setZIndex(5);
			scene.attachChild(oggettiBotton[i]);

			// bottoni testi
			bottoni[i] = new Text(posizioneBottoniX[i] + spostamentoTesto, posizioneTestoY,
					mFont, "" + numeriTasti[i], new TextOptions(
							HorizontalAlign.CENTER),
					SceneManager.core.getVertexBufferObjectManager());

			bottoni[i].setZIndex(6);
			bottoni[i].setColor(Color.WHITE);
			scene.attachChild(bottoni[i]);
			// Only the button sprites are touchable at first; door2 is registered after the
			// explosion.
			scene.registerTouchArea(oggettiBotton[i]);

		}

		// door1
		door1 = new Sprite(130, 180, mDoor1TextureRegion,
				SceneManager.core.getVertexBufferObjectManager());
		door1.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		scene.attachChild(door1);
		door1.setZIndex(3);
		scene.setOnAreaTouchListener(this);

		// door2
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
		mdoor2TA = new BitmapTextureAtlas(
				SceneManager.core.getTextureManager(), 216, 512,
				TextureOptions.BILINEAR);
		mdoor2TR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
				mdoor2TA, SceneManager.core, "portanera2.png", 0, 0);
		mdoor2TA.load();
		door2 = new Sprite(150, 200, mdoor2TR,
				SceneManager.core.getVertexBufferObjectManager());
		door2.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

		door2.setZIndex(2);
		scene.attachChild(door2);

		// dico al motore di disegnare in base allo zindex
		scene.sortChildren();
		scene.setOnAreaTouchListener(this);
	}

	@Override
	public Scene run() {
		return scene;
	}

	@Override
	public void unload() {
		// A bomb still ticking would otherwise go off in the reloaded scene.
		if (tempo != null)
			tempo.cancel();
		mBackgroundTextureRegion.getTexture().unload();
		mDoor1TextureAtlas.unload();
		bg1TA.unload();
		tntTA.unload();
		mFont.unload();
		for (int i = 0; i < oggetti.length; i++) {
			oggettiTA[i].unload();
			oggettiButtonTA[i].unload();
		}
		mdoor2TA.unload();
	}

	/**
	 * Each tap delivers both down and up events, so acting only on action-up advances a digit once
	 * per tap. A button touch is consumed by returning true.
	 */
	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
			ITouchArea pTouchArea, float pTouchAreaLocalX,
			float pTouchAreaLocalY) {

		for (int i = 0; i < oggettiBotton.length; i++) {
			if (pTouchArea == oggettiBotton[i]
					&& pSceneTouchEvent.isActionUp()) {
				SuoniSingleton.getInstance().playClickMetallico();
				// Wraps 9 back to 0, e.g. (9 + 1) % 10 = 0.
				numeriTasti[i] = (numeriTasti[i] + 1) % 10;
				bottoni[i].setText("" + numeriTasti[i]);
				checkFinito();
				return true;
			} else if (pTouchArea == door2 && finito
					&& pSceneTouchEvent.isActionUp()) {
				SuoniSingleton.getInstance().playPassi();
				nextLevel();
				return false;
			}
		}
		return false;
	}

	/**
	 * Stops at the first digit that differs from its turn count. With digits 6, 4, 9, 3 all four
	 * match, so the buttons stop responding and the countdown starts.
	 */
	private void checkFinito() {
		boolean corretto = true;
		for (int i = 0; i < numeriTasti.length; i++) {
			if (numeriTasti[i] != numeroRotazioni[i]) {
				corretto = false;
				break;
			}
		}
		if (corretto) {
			for (int i = 0; i < oggettiBotton.length; i++) {
				scene.unregisterTouchArea(oggettiBotton[i]);
			}
			bombaEsplosa();
			finito = true;
		}
	}

	private void bombaEsplosa() {
		// CountDownTimer delivers its callbacks through a Handler, which needs a Looper thread, so
		// the timer is created and started on the UI thread.
		SceneManager.core.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				tempo = new CountDownTimer(durataTimer, 1000) {

					@Override
					public void onTick(long millisUntilFinished) {
						// Stage 0 shows tnt frame 0 and stage 1 frame 1, each with a tick sound;
						// stage 2 is the explosion, and later ticks fall through to the counter
						// increment alone.
						if (contatore == 0) {
							tnt.setCurrentTileIndex(0);
							SuoniSingleton.getInstance().playTickBomba();
						} else if (contatore == 1) {
							tnt.setCurrentTileIndex(1);
							SuoniSingleton.getInstance().playTickBomba();
						} else if (contatore == 2) {
							SuoniSingleton.getInstance().playBomba();
							// The touch areas and modifiers are changed on the update thread, not
							// while the engine walks them.
							SceneManager.core.runOnUpdateThread(new Runnable() {
								@Override
								public void run() {
									tnt.setAlpha(0);
									// The mask was set to alpha 0 in load(), so this fade-in over
									// half a second is what makes it visible.
									bg1.registerEntityModifier(new FadeInModifier(0.5f));

									for (int i = 0; i < oggetti.length; i++) {
										scene.unregisterTouchArea(bottoni[i]);
										bottoni[i]
												.registerEntityModifier(new FadeOutModifier(
														0.5f));
										oggetti[i]
												.registerEntityModifier(new FadeOutModifier(
														0.5f));
										oggettiBotton[i]
												.registerEntityModifier(new FadeOutModifier(
														0.5f));
									}
									door1.registerEntityModifier(new FadeOutModifier(
											0.2f));

									// From here a touch on door2, with finito already true,
									// reaches nextLevel().
									scene.registerTouchArea(door2);
								}
							});
						}
						contatore++;
					}

					@Override
					public void onFinish() {

					}
				};
				tempo.start();
			}
		});
	}

	/**
	 * Loads the next scene and records the level before releasing this scene's textures.
	 */
	private void nextLevel() {
		SceneManager.loadScene(NUM_SCENA);// next scene
		Utility.setNextLevel(NUM_SCENA);
		unload();
	}
}
