/*
 * Builds and runs a colour-sequence puzzle room. load() creates the scene, its sprites and an
 * accelerometer shake listener, run() hands the scene out, and unload() releases the textures, the
 * listener and the scene. Each tap on one of the nine stars moves its colour through four states,
 * and checkFinish() then compares all states with sequenzaCorretta; a full match sets finito,
 * spins the stars and hides the scroll. Shaking the phone fades out the chest and sets scossa.
 * Only when both scossa and finito are true does a tap on door1 slide it open and enable door2,
 * whose tap moves on through nextLevel().
 */
package com.vallalor.darius.scene;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.vallalor.darius.common.SaccaListener;
import com.vallalor.darius.common.SaccaSingleton;
import com.vallalor.darius.common.SceneManager;
import com.vallalor.darius.common.ShakeEventListener;
import com.vallalor.darius.common.SuoniSingleton;
import com.vallalor.darius.common.Utility;
import com.quavetia.camille.irelia.MainSplashscreen2;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.khronos.opengles.GL10;

import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.MoveXModifier;
import org.andengine.entity.modifier.RotationModifier;
import org.andengine.entity.scene.IOnAreaTouchListener;
import org.andengine.entity.scene.ITouchArea;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.input.touch.detector.SurfaceGestureDetector;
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
 * Serves both as the scene's area-touch listener, registered at the end of load(), and as the bag
 * callback passed to SaccaSingleton.initSacca. load() must run before run(), onAreaTouched() or
 * unload(), since those use the scene and sprites it creates.
 */
public class Scene7 implements IOnAreaTouchListener, SaccaListener {

	private BitmapTextureAtlas mScrignoTextureAtlas;
	private ITextureRegion mScrignoTextureRegion;
	private ITextureRegion mBackgroundTextureRegion;
	private Scene scene; 
	private Sprite scrigno, door1, door2, perga;

	private ShakeEventListener mSensorListener;
	private SensorManager mSensorManager;
	SurfaceGestureDetector surfaceGestureDetector;

	private BitmapTextureAtlas mDoor1TextureAtlas;
	private ITextureRegion mDoor1TextureRegion;
	private BitmapTextureAtlas mDoor2TextureAtlas;
	private ITextureRegion mDoor2TextureRegion;
	private ITextureRegion mPergaTextureRegion;
	private BitmapTextureAtlas mPergaTextureAtlas;
	private BitmapTextureAtlas stellaTA;
	private ITextureRegion stellaTR;
	/**
	 * These instance initialisers read numeroTotaleBottoni, which as a static field already holds
	 * 9, so stella, stato and sequenzaCorretta each get nine slots. The stella entries stay null
	 * until load() fills them.
	 */
	private Sprite[] stella = new Sprite[numeroTotaleBottoni];
	/**
	 * Current colour state of each star, from 0 to numeroTotaleStati-1, used as an index into
	 * sequenzaColori; load() resets every entry to 0.
	 */
	int[] stato = new int[numeroTotaleBottoni];
	/**
	 * Set by the shake callback once the chest starts fading; together with finito it gates the
	 * opening of door1.
	 */
	boolean scossa = false;
	// corrispondenza colori e numeri
	// x 0 = rosso, 1 = blu, 2 = giallo, 3 = verde
	Color verde = new Color(0.6f, 0.8f, 0f); //153 204 0
	Color giallo = new Color(1f, 0.73333333f, 0.2f); //255 187 51
	Color blu = new Color(0.2f, 0.70980392f, 0.89803922f); //51 181 229
	Color rosso = new Color(1f, 0.26666667f, 0.26666667f); // 255 68 68
	
	/**
	 * The array order is what gives each state number its colour, as in the code above. Its length
	 * must be at least numeroTotaleStati, because nextState indexes it with values up to
	 * numeroTotaleStati-1.
	 */
	Color[] sequenzaColori = {rosso, blu, giallo, verde};
	
	private static int NUM_SCENA = 7;
	private static int numeroTotaleBottoni = 9;
	/**
	 * nextState wraps a star back to 0 after numeroTotaleStati-1, so with 4 the cycle is 0, 1, 2,
	 * 3, 0.
	 */
	private static int numeroTotaleStati = 4;
	/**
	 * Target state per star; the constructor fills it with 0,1,2,3,1,3,0,2,1, which is red, blue,
	 * yellow, green, blue, green, red, yellow, blue. Every star starts at 0, so star i needs
	 * exactly sequenzaCorretta[i] taps, 13 in total. A star tapped past its target must go round
	 * the full cycle of four again.
	 */
	int[] sequenzaCorretta = new int[numeroTotaleBottoni];
	
	/**
	 * Becomes true the first time checkFinish finds every star at its target; from then on
	 * checkFinish skips the comparison and returns true.
	 */
	boolean finito;

	public Scene7() {
		super();
		sequenzaCorretta[0] = 0;
		sequenzaCorretta[1] = 1; 
		sequenzaCorretta[2] = 2; 
		sequenzaCorretta[3] = 3; 
		sequenzaCorretta[4] = 1; 
		sequenzaCorretta[5] = 3; 
		sequenzaCorretta[6] = 0; 
		sequenzaCorretta[7] = 2; 
		sequenzaCorretta[8] = 1; 
		finito = false;
	}
	
	/**
	 * Clears both progress flags, so a reloaded scene asks for the puzzle and the shake again.
	 */
	private void init(){
		finito = false;
		scossa = false;
	}

	@Override
	public void load() {
		init();
		scene = new Scene();
		finito = false; 		
		// richiamo lo zaino 
		SaccaSingleton.getInstance().initSacca(scene, this, NUM_SCENA);
		// inserisco lo sfondo
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/scene7/");
		// The background is read through its own stream opener with a full asset path, so it does
		// not depend on the factory base path. If the asset fails to open, the exception is
		// printed and loading goes on without a background sprite.
		try {

			final ITexture backgroundTexture = new BitmapTexture(SceneManager.core.getTextureManager(), new IInputStreamOpener() {
				@Override
				public InputStream open() throws IOException {
					return SceneManager.core.getAssets().open("gfx/scene7/coloredRoom.png");
				}
			});
			backgroundTexture.load();

			this.mBackgroundTextureRegion = TextureRegionFactory.extractFromTexture(backgroundTexture);

			Sprite backgroundSprite = new Sprite(0, 0, this.mBackgroundTextureRegion, SceneManager.core.getVertexBufferObjectManager());
			scene.attachChild(backgroundSprite);
			// The z indexes set here and below take effect only in sortChildren() at the end of
			// load(). Drawing order is door2 (1), door1 (2), background (3), scroll and stars (4),
			// and the chest (10) on top.
			backgroundSprite.setZIndex(3);

		} catch (final IOException e) { e.printStackTrace(); }
		
		mDoor1TextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 512, 512, TextureOptions.BILINEAR);
		mDoor1TextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mDoor1TextureAtlas, SceneManager.core, "door.png", 0, 0);
		mDoor1TextureAtlas.load();
		door1 = new Sprite(140, 194, mDoor1TextureRegion, SceneManager.core.getVertexBufferObjectManager());
		door1.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		// door1 can be touched from the start, but onAreaTouched ignores it until both scossa and
		// finito are set.
		scene.registerTouchArea(door1);
		door1.setZIndex(2);
		scene.attachChild(door1);
		

		mScrignoTextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 512, 1024, TextureOptions.BILINEAR);
		mScrignoTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mScrignoTextureAtlas, SceneManager.core, "scrigno.jpg", 0, 0);
		mScrignoTextureAtlas.load();
		// The chest sits at the origin with the highest z index, so it covers the room until the
		// shake callback fades it out.
		scrigno = new Sprite(0, 0, mScrignoTextureRegion, SceneManager.core.getVertexBufferObjectManager());
		scrigno.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		scene.registerTouchArea(scrigno);
		scrigno.setZIndex(10);
		scene.attachChild(scrigno);

		mPergaTextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 256, 512, TextureOptions.REPEATING_BILINEAR_PREMULTIPLYALPHA);
		mPergaTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mPergaTextureAtlas, SceneManager.core, "pergarotta.png", 0, 0);
		mPergaTextureAtlas.load();
		perga = new Sprite(145, 260, mPergaTextureRegion, SceneManager.core.getVertexBufferObjectManager());
		perga.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		scene.registerTouchArea(perga);
		perga.setZIndex(4);
		scene.attachChild(perga);	
		
		stellaTA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 64, 128, TextureOptions.REPEATING_BILINEAR_PREMULTIPLYALPHA);
		stellaTR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(stellaTA, SceneManager.core, "stella.png", 0, 0);
		stellaTA.load();
				
		// The asset base path is a static setting of the factory. It is switched here to the
		// shared gfx/ folder for the black door image and stays that way for any later
		// createFromAsset call.
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");

		mDoor2TextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 256, 512, TextureOptions.BILINEAR);		
		mDoor2TextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mDoor2TextureAtlas, SceneManager.core, "portanera2.png", 0, 0);		
		mDoor2TextureAtlas.load();	
		door2 = new Sprite(140, 200, mDoor2TextureRegion, SceneManager.core.getVertexBufferObjectManager());
		door2.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		// door2 is attached but not registered as a touch area; onAreaTouched registers it only
		// when door1 slides away.
		door2.setZIndex(1);
		scene.attachChild(door2);


		mSensorManager = (SensorManager) SceneManager.core.getSystemService(Context.SENSOR_SERVICE);
		mSensorListener = new ShakeEventListener();

		mSensorListener.setOnShakeListener(new ShakeEventListener.OnShakeListener() { 
			@Override
			public void onShake() { 
				// se scuoti il cellulare lo scrigno svanisce
				SuoniSingleton.getInstance().playTenda();
				// Fades the chest from alpha 1 to 0 over 2 seconds. The listener is removed right
				// after, so later shakes have no further effect.
				scrigno.registerEntityModifier(new AlphaModifier(2, 1, 0));
				mSensorManager.unregisterListener(mSensorListener);
				scossa = true;
			} 
		});
		// SENSOR_DELAY_UI sets the accelerometer sampling rate. This registration is undone either
		// by the first shake or by unload().
		mSensorManager.registerListener(mSensorListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);

		// ciclo rettangolare
		stella[0] = new Sprite(35, 427, stellaTR, SceneManager.core.getVertexBufferObjectManager());
		// Stars 0 to 3 climb the left column from y 427 to 100, star 4 sits on the top row between
		// the columns, and stars 5 to 8 descend the right column. Index order, which
		// sequenzaCorretta follows, therefore walks up, across and down.
		stella[1] = new Sprite(35, 318, stellaTR, SceneManager.core.getVertexBufferObjectManager());
		stella[2] = new Sprite(35, 212, stellaTR, SceneManager.core.getVertexBufferObjectManager());
		stella[3] = new Sprite(35, 100, stellaTR, SceneManager.core.getVertexBufferObjectManager());
		stella[4] = new Sprite(200, 100, stellaTR, SceneManager.core.getVertexBufferObjectManager());
		stella[5] = new Sprite(360, 100, stellaTR, SceneManager.core.getVertexBufferObjectManager());
		stella[6] = new Sprite(360, 212, stellaTR, SceneManager.core.getVertexBufferObjectManager());
		stella[7] = new Sprite(360, 318, stellaTR, SceneManager.core.getVertexBufferObjectManager());
		stella[8] = new Sprite(360, 427, stellaTR, SceneManager.core.getVertexBufferObjectManager());
	
		// Every star shares one texture, starts at state 0 shown in red and is made touchable, so
		// stato and the displayed colours agree after each load.
		for (int i=0; i<stella.length; i++){
			stella[i].setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			scene.registerTouchArea(stella[i]);
			stella[i].setColor(sequenzaColori[0]);
			stato[i] = 0;
			stella[i].setZIndex(4);
			scene.attachChild(stella[i]);
		}
			
		// Set after all touch areas exist; from here on, taps on door1, the chest, the scroll and
		// the stars, and later door2, reach onAreaTouched.
		scene.setOnAreaTouchListener(this);		
		scene.sortChildren();
	}

	@Override
	public Scene run() {
		return scene;
	}


	@Override
	public void unload() {
		// Undoes load(): it removes both doors' touch areas and the sensor listener, unloads every
		// texture, then disposes the scene unless it is already disposed.
		scene.unregisterTouchArea(door1);
		scene.unregisterTouchArea(door2);
		mSensorManager.unregisterListener(mSensorListener);
		mBackgroundTextureRegion.getTexture().unload();
		mDoor1TextureAtlas.unload();
		mScrignoTextureAtlas.unload();
		mPergaTextureAtlas.unload();
		stellaTA.unload();
		mDoor2TextureAtlas.unload();
		if(!scene.isDisposed())
			scene.dispose();
	}


	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent, ITouchArea pTouchArea, float pTouchAreaLocalX, float pTouchAreaLocalY) {
		// Only ACTION_DOWN is handled; every other action falls through to return false.
		switch (pSceneTouchEvent.getAction()) {
		case TouchEvent.ACTION_DOWN:
			// Before both the shake and the puzzle are done, a tap on door1 falls to changeState,
			// which matches no star and changes nothing.
			if(pTouchArea == door1 && scossa && finito) {
				SuoniSingleton.getInstance().playAperturaPorta();
				// The start x centres the door on the camera width, minus 5 pixels, and the door
				// then slides left by its own texture width over 2 seconds. For example, a camera
				// width of 480 and a door width of 200 give a start of 135 and an end of -65.
				float portastartX = (MainSplashscreen2.CAMERA_WIDTH - mDoor1TextureRegion.getWidth())/2 - 5;
				// creo l'animazione dell'apertura della porta verso sinistra
				door1.registerEntityModifier(new MoveXModifier(2, portastartX, portastartX-mDoor1TextureRegion.getWidth()));
				// attivo la seconda porta e spengo la prima
				scene.registerTouchArea(door2);
				// Swapping the touch areas stops door1 from reacting after it opens and hands
				// later taps to door2.
				scene.unregisterTouchArea(door1);
				return true;
			} else if(pTouchArea == door2){
				SuoniSingleton.getInstance().playPassi();
				nextLevel();
			} else changeState(pTouchArea);

		}
		return false;
	}

	/**
	 * Checks the tapped area against each star. A match advances that star's state and re-checks
	 * the puzzle, while a tap on the chest, the scroll or any other area changes nothing.
	 */
	private void changeState(ITouchArea bottone){
		for (int i=0; i<stella.length; i++){
			if (bottone == stella[i]){
				SuoniSingleton.getInstance().playClickMetallico();
				nextState(i);
				checkFinish();
			}
				
		}
	}
	
	/**
	 * Moves one star's state up by one and wraps after the last: with four states, 2 becomes 3 and
	 * 3 becomes 0. The star is then recoloured from sequenzaColori at the new index. Stars can
	 * still change colour after finito is set, but that never clears it.
	 */
	private void nextState(int indice){
		if(stato[indice] < numeroTotaleStati-1)
			stato[indice]++;
		else stato[indice] = 0;	
		stella[indice].setColor(sequenzaColori[stato[indice]]);
		
	}
	
	/**
	 * Returns true when every star matches its target or the puzzle was already solved. The first
	 * full match sets finito before posting the reward, so the rotation, the bell and the hiding
	 * of the scroll happen once. A mismatch in any star leaves finito false.
	 */
	private boolean checkFinish(){
		if (!finito){
			boolean corretto = true;
		for (int i=0; i < stato.length; i ++){
			if (stato[i] != sequenzaCorretta[i])
				corretto = false;
		}
		
		if (corretto) {
			finito = true;
			// The rotation, bell sound and hiding of the scroll are posted to the update thread.
			SceneManager.core.runOnUpdateThread(new Runnable() {
				@Override
				public void run() {
					for (int i=0; i < stella.length; i ++){
						// Each star turns once, from 0 to 360 degrees, over 3 seconds.
						stella[i].registerEntityModifier(new RotationModifier(3, 0, 360));
					}
					SuoniSingleton.getInstance().playCampanelle();
					perga.setVisible(false);
				}
			});		
			
		} 
	
		return corretto;
		} else return true;
	}

	/**
	 * Passes this scene's number to SceneManager.loadScene and Utility.setNextLevel, and only
	 * after those calls frees this scene's resources through unload().
	 */
	private void nextLevel() {
		SceneManager.loadScene(NUM_SCENA);
		Utility.setNextLevel(NUM_SCENA);
		unload();
	}

}
