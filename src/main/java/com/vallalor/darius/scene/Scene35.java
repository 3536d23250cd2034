/*
 * Builds and runs a puzzle scene. load() creates the scene and attaches a background, a door, a
 * leaves overlay, three wheels and an arrow, then waits for an accelerometer shake. The shake
 * hides the leaves and makes the wheels touchable. Each wheel tap turns that wheel one 30-degree
 * step and calls checkFinito(), which sets finito once every wheel matches its target and animates
 * the wheels away, with the last one registering the door. Tapping the door slides it open and
 * enables the arrow, whose tap calls nextLevel(). run() only returns the scene built by load(), so
 * load() must run first.
 */
package com.vallalor.darius.scene;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.quavetia.camille.irelia.MainSplashscreen2;
import com.vallalor.darius.common.SaccaListener;
import com.vallalor.darius.common.SaccaSingleton;
import com.vallalor.darius.common.SceneManager;
import com.vallalor.darius.common.ShakeEventListener;
import com.vallalor.darius.common.SuoniSingleton;
import com.vallalor.darius.common.Utility;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.khronos.opengles.GL10;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.FadeOutModifier;
import org.andengine.entity.modifier.IEntityModifier;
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
import org.andengine.util.modifier.IModifier;

public class Scene35 implements SaccaListener, IOnAreaTouchListener  {

	/**
	 * Builds the asset folder paths and is passed to initSacca, SceneManager.loadScene and
	 * Utility.setNextLevel.
	 */
	private static int NUM_SCENA = 35;

	Scene scene;

	// ---------------------------------------------
	// TEXTURE
	// ---------------------------------------------
    private ITextureRegion mBackgroundTextureRegion;
    private Sprite door1, door2, leaves;
    
	private ITextureRegion mDoor1TextureRegion;
	private BitmapTextureAtlas mDoor1TextureAtlas;
	
	private ITextureRegion leavesTR;
	private BitmapTextureAtlas leavesTA;
	
	private ITextureRegion door2TR;
	private BitmapTextureAtlas door2TA;
	
	// ruote
	Sprite ruote[] = new Sprite[3];
	/**
	 * Each wheel gets its own atlas loaded from the same image, so unload() has to release all
	 * three.
	 */
	private BitmapTextureAtlas ruoteTA[] = new BitmapTextureAtlas[3];
	private ITextureRegion ruoteTR[] = new ITextureRegion[3];
	int ruoteX[] = {0, 0, 330}; // posizioni X della scritta cliccabile
	int ruoteY[] = {20, 373, 300}; // posizioni Y della scritta cliccabile
	/**
	 * Targets are in 30-degree steps: 8, 9 and 3 mean 240, 270 and 90 degrees, so from the start a
	 * wheel needs 8, 9 and 3 taps.
	 */
	int rotazioneCorretta[] = {8, 9, 3}; // rotazione corretta della scritta
	/**
	 * Always kept in 0..11 by the modulo in onAreaTouched, so it can be compared directly with
	 * rotazioneCorretta.
	 */
	int rotazione[] = new int[3]; // rotazione attuale della scritta
	
	/**
	 * Once true, wheel taps are ignored and the door and arrow taps are accepted.
	 */
	boolean finito = false;
	
	private void init() {
		finito = false;
		
	}
	
	/**
	 * Resets state before building, so a reloaded scene starts unsolved with every wheel at step
	 * 0.
	 */
	public void load() {
		init();
		
		
		scene = new Scene();
		SaccaSingleton.getInstance().initSacca(scene, this, NUM_SCENA);		

		
	    // -------------------------------------------------------------
	    // CARICO LO SFONDO
	    // -------------------------------------------------------------
	    BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/scene"+NUM_SCENA+"/");
	    // A failed background read is only printed, and mBackgroundTextureRegion then stays unset
	    // for unload().
	    try{
	    	ITexture background = new BitmapTexture(SceneManager.core.getTextureManager(), new IInputStreamOpener() {
	    		@Override
	    		public InputStream open() throws IOException {
  		          return SceneManager.core.getAssets().open("gfx/scene"+NUM_SCENA+"/bg.png");
	    		}
	    	});

	    	background.load();
	    	mBackgroundTextureRegion = TextureRegionFactory.extractFromTexture(background);
	    	
    		Sprite backgroundSprite = new Sprite(0, 0, mBackgroundTextureRegion, SceneManager.core.getVertexBufferObjectManager());
    		scene.attachChild(backgroundSprite);
    		// Z-indices only take effect after sortChildren() at the end of load(): background 1,
    		// arrow 2, door 3, wheels 4, leaves 5 on top.
    		backgroundSprite.setZIndex(1);
	    }catch(IOException e){
	       e.printStackTrace();
	    }
	    
		// -------------------------------------------------------------------------------------
	    // PORTA
	    // -------------------------------------------------------------------------------------	
		mDoor1TextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 512, 512, TextureOptions.BILINEAR);
		mDoor1TextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mDoor1TextureAtlas, SceneManager.core, "door1.png", 0, 0);
		mDoor1TextureAtlas.load();
		// Alpha blending is set so the transparent parts of the door image show the background.
		door1 = new Sprite(75, 107, mDoor1TextureRegion, SceneManager.core.getVertexBufferObjectManager());
		door1.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		scene.attachChild(door1);
		door1.setZIndex(3);

		
		// -------------------------------------------------------------------------------------
	    // CARICO LE FOGLIA 
	    // -------------------------------------------------------------------------------------		
		leavesTA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 512, 256, TextureOptions.BILINEAR);
		leavesTR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(leavesTA, SceneManager.core, "leaves.png", 0, 0);
		leavesTA.load();
		// The leaves sit above the wheels (z 5 against 4) and stay there until a shake hides them.
		leaves = new Sprite(0, 490, leavesTR, SceneManager.core.getVertexBufferObjectManager());
		leaves.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

		scene.attachChild(leaves);
		leaves.setZIndex(5);
		
		// -------------------------------------------------------------------------------------
	    // CARICO LE RUOTE
	    // -------------------------------------------------------------------------------------
		for (int i=0; i<ruote.length; i++){
			ruoteTA[i] = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 160, 160, TextureOptions.BILINEAR);
			ruoteTR[i] = BitmapTextureAtlasTextureRegionFactory.createFromAsset(ruoteTA[i], SceneManager.core, "ruota.png", 0, 0);
			ruoteTA[i].load();
			// Wheels are attached but not registered as touch areas here; the shake listener
			// registers them.
			ruote[i] = new Sprite(ruoteX[i], ruoteY[i], ruoteTR[i], SceneManager.core.getVertexBufferObjectManager());
			
			scene.attachChild(ruote[i]);
			ruote[i].setZIndex(4);
			
			// Every wheel starts at step 0, which matches none of the targets.
			rotazione[i] = 0;
		}	
		
		// -------------------------------------------------------------------------------------
	    // FRECCE (door2)
	    // -------------------------------------------------------------------------------------			
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");

		// The arrow image comes from the shared gfx/ folder, so the asset base path is switched
		// first; later loads would also use gfx/.
		door2TA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 256, 512, TextureOptions.BILINEAR);
		door2TR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(door2TA, SceneManager.core, "freccia.png", 0, 0);
		door2TA.load();
		door2 = new Sprite(210, 180, door2TR, SceneManager.core.getVertexBufferObjectManager());
		door2.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

		
		// -------------------------------------------------------------------------------------
	    // SORTO I LAYERS
	    // -------------------------------------------------------------------------------------
	    door2.setZIndex(2);
	    // The arrow is drawn behind the door (z 2 against 3), so it shows once the door has faded
	    // and slid away.
	    scene.attachChild(door2);
	    
	    // Needed after setting z-indices; without it the children draw in the order they were
	    // attached.
	    scene.sortChildren();
	    
	    
        // At this point no touch area is registered, so taps do nothing until the shake.
        scene.setOnAreaTouchListener(this);
        
        // SceneManager.core serves as the Android Context for the sensor service.
        mSensorManager = (SensorManager) SceneManager.core.getSystemService(Context.SENSOR_SERVICE);
        mSensorListener = new ShakeEventListener();
        mSensorListener.setOnShakeListener(new ShakeEventListener.OnShakeListener() {
	      public void onShake() {
	    	  // Unregistering first makes the shake act once; a second shake would otherwise
	    	  // register the wheels again.
	    	  mSensorManager.unregisterListener(mSensorListener);
	    	  // The sensor calls on the UI thread: the scene is changed on the update thread.
	    	  SceneManager.core.runOnUpdateThread(new Runnable() {
	    		  @Override
	    		  public void run() {
	    			  SuoniSingleton.getInstance().playTenda();
	    			  // The wheels become touchable only in this step, after the leaves covering
	    			  // them are hidden.
	    			  leaves.registerEntityModifier(new AlphaModifier(2, 1, 0));
	    			  leaves.setVisible(false);
	    			  // ora abilito il tocco delle altre parti della scena
	    			  for (int i=0; i<ruote.length; i++)
	    				  scene.registerTouchArea(ruote[i]);
	    		  }
	    	  });
	      }
        });
 
        // add a listener to start shake detection
        mSensorManager.registerListener(mSensorListener, mSensorManager.getDefaultSensor(
            Sensor.TYPE_ACCELEROMETER),
            SensorManager.SENSOR_DELAY_UI);
	    
	}
	public Scene run() {
		return scene;
	}
	/**
	 * Stops shake detection before freeing every texture, covering a scene left before any shake.
	 */
	public void unload() {
		
		if (mSensorManager != null) {
			mSensorManager.unregisterListener(mSensorListener);
		}
		mBackgroundTextureRegion.getTexture().unload();
		mDoor1TextureAtlas.unload();
		leavesTA.unload();
		for (int i=0; i<ruoteTA.length; i++)
			ruoteTA[i].unload();
		door2TA.unload();
	}
	
	
    private ShakeEventListener mSensorListener ;
    private SensorManager mSensorManager;
	
	
	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent, ITouchArea pTouchArea, float pTouchAreaLocalX, float pTouchAreaLocalY) {
		
		// muovo una delle ruote
		for (int i=0; i<ruote.length; i++){
			// The !finito check freezes the wheels once solved, while their exit animation runs.
			if (pTouchArea == ruote[i] && !finito) {
				if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP){
					SuoniSingleton.getInstance().playRuota2();
		            // Worked example: at step 11 da is 330, the step wraps to 0, and a would be 0,
		            // so it is set to 360 and the wheel keeps turning forward instead of spinning
		            // back 330 degrees.
		            final float da = rotazione[i]*30;
		            rotazione[i] = (rotazione[i]+1) % 12;
		            float a = rotazione[i]*30;
		            if (a==0) 
		            	a = 360;
		            ruote[i].registerEntityModifier(new RotationModifier(0.5f, da, a));
					// The check uses the new step at once, without waiting for the 0.5 second turn
					// to finish.
					checkFinito();
					return true;
				}
			}
		}
		
		// click sulla freccia
		if (pTouchArea == door2 && finito) {
			// Only a finished tap (ACTION_UP) moves on, so a press that is dragged away does not.
			if (pSceneTouchEvent.isActionUp()){
				SuoniSingleton.getInstance().playPassi();
				nextLevel();
			}
		}
		
		// apro la porta
		if (pTouchArea == door1 && finito) {
			if (pSceneTouchEvent.isActionUp()){
				// Centres the door on the camera width, minus 5, then slides it one door width
				// left while fading it out over 2 seconds.
				final float finalX = (MainSplashscreen2.CAMERA_WIDTH - mDoor1TextureRegion.getWidth())/2-5;
				door1.registerEntityModifier(new ParallelEntityModifier(
						new FadeOutModifier(2), 
						new MoveXModifier(2, finalX, finalX-mDoor1TextureRegion.getWidth())));
				SuoniSingleton.getInstance().playAperturaPorta();
				
				// attivo la freccia e tolgo il touch della porta
				scene.registerTouchArea(door2);
				// The arrow becomes tappable and the door stops taking taps, so it cannot be
				// opened twice.
				door2.setVisible(true);
				scene.unregisterTouchArea(door1);
				return true;
			}
		}
		
		
		return false;
	}
	
	
    /**
     * Asks SceneManager to load using this scene's number, records level progress, then frees this
     * scene's textures.
     */
    private void nextLevel() {
		SceneManager.loadScene(NUM_SCENA);
		Utility.setNextLevel(NUM_SCENA);
		unload();
    	
    }
	
	private void checkFinito() {
		boolean corretto = true;
		// Stops at the first wheel whose step differs from its target.
		for (int i=0; i<rotazione.length; i++){
			if (rotazione[i] != rotazioneCorretta[i]){
				corretto = false;
				break;
			}
		}
		
		// Sets finito before the wheel animations start, so taps during the 4-second exit are
		// already ignored.
		if (corretto){
			// rotazione termiinata, fo fa caire le ruote!!!!!!
			SuoniSingleton.getInstance().playCampanelle();
			finito = true;
			
			for (int i=0; i<ruote.length; i++){
				final int indice = i;
				// Each wheel shrinks to half size in 2 seconds, then fades out in 2 more; the
				// listener hides it when the sequence ends.
				ruote[i].registerEntityModifier(
					new SequenceEntityModifier(
						new IEntityModifier.IEntityModifierListener() {
							@Override
							public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {}
							@Override
							public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
								ruote[indice].setVisible(false);
								// The door becomes touchable only after a wheel has shrunk for 2
								// seconds and then faded for 2 more. Only the last wheel registers
								// it, so one unregister stops it taking taps.
								if (indice == ruote.length - 1)
									scene.registerTouchArea(door1);
							}
						},
						new ScaleModifier(2, 1, 0.5f),
						new AlphaModifier(2, 1, 0)
					)
				);
			}
			
		}
	}
	

}
