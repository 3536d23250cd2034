/*
 * Builds and runs a puzzle scene in which the player must touch nine plate buttons in index order
 * 0 to 8, helped by a looping hint sprite that shows each plate's tile in turn. load() creates the
 * textures and sprites, registers the buttons as touch areas and starts the hint timer.
 * onAreaTouched routes touches to changeState until the sequence is complete. Only then is door1
 * made touchable; opening it enables door2, and touching door2 moves on through nextLevel. The
 * touch handling depends on finito, prossimo and the order in which the doors' touch areas are
 * registered.
 */
package com.vallalor.darius.scene;

import android.os.CountDownTimer;

import com.quavetia.camille.irelia.MainSplashscreen2;
import com.vallalor.darius.common.SaccaListener;
import com.vallalor.darius.common.SaccaSingleton;
import com.vallalor.darius.common.SceneManager;
import com.vallalor.darius.common.SuoniSingleton;
import com.vallalor.darius.common.Utility;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.khronos.opengles.GL10;

import org.andengine.entity.modifier.MoveXModifier;
import org.andengine.entity.modifier.RotationModifier;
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

/**
 * Scene controller that receives area touches for its own scene and is also passed to
 * SaccaSingleton as the scene's listener.
 */
public class Scene17 implements IOnAreaTouchListener, SaccaListener {

	private static int NUM_SCENA = 17;
	private static int numeroTotaleBottoni = 9;
	private ITextureRegion mBackgroundTextureRegion, mDoor1TextureRegion, mDoor2TextureRegion;
	private Scene scene;
	private BitmapTextureAtlas mDoor1TextureAtlas, mDoor2TextureAtlas;
	private Sprite door1, door2;
	AnimatedSprite riferimento;
	private TiledTextureRegion piattoTR;
	private BitmapTextureAtlas piattoTA;
	
	/**
	 * One texture region and atlas per button, indexed like bottoni, so bottoni[i] always shows
	 * asset numeriString[i] + ".png".
	 */
	private ITextureRegion[] piattiTR = new ITextureRegion[numeroTotaleBottoni];  
	private BitmapTextureAtlas[] piattiTA = new BitmapTextureAtlas[numeroTotaleBottoni];
	private String[] numeriString = { "1", "2", "3" ,"4", "5", "6", "7", "8", "9" };

	/**
	 * Counts hint ticks since load; the hint step is contatore % 10.
	 */
	int contatore = 0;
		
	Sprite[] bottoni = new Sprite[numeroTotaleBottoni];
	int[] stato = new int[numeroTotaleBottoni];
	
	public CountDownTimer tempo = null;

	/**
	 * Expected press order by bottoni index; prossimo is the position in it of the next press to
	 * match.
	 */
	int sequenzaCorretta[] = {0, 1, 2, 3, 4, 5, 6, 7, 8};
	int prossimo = 0;
	boolean finito = false;
	
	/**
	 * Resets per-visit state so that calling load() again after unload() starts a fresh puzzle.
	 */
	private void init() {
		finito = false;
		prossimo = 0;
		tempo = null;
		contatore = 0;
	}
	
	public void load() {
		init();
		
		scene = new Scene();

		SaccaSingleton.getInstance().initSacca(scene, this, NUM_SCENA);

		// The base path set here applies to the door, hint and plate assets loaded below; it must
		// be switched before portanera2.png, which is read from gfx/.
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/scene17/");
		try {
			final ITexture backgroundTexture = new BitmapTexture(SceneManager.core.getTextureManager(), new IInputStreamOpener() {
				@Override
				public InputStream open() throws IOException {
					return SceneManager.core.getAssets().open("gfx/scene17/bg.png");
				}
			});
			backgroundTexture.load();
			mBackgroundTextureRegion = TextureRegionFactory.extractFromTexture(backgroundTexture); // facciamo la texture come una texture region per poi usarla
			
			Sprite backgroundSprite = new Sprite(0,0, mBackgroundTextureRegion, SceneManager.core.getVertexBufferObjectManager());
			scene.attachChild(backgroundSprite);
			// Z-indexes only take effect after scene.sortChildren(): door2 (1) and door1 (2) sit
			// under the background (3), and the buttons and hint (4) sit above it.
			backgroundSprite.setZIndex(3);
		} catch (IOException e) {
			e.printStackTrace();
		}

		
		mDoor1TextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 256, 512, TextureOptions.BILINEAR);
		mDoor1TextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mDoor1TextureAtlas, SceneManager.core, "door.png", 0, 0);
		mDoor1TextureAtlas.load();		
				
		door1 = new Sprite(140, 185, mDoor1TextureRegion, SceneManager.core.getVertexBufferObjectManager());
		door1.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		door1.setZIndex(2);
		scene.attachChild(door1);
		
		piattoTA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 512, 64, TextureOptions.BILINEAR);
		// Nine tiles in one row, one per plate, selected by the hint loop through
		// setCurrentTileIndex.
		piattoTR = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(piattoTA, SceneManager.core, "riferimento.png", 0, 0, 9, 1);
		piattoTA.load();
		
		riferimento = new AnimatedSprite(220, 150, piattoTR, SceneManager.core.getVertexBufferObjectManager());
		riferimento.setZIndex(4);
		scene.attachChild(riferimento);
		
		for(int i=0; i < piattiTA.length; i++) {
			piattiTA[i] = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 128, 128, TextureOptions.BILINEAR);
			
			piattiTR[i] = BitmapTextureAtlasTextureRegionFactory.createFromAsset(piattiTA[i], SceneManager.core, numeriString[i] + ".png", 0, 0);
			piattiTA[i].load();	
		}
		
		// Buttons are placed in three groups of three: a left column, a bottom row and a right
		// column. The array index, not the screen position, decides the required order.
		bottoni[8] = new Sprite(30, 390, piattiTR[8], SceneManager.core.getVertexBufferObjectManager());
		bottoni[5] = new Sprite(30, 280, piattiTR[5], SceneManager.core.getVertexBufferObjectManager());
		bottoni[7] = new Sprite(30, 170, piattiTR[7], SceneManager.core.getVertexBufferObjectManager());
		
		bottoni[3] = new Sprite(100, 530, piattiTR[3], SceneManager.core.getVertexBufferObjectManager());
		bottoni[4] = new Sprite(210, 530, piattiTR[4], SceneManager.core.getVertexBufferObjectManager());
		bottoni[1] = new Sprite(320, 530, piattiTR[1], SceneManager.core.getVertexBufferObjectManager());
		
		bottoni[6] = new Sprite(360, 170, piattiTR[6], SceneManager.core.getVertexBufferObjectManager());
		bottoni[2] = new Sprite(360, 280, piattiTR[2], SceneManager.core.getVertexBufferObjectManager());
		bottoni[0] = new Sprite(360, 390, piattiTR[0], SceneManager.core.getVertexBufferObjectManager());
		
		for(int i=0; i < bottoni.length; i++) {			
			bottoni[i].setAlpha(1.0f);
			stato[i] = 0;
			scene.attachChild(bottoni[i]);
			bottoni[i].setZIndex(4);
			
			scene.registerTouchArea(bottoni[i]);
		}

		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
		
		mDoor2TextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 256, 512, TextureOptions.BILINEAR);
		mDoor2TextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mDoor2TextureAtlas, SceneManager.core, "portanera2.png", 0, 0);
		mDoor2TextureAtlas.load();
				
		door2 = new Sprite(140, 200, mDoor2TextureRegion, SceneManager.core.getVertexBufferObjectManager());
		door2.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		door2.setZIndex(1);
		scene.attachChild(door2);
		
		scene.setOnAreaTouchListener(this);
        scene.sortChildren();	
        
		// CountDownTimer delivers its callbacks through the Looper of the thread that creates it,
		// so the timer is built on the UI thread.
		SceneManager.core.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				initRipetizioneColori();
			}
		});
		
	}
	
	private void initRipetizioneColori() {
		// The timer lasts 9 × 1000 ms with one tick per second, and onFinish restarts it, so the
		// hint cycles for as long as the scene is loaded.
		tempo = new CountDownTimer(sequenzaCorretta.length* 1000, 1000) {

		     public void onTick(long millisUntilFinished) {
		    		// The tick comes on the UI thread, so the reference is changed on the update thread.
		    		SceneManager.core.runOnUpdateThread(new Runnable() {
		    			@Override
		    			public void run() {
		    				// Cycles over ten steps: a value of 0 spins the hint sprite, and
		    				// values 1 to 9 show tiles 0 to 8. For example, contatore 10 gives 0
		    				// and a spin, and contatore 11 gives tile 0.
		    				int numero = contatore%(bottoni.length+1);
		    				if(numero == 0) {
		    					riferimento.registerEntityModifier(new RotationModifier(1.0f, 0, 360));
		    				} 
		    				else {
		    					riferimento.setCurrentTileIndex(numero-1);
		    				}
		    				contatore++;
		    			}
		    		});
		            
		     }

		     public void onFinish() {
		         start();
		     }
		  };
		
		tempo.start();
	}

	@Override
	public Scene run() {
		return scene;
	}

	@Override
	public void unload() {
		// door1 and door2 are unregistered here because they may have been registered as touch
		// areas during play; the buttons are not unregistered.
		scene.unregisterTouchArea(door1);
		scene.unregisterTouchArea(door2);
		// The hint loop restarts itself from onFinish, so it is stopped here.
		if(tempo != null) tempo.cancel();
		mBackgroundTextureRegion.getTexture().unload();
		mDoor1TextureAtlas.unload();
		piattoTA.unload();
		for(int i=0; i < piattiTA.length; i++) {
			piattiTA[i].unload();
		}
		mDoor2TextureAtlas.unload();
		
		if(!scene.isDisposed()) {
			scene.dispose();
		}

	}

	
	@Override
	public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final ITouchArea pTouchArea, final float pTouchAreaLocalX,
			final float pTouchAreaLocalY) {
		// Only ACTION_DOWN is handled, so each touch counts once; every path except the door1
		// opening returns false.
		switch(pSceneTouchEvent.getAction()) {
		case TouchEvent.ACTION_DOWN:
			// door1 becomes a touch area only when the sequence is completed, and finito is
			// checked again here.
			if(pTouchArea == door1 && finito) {
				
				SuoniSingleton.getInstance().playAperturaPorta();

				// Starts from the horizontally centred door position minus 5 px and slides left by
				// one door width over 2 s. Only after this is door2 registered, and door1 is
				// dropped so it cannot reopen.
				float x = (MainSplashscreen2.CAMERA_WIDTH - (mDoor1TextureRegion.getWidth())) / 2 - 5;
				door1.registerEntityModifier(new MoveXModifier(2.0f, x, x - mDoor1TextureRegion.getWidth()));
				scene.registerTouchArea(door2);
				scene.unregisterTouchArea(door1);
				return true;
			}
			if(pTouchArea == door2) {
				SuoniSingleton.getInstance().playPassi();
				nextLevel();
			}

			else if(!finito) {
				changeState(pTouchArea);
			}
		}
		return false;
	}

	
	private void changeState(final ITouchArea bottone) {
		int indice=0;

		// Finds the index of the touched sprite; if nothing matches, indice stays 0.
		for(int i=0;i<bottoni.length;i++) {
			if(bottone==bottoni[i]) {
				indice=i;
			}
		}
		
		// Resets the rotation so that a button pressed again mid-spin starts its 360° turn from 0.
		bottoni[indice].setRotation(0f);
		bottoni[indice].registerEntityModifier(new RotationModifier(0.5f, 0, 360));
		SuoniSingleton.getInstance().playPiatti();


		// A correct press advances the position, and any wrong press restarts it from the
		// beginning. For example, pressing 0, 1, 2 gives prossimo 3, and then pressing 5 gives 0.
		// The wrong press does not count as a new first press, even when it is index 0.
		if(sequenzaCorretta[prossimo] == indice) {
			prossimo++;
		}
		else if(prossimo != 0) 
			prossimo = 0;

		// Reached only after all nine presses match in a row, which makes prossimo equal 9.
		if (prossimo == sequenzaCorretta.length) {
			
			for(int i=0;i<bottoni.length;i++) {
				bottoni[i].registerEntityModifier(new RotationModifier(2.0f, 0, 360));
			}
			finito = true;
			SuoniSingleton.getInstance().playCampanelle();
			scene.registerTouchArea(door1);
		}
		
		
	}
	
	private void nextLevel() {
		// Hands NUM_SCENA to SceneManager and Utility before unload() releases this scene's
		// textures and disposes the scene.
		SceneManager.loadScene(NUM_SCENA);
		Utility.setNextLevel(NUM_SCENA);

		unload();
	}
}
