/*
 * Builds a screen with four tiles that turn in 45° steps when tapped; once all of them reach their
 * target angles, the tiles fade and the key and door become usable. Each tile's step count lives
 * in situazioneAttuale: ruota advances it, and checkFinito compares it with soluzione and sets
 * finito. onAreaTouched then routes key taps through the inventory singleton's selection state.
 * When that state reads 2, a door tap slides the two halves apart, and the revealed arrow calls
 * nextLevel once finito is set.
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

import org.andengine.entity.modifier.FadeOutModifier;
import org.andengine.entity.modifier.MoveXModifier;
import org.andengine.entity.modifier.RotationModifier;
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

public class Scene38 implements SaccaListener, IOnAreaTouchListener {
	// ==========================================================================
	// VARIABILI STATICHE E PUBBLICHE
	// ==========================================================================
	private static int NUM_SCENA = 38;

	// ==========================================================================
	// VARIABILI E OGGETTI PRIVATI E PUBBLICI
	// ==========================================================================
	Scene scene;
	private ITextureRegion mBackgroundTextureRegion;
	private BitmapTextureAtlas mDoor1TextureAtlas;
	private ITextureRegion mDoor1TextureRegion;
	private Sprite door1s;
	private BitmapTextureAtlas door2TA;
	private ITextureRegion door2TR;
	private Sprite door2;
	private BitmapTextureAtlas door1dTA;
	private ITextureRegion door1dTR;
	private Sprite door1d;
	private BitmapTextureAtlas keyTA;
	private ITextureRegion keyTR;
	private Sprite key;
	
	/**
	 * Set by checkFinito once every tile matches its target; it gates the arrow tap.
	 */
	boolean finito = false;
	
	/**
	 * Current turn of each tile in 45° steps, from 0 to 7. It starts as a copy of
	 * situazioneIniziale, and init restores that copy on every load.
	 */
	int[] situazioneAttuale = {3 , 1, 2, 0};
	int[] situazioneIniziale = {3 , 1, 2, 0};
	
	//nuovi oggetti
	private static int NUMERO_ELEMENTI = 4;
	Sprite[] elementi = new Sprite[NUMERO_ELEMENTI];
	/**
	 * Target step per tile: 0 for the two top tiles and 4 (180°) for the two bottom ones. From the
	 * start {3, 1, 2, 0}, the tiles need 5, 7, 2 and 4 taps respectively.
	 */
	int[] soluzione = {0 , 0 , 4, 4};
	int[] xElementi = { 23, 325, 325, 23};
	int[] yElementi = { 83, 83, 286, 286};
	BitmapTextureAtlas[] elementiTA = new BitmapTextureAtlas[NUMERO_ELEMENTI];
	ITextureRegion[] elementiTR = new ITextureRegion[NUMERO_ELEMENTI];
	Color[] sequenzaColori = { Color.RED, Color.BLUE, Color.GREEN, Color.PINK };
	
	

	/**
	 * Clears finito and copies the start steps back element by element, so a reload begins
	 * unsolved.
	 */
	private void init() {
		
		finito = false;
		
		for (int i = 0; i < situazioneAttuale.length; i++) {
			situazioneAttuale[i] = situazioneIniziale[i];
		}
	}

	@Override
	public void load() {
		init();
		scene = new Scene();
		SaccaSingleton.getInstance().initSacca(scene, this,NUM_SCENA);
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/scene38/");

		// background*****************************************************************BACKGROUND
		try {
			ITexture backgroundTexture = new BitmapTexture(
					SceneManager.core.getTextureManager(),
					new IInputStreamOpener() {
						@Override
						public InputStream open() throws IOException {
							return SceneManager.core.getAssets().open(
									"gfx/scene38/bg.jpg");
						}
					});
			backgroundTexture.load();
			mBackgroundTextureRegion = TextureRegionFactory
					.extractFromTexture(backgroundTexture);
			Sprite backgroundSprite = new Sprite(0, 0,
					mBackgroundTextureRegion,
					SceneManager.core.getVertexBufferObjectManager());
			scene.attachChild(backgroundSprite);
			backgroundSprite.setZIndex(1);

		} catch (IOException e) {
			e.printStackTrace();
		}

		// porta
		mDoor1TextureAtlas = new BitmapTextureAtlas(
				SceneManager.core.getTextureManager(), 256, 512,
				TextureOptions.BILINEAR);
		mDoor1TextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(mDoor1TextureAtlas, SceneManager.core,
						"doors.png", 0, 0);
		mDoor1TextureAtlas.load();
		
		
		// porta1d
		door1dTA = new BitmapTextureAtlas(
				SceneManager.core.getTextureManager(), 256, 512,
				TextureOptions.BILINEAR);
		door1dTR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
				door1dTA, SceneManager.core, "doord.png", 0, 0);
		door1dTA.load();
		
		// The two door halves share z 4 and start with no touch areas; checkFinito registers them.
		door1s = new Sprite(100, 127, mDoor1TextureRegion,
				SceneManager.core.getVertexBufferObjectManager());
		door1s.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		scene.attachChild(door1s);
		door1s.setZIndex(4);
		
		door1d = new Sprite(250, 127, door1dTR,
				SceneManager.core.getVertexBufferObjectManager());
		door1d.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		scene.attachChild(door1d);
		door1d.setZIndex(4);

		//chiave
		
		keyTA = new BitmapTextureAtlas(
				SceneManager.core.getTextureManager(), 128, 256,
				TextureOptions.BILINEAR);
		keyTR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
				keyTA, SceneManager.core, "key.png", 0, 0);
		keyTA.load();
		// The key is drawn at z 2, under the door halves, and is not tappable until the puzzle is
		// solved.
		key = new Sprite(80, 100, keyTR,
				SceneManager.core.getVertexBufferObjectManager());
		key.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		key.setZIndex(2);
		scene.attachChild(key);

		// Elementi
		for (int i = 0; i < elementi.length ; i++) {
			elementiTA[i] = new BitmapTextureAtlas(
					SceneManager.core.getTextureManager(), 256, 256,
					TextureOptions.BILINEAR);
			elementiTR[i] = BitmapTextureAtlasTextureRegionFactory
					.createFromAsset(elementiTA[i], SceneManager.core,
							i+".png", 0, 0);
			elementiTA[i].load();
			elementi[i] = new Sprite(xElementi[i], yElementi[i],
					elementiTR[i], SceneManager.core
							.getVertexBufferObjectManager());
			elementi[i].setBlendFunction(GL10.GL_SRC_ALPHA,
					GL10.GL_ONE_MINUS_SRC_ALPHA);
			
			elementi[i].setZIndex(8);
			// The starting angle comes from the step value; for example, step 3 gives 135°.
			elementi[i].setRotation(situazioneAttuale[i]*45);
			scene.attachChild(elementi[i]);
			
			scene.registerTouchArea(elementi[i]);
		}
		

		// freccia
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");

		// The base path is switched to gfx/ first, because createFromAsset resolves freccia.png
		// against whatever path is current when it is called.
		door2TA = new BitmapTextureAtlas(
				SceneManager.core.getTextureManager(), 256, 512,
				TextureOptions.BILINEAR);
		door2TR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
				door2TA, SceneManager.core, "freccia.png", 0, 0);
		door2TA.load();
		door2 = new Sprite(215, 150, door2TR,
				SceneManager.core.getVertexBufferObjectManager());
		door2.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		door2.setZIndex(2);
		// The arrow stays hidden and has no touch area until the doors open.
		door2.setVisible(false);
		scene.attachChild(door2);

		// Needed after all the setZIndex calls, since z index changes the draw order only once the
		// children are sorted.
		scene.sortChildren();

		scene.setOnAreaTouchListener(this);

	}




	

	
	
	/**
	 * Advances tile i one step and animates the turn over 0.5 s. The step wraps modulo 8, and a
	 * wrap to 0 is animated to 360 so the tile keeps turning forward: from step 7 it goes from
	 * 315° to 360° instead of spinning back from 315° to 0°. The next tap then starts from 0°,
	 * which looks the same.
	 */
	private void ruota(int i) {
		
		
		SuoniSingleton.getInstance().playRuota2();
		float fromRotazione = situazioneAttuale[i]*45;
		situazioneAttuale[i] = (situazioneAttuale[i]+1)%8;
		
		
		float toRotazione = situazioneAttuale[i] *45;
		if( toRotazione == 0 )
			toRotazione = 360;
		elementi[i].registerEntityModifier(new RotationModifier(.5f, fromRotazione, toRotazione));
		
	}







	@Override
	public Scene run() {
		return scene;
	}

	@Override
	public void unload() {
		mBackgroundTextureRegion.getTexture().unload();
		mDoor1TextureAtlas.unload();
		door1dTA.unload();
		keyTA.unload();
		for (int i = 0; i < elementiTA.length; i++)
			elementiTA[i].unload();
		door2TA.unload();
	}

	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
			ITouchArea pTouchArea, float pTouchAreaLocalX,
			float pTouchAreaLocalY) {

		// Acts only on release. Tiles are tested first; they lose their touch areas once the
		// puzzle is solved.
		if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP) {
			
			for (int i = 0; i<elementi.length; i++) {
				if(pTouchArea == elementi[i])	{
					ruota(i);
					checkFinito();
					return true;
				}
				
			}
			
			// Key taps branch on getSelezionato(0): 0 puts the key into slot 0 with a pickup
			// sound, 1 selects it, and 2 deselects it.
			if(pTouchArea == key  &&  SaccaSingleton.getInstance().getSelezionato(0) == 0) {
				SuoniSingleton.getInstance().playPrendi();
				SaccaSingleton.getInstance().inserisciOggetto(0,key);
				return true;
			}
			else if(pTouchArea == key  &&  SaccaSingleton.getInstance().getSelezionato(0) == 1) {
				SaccaSingleton.getInstance().selezionaOggetto(0);
				return true;
			}
			else if(pTouchArea == key  &&  SaccaSingleton.getInstance().getSelezionato(0) == 2) {
				SaccaSingleton.getInstance().deselezionaOggetto(0);
				return true;
			}
			
			else if((pTouchArea == door1s ||  pTouchArea == door1d)  &&  SaccaSingleton.getInstance().getSelezionato(0) == 2) {
				door1s.registerEntityModifier(new MoveXModifier(2, 100,25));
				door1d.registerEntityModifier(new MoveXModifier(2, 250,325));
				scene.unregisterTouchArea(door1d);
				scene.unregisterTouchArea(door1s);
				SuoniSingleton.getInstance().playAperturaPorta();
				scene.registerTouchArea(door2);
				door2.setVisible(true);
				return true;
			}
			else if (pTouchArea == door2  &&  finito && pSceneTouchEvent.isActionUp()  ) {
				SuoniSingleton.getInstance().playPassi();
				nextLevel();
				return true;
				
			}

		}
		return false;
	}

	/**
	 * Stops at the first tile that is off its target. On a full match it plays the chime, sets
	 * finito, fades every tile out over 2 s and removes its touch area, then registers the key and
	 * both door halves as touch areas.
	 */
	private void checkFinito() {
		
		boolean corretto = true;
		for (int i = 0; i < situazioneAttuale.length; i++) {
			if (situazioneAttuale[i] != soluzione[i])
			{
				corretto = false;
				break;
			}
		}
		if (corretto  ) {
			SuoniSingleton.getInstance().playCampanelle();
			finito = true;

			for (int i = 0; i < elementi.length; i++) {
				elementi[i].registerEntityModifier(new FadeOutModifier(2));
				scene.unregisterTouchArea(elementi[i]);
			}
			
			scene.registerTouchArea(key);
			scene.registerTouchArea(door1d);
			scene.registerTouchArea(door1s);
		}

		
		
	}

	/**
	 * Asks SceneManager to load using this scene's number, records progress through Utility, then
	 * frees this scene's textures.
	 */
	private void nextLevel() {
		SceneManager.loadScene(NUM_SCENA);
		Utility.setNextLevel(NUM_SCENA);
		unload();
		
	}

}
