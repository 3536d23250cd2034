/*
 * Builds a level where nine numbered buttons sit over a door and must be tapped in a fixed order:
 * a right tap spins the button and advances a counter, while a wrong tap resets it. When the order
 * is complete, a countdown steps a bomb sprite through three frames. It then hides the buttons and
 * the front door, fades in a mask and makes the rear door touchable. Touching that rear door loads
 * the next level through SceneManager and releases this scene's textures. load must run before run
 * returns a usable scene, and init clears the per-play state so that load can be called again.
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
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.RotationModifier;
import org.andengine.entity.primitive.Rectangle;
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
import org.andengine.util.color.Color;

public class Scene18 implements IOnAreaTouchListener, SaccaListener {

	private Scene scene;
	private static int NUM_SCENA = 18;
	/**
	 * Becomes true once the whole sequence has been tapped; from then on, taps on the buttons are
	 * ignored and only the rear door acts.
	 */
	boolean finito;
	private Sprite door1;
	private Sprite door2;
	private BitmapTextureAtlas mDoor2TA;
	private ITextureRegion door2TR;
	private ITextureRegion mDoor1TextureRegion;
	private BitmapTextureAtlas mDoor1TextureAtlas;
	AnimatedSprite tnt;
	private TiledTextureRegion tntTR;
	private BitmapTextureAtlas tntTA;
	private ITextureRegion mBackgroundTextureRegion;
	Color colore;

	boolean s2toccato, s3toccato, s4toccato, s5toccato, s6toccato = false, stoccato;

	int spostamento = 0;
	int contatore = 0;
	private Sprite mask;
	private ITextureRegion maskTR;
	private BitmapTextureAtlas maskTA;
	private String[] numeriString = { "1", "2", "3", "4", "5", "6", "7", "8", "9" };
	private Sprite[] numeri = new Sprite[9];
	private ITextureRegion[] numeriTR = new ITextureRegion[9];
	private BitmapTextureAtlas[] numeriTA = new BitmapTextureAtlas[9];
	public CountDownTimer tempo = null;
	int durataTimer = 5000;
	private static int numeroTotaleBottoni = 9;
	private static int numeroTotaleStati = 2;

	/**
	 * Holds indices into numeri (index 0 is the button loaded from 1.png) that must be tapped in
	 * order; prossimo is the position of the next expected entry.
	 */
	int[] sequenzaCorretta = new int[5];
	int prossimo = 0;
	int stato[] = new int[numeroTotaleBottoni];
	IEntityModifier ieMod;

	public Scene18() {
		// Only slots 0 to 3 are assigned; slot 4 keeps int's default 0, so the full order by index
		// is 2, 4, 8, 6, 0, which are the buttons loaded from 3.png, 5.png, 9.png, 7.png and
		// 1.png.
		sequenzaCorretta[0] = 2;
		sequenzaCorretta[1] = 4;
		sequenzaCorretta[2] = 8;
		sequenzaCorretta[3] = 6;
	}

	/**
	 * Resets the progress and countdown state that a fresh load depends on; the sequence itself is
	 * set once in the constructor and never changes.
	 */
	private void init() {
		rotto = 0;
		prossimo = 0;
		tempo = null;
		contatore = 0;
		spostamento = 0;
		finito = false;
		stoccato = false;
		s2toccato = false;
		s3toccato = false;
		s4toccato = false;
		s5toccato = false;
		s6toccato = false;
	}

	public void load() {
		init();
		scene = new Scene();

		SaccaSingleton.getInstance().initSacca(scene, this, NUM_SCENA);

		// The base path is global to the factory: the door, mask, tnt and digit assets below
		// resolve against it until it is switched to gfx/ for the rear door.
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/scene18/");

		try {
			// The background is opened by its full asset path, so it does not depend on the
			// factory base path.
			ITexture backgroundTexture = new BitmapTexture(SceneManager.core.getTextureManager(), new IInputStreamOpener() {

				public InputStream open() throws IOException {

					return SceneManager.core.getAssets().open("gfx/scene18/bg.png");
				}
			});

			backgroundTexture.load();
			mBackgroundTextureRegion = TextureRegionFactory.extractFromTexture(backgroundTexture);
			Sprite backgroundSprite = new Sprite(0, 0, mBackgroundTextureRegion, SceneManager.core.getVertexBufferObjectManager());
			scene.attachChild(backgroundSprite);
			// Z-index 3 puts the background above both doors (1 and 2) and below the bomb, buttons
			// and mask; the order only takes effect after sortChildren at the end of load.
			backgroundSprite.setZIndex(3);

		} catch (IOException e) {
			e.printStackTrace();
		}

		mDoor1TextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 256, 512, TextureOptions.BILINEAR);
		mDoor1TextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mDoor1TextureAtlas, SceneManager.core, "door.png", 0, 0);
		mDoor1TextureAtlas.load();
		// door1 is drawn but is never made a touch area here; it only disappears when the bomb
		// goes off.
		door1 = new Sprite(150, 200, mDoor1TextureRegion, SceneManager.core.getVertexBufferObjectManager());
		door1.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

		scene.attachChild(door1);
		door1.setZIndex(2);

		// questa è la mask con l'alpha
		maskTA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 1024, 1024, TextureOptions.BILINEAR);
		maskTR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(maskTA, SceneManager.core, "mask.png", 0, 0);
		maskTA.load();
		mask = new Sprite(0, 0, maskTR, SceneManager.core.getVertexBufferObjectManager());
		// The mask starts fully transparent and is faded in only by the explosion step.
		mask.setAlpha(0f);
		scene.attachChild(mask);
		mask.setZIndex(10);
		mask.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

		// il tnt
		tntTA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 512, 256, TextureOptions.BILINEAR);
		// Cutting the image into 3 columns and 1 row gives tiles 0 to 2, which the countdown shows
		// one per tick.
		tntTR = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(tntTA, SceneManager.core, "tnt.png", 0, 0, 3, 1);
		tntTA.load();
		tnt = new AnimatedSprite(150, 430, tntTR, SceneManager.core.getVertexBufferObjectManager());
		tnt.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		scene.attachChild(tnt);
		tnt.setZIndex(5);

		// i bottoni dei numeri
		for (int i = 0; i < numeri.length; i++) {
			numeriTA[i] = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 64, 64, TextureOptions.BILINEAR);
			numeriTR[i] = BitmapTextureAtlasTextureRegionFactory.createFromAsset(numeriTA[i], SceneManager.core, numeriString[i] + ".png", 0, 0);
			numeriTA[i].load();

		}
		// The buttons form a 3x3 grid with columns at x 155, 210 and 275 and rows at y 200, 280
		// and 360, so index = row * 3 + column.
		numeri[0] = new Sprite(155, 200, numeriTR[0], SceneManager.core.getVertexBufferObjectManager());
		numeri[1] = new Sprite(210, 200, numeriTR[1], SceneManager.core.getVertexBufferObjectManager());
		numeri[2] = new Sprite(275, 200, numeriTR[2], SceneManager.core.getVertexBufferObjectManager());
		numeri[3] = new Sprite(155, 280, numeriTR[3], SceneManager.core.getVertexBufferObjectManager());
		numeri[4] = new Sprite(210, 280, numeriTR[4], SceneManager.core.getVertexBufferObjectManager());
		numeri[5] = new Sprite(275, 280, numeriTR[5], SceneManager.core.getVertexBufferObjectManager());
		numeri[6] = new Sprite(155, 360, numeriTR[6], SceneManager.core.getVertexBufferObjectManager());
		numeri[7] = new Sprite(210, 360, numeriTR[7], SceneManager.core.getVertexBufferObjectManager());
		numeri[8] = new Sprite(275, 360, numeriTR[8], SceneManager.core.getVertexBufferObjectManager());

		for (int i = 0; i < numeri.length; i++) {
			stato[i] = 0;
			numeri[i].setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
			scene.attachChild(numeri[i]);
			// Registering each button sends its taps to this class's onAreaTouched.
			scene.registerTouchArea(numeri[i]);
			numeri[i].setZIndex(6);
		}

		// ora istanzio la porta secondaria
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");

		mDoor2TA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 216, 512, TextureOptions.BILINEAR);
		door2TR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mDoor2TA, SceneManager.core, "portanera2.png", 0, 0);
		mDoor2TA.load();
		// door2 handles its own touches: a down plays the steps sound and leaves the level, and
		// mGrabbed lets the move and up events of the same gesture also report as handled. A move
		// without a grab falls through to the up case and returns false.
		door2 = new Sprite(155, 200, door2TR, SceneManager.core.getVertexBufferObjectManager()) {

			boolean mGrabbed = false;

			public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {

				switch (pSceneTouchEvent.getAction()) {
				case TouchEvent.ACTION_DOWN:
					mGrabbed = true;
					SuoniSingleton.getInstance().playPassi();
					nextLevel();
					return true;
				case TouchEvent.ACTION_MOVE:
					if (mGrabbed) {
						return true;
					}
				case TouchEvent.ACTION_UP:
					if (mGrabbed) {
						mGrabbed = false;
						return true;
					}
				}
				return false;
			}
		};
		door2.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		door2.setZIndex(1);
		scene.attachChild(door2);

		// Binding on down keeps the later move and up events of a gesture on the area first
		// pressed, which the mGrabbed logic in door2 relies on.
		scene.setTouchAreaBindingOnActionDownEnabled(true);

		// Sorting once, after every child is attached, applies the z-indices set above.
		scene.sortChildren();
		scene.setOnAreaTouchListener(this);
		scene.setTouchAreaBindingOnActionMoveEnabled(true);

	}

	public Scene run() {

		// Returns null if load has not run yet.
		return scene;
	}

	public void unload() {
		// A countdown still running would go on to explode the bomb of a reloaded scene.
		if (tempo != null)
			tempo.cancel();
		// Releases every texture that load created, then disposes the scene unless it is already
		// disposed.
		mBackgroundTextureRegion.getTexture().unload();
		mDoor1TextureAtlas.unload();
		maskTA.unload();
		tntTA.unload();
		for (int i = 0; i < numeriTA.length; i++) {
			numeriTA[i].unload();
		}
		mDoor2TA.unload();

		if (!scene.isDisposed())
			scene.dispose();
	}

	/**
	 * Only ACTION_DOWN matters, and the method always returns false. Before the sequence is done,
	 * every down goes to changeState; afterwards only a down on door2 does anything.
	 */
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent, ITouchArea pTouchArea, float pTouchAreaLocalX, float pTouchAreaLocalY) {

		switch (pSceneTouchEvent.getAction()) {
		case TouchEvent.ACTION_DOWN:

			if (pTouchArea == door2 && finito) {

				SuoniSingleton.getInstance().playPassi();
				nextLevel();

			} else if (!finito) {

				changeState(pTouchArea);

			}

			break;
		case TouchEvent.ACTION_UP:
			break;
		}

		return false;
	}

	/**
	 * A tap on numeri[i] gives indice i, and any other area leaves indice at 0. Example: taps on
	 * indices 2, 4, 5 move prossimo 0 to 1 to 2, then 5 differs from sequenzaCorretta[2] = 8, so
	 * prossimo drops back to 0 and the player must start again from index 2.
	 */
	private void changeState(ITouchArea bottone) {
		int indice = 0;
		
		if (!finito){
			for (int i = 0; i < numeri.length; i++) {
				if (bottone == numeri[i]) {
					indice = i;
				}
			}
		}
		
		if (sequenzaCorretta[prossimo] == indice) {
			
			SuoniSingleton.getInstance().playRuota();

			// A fresh one-second 0 to 360 degree spin is stored per button so that a later wrong
			// tap on the same button can unregister it.
			modifierSegni[indice] = new RotationModifier(1, 0, 360);
			numeri[indice].registerEntityModifier(modifierSegni[indice]);

			prossimo++;
		}

		else {
			prossimo = 0;
			numeri[indice].unregisterEntityModifier(modifierSegni[indice]);
		}

		// The check follows the increment, so the fifth correct tap makes prossimo 5 and sets
		// finito before any further touch is processed.
		if (prossimo == sequenzaCorretta.length) {
			finito = true;
			bombaEsplosa();
		}
	}

	int rotto = 0;
	Rectangle[] rect = new Rectangle[4];

	/**
	 * Android's CountDownTimer delivers its callbacks through a Handler, so it is created on the
	 * UI thread, which has a Looper.
	 */
	private void bombaEsplosa() {
		SceneManager.core.runOnUiThread(new Runnable() {

			public void run() {

				// Over 7000 ms with a 1000 ms interval, each tick advances contatore: ticks 0, 1
				// and 2 show bomb tiles 0 to 2 with a tick sound, tick 3 sets off the blast, and
				// any later tick only increments the counter.
				tempo = new CountDownTimer(7000, 1000) {

					public void onTick(long millisUntilFinished) {

						// The tick comes on the UI thread, so the scene is changed on the update thread.
						SceneManager.core.runOnUpdateThread(new Runnable() {

							public void run() {

								if (contatore == 0) {
									tnt.setCurrentTileIndex(0);
									SuoniSingleton.getInstance().playTickBomba();
								}

								else if (contatore == 1) {
									tnt.setCurrentTileIndex(1);
									SuoniSingleton.getInstance().playTickBomba();
								}

								else if (contatore == 2) {
									tnt.setCurrentTileIndex(2);
									SuoniSingleton.getInstance().playTickBomba();
								}

								else if (contatore == 3) {

							
									SuoniSingleton.getInstance().playBomba();
									tnt.setAlpha(0);
									mask.registerEntityModifier(new FadeInModifier(0.1f));
							
									for(int j=0; j< numeri.length; j++){
										// The buttons are only made invisible and stay touch
										// areas, but finito is already true, so their taps do
										// nothing.
										numeri[j].setAlpha(0);
									}
									door1.setAlpha(0);
							
									// From here on, door2 receives touches, and its own handler
									// leaves the level.
									scene.registerTouchArea(door2);
									scene.unregisterTouchArea(door1);

								}
								contatore++;
							}
						});

					}

					public void onFinish() {

					}

				}.start();

			}
		});
	}

	IEntityModifier[] modifierSegni = new IEntityModifier[numeroTotaleBottoni];

	/**
	 * Asks SceneManager to load using this scene's number, records progress, and only then
	 * releases this scene's resources; it is reached from door2's own handler or from the listener
	 * once finito is true.
	 */
	private void nextLevel() {
		SceneManager.loadScene(NUM_SCENA);
		Utility.setNextLevel(NUM_SCENA);
		unload();
	}

}
