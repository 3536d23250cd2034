/*
 * Runs a sliding fifteen-puzzle scene: fifteen tiles cut from one 4x4 tiled image sit on a 4x4
 * grid with one empty cell, and tapping a tile next to the empty cell slides it there. The array
 * posizione maps each grid cell to the piece it holds, with -1 for the empty cell; load() rebuilds
 * it from posizioneIniziale through init() and places each sprite from it, and every move updates
 * the array before animating the sprite. After each move checkFinito() tests whether cell k holds
 * piece k for the first fifteen cells. When it does, the tiles stop taking touches and a pulsing
 * door appears; tapping it slides it away to expose a second door, whose tap hands over to the
 * next scene through SceneManager and frees this scene's textures.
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
import java.util.ArrayList;
import java.util.Random;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.MoveModifier;
import org.andengine.entity.modifier.MoveXModifier;
import org.andengine.entity.modifier.ParallelEntityModifier;
import org.andengine.entity.modifier.RotationModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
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
import org.andengine.util.modifier.IModifier;

/**
 * Implements SaccaListener so SaccaSingleton can attach to the scene built in load(), and
 * IOnAreaTouchListener to receive taps on the tiles and doors.
 */
public class Scene32 implements SaccaListener, IOnAreaTouchListener {

	private static int NUM_SCENA = 32;

	// Scene
	Scene scene;
	Sprite bg1;
	private ITextureRegion mBackgroundTextureRegion;
	private BitmapTextureAtlas mDoor1TextureAtlas;
	private ITextureRegion mDoor1TextureRegion;
	Sprite door1;
	Sprite door2;
	private BitmapTextureAtlas bg1TA;
	private ITextureRegion bg1TR;

	private BitmapTextureAtlas oggettiTA;
	private TiledTextureRegion oggettiTR;

	private BitmapTextureAtlas mdoor2TA;

	private ITextureRegion mdoor2TR;

	/**
	 * Starting layout indexed by cell, row by row: each value is the piece shown in that cell and
	 * -1 marks the empty cell. So piece 6 starts in cell 1 (row 0, column 1) and the gap starts in
	 * the bottom-right cell 15. It holds each of 0..14 once, which the move and win logic rely on.
	 */
	int[] posizioneIniziale = new int[] { 0, 6, 2, 3, 10, 5, 11, 7, 8, 14, 4, 9, 12, 1, 13, -1 };
	/**
	 * Live layout with the same meaning, overwritten by init() on every load so a reloaded scene
	 * starts from the same position.
	 */
	int[] posizione = new int[16];

	/**
	 * One sprite per piece, indexed by piece number; sprite i always shows tile i of the tiled
	 * image.
	 */
	AnimatedSprite[] oggetti = new AnimatedSprite[15];

	/**
	 * Top-left corner of cell 0 in scene pixels; cell c has its corner at (xSposta + (c % 4) *
	 * 100, ySposta + (c / 4) * 100), so cells are 100 px apart.
	 */
	int xSposta = 39;
	int ySposta = 120;

	/**
	 * Set once the puzzle is solved; the door taps in onAreaTouched are ignored until then.
	 */
	boolean finito = false;

	public Scene32() {
	}

	/**
	 * Copies the start layout element by element, so moves change only posizione and
	 * posizioneIniziale stays intact for the next load.
	 */
	private void init() {
		finito = false;
		for (int i = 0; i < posizioneIniziale.length; i++) {
			posizione[i] = posizioneIniziale[i];
		}
	}

	@Override
	public void load() {
		// init() must run before the tile loop below, which reads posizione to place each sprite.
		init();
		scene = new Scene();
		// attacco sacca per questa scena
		SaccaSingleton.getInstance().initSacca(scene, this, NUM_SCENA);
		// The base path applies to the createFromAsset calls that follow until it is changed
		// further down; the background is opened by full path and does not depend on it.
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/scene32/");
		try {
			ITexture backgroundTexture = new BitmapTexture(SceneManager.core.getTextureManager(),
					new IInputStreamOpener() {
						@Override
						public InputStream open() throws IOException {
							return SceneManager.core.getAssets().open("gfx/scene32/bg.png");
						}
					});
			backgroundTexture.load();
			mBackgroundTextureRegion = TextureRegionFactory.extractFromTexture(backgroundTexture);
			Sprite backgroundSprite = new Sprite(0, 0, mBackgroundTextureRegion, SceneManager.core
					.getVertexBufferObjectManager());
			scene.attachChild(backgroundSprite);
			backgroundSprite.setZIndex(1);
		} catch (IOException e) {
			// If the background image cannot be read, the scene is built without it and the error
			// is only printed.
			e.printStackTrace();
		}
		this.mDoor1TextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 512, 512,
				TextureOptions.BILINEAR);
		this.mDoor1TextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mDoor1TextureAtlas,
				SceneManager.core, "door1.png", 0, 0);
		this.mDoor1TextureAtlas.load();
		bg1TA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 512, 512, TextureOptions.BILINEAR);
		bg1TR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(bg1TA, SceneManager.core, "bg1.jpg", 0, 0);
		bg1TA.load();
		// bg1's corner sits at the grid origin, under the tiles (z-index 2 against their 4).
		bg1 = new Sprite(xSposta, ySposta, bg1TR, SceneManager.core.getVertexBufferObjectManager());
		bg1.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		scene.attachChild(bg1);
		bg1.setZIndex(2);

		oggettiTA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 400, 400, TextureOptions.BILINEAR);
		this.oggettiTR = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(this.oggettiTA, SceneManager.core,
				"interno.png", 0, 0, 4, 4);
		oggettiTA.load();
		// Example: piece 4 is first built at cell 4 (column 0, row 1), then posiziona moves it to
		// cell 10, where posizioneIniziale holds 4: (39 + 200, 120 + 200) = (239, 320).
		for (int i = 0; i < oggetti.length; i++) {
			int x = i % 4;
			int y = i / 4;
			oggetti[i] = new AnimatedSprite(xSposta + (x * 100), ySposta + (y * 100), oggettiTR,
					SceneManager.core.getVertexBufferObjectManager());
			oggetti[i].setCurrentTileIndex(i);
			oggetti[i].setZIndex(1);
			// spostare in base alla mappa provvisoria
			posiziona(i);
			// Only this z-index counts: 4 puts tiles above the background (1) and bg1 (2) and
			// below door2 (5) and door1 (6).
			oggetti[i].setZIndex(4);
			this.scene.registerTouchArea(oggetti[i]);
			scene.attachChild(oggetti[i]);

		}

		// door1 stays hidden and untouchable until checkFinito() shows it and registers its touch
		// area.
		door1 = new Sprite(150, 150, mDoor1TextureRegion, SceneManager.core.getVertexBufferObjectManager());
		door1.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		scene.attachChild(door1);
		door1.setVisible(false);
		door1.setZIndex(6);

		scene.setOnAreaTouchListener(this);

		// Switched to the shared folder so portanera2.png is read from gfx/ rather than the scene
		// folder; door1.png and the other scene assets must already be created before this line.
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
		mdoor2TA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 216, 512, TextureOptions.BILINEAR);
		this.mdoor2TR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mdoor2TA, SceneManager.core,
				"portanera2.png", 0, 0);
		mdoor2TA.load();

		door2 = new Sprite(150, 150, mdoor2TR, SceneManager.core.getVertexBufferObjectManager());
		door2.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		door2.setZIndex(5);
		door2.setVisible(false);
		scene.attachChild(door2);
		// Z-indexes take effect only after sortChildren, so this runs once every child is
		// attached.
		scene.sortChildren();
	}

	private void mischia() {
		int i;
		ArrayList<Integer> lista = new ArrayList<Integer>();
		for (i = 0; i < 15; i++) {
			lista.add(new Integer(i));
		}
		lista.add(new Integer(-1));
		for (i = 0; i < posizione.length; i++) {
			int indice = new Random().nextInt(lista.size());
			posizione[i] = lista.get(indice);
			lista.remove(indice);
		}
	}

	/**
	 * Puts a sprite straight onto its cell with no animation, as needed while building the scene.
	 */
	private void posiziona(int numeroPezzo) {
		int casella = trovaTessera(numeroPezzo);
		sposta(numeroPezzo, casella);
	}

	private void ruota(final int numeroPezzo) {
		int rotazioneDa = posizione[numeroPezzo] % 4;
		int rotazioneA = (posizione[numeroPezzo] + 1) % 4;
		oggetti[numeroPezzo].setZIndex(2);
		scene.sortChildren();
		posizione[numeroPezzo] = rotazioneA;

		if (rotazioneDa == 3 && rotazioneA == 0)
			rotazioneA = 4;

		oggetti[numeroPezzo].registerEntityModifier(new ParallelEntityModifier(
				new IEntityModifier.IEntityModifierListener() {

			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
			}

			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
				oggetti[numeroPezzo].registerEntityModifier(new ScaleModifier(0.2f, 1.2f, 1f));

			}
		}, new ScaleModifier(0.5f, 1f, 1.2f), new RotationModifier(0.5f, rotazioneDa * 90, rotazioneA * 90)));
		oggetti[numeroPezzo].setZIndex(1);

		checkFinito();
	}

	@Override
	public Scene run() {
		return scene;
	}

	@Override
	public void unload() {
		// Frees the five textures loaded by load(); the sprites and the Scene object are not
		// detached here.
		mBackgroundTextureRegion.getTexture().unload();
		mDoor1TextureAtlas.unload();
		bg1TA.unload();
		oggettiTA.unload();
		mdoor2TA.unload();
	}

	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent, ITouchArea pTouchArea, float pTouchAreaLocalX,
			float pTouchAreaLocalY) {
		// Only a tap on door1 after solving returns true; tile taps and door2 taps fall into the
		// else branch and report the event as not consumed.
		boolean consumato = true;
		int i;
		// Moves happen on finger lift (ACTION_UP), and at most one tile matches the touched area.
		for (i = 0; i < oggetti.length; i++) {
			if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP && pTouchArea == oggetti[i]) {
				checkMovimento(i);
			}
		}
		if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP && pTouchArea == door1 && finito) {
			SuoniSingleton.getInstance().playAperturaPorta();
			// door1 starts its slide at the camera's horizontal centre, nudged 5 px left, and
			// travels one door width further left over 2 s while fading out, exposing door2 behind
			// it (z 5 against 6).
			float xfinale = (MainSplashscreen2.CAMERA_WIDTH - this.mDoor1TextureRegion.getWidth()) / 2;
			xfinale -= 5;
			door1.registerEntityModifier(new ParallelEntityModifier(new MoveXModifier(2f, xfinale, xfinale
					- this.mDoor1TextureRegion.getWidth()), new AlphaModifier(2f, 1f, 0f)));
			// Swapping touch areas routes the next tap to door2, whose branch loads the next
			// scene.
			scene.unregisterTouchArea(door1);
			scene.registerTouchArea(door2);
		}

		else {
			if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP && pTouchArea == door2 && finito) {
				SuoniSingleton.getInstance().playPassi();
				nextLevel();
			}
			consumato = false;
		}

		return consumato;

	}

	private void sposta(int numeroPezzo, int casella) {
		// Same cell-to-pixel formula as anima(), but the sprite jumps there instantly.
		int x = casella % 4;
		int y = casella / 4;
		oggetti[numeroPezzo].setPosition(xSposta + (x * 100), ySposta + (y * 100));
	}

	private void anima(int numeroPezzo, int casella) {
		// Example: a piece moving into cell 6 (column 2, row 1) glides over 0.5 s from where it is
		// now to (239, 220).
		int x = casella % 4;
		int y = casella / 4;
		oggetti[numeroPezzo].registerEntityModifier(new MoveModifier(0.5f, oggetti[numeroPezzo].getX(), xSposta
				+ (x * 100), oggetti[numeroPezzo].getY(), ySposta + (y * 100)));
	}

	/**
	 * Linear search of the 16 cells for the piece; it returns -1 when the piece is absent, which
	 * makes checkMovimento(int) match no case and do nothing.
	 */
	private int trovaTessera(int numeroPezzo) {
		int j;
		int casella = -1;
		for (j = 0; j < posizione.length; j++) {
			if (posizione[j] == numeroPezzo) {
				casella = j;
				break;
			}
		}
		return casella;
	}

	private void checkMovimento(int numeroPezzo) {
		// Each case tries the cells orthogonally adjacent to the piece's cell; for example, cell 5
		// (row 1, column 1) tries 1, 4, 6 and 9. Because || stops at the first true, the piece
		// moves into the first empty neighbour, and the if statements have empty bodies only to
		// host that chain. With exactly one empty cell on the grid, at most one neighbour can
		// succeed.
		int posizioneCorrente = trovaTessera(numeroPezzo);
		switch (posizioneCorrente) {
		case 0:
			if (!checkMovimento(1, posizioneCorrente, numeroPezzo))
				checkMovimento(4, posizioneCorrente, numeroPezzo);
			break;
		case 1:
			if (!((checkMovimento(0, posizioneCorrente, numeroPezzo)) || (checkMovimento(2, posizioneCorrente,
					numeroPezzo)) || (checkMovimento(5, posizioneCorrente, numeroPezzo)))) {
			}
			break;
		case 2:
			if (!((checkMovimento(1, posizioneCorrente, numeroPezzo))
					|| (checkMovimento(3, posizioneCorrente, numeroPezzo)) || (checkMovimento(6, posizioneCorrente,
					numeroPezzo))))
				;
			break;
		case 3:
			if (!((checkMovimento(2, posizioneCorrente, numeroPezzo)) || (checkMovimento(7, posizioneCorrente,
					numeroPezzo)))) {
			}
			break;
		case 4:
			if (!((checkMovimento(0, posizioneCorrente, numeroPezzo)) || (checkMovimento(5, posizioneCorrente,
					numeroPezzo)) || (checkMovimento(8, posizioneCorrente, numeroPezzo)))) {
			}
			break;
		case 5:
			if (!((checkMovimento(1, posizioneCorrente, numeroPezzo)) || (checkMovimento(4, posizioneCorrente,
					numeroPezzo)) || (checkMovimento(6, posizioneCorrente, numeroPezzo)) || (checkMovimento(9,
					posizioneCorrente, numeroPezzo)))) {
			}
			break;
		case 6:
			if (!((checkMovimento(2, posizioneCorrente, numeroPezzo)) || (checkMovimento(5, posizioneCorrente,
					numeroPezzo)) || (checkMovimento(7, posizioneCorrente, numeroPezzo)) || (checkMovimento(10,
					posizioneCorrente, numeroPezzo)))) {
			}
			break;
		case 7:
			if (!((checkMovimento(3, posizioneCorrente, numeroPezzo)) || (checkMovimento(6, posizioneCorrente,
					numeroPezzo)) || (checkMovimento(11, posizioneCorrente, numeroPezzo)))) {
			}
			break;
		case 8:
			if (!((checkMovimento(4, posizioneCorrente, numeroPezzo)) || (checkMovimento(9, posizioneCorrente,
					numeroPezzo)) || (checkMovimento(12, posizioneCorrente, numeroPezzo)))) {
			}
			break;
		case 9:
			if (!((checkMovimento(5, posizioneCorrente, numeroPezzo)) || (checkMovimento(8, posizioneCorrente,
					numeroPezzo)) || (checkMovimento(10, posizioneCorrente, numeroPezzo)) || (checkMovimento(13,
					posizioneCorrente, numeroPezzo)))) {
			}
			break;
		case 10:
			if (!((checkMovimento(6, posizioneCorrente, numeroPezzo)) || (checkMovimento(9, posizioneCorrente,
					numeroPezzo)) || (checkMovimento(11, posizioneCorrente, numeroPezzo)) || (checkMovimento(14,
					posizioneCorrente, numeroPezzo)))) {
			}
			break;
		case 11:
			if (!((checkMovimento(7, posizioneCorrente, numeroPezzo)) || (checkMovimento(10, posizioneCorrente,
					numeroPezzo)) || (checkMovimento(15, posizioneCorrente, numeroPezzo)))) {
			}
			break;
		case 12:
			if ((checkMovimento(8, posizioneCorrente, numeroPezzo)) || (checkMovimento(13, posizioneCorrente,
					numeroPezzo))) {
			}
			break;
		case 13:
			if (!((checkMovimento(9, posizioneCorrente, numeroPezzo)) || (checkMovimento(12, posizioneCorrente,
					numeroPezzo)) || (checkMovimento(14, posizioneCorrente, numeroPezzo)))) {
			}
			break;
		case 14:
			if (!((checkMovimento(10, posizioneCorrente, numeroPezzo)) || (checkMovimento(13, posizioneCorrente,
					numeroPezzo)) || (checkMovimento(15, posizioneCorrente, numeroPezzo)))) {
			}
			break;
		case 15:
			if ((checkMovimento(14, posizioneCorrente, numeroPezzo)) || (checkMovimento(11, posizioneCorrente,
					numeroPezzo))) {
			}
			break;
		}
	}

	/**
	 * Moves the piece only if the destination holds -1: the two cells swap roles in posizione, the
	 * sprite is animated there, and the win test runs at once, before the animation ends. It
	 * returns whether the move happened so the caller stops trying other neighbours.
	 */
	private boolean checkMovimento(int destinazione, int posizioneCorrente, int numeroPezzo) {
		boolean spostato = false;
		if (posizione[destinazione] == -1) {
			posizione[destinazione] = numeroPezzo;
			posizione[posizioneCorrente] = -1;
			SuoniSingleton.getInstance().playAggancio(false);
			anima(numeroPezzo, destinazione);
			checkFinito();
			spostato = true;
		}
		return spostato;

	}

	/**
	 * Only cells 0..14 are compared; if each holds its own piece number, cell 15 must be the empty
	 * one. For example, with every piece in order except 13 and 14 swapped, the loop stops at cell
	 * 13 and nothing happens.
	 */
	private void checkFinito() {
		int i;
		boolean corretto = true;
		for (i = 0; i < posizione.length - 1; i++) {
			if (posizione[i] != i) {
				corretto = false;
				break;
			}

		}
		if (corretto) {
			SuoniSingleton.getInstance().playCampanelle();
			for (i = 0; i < oggetti.length; i++) {
				finito = true;
				this.scene.unregisterTouchArea(oggetti[i]);
			}
			door1.setVisible(true);
			// door1 pulses forever, scaling from 1.0 to 1.2 and back each second, until the tap in
			// onAreaTouched adds its slide and fade.
			door1.registerEntityModifier(new LoopEntityModifier(new SequenceEntityModifier(new ScaleModifier(1,
					1.0f, 1.2f), new ScaleModifier(1.0f, 1.2f, 1.0f))));
			door2.setVisible(true);
			scene.registerTouchArea(door1);
			scene.sortChildren();
		}
	}

	private void nextLevel() {
		// Requests the scene change with this scene's number, records progress through Utility,
		// and only then releases this scene's textures.
		SceneManager.loadScene(NUM_SCENA);
		Utility.setNextLevel(NUM_SCENA);
		unload();
	}

}
