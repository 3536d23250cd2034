/*
 * Builds a puzzle screen where three rotating beams must each overlap their own obstacle at the
 * same moment before the door can be opened. load creates the sprites and starts beam 0 turning
 * forever. It ties beam 1 to an accelerometer shake and beam 2 to a tap, then registers a
 * per-frame handler that runs verificaCollisione and sets the shared fine flag. onAreaTouched
 * reads fine and the corretto flag to step through three taps: dissolve the beams, shatter the
 * door, then follow the revealed arrow to nextLevel. unload stops the handler and sensor listener
 * and frees every texture load created.
 */
package com.vallalor.darius.scene;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.vallalor.darius.common.CoolDown;
import com.vallalor.darius.common.ParticlesSingleton;
import com.vallalor.darius.common.SaccaListener;
import com.vallalor.darius.common.SaccaSingleton;
import com.vallalor.darius.common.SceneManager;
import com.vallalor.darius.common.ShakeEventListener;
import com.vallalor.darius.common.SuoniSingleton;
import com.vallalor.darius.common.Utility;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.khronos.opengles.GL10;

import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.FadeOutModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.RotationAtModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.particle.SpriteParticleSystem;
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
import org.andengine.util.modifier.IModifier;

public class Scene37 implements SaccaListener, IOnAreaTouchListener {
	// ==========================================================================
	// VARIABILI STATICHE E PUBBLICHE
	// ==========================================================================
	private static int NUM_SCENA = 37;

	// ==========================================================================
	// VARIABILI E OGGETTI PRIVATI E PUBBLICI
	// ==========================================================================
	Scene scene;
	private ITextureRegion mBackgroundTextureRegion;
	private BitmapTextureAtlas mDoor1TextureAtlas;
	private ITextureRegion mDoor1TextureRegion;
	private Sprite door1;
	private BitmapTextureAtlas door2TA;
	private ITextureRegion door2TR;
	private Sprite door2;
	private BitmapTextureAtlas ruoteTA;
	private ITextureRegion ruoteTR;
	IUpdateHandler collisioneHandler;
	SpriteParticleSystem particleSystem;

	// shake Ruote
	private SensorManager mSensorManager;
	private ShakeEventListener mSensorListener;

	// nuovi oggetti
	boolean fine = false;

	/**
	 * Beam i pairs with obstacle i, and i is also stored as the beam's user data. The arrays below
	 * give each beam's start position and the seconds one full turn takes: beam 0 loops every 15
	 * s, beam 1 turns once per shake in 5 s, beam 2 turns once per tap in 10 s.
	 */
	Sprite[] ruote = new Sprite[3];
	int[] xElementi = { 230, 120, 345 };
	int[] yElementi = { 80, 505, 505 };
	int[] tempoRotazione = { 15, 5, 10 };

	// ostacoli
	int[] xOstacoli = { 222, 103, 335 };
	/**
	 * Obstacle positions, matched by index to ruote; the images ostacolo0.png to ostacolo2.png are
	 * loaded into these slots.
	 */
	int[] yOstacoli = { 172, 368, 368 };
	Sprite[] ostacoli = new Sprite[3];
	BitmapTextureAtlas[] ostacoliTA = new BitmapTextureAtlas[3];
	ITextureRegion[] ostacoliTR = new ITextureRegion[3];

	/**
	 * Set by the first door tap made while all beams hit. After that the collision check is
	 * stopped and further door taps take the later branches of onAreaTouched.
	 */
	boolean corretto = false;
	
	/**
	 * One CoolDown per beam, gating the explosion spawned while that beam touches its obstacle.
	 */
	CoolDown[] coolDown = new CoolDown[3];

	/**
	 * Resets both flags and builds new CoolDown objects, so a reloaded scene starts from the
	 * unsolved state.
	 */
	private void init() {
		corretto = false;
		fine = false;
		for (int i = 0; i < coolDown.length; i++) {
			coolDown[i] = new CoolDown(); 
		}

	}

	@Override
	public void load() {
		init();
		scene = new Scene();
		// The inventory singleton is handed this scene, this listener and the scene number before
		// any sprite is added.
		SaccaSingleton.getInstance().initSacca(scene, this,NUM_SCENA);
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/scene37/");

		// background*****************************************************************BACKGROUND
		try {
			// The background is opened by its full asset path, so it does not depend on the base
			// path set above. If opening fails, the error is only printed and
			// mBackgroundTextureRegion stays unset.
			ITexture backgroundTexture = new BitmapTexture(
					SceneManager.core.getTextureManager(),
					new IInputStreamOpener() {
						@Override
						public InputStream open() throws IOException {
							return SceneManager.core.getAssets().open(
									"gfx/scene37/bg.jpg");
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
				SceneManager.core.getTextureManager(), 512, 512,
				TextureOptions.BILINEAR);
		mDoor1TextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(mDoor1TextureAtlas, SceneManager.core,
						"door.png", 0, 0);
		mDoor1TextureAtlas.load();
		door1 = new Sprite(110, 180, mDoor1TextureRegion,
				SceneManager.core.getVertexBufferObjectManager());
		// Standard alpha blending, so transparent PNG pixels and later fades show the layers
		// underneath.
		door1.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		scene.attachChild(door1);
		// The door at z 3 sits above the arrow at z 2, so the arrow is hidden until the door fades
		// out.
		door1.setZIndex(3);
		// The door is tappable from the start; what a tap does depends on fine and corretto.
		scene.registerTouchArea(door1);

		// Ruote
		ruoteTA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(),
				32, 128, TextureOptions.BILINEAR);
		ruoteTR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
				ruoteTA, SceneManager.core, "beam.png", 0, 0);
		
		
		ruoteTA.load();
		
		
		for (int i = 0; i < ruote.length; i++) {
			ruote[i] = new Sprite(xElementi[i], yElementi[i], ruoteTR,
					SceneManager.core.getVertexBufferObjectManager());
			ruote[i].setUserData(i);
			ruote[i].setBlendFunction(GL10.GL_SRC_ALPHA,
					GL10.GL_ONE_MINUS_SRC_ALPHA);
			
			// Beams draw at z 9, above the obstacles at z 6.
			ruote[i].setZIndex(9);
			
			
			
			scene.attachChild(ruote[i]);

			//ostacoli
			ostacoliTA[i] = new BitmapTextureAtlas(
					SceneManager.core.getTextureManager(), 180, 180,
					TextureOptions.BILINEAR);
			ostacoliTR[i] = BitmapTextureAtlasTextureRegionFactory
					.createFromAsset(ostacoliTA[i], SceneManager.core,
							"ostacolo" + i+ ".png", 0, 0);
			ostacoliTA[i].load();
			ostacoli[i] = new Sprite(xOstacoli[i], yOstacoli[i],
					ostacoliTR[i], SceneManager.core
							.getVertexBufferObjectManager());
			scene.attachChild(ostacoli[i]);
			ostacoli[i].setBlendFunction(GL10.GL_SRC_ALPHA,
					GL10.GL_ONE_MINUS_SRC_ALPHA);
			ostacoli[i].setZIndex(6);
			
			
			
		}
		// touch ruota a destra
		scene.registerTouchArea(ruote[2]);
		
		//rotazioni continue
		ruote[0].registerEntityModifier(new LoopEntityModifier(new
		RotationAtModifier(tempoRotazione[0], 0, 360, 12,
				0)));
		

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
		// The arrow gets no touch area here; it is registered only when the door is shattered.
		door2 = new Sprite(210, 220, door2TR,
				SceneManager.core.getVertexBufferObjectManager());
		door2.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		door2.setZIndex(2);
		scene.attachChild(door2);

		// Needed after all the setZIndex calls, since z index changes the draw order only once the
		// children are sorted.
		scene.sortChildren();

		scene.setOnAreaTouchListener(this);
		
		
		//shake
		mSensorManager = (SensorManager) SceneManager.core.getSystemService(Context.SENSOR_SERVICE);
		// Listens on the accelerometer at UI rate; the registration made below stays active until
		// unload removes it.
		mSensorListener = new ShakeEventListener();
		mSensorListener.setOnShakeListener(new ShakeEventListener.OnShakeListener() {
			@Override
			public void onShake() {
				// Each shake starts one 0–360° turn about local point (12, 0) lasting 5 s. It is
				// not looped, so the beam stops after one turn. The sensor calls on the UI thread, so
				// the modifier is registered on the update thread.
				SceneManager.core.runOnUpdateThread(new Runnable() {
					@Override
					public void run() {
						ruote[1].registerEntityModifier(new RotationAtModifier(tempoRotazione[1], 0, 360, 12,
								0));
					}
				});
				
				
				SuoniSingleton.getInstance().playRuota2();
			}
		});
		
		mSensorManager.registerListener(mSensorListener,
				mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_UI);

		
		//controlloCollisioni
		collisioneHandler = new IUpdateHandler() {
			@Override
			public void onUpdate(float pSecondsElapsed) {
				// Runs every engine frame until the first door branch or unload unregisters the
				// handler.
				verificaCollisione();
				
			}
			
		

			@Override
			public void reset() {
				
			}
		};
		SceneManager.core.getEngine().registerUpdateHandler(collisioneHandler);
		
		
		

	}




	
	/**
	 * Checks every beam against its own obstacle. A beam that hits is tinted red, and an explosion
	 * is spawned 20 px in from the obstacle's position whenever that beam's CoolDown allows it;
	 * nothing here restores the tint. fine ends true only when all three hit in the same frame.
	 * For example, beams 0 and 2 touching while beam 1 has already turned past its obstacle gives
	 * fine = false.
	 */
	private void verificaCollisione() {
		boolean finito = true;
		for (int i = 0; i < ruote.length; i++) {
			if(!ruote[i].collidesWith(ostacoli[i]) )
				finito = false;
			else
			{
				ruote[i].setColor(Color.RED);
				if(coolDown[i].checkValidity())
					ParticlesSingleton.getInstance().createExplosion(ostacoli[i].getX()+20, ostacoli[i].getY()+20, ostacoli[i].getParent(), 10);
			}
				
		}
		if(finito)
			fine = true;
		else
			fine = false;
		
	}



	@Override
	public Scene run() {
		return scene;
	}

	@Override
	public void unload() {
		// Callbacks are stopped first; then every texture created in load is unloaded.
		SceneManager.core.getEngine().unregisterUpdateHandler(collisioneHandler);
		if (mSensorManager != null) {
			mSensorManager.unregisterListener(mSensorListener);
		}
		mBackgroundTextureRegion.getTexture().unload();
		mDoor1TextureAtlas.unload();
		ruoteTA.unload();
		for (int i = 0; i < ostacoliTA.length; i++)
			ostacoliTA[i].unload();
		door2TA.unload();
	}

	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
			ITouchArea pTouchArea, float pTouchAreaLocalX,
			float pTouchAreaLocalY) {

		// Only a finger release acts. Branch order matters: the first door branch needs !corretto,
		// so once it has run, later door taps fall through to the shatter branch.
		if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP) {
			// oggetto sulla destra
			if(pTouchArea == ruote[2])	{
				SuoniSingleton.getInstance().playRuota2();
				// Beam 2 makes one turn over 10 s around the same local pivot (12, 0) used by the
				// other beams.
				ruote[2].registerEntityModifier(new RotationAtModifier(tempoRotazione[2], 0, 360, 12,
						0));
				
				return true;
			}
			
			else if (pTouchArea == door1   &&  fine && !corretto) {
				SuoniSingleton.getInstance().playCampanelle();
				for ( int i = 0; i<ruote.length; i++) {
					
					// Final copy of i for the listener, which runs after the loop has ended.
					final int indice = i;
					// The sequence scales from 1 to 0.5 over 2 s, then fades alpha from 1 to 0
					// over 2 s. After those 4 s the listener hides the beam and its obstacle and
					// drops the beam's touch area.
					ruote[i].registerEntityModifier(new 
							SequenceEntityModifier(
									new IEntityModifier.IEntityModifierListener() {
										
									
										@Override
										public void onModifierStarted(
												IModifier<IEntity> pModifier,
												IEntity pItem) {
										}
										
									
										@Override
										public void onModifierFinished(
												IModifier<IEntity> pModifier,
												IEntity pItem) {
											ruote[indice].setVisible(false);
											ostacoli[indice].setVisible(false);
											scene.unregisterTouchArea(ruote[indice]);
											
										}
									 },
				
					
					new ScaleModifier(2,1,.5f),
					new AlphaModifier(2,1,0)));
				
				}
				corretto = true;
				// Collision checks stop here, so fine no longer changes and no more explosions
				// spawn.
				SceneManager.core.getEngine().unregisterUpdateHandler(collisioneHandler);
				return true;
			}
			
			else if (pTouchArea == door1  &&  corretto ) {
				SuoniSingleton.getInstance().playVetro();
				// The door fades over 5 s, uncovering the arrow, which becomes tappable only from
				// this point.
				door1.registerEntityModifier(new FadeOutModifier(5));
				// The explosion uses the fixed point (230, 300) rather than the door's own
				// position.
				ParticlesSingleton.getInstance().createBigExplosion(230, 300, door1.getParent(), 10);
				scene.unregisterTouchArea(door1);
				scene.registerTouchArea(door2);
				return true;
				
			}
			
			else if (pTouchArea == door2  &&  corretto ) {
				SuoniSingleton.getInstance().playPassi();
				nextLevel();
				return true;
				
			}

		}
		return false;
	}

	/**
	 * Asks SceneManager to load using this scene's number, records progress through Utility, then
	 * frees this scene's resources.
	 */
	private void nextLevel() {
		SceneManager.loadScene(NUM_SCENA);
		Utility.setNextLevel(NUM_SCENA);
		unload();
		
	}

}
