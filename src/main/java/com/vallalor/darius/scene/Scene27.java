/*
 * Runs a rotation puzzle: a 4x4 grid of picture tiles starts with each tile turned by a random
 * nonzero multiple of 90 degrees, and each tap turns one tile a further quarter turn. load builds
 * the scene, textures and touch areas. onAreaTouched sends taps on tiles to ruota, which updates
 * posizione and then calls checkFinito. When every entry of posizione is 0, the tiles stop taking
 * touches and a two-part door fades in. Tapping either half slides both apart and enables the door
 * behind them, whose tap calls nextLevel to load the next scene and release this scene's textures.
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

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.MoveXModifier;
import org.andengine.entity.modifier.ParallelEntityModifier;
import org.andengine.entity.modifier.RotationModifier;
import org.andengine.entity.modifier.ScaleModifier;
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

import android.opengl.GLES20;

public class Scene27 implements SaccaListener, IOnAreaTouchListener {

	/**
	 * Passed to initSacca, SceneManager.loadScene and Utility.setNextLevel.
	 */
	private static int NUM_SCENA=27;

	private Scene scene;
	private ITextureRegion mBackgroundTextureRegion;

	AnimatedSprite door1s, door1d;
	private BitmapTextureAtlas mDoor1TextureAtlas;
	TiledTextureRegion mDoor1TextureRegion;

	private Sprite door2;

	private BitmapTextureAtlas mdoor2TA;

	private ITextureRegion mdoor2TR;

	/**
	 * Set only by checkFinito once the puzzle is solved, and checked by both door halves before
	 * they open; init clears it so a reloaded scene starts unsolved.
	 */
	boolean finito=false;

	/**
	 * posizione[i] counts the quarter turns of tile i, from 0 to 3, where 0 is upright; the index
	 * matches both the tile's picture and its grid slot.
	 */
	int[] posizione=new int[16];
	AnimatedSprite[] oggetti = new AnimatedSprite[16];

	private BitmapTextureAtlas oggettiTA;

	private TiledTextureRegion oggettiTR;

	private void init() {
		finito=false;
	}

	@Override
	public void load() {

		init();

		scene = new Scene();
		
		SaccaSingleton.getInstance().initSacca(scene, this, NUM_SCENA); 

		// The asset base path is static shared state, so it must be set before the
		// createTiledFromAsset calls that use relative names.
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/scene27/");

		try {
			// The background opens its full asset path and does not depend on the base path; on
			// IOException the stack trace is printed and the scene is built without a background.
			ITexture backgroundTexture = new BitmapTexture(SceneManager.core.getTextureManager(), new IInputStreamOpener() {
				@Override
				public InputStream open() throws IOException {
					return SceneManager.core.getAssets().open("gfx/scene27/bg.png");
				}
			});

			backgroundTexture.load();
			mBackgroundTextureRegion = TextureRegionFactory.extractFromTexture(backgroundTexture);

			final Sprite backgroundSprite = new Sprite(0, 0, mBackgroundTextureRegion, SceneManager.core.getVertexBufferObjectManager());
			scene.attachChild(backgroundSprite);
			backgroundSprite.setZIndex(1);
		} catch (IOException e) {
			e.printStackTrace();
		}

		/*** PORTA ***/
		mDoor1TextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 256, 512, TextureOptions.BILINEAR);    		
		// The 256x512 atlas is split into 2 columns and 1 row, so tile 0 is the left half and tile
		// 1 the right half, each 128x512.
		mDoor1TextureRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(mDoor1TextureAtlas, SceneManager.core, "door1.png", 0,0, 2,1);
		mDoor1TextureAtlas.load();

		door1s = new AnimatedSprite(170, 265, mDoor1TextureRegion, SceneManager.core.getVertexBufferObjectManager())
		{
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				boolean consumato=true;
				switch(pSceneTouchEvent.getAction()) {
				case TouchEvent.ACTION_DOWN:
					if ((finito) ) {
						SuoniSingleton.getInstance().playAperturaPorta();
						// Over 2 seconds each half slides 73 px outward (170 to 97 and 244 to 317)
						// while fading out. door2 becomes touchable at once, and both halves are
						// unregistered so a second tap cannot replay the opening.
						door1d.registerEntityModifier(new ParallelEntityModifier(new MoveXModifier(2, 244, 317),new AlphaModifier(2, 1,0)));
						door1s.registerEntityModifier(new ParallelEntityModifier(new MoveXModifier(2, 170, 97),new AlphaModifier(2, 1,0)));
						scene.registerTouchArea(door2);
						scene.unregisterTouchArea(door1d);
						scene.unregisterTouchArea(door1s);
					}
					break;
				default:
					consumato=false;
					break;

				}
				return consumato;
			}
		};
		door1s.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		scene.attachChild(door1s);
		// The halves stay hidden and untouchable until checkFinito shows them and registers them.
		door1s.setVisible(false);
		door1s.setCurrentTileIndex(0);
		door1s.setZIndex(5);

		door1d = new AnimatedSprite(244, 265, mDoor1TextureRegion, SceneManager.core.getVertexBufferObjectManager())
		{
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				boolean consumato=true;
				switch(pSceneTouchEvent.getAction()) {
				case TouchEvent.ACTION_DOWN:
					if ((finito)) {
						SuoniSingleton.getInstance().playAperturaPorta();
						door1d.registerEntityModifier(new ParallelEntityModifier(new MoveXModifier(2, 244, 317),new AlphaModifier(2, 1,0)));
						door1s.registerEntityModifier(new ParallelEntityModifier(new MoveXModifier(2, 170, 97),new AlphaModifier(2, 1,0)));
						scene.registerTouchArea(door2);
						scene.unregisterTouchArea(door1d);
						scene.unregisterTouchArea(door1s);
					}
					break;
				default:
					consumato=false;
					break;

				}
				return consumato;
			}
		};

		door1d.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		scene.attachChild(door1d);
		door1d.setCurrentTileIndex(1);
		door1d.setVisible(false);
		door1d.setZIndex(5);

		/*** OGGETTI ***/
		oggettiTA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 400, 400, TextureOptions.BILINEAR);    		
		// The 400x400 image is split 4x4 into 100x100 tiles, and tile i is drawn in grid slot i,
		// so only the rotation is ever out of place.
		oggettiTR = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(oggettiTA, SceneManager.core, "puzzle.jpg", 0,0, 4,4);
		oggettiTA.load();

		mischia();

		for (int i=0;i<oggetti.length;i++) {
			int x=i%4;
			int y=i/4;
			// For example, i=6 gives column 2 and row 1, placed at (236, 225).
			oggetti[i]=new AnimatedSprite(x*100+36, y*100+125, oggettiTR, SceneManager.core.getVertexBufferObjectManager());
			oggetti[i].setCurrentTileIndex(i);
			oggetti[i].setZIndex(1);
			// Applies the scrambled angle from mischia before the tile is attached.
			posiziona(i);
			scene.registerTouchArea(oggetti[i]);
			scene.attachChild(oggetti[i]);				
		}


		/*** porta ***/	
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");

		mdoor2TA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 216, 512, TextureOptions.BILINEAR);    		
		mdoor2TR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mdoor2TA, SceneManager.core, "portanera2.png", 0, 0);
		mdoor2TA.load();

		door2 = new Sprite(153, 225, mdoor2TR, SceneManager.core.getVertexBufferObjectManager()) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				boolean consumato=true;
				switch(pSceneTouchEvent.getAction()) {
				case TouchEvent.ACTION_DOWN:
					SuoniSingleton.getInstance().playPassi();
					// Reachable only after a door half has been opened, because door2 is
					// registered as a touch area only there.
					nextLevel();
					break;
				default:
					consumato=false;
					break;

				}
				return consumato;
			}
		};
		door2.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		door2.setZIndex(4);
		door2.setScale(0.75f);
		door2.setVisible(false);
		scene.attachChild(door2);

		scene.sortChildren();
		scene.setOnAreaTouchListener(this);
	}

	private void mischia() {		
		for (int i=0;i<posizione.length;i++) {
			// nextInt(3)+1 yields 1 to 3 and never 0, so every tile starts out of place; a tile
			// starting at 1 needs three taps (1, 2, 3, then 0).
			posizione[i]=new Random().nextInt(3)+1;
		}
	}

	private void posiziona(int numeroPezzo) {
		oggetti[numeroPezzo].setRotation(posizione[numeroPezzo]*90);
	}

	private void ruota(final int numeroPezzo) {
		// Example: for a stored 2, fromAngle is 2 and toAngle is 3, so the tile animates from 180
		// to 270 degrees. The new value is stored before the animation so checkFinito sees it.
		final int fromAngle=posizione[numeroPezzo]%4;
		int toAngle=(posizione[numeroPezzo]+1)%4;
		// The tile is raised and the children sorted so that the tile, scaled up to 1.2, draws
		// over its neighbours. The later reset to 1 is not followed by a sort, so it takes effect
		// at the next sortChildren call.
		oggetti[numeroPezzo].setZIndex(2);
		scene.sortChildren();
		posizione[numeroPezzo]=toAngle;
		// rotate forward from 270 to 360 instead of spinning back to 0
		if (fromAngle==3&&toAngle==0)
			toAngle=4;
		oggetti[numeroPezzo].registerEntityModifier(
				new ParallelEntityModifier(
						new IEntityModifier.IEntityModifierListener() {
							
							@Override
							public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
							}
							
							@Override
							public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
								// Once the 0.5 second grow-and-turn ends, the tile shrinks back
								// from 1.2 to 1 over 0.2 seconds.
								oggetti[numeroPezzo].registerEntityModifier(new ScaleModifier(0.2f, 1.2f, 1f));								
							}
						}, 
						new ScaleModifier(0.5f, 1f, 1.2f), 
						new RotationModifier(0.5f, fromAngle*90, toAngle*90)
						));

		oggetti[numeroPezzo].setZIndex(1);

		// Runs at once rather than when the animation ends, so the door can start fading in while
		// the last tile is still turning.
		checkFinito();
	}

	@Override
	public Scene run() {
		return scene;
	}

	@Override
	public void unload() {
		// The guard keeps an already disposed scene from being disposed a second time.
		if (!scene.isDisposed())
			scene.dispose();
		mBackgroundTextureRegion.getTexture().unload();
		mDoor1TextureAtlas.unload();
		oggettiTA.unload();
		mdoor2TA.unload();
	}

	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent, ITouchArea pTouchArea, float pTouchAreaLocalX, float pTouchAreaLocalY) {
		boolean consumato=true;
		for (int i=0;i<oggetti.length;i++) {
			// Only ACTION_UP on one of the tiles counts; any other action or area returns false.
			// After the puzzle is solved the tiles are unregistered, so this path no longer runs.
			if ((pSceneTouchEvent.getAction()==TouchEvent.ACTION_UP)&&(pTouchArea==oggetti[i])) {
				SuoniSingleton.getInstance().playAggancio();
				ruota(i);
				return consumato;
			}
		}
		consumato=false;
		return consumato;
	}

	/**
	 * Stops at the first tile whose quarter-turn count is not 0; only an all-zero posizione counts
	 * as solved.
	 */
	private void checkFinito() {
		boolean corretto=true;
		for (int i=0;i<posizione.length;i++) {
			if (posizione[i]!=0) {
				corretto=false;
				break;
			}
		}
		if (corretto){
			SuoniSingleton.getInstance().playCampanelle();
			for (int i=0;i<oggetti.length;i++) {
				scene.unregisterTouchArea(oggetti[i]);
			}
			scene.registerTouchArea(door1s);
			scene.registerTouchArea(door1d);
			// door2, door1s and door1d all fade in from alpha 0 to 1 over 2 seconds while being
			// made visible.
			door2.registerEntityModifier(new AlphaModifier(2, 0, 1));
			door1s.registerEntityModifier(new AlphaModifier(2, 0, 1));
			door1d.registerEntityModifier(new AlphaModifier(2, 0, 1));
			door1s.setVisible(true);
			door1d.setVisible(true);		
			door2.setVisible(true);
			scene.sortChildren();
			// Set last, after the door halves are registered, which lets their touch handlers open
			// the door.
			finito=true;			
		}
	}

	private void nextLevel() {
		// Loads the scene with NUM_SCENA, records it through Utility.setNextLevel, and only then
		// unloads this scene's scene object and textures.
		SceneManager.loadScene(NUM_SCENA);
		Utility.setNextLevel(NUM_SCENA);
		unload();
	}



}
