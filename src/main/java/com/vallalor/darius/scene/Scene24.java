/*
 * Runs a tilt-and-tap puzzle scene. load builds an AndEngine scene with a background, a two-frame
 * door, a second door behind it and four skull sprites, and registers for orientation sensor
 * events. onSensorChanged turns pitch and roll into one of five tilt directions held in
 * statoAttuale, which onAreaTouched reads when a skull is released. Skulls must be released in
 * index order, each while the device is tilted as soluzione requires; a wrong skull or a wrong
 * tilt resets the count. After all four, tapping door1 slides it away and enables door2, and
 * tapping door2 calls unload and moves to the next level.
 */
package com.vallalor.darius.scene;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.GLES20;
import android.view.Display;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.WindowManager;

import com.quavetia.camille.irelia.MainSplashscreen2;
import com.vallalor.darius.common.SaccaListener;
import com.vallalor.darius.common.SaccaSingleton;
import com.vallalor.darius.common.SceneManager;
import com.vallalor.darius.common.SuoniSingleton;
import com.vallalor.darius.common.Utility;

import java.io.IOException;
import java.io.InputStream;

import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.MoveXModifier;
import org.andengine.entity.modifier.MoveYModifier;
import org.andengine.entity.modifier.RotationModifier;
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

/**
 * Serves as the scene's area-touch listener for the skulls and as the orientation sensor listener;
 * run returns null until load has built the scene.
 */
public class Scene24 implements SaccaListener, SensorEventListener, IOnAreaTouchListener {
	
	private static int NUM_SCENA = 24;
	
	private Scene scene;
	
	/**
	 * Obtained and registered in load, and unload unregisters through it, so unload must follow
	 * load.
	 */
	SensorManager sensorManager = null;
	
	/**
	 * Tilt directions computed by onSensorChanged; NIENTE means that no direction matched within
	 * tolerance.
	 */
	static int NIENTE = 0, ALTO = 1, SINISTRA = 2, DESTRA = 3, BASSO = 4;
	
	/**
	 * Latest tilt direction from the sensor; touches never clear it, so each skull release is
	 * judged against the most recent reading.
	 */
	int statoAttuale = NIENTE;
	
	/**
	 * One looping bob per skull, created when that skull is pressed correctly and kept so
	 * resetBottoni can remove it.
	 */
	IEntityModifier[] oscillazioni = new IEntityModifier[4];
	
	private BitmapTextureAtlas[] skullTA = new BitmapTextureAtlas[4];
	private ITextureRegion[] skullTR = new ITextureRegion[4];
	
	private Sprite[] skull = new Sprite[4];
	
	private ITextureRegion mBackgroundTextureRegion;
	
	TiledTextureRegion mDoor1TextureRegion;
	private BitmapTextureAtlas mDoor1TextureAtlas;
	
	private BitmapTextureAtlas mdoor2TA;
	private ITextureRegion mdoor2TR;
	
	AnimatedSprite door1;
	
	/**
	 * Half-width, in degrees, of the window that verificaLimiti accepts around each target angle.
	 */
	int tolleranza = 60;
	
	/**
	 * Set once all four skulls are solved; until then door1's touch handler does nothing.
	 */
	boolean finito = false;
	
	/**
	 * Skull positions by index, also the base y of each skull's bob: 0 top centre, 1 left, 2
	 * right, 3 bottom centre.
	 */
	int[] xPosizioni = {213,40,385,213};
	int[] yPosizioni = {12,300,300,520};
	
	/**
	 * Required tilt for skulls 0, 1, 2 and 3 in that order, indexed by sequenza.
	 */
	int[] soluzione = {ALTO, SINISTRA, DESTRA, ALTO};
	
	private Sprite door2;
	
	/**
	 * Number of skulls solved so far, which is also the index of the skull expected next.
	 */
	int sequenza = 0;
	
	/**
	 * load calls this first, so reloading the scene starts a fresh puzzle.
	 */
	public void init(){
		statoAttuale = NIENTE;
		sequenza = 0;
		finito = false;
	}

	@Override
	public void load() {
		
		init();
		
		scene = new Scene();
	
		sensorManager = (SensorManager) SceneManager.core.getSystemService(Context.SENSOR_SERVICE);
        // TYPE_ORIENTATION delivers azimuth, pitch and roll in degrees; values[1] and values[2]
        // are read in onSensorChanged.
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_GAME);
		
		SaccaSingleton.getInstance().initSacca(scene,this,NUM_SCENA);
		
		// carico la grafica
			
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/scene24/");
		
		try {
			
			// creo la bitmap di background
			
			ITexture backgroundTexture = new BitmapTexture(SceneManager.core.getTextureManager(), new IInputStreamOpener() {
							@Override
							public InputStream open() throws IOException {
								// Opened by full asset path, so the background does not depend on
								// the factory base path.
								return SceneManager.core.getAssets().open("gfx/scene24/bg.png");
							}
						});
			backgroundTexture.load();
			this.mBackgroundTextureRegion = TextureRegionFactory.extractFromTexture(backgroundTexture);
			
			// creo lo sprite di sfondo
			
			Sprite backgroundSprite = new Sprite(0, 0, this.mBackgroundTextureRegion,
			SceneManager.core.getVertexBufferObjectManager());
			scene.attachChild(backgroundSprite);
			backgroundSprite.setZIndex(3);
		
		} catch (IOException e1) {
			// If bg.png cannot be opened, the trace is printed and the rest of the scene is still
			// built.
			e1.printStackTrace();
		}	
		
		///////////// *** INIZIO PORTA 1 ***

		mDoor1TextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 512, 512, TextureOptions.BILINEAR);    
		// door2.png is resolved under gfx/scene24/ and split into two side-by-side frames; frame 0
		// shows until checkFinito switches to frame 1.
		mDoor1TextureRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(mDoor1TextureAtlas, SceneManager.core,"door2.png", 0, 0, 2, 1);
		mDoor1TextureAtlas.load();
			
		// Creo l'AnimSprite

		door1 = new AnimatedSprite(148, 60, mDoor1TextureRegion, SceneManager.core.getVertexBufferObjectManager()){
			// Only checkFinito registers door1 as a touch area, and the handler unregisters it
			// after the first accepted press, so the slide runs once.
			@Override
			public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				switch(pSceneTouchEvent.getAction()){
				case MotionEvent.ACTION_DOWN:
					if(finito){
						SuoniSingleton.getInstance().playAperturaPorta();
						
						// The start x is the door frame centred on the camera width, minus 5; the
						// move ends one frame width further left, over 2 seconds.
						float coordinataX = ((MainSplashscreen2.CAMERA_WIDTH - mDoor1TextureRegion.getWidth()) / 2f) - 5f;
						
						door1.registerEntityModifier(new MoveXModifier(2,coordinataX,coordinataX - mDoor1TextureRegion.getWidth()));
						
						// door2 lies beneath door1 and becomes touchable only once door1 starts
						// sliding away.
						scene.registerTouchArea(door2);
						
						scene.unregisterTouchArea(door1);
					}
					return true;
				}
				return false;
			}
		};
		
		// Alpha blending lets the transparent parts of the door frame show what is drawn beneath.
		door1.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
			
		scene.attachChild(door1);
		door1.setZIndex(2);

		// *** FINE PORTA 1 ***
		
		// Grafica teschi
	
		for(int i = 0; i < skull.length; i++){
				
			// Each skull gets its own 64x128 atlas holding a copy of skull.png, and unload frees
			// all four.
			skullTA[i] = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 64, 128, TextureOptions.BILINEAR);
			skullTR[i] = BitmapTextureAtlasTextureRegionFactory.createFromAsset(skullTA[i], SceneManager.core,"skull.png", 0, 0);
			
			skullTA[i].load();

			skull[i] = new Sprite(xPosizioni[i], yPosizioni[i], skullTR[i], SceneManager.core.getVertexBufferObjectManager());
			
			// Rotations match each skull's side: the left skull turns 270 degrees, the right one
			// 90, and the top and bottom skulls stay unrotated.
			if(i == 0) skull[i].setRotation(0);
			
			if(i == 1) skull[i].setRotation(270);
			
			if(i == 2) skull[i].setRotation(90);
			
			if(i == 3) skull[i].setRotation(0);
			
			skull[i].setZIndex(5);
			
			// Skulls keep the default entity touch handling, so their presses reach the
			// scene-level listener set below.
			scene.registerTouchArea(skull[i]);
			scene.attachChild(skull[i]);

		}
		
		// *** FINE TESCHI ***			
		
		// Grafica porta out
		
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
		
		// The factory base path is static, so it is switched to gfx/ here for portanera2.png and
		// remains gfx/ after load returns.
		mdoor2TA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 216, 512,TextureOptions.BILINEAR);
		mdoor2TR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mdoor2TA, SceneManager.core, "portanera2.png",0, 0);
		
		mdoor2TA.load();
		
		door2 = new Sprite(155f, 180f, mdoor2TR,SceneManager.core.getVertexBufferObjectManager()){
			@Override
			public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				// Any press on door2 ends the scene; it can only be reached after door1 has been
				// opened.
				switch(pSceneTouchEvent.getAction()){
				case MotionEvent.ACTION_DOWN:
						SuoniSingleton.getInstance().playPassi();
						nextLevel();
					return true;
				}
				return false;
			}
		};
		door2.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		door2.setZIndex(1);
		scene.attachChild(door2);
		
		// ** FINE GRAFICA PORTA OUT
		
		scene.setOnAreaTouchListener(this);
		
		// Applies the z-indices: door2 (1), then door1 (2), the background (3) and the skulls (5)
		// on top.
		scene.sortChildren();
	}
	
	@Override
	public Scene run(){
		return scene;
	}
	
	@Override
	public void unload() {
		// Sensor callbacks are stopped first; isDisposed guards dispose against a scene that is
		// already disposed.
		sensorManager.unregisterListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION));
		mBackgroundTextureRegion.getTexture().unload();
		mDoor1TextureAtlas.unload();
		for(int i = 0; i < skullTA.length; i++){
			skullTA[i].unload();
		}
		mdoor2TA.unload();
			if (!scene.isDisposed()) {
			scene.dispose();
		}
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	@Override
	public void onSensorChanged(SensorEvent sensorEvent) {
		
		// The display rotation is read on every event because pitch and roll are device-relative,
		// so the meaning of each tilt depends on screen orientation.
		Display d = ((WindowManager) SceneManager.core.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int rotation = d.getRotation();
        
        float pitch = 0, roll = 0;
        
        // Any other sensor type leaves pitch and roll at 0.
        switch (sensorEvent.sensor.getType()) {
            case Sensor.TYPE_ORIENTATION:
            	pitch = sensorEvent.values[1];
            	roll = sensorEvent.values[2];
          break;
        }
        
        
		// In each rotation the first matching test wins. For ROTATION_0 with tolleranza 60, pitch
		// -100 and roll 10 lie in (-150, -30) and (-60, 60), giving ALTO.
		if (rotation == Surface.ROTATION_0) {
		
	        if(verificaLimiti(-90f,pitch) && verificaLimiti(0f,roll)){
	        	statoAttuale = ALTO;
	        }
	        else if(verificaLimiti(0f,pitch) && verificaLimiti(-90f,roll)){
	        	statoAttuale = SINISTRA;
	        }
	        else if (verificaLimiti(0f,pitch) && verificaLimiti(90f,roll)){
	        	statoAttuale = DESTRA;
	        }
	        else if (verificaLimiti(90f,pitch) && verificaLimiti(180f, roll)){
	        	statoAttuale = BASSO;
	        }
	        else
	        {
	        	statoAttuale = NIENTE;
	        }
        }
		else if ( rotation == Surface.ROTATION_270 )
		{
	        // In ROTATION_270 the first tests use a single axis, and roll near -90 is checked
	        // before any pitch test.
	        if(verificaLimiti(-90f, roll)){
	        	statoAttuale = ALTO;
	        }
	        else if(verificaLimiti(90f,pitch)){
	        	statoAttuale = SINISTRA;
	        }
	        else if (verificaLimiti(-90f,pitch)){
	        	statoAttuale = DESTRA;
	        }
	        else if (verificaLimiti(0f,pitch) && verificaLimiti(-90f, roll)){
	        	statoAttuale = BASSO;
	        }
	        else
	        {
	        	statoAttuale = NIENTE;
	        }
		}
		else
		{
	        // ROTATION_90 and ROTATION_180 use the ROTATION_0 tests with the roll signs for
	        // SINISTRA and DESTRA swapped.
	        if(verificaLimiti(-90f,pitch) && verificaLimiti(0f,roll)){
	        	statoAttuale = ALTO;
	        }
	        else if(verificaLimiti(0f,pitch) && verificaLimiti(90f, roll)){
	        	statoAttuale = SINISTRA;
	        }
	        else if (verificaLimiti(0f,pitch) && verificaLimiti(-90f,roll)){
	        	statoAttuale = DESTRA;
	        }
	        else if (verificaLimiti(90f,pitch) && verificaLimiti(180f, roll)){
	        	statoAttuale = BASSO;
	        }
	        else
	        {
	        	statoAttuale = NIENTE;
	        }
		}
		
	}

	// true se valore dista meno di tolleranza da lim
	public boolean verificaLimiti(float lim, double valore){
		
		boolean ret;
		
		// Both branches accept the open interval from lim - tolleranza to lim + tolleranza; for
		// example, lim 90 accepts values strictly between 30 and 150.
		if(lim == 0)
			ret = (valore > -tolleranza && valore < tolleranza);
		else
			ret = ((valore > lim - tolleranza) && (valore < lim + tolleranza));
		
		return ret;
	}
	
	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent, ITouchArea pTouchArea, float pTouchAreaLocalX, float pTouchAreaLocalY) {
		int i;
		
		for(i = 0; i < skull.length; i++){
			
			// Only ACTION_UP on one of the skulls is acted on; any other touch falls through to
			// return false.
			if(pSceneTouchEvent.getAction() == MotionEvent.ACTION_UP && pTouchArea == skull[i]){
			
				// A skull later than the next expected one is ignored without a reset; for
				// example, with sequenza 1, releasing skull 3 returns true and keeps the count at
				// 1.
				if(sequenza < i){
					return true;
				}
				else if(sequenza == i){
					
					if(statoAttuale == soluzione[sequenza]){
					
						SuoniSingleton.getInstance().playClickMetallico2();
						
						// Bobs from 5 pixels below its base y to 5 above and back, one second per
						// cycle, until resetBottoni removes it.
						oscillazioni[i] = new LoopEntityModifier(new SequenceEntityModifier(
								new MoveYModifier(0.5f,yPosizioni[i]+5, yPosizioni[i]-5),
								new MoveYModifier(0.5f,yPosizioni[i]-5, yPosizioni[i]+5)
								));
						
						// Incremented before checkFinito, which finishes the puzzle when the count
						// reaches 4.
						sequenza++;
						
						skull[i].registerEntityModifier(oscillazioni[i]);
						
						checkFinito();
		
						return true;
					}
					else
					{
						resetBottoni();
					}
					
				}
				else // l'ordine è sbagliato
				{
					// Releasing an already solved skull again, such as skull 0 when sequenza is 2,
					// restarts the sequence.
					resetBottoni();
				}				
				
			}
		}
		
		// Also reached after a reset, so a failed press reports the touch as unhandled.
		return false;
	}
	
	private void resetBottoni(){
		int i;
		
		for(i = 0; i < skull.length; i++){
			skull[i].unregisterEntityModifier(oscillazioni[i]);
			sequenza = 0;
		}
	}
	
	private void nextLevel() {
	      // unload runs first, removing the sensor listener and freeing this scene's textures
	      // before SceneManager loads by this scene's number.
	      unload();
	      SceneManager.loadScene(NUM_SCENA);
	      Utility.setNextLevel(NUM_SCENA);
	}
	
	private void checkFinito(){
		
		int i;
		
		if(sequenza == skull.length){
			
			SuoniSingleton.getInstance().playCampanelle();
			
			for( i = 0; i < skull.length; i++){			
					// Each skull spins a full turn over 2 seconds and then fades out over 2
					// seconds.
					skull[i].registerEntityModifier(
						new SequenceEntityModifier(new RotationModifier(2, 0, 360),
								new AlphaModifier(2, 1, 0))
								);
				// Removing the touch areas stops solved skulls from being pressed again and
				// resetting sequenza.
				scene.unregisterTouchArea(skull[i]);
			}
			// Only now does door1 become pressable, showing its second frame; finito lets its
			// handler open it.
			scene.registerTouchArea(door1);
			door1.setCurrentTileIndex(1);
			finito = true;
		}
	}
	
}
