/*
 * Builds and runs one puzzle room on AndEngine. load() creates the scene with a background, two
 * stacked doors, twelve zodiac sign sprites and a wobbling sun, and onAreaTouched() drives play.
 * The sun is put into the shared bag (SaccaSingleton), selected, and dropped on the pulsing sole1
 * spot, which makes the signs opaque and touchable. Each sign touch toggles that sign between two
 * states, and checkFinish() ends the puzzle once exactly the six signs in sequenzaCorretta are on:
 * door1 slides aside and door2 becomes touchable. Touching door2 calls nextLevel(), which hands
 * off through SceneManager and Utility and then unloads this scene.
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

import org.andengine.entity.modifier.FadeOutModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.MoveXModifier;
import org.andengine.entity.modifier.ParallelEntityModifier;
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

/**
 * Serves as the scene's area-touch listener and as the bag's listener; run() and unload() are the
 * SaccaListener overrides.
 */
public class Scene15 implements IOnAreaTouchListener, SaccaListener {

	/**
	 * Used for the asset folder gfx/scene15/, for the bag's initSacca call and for the
	 * SceneManager and Utility calls in nextLevel().
	 */
	private static int NUM_SCENA = 15;
	private Scene scene;
	private ITextureRegion mBackgroundTextureRegion;
	// porta prima
	private BitmapTextureAtlas mDoor1TextureAtlas;
	private ITextureRegion mDoor1TextureRegion;
	// porta seconda
	private BitmapTextureAtlas mDoor2TA;
	private ITextureRegion mDoor2TR;
	private Sprite door2;
	private Sprite door1;

	int durataTimer = 5000;

	// booleani
	boolean s2toccato, s3toccato, s4toccato, s5toccato;
	boolean s6toccato = false;
	/**
	 * Set once the puzzle is solved; it gates door1's touch branch and keeps checkFinish() from
	 * starting the opening animations a second time.
	 */
	boolean finito;
	int spostamento = 0;
	/**
	 * Sign i loads nomiSegni[i] + ".png", and the indices in sequenzaCorretta refer to these
	 * positions.
	 */
	private String[] nomiSegni = { "aries", // 0
			"taurus", // 1
			"gemini", // 2
			"cancer", // 3
			"leo", // 4
			"virgo", // 5
			"libra", // 6
			"scorpio", // 7
			"sagittarius", // 8
			"capricorn", // 9
			"aquarius", // 10
			"pisces" // 11
	};

	// segni
	private Sprite[] segni = new Sprite[numeroTotaleBottoni];
	/**
	 * These arrays are sized by numeroTotaleBottoni, which is static and therefore already 12 when
	 * instance fields initialise, even though it is declared further down.
	 */
	private ITextureRegion[] segniTR = new ITextureRegion[numeroTotaleBottoni];
	private BitmapTextureAtlas[] segniTA = new BitmapTextureAtlas[numeroTotaleBottoni];

	Color colore, oldColor;
	private Sprite sole;
	private Sprite sole1, sole2;

	private BitmapTextureAtlas sole2TA;

	private ITextureRegion sole2TR;

	private BitmapTextureAtlas sole1TA;
	private ITextureRegion sole1TR;

	private BitmapTextureAtlas soleTA;
	private ITextureRegion soleTR;
	IEntityModifier soleModifier;

	private static int numeroTotaleBottoni = 12;
	/**
	 * With two states, each sign is a simple on/off toggle in nextState().
	 */
	private static int numeroTotaleStati = 2;
	boolean stoccato;

	/**
	 * These are pisces, gemini, libra, cancer, sagittarius and aries by nomiSegni index; touch
	 * order does not matter, only the final states.
	 */
	int[] sequenzaCorretta = { 11, 2, 6, 3, 8, 0 };
	/**
	 * Per-sign state: 0 is off (cyan, still) and 1 is on (yellow, spun).
	 */
	int[] stato = new int[numeroTotaleBottoni];
	/**
	 * Keeps each sign's current spin so nextState() can unregister it when the sign is switched
	 * off.
	 */
	IEntityModifier[] modifierSegni = new IEntityModifier[numeroTotaleBottoni];

	/**
	 * Index 2 (cyan) marks an off sign and index 1 (yellow) an on sign.
	 */
	Color[] sequenzaColori = { Color.BLUE, Color.YELLOW, Color.CYAN };
	IEntityModifier pulsazioneModifier;
	int rotto = 0;

	/**
	 * Position of sole1; the sun is moved here when it is dropped on sole1.
	 */
	int x = 250;
	int y = 265;

	public Scene15() {
	}

	/**
	 * Resets the per-run flags so each load() starts with the puzzle unsolved.
	 */
	private void init() {
		rotto = 0;
		spostamento = 0;
		finito = false;
	}

	public void load() {

		this.init();

		scene = new Scene();
		// Registers the new scene and this listener with the shared bag before any sprite is
		// built.
		SaccaSingleton.getInstance().initSacca(scene, this, NUM_SCENA);

		// The factory's asset base path is static, so this prefix applies to every createFromAsset
		// call until it is changed further down.
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/scene"
				+ NUM_SCENA + "/");

		// background
		try {
			// The background is opened by its full asset path through a stream opener, so it does
			// not depend on the base path set above.
			ITexture backgroundTexture = new BitmapTexture(
					SceneManager.core.getTextureManager(),
					new IInputStreamOpener() {
						@Override
						public InputStream open() throws IOException {

							return SceneManager.core
									.getAssets()
									.open(
											"gfx/scene" + NUM_SCENA
													+ "/bg.png");
						}
					});

			backgroundTexture.load();
			mBackgroundTextureRegion = TextureRegionFactory
					.extractFromTexture(backgroundTexture);

			Sprite backgroundSprite = new Sprite(0, 0,
					mBackgroundTextureRegion, SceneManager.core
							.getVertexBufferObjectManager());

			scene.attachChild(backgroundSprite);
			backgroundSprite.setZIndex(3);

		} catch (IOException e) {
			e.printStackTrace();
		}

		// PORTA 1
		mDoor1TextureAtlas = new BitmapTextureAtlas(SceneManager.core
				.getTextureManager(), 256, 512, TextureOptions.BILINEAR);
		mDoor1TextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(mDoor1TextureAtlas, SceneManager.core,
						"door.png", 0, 0);
		mDoor1TextureAtlas.load();
		// door1 starts at x = 150, the same x that the finish animation in checkFinish() slides it
		// from.
		door1 = new Sprite(150f, 210, mDoor1TextureRegion,
				SceneManager.core.getVertexBufferObjectManager());
		door1.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		scene.attachChild(door1);
		door1.setZIndex(2);

		// segni
		int i;
		for (i = 0; i < segni.length; i++) {
			segniTA[i] = new BitmapTextureAtlas(SceneManager.core
					.getTextureManager(), 64, 64, TextureOptions.BILINEAR);
			segniTR[i] = BitmapTextureAtlasTextureRegionFactory
					.createFromAsset(segniTA[i], SceneManager.core,
							nomiSegni[i] + ".png", 0, 0);
			segniTA[i].load();
		}

		// Indices 0–3 form a left column at x = 35, 4–7 a top row at y = 80, and 8–11 a right
		// column at x = 380.
		segni[0] = new Sprite(35, 420, segniTR[0], SceneManager.core
				.getVertexBufferObjectManager());

		segni[1] = new Sprite(35, 350, segniTR[1], SceneManager.core
				.getVertexBufferObjectManager());

		segni[2] = new Sprite(35, 280, segniTR[2], SceneManager.core
				.getVertexBufferObjectManager());
		segni[3] = new Sprite(35, 210, segniTR[3], SceneManager.core
				.getVertexBufferObjectManager());
		segni[4] = new Sprite(100, 80, segniTR[4], SceneManager.core
				.getVertexBufferObjectManager());
		segni[5] = new Sprite(170, 80, segniTR[5], SceneManager.core
				.getVertexBufferObjectManager());
		segni[6] = new Sprite(240, 80, segniTR[6], SceneManager.core
				.getVertexBufferObjectManager());
		segni[7] = new Sprite(310, 80, segniTR[7], SceneManager.core
				.getVertexBufferObjectManager());
		segni[8] = new Sprite(380, 420, segniTR[8], SceneManager.core
				.getVertexBufferObjectManager());
		segni[9] = new Sprite(380, 350, segniTR[9], SceneManager.core
				.getVertexBufferObjectManager());
		segni[10] = new Sprite(380, 280, segniTR[10], SceneManager.core
				.getVertexBufferObjectManager());
		segni[11] = new Sprite(380, 210, segniTR[11], SceneManager.core
				.getVertexBufferObjectManager());

		// Signs start half transparent, cyan and in state 0. They are attached but not registered
		// as touch areas until the sun is dropped on sole1.
		for (i = 0; i < segni.length; i++) {
			segni[i].setAlpha(0.5f);
			stato[i] = 0;
			segni[i].setColor(sequenzaColori[2]);
			segni[i].setBlendFunction(GL10.GL_SRC_ALPHA,
					GL10.GL_ONE_MINUS_SRC_ALPHA);

			scene.attachChild(segni[i]);

			segni[i].setZIndex(6);
		}

		soleTA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(),
				64, 64, TextureOptions.BILINEAR);
		soleTR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
				soleTA, SceneManager.core, "sole.png", 0, 0);
		soleTA.load();

		sole = new Sprite(80, 20, soleTR, SceneManager.core
				.getVertexBufferObjectManager());
		sole.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		scene.attachChild(sole);
		scene.registerTouchArea(sole);
		sole.setZIndex(7);

		// Idle wobble from -2 to 2 degrees and back, 1.5 s each way, looping; it is removed when
		// the sun is picked up.
		soleModifier = new LoopEntityModifier(new SequenceEntityModifier(
				new RotationModifier(1.5f, -2, 2), new RotationModifier(1.5f,
						2, -2)));

		sole.registerEntityModifier(soleModifier);

		sole1TA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(),
				64, 64, TextureOptions.BILINEAR);
		sole1TR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
				sole1TA, SceneManager.core, "sole_1.png", 0, 0);
		sole1TA.load();

		// sole1 is the drop target. It is touchable from the start, but it only reacts once the
		// sun is selected in the bag.
		sole1 = new Sprite(x, y, sole1TR, SceneManager.core
				.getVertexBufferObjectManager());
		sole1.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		scene.attachChild(sole1);
		scene.registerTouchArea(sole1);
		sole1.setZIndex(7);

		sole2TA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(),
				64, 64, TextureOptions.BILINEAR);
		sole2TR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
				sole2TA, SceneManager.core, "sole_2.png", 0, 0);
		sole2TA.load();

		sole2 = new Sprite(380, 420, sole2TR, SceneManager.core
				.getVertexBufferObjectManager());
		sole2.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		scene.attachChild(sole2);
		sole2.setAlpha(0);
		sole2.setZIndex(5);

		// PORTA 2
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
		// Loaded after the base path is switched to gfx/, so portanera2.png comes from that folder
		// rather than from the scene folder.
		mDoor2TA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(),
				216, 512, TextureOptions.BILINEAR);
		mDoor2TR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
				mDoor2TA, SceneManager.core, "portanera2.png", 0, 0);
		mDoor2TA.load();

		// door2 is not registered as a touch area here; it becomes touchable only after door1 is
		// moved.
		door2 = new Sprite(155, 200, mDoor2TR, SceneManager.core
				.getVertexBufferObjectManager()) {

			boolean mGrabbed = false;

			@Override
			public boolean onAreaTouched(
					final TouchEvent pSceneTouchEvent,
					final float pTouchAreaLocalX,
					final float pTouchAreaLocalY){

				switch (pSceneTouchEvent.getAction()) {

				// The first press plays footsteps and moves to the next level at once; mGrabbed
				// only lets the later move and up events of the same gesture count as handled.
				case TouchEvent.ACTION_DOWN:
					SuoniSingleton.getInstance().playPassi();
					mGrabbed = true;
					nextLevel();
					return true;
				case TouchEvent.ACTION_MOVE:
					if (mGrabbed) {
						return true;
					}
					break;
				case TouchEvent.ACTION_UP:
					if (mGrabbed) {
						mGrabbed = false;
						return true;
					}
					break;

				}
				return false;
			}
		};
		door2.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		door2.setZIndex(1);
		scene.attachChild(door2);

		// Leaves the static base path at gfx/particle/ for whatever loads next.
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/particle/");

		// With binding on down and move, the later events of a gesture go to the area that
		// received ACTION_DOWN, and door2's mGrabbed logic depends on that.
		scene.setTouchAreaBindingOnActionDownEnabled(true);
		// Applies the z-indexes set above: door2 at 1, door1 at 2, background at 3, sole2 at 5,
		// signs at 6, sun and sole1 at 7. The doors are therefore drawn beneath the background.
		scene.sortChildren();
		scene.setOnAreaTouchListener(this);
		scene.setTouchAreaBindingOnActionMoveEnabled(true);

	}

	/**
	 * Maps 0–6 to a new Color, stores it in colore and returns it. Any other value returns what
	 * colore held before, or null if it was never set.
	 */
	private Color changecolor(int i) {
		switch (i) {
		case 0:
			colore = new Color(Color.PINK);
			break;
		case 1:
			colore = new Color(Color.RED);
			break;
		case 2:
			colore = new Color(Color.YELLOW);
			break;
		case 3:
			colore = new Color(Color.GREEN);
			break;
		case 4:
			colore = new Color(Color.CYAN);
			break;
		case 5:
			colore = new Color(Color.WHITE);
			break;
		case 6:
			colore = new Color(0.80392156862745f, 0.8431372549019f,
					0.88235294117647f);
			break;
		}
		return colore;
	}

	@Override
	public Scene run() {
		return this.scene;

	}

	/**
	 * Unloads each texture created in load(), then disposes the scene unless it is already
	 * disposed.
	 */
	@Override
	public void unload() {
		mBackgroundTextureRegion.getTexture().unload();
		mDoor1TextureAtlas.unload();
		for (int i = 0; i < segniTA.length; i++)
			segniTA[i].unload();
		soleTA.unload();
		sole1TA.unload();
		sole2TA.unload();
		mDoor2TA.unload();
		if (!scene.isDisposed()) {
			scene.dispose();
		}
		return;

	}

	/**
	 * A full turn every 4 s runs alongside a grow to 1.5x and back over 4 s, looped. The modifier
	 * is kept in a field so finePulsazione() can remove it.
	 */
	private void pulsazione() {
		pulsazioneModifier = new LoopEntityModifier(new ParallelEntityModifier(
				new RotationModifier(4, 0, 360),
				new SequenceEntityModifier(
						new ScaleModifier(2, 1f, 1.5f),
						new ScaleModifier(2, 1.5f, 1f))));
		sole1.registerEntityModifier(pulsazioneModifier);
	}

	private void finePulsazione() {
		sole1.detachSelf();
		sole1.unregisterEntityModifier(pulsazioneModifier);
	}

	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
			ITouchArea pTouchArea, float pTouchAreaLocalX, float pTouchAreaLocalY) {
		// Only ACTION_DOWN is acted on. The sun branches return true, so sign handling is skipped
		// for them. The door1 branch falls through, and changeState() ignores any area that is not
		// a sign.
		switch (pSceneTouchEvent.getAction()) {

		case TouchEvent.ACTION_DOWN:

			if (pTouchArea == door1 && finito) {
				SuoniSingleton.getInstance().playPassi();
				// Computes the horizontally centred x for door1 minus 5. This local x exists only
				// inside this block, so the later sole.setX(x) calls use the field x = 250.
				float x = ((MainSplashscreen2.CAMERA_WIDTH - mDoor1TextureRegion.getWidth()) / 2f) - 5f;
				door1.registerEntityModifier(new MoveXModifier(2, x, x
						- mDoor1TextureRegion.getWidth()));
				scene.registerTouchArea(door2);
				scene.unregisterTouchArea(door1);

			}

			// The value of getSelezionato(0) picks the branch for bag slot 0. At 0 the sun goes
			// into the bag, its wobble stops and sole1 starts pulsing; at 1 it is selected; at 2
			// it is deselected.
			if (pTouchArea == sole && SaccaSingleton.getInstance().getSelezionato(0) == 0) {
				SuoniSingleton.getInstance().playPrendi();
				sole.unregisterEntityModifier(soleModifier);
				SaccaSingleton.getInstance().inserisciOggetto(0, sole);
				pulsazione();
				return true;
			}
			if(pTouchArea == sole &&  SaccaSingleton.getInstance().getSelezionato(0) == 1){
				SaccaSingleton.getInstance().selezionaOggetto(0);
				return true;
			}
			
			if(pTouchArea == sole &&  SaccaSingleton.getInstance().getSelezionato(0) == 2){
				SaccaSingleton.getInstance().deselezionaOggetto(0);
				
				return true;
			}
			
			// The sun lands at (250, 265) and all twelve signs become opaque and touchable. sole1
			// is removed, and both sun areas stop taking touches, so this branch runs at most once
			// per load.
			if (pTouchArea == sole1
					&& SaccaSingleton.getInstance().getSelezionato(0) == 2) {
				SuoniSingleton.getInstance().playCampanelle();
				sole.setX(x);
				sole.setY(y);
				for (int j = 0; j < segni.length; j++) {
					segni[j].setAlpha(1f);
					scene.registerTouchArea(segni[j]);
				}
				finePulsazione();
				scene.unregisterTouchArea(sole1);
				sole.setX(x);
				sole.setY(y);
				scene.unregisterTouchArea(sole);
				SaccaSingleton.getInstance().deselezionaOggetto(0);
				break;

			}
				// Every other down event reaches the sign check, including a touch on sole1 while
				// the sun is not selected.
				changeState(pTouchArea);

			break;
		}

		return false;
	}

	private void changeState(ITouchArea bottone) {
		// Finds the touched sign by identity and re-checks the solution after each toggle.
		for (int i = 0; i < segni.length; i++) {
			if (bottone == segni[i]) {
				nextState(i);
				checkFinish();
			}
		}
	}

	/**
	 * From state 0 the sign turns yellow, gets a single 3 s spin from 0 to 360 degrees and moves
	 * to 1. From state 1 it turns cyan, loses that spin, resets to rotation 0 and returns to 0. A
	 * rotation sound plays either way.
	 */
	private void nextState(int indice) {
		if (stato[indice] < numeroTotaleStati - 1) {
			segni[indice].setColor(sequenzaColori[1]);
			modifierSegni[indice] = new RotationModifier(3, 0, 360);
			segni[indice].registerEntityModifier(modifierSegni[indice]);
			stato[indice]++;
		} else {
			segni[indice].setColor(sequenzaColori[2]);
			segni[indice].unregisterEntityModifier(modifierSegni[indice]);
			segni[indice].setRotation(0);
			stato[indice] = 0;
		}
		SuoniSingleton.getInstance().playRuota();
	}

	/**
	 * A solution needs every index in sequenzaCorretta at state 1 and exactly six signs on. For
	 * example, the six listed signs plus leo (4) count 7 and fail; switching leo off gives 6 and
	 * succeeds.
	 */
	private boolean checkFinish() {
		boolean corretto = true;

		// vede se i bottoni sono a stato 1
		for (int j = 0; j < sequenzaCorretta.length; j++) {
			if (stato[sequenzaCorretta[j]] != 1) {
				corretto = false;
			}

		}
		if (corretto) {
			int numero = 0;

			for (int i = 0; i < stato.length; i++) {
				if (stato[i] == 1) {
					numero++;
				}
			}

			if (numero != sequenzaCorretta.length) {
				corretto = false;

			}

		}
		if (corretto && !finito) {
			finito = true;
			// The animations, sound and door2 touch area are set up inside runOnUpdateThread, once:
			// a later touch that leaves the solved pattern in place finds finito set.
			SceneManager.core.runOnUpdateThread(new Runnable() {
				public void run() {
					// Each sign gets one more full spin as the success signal, and the sun fades
					// over 1 s.
					for (int i = 0; i < segni.length; i++) {
						segni[i].registerEntityModifier(new RotationModifier(3,
								0, 360));
					}
					sole.registerEntityModifier(new FadeOutModifier(1));

					// door1 slides left by its own width over 2 s from its starting x = 150,
					// uncovering door2 at x = 155.
					door1.registerEntityModifier(new MoveXModifier(2, 150,
							150 - mDoor1TextureRegion.getWidth()));
					SuoniSingleton.getInstance().playAperturaPorta();
					scene.registerTouchArea(door2);

				}
			});
		}
		return corretto;

	}
	
	/**
	 * Asks SceneManager to load the scene for NUM_SCENA and records the level through Utility. It
	 * then frees this scene's textures and the scene itself.
	 */
	private void nextLevel() {
		SceneManager.loadScene(NUM_SCENA);
		Utility.setNextLevel(NUM_SCENA);
		unload();

	}

}
