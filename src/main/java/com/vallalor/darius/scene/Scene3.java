/*
 * Builds and runs a puzzle screen in AndEngine where a door sprite covers an exit sprite and a
 * draggable sprite sits almost on top of a two-frame button. Holding the button starts a
 * five-second Android CountDownTimer that vibrates the device and fades two eye sprites in, while
 * releasing it cancels the timer and blanks them. If the hold lasts the whole timer, the door
 * slides and spins away, the button and eyes are hidden, and the exit becomes touchable; tapping
 * the exit hands off to the next scene. load must run before run or unload, and init resets the
 * shared flags on each load.
 */
package com.vallalor.darius.scene;

import android.os.CountDownTimer;

import com.vallalor.darius.common.SaccaListener;
import com.vallalor.darius.common.SaccaSingleton;
import com.vallalor.darius.common.SceneManager;
import com.vallalor.darius.common.SuoniSingleton;
import com.vallalor.darius.common.Utility;
import com.vallalor.darius.common.VibrationSingleton;
import com.quavetia.camille.irelia.MainSplashscreen2;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.khronos.opengles.GL10;

import org.andengine.entity.modifier.MoveXModifier;
import org.andengine.entity.modifier.ParallelEntityModifier;
import org.andengine.entity.modifier.RotationModifier;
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

public class Scene3 implements SaccaListener {

	
	/**
	 * Passed to initSacca, SceneManager.loadScene and Utility.setNextLevel.
	 */
	private static int NUM_SCENA = 3;
	
	private Scene scene;
	private ITextureRegion mBackgroundTextureRegion;

	private BitmapTextureAtlas mDoor1TextureAtlas;
	private ITextureRegion mDoor1TextureRegion;
	private Sprite door1;
	private BitmapTextureAtlas mDoor2TextureAtlas;
	private ITextureRegion mDoor2TextureRegion;
	private Sprite door2;
	private BitmapTextureAtlas mPulsanteTextureAtlas;
	private TiledTextureRegion mPulsanteTextureRegion;
	
	/**
	 * True from the moment a hold starts the timer until the button is released. onFinish reads it
	 * so that only an unbroken hold solves the puzzle, and the start check reads it so that one
	 * hold cannot start two timers.
	 */
	boolean toccato;
	/**
	 * Hold length in milliseconds. It is also the denominator of the eye fade, so changing it
	 * rescales the alpha ramp as well.
	 */
	int durataTimer = 5000;
	private Sprite occhio;
	private Sprite occhio1;
	private BitmapTextureAtlas mOcchioTextureAtlas;
	private ITextureRegion mOcchioTextureRegion;
	
	AnimatedSprite pulsante; 
	private BitmapTextureAtlas mOcchio1TextureAtlas;
	private ITextureRegion mOcchio1TextureRegion;
	
	/**
	 * Null until the first hold. It keeps the most recent timer between holds so ACTION_UP can
	 * cancel it.
	 */
	public CountDownTimer tempo = null; 
	private BitmapTextureAtlas mErbaTextureAtlas;
	private ITextureRegion mErbaTextureRegion;
	private Sprite erba;
	/**
	 * Set once a hold succeeds. While it is true, the button cannot start another timer.
	 */
	boolean finito = false;
	/**
	 * Called at the start of every load so a reloaded scene does not inherit a solved or half-held
	 * state.
	 */
	private void init() {
		toccato = false;
		finito = false;
		tempo = null; 
	}

	public void load() {
		init();
		scene = new Scene();
		SaccaSingleton.getInstance().initSacca(scene, this, NUM_SCENA);

		// The asset base path is a static setting of the factory, so each scene sets its own
		// before creating regions from relative names such as bocca.png.
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/scene3/");
		try {
			// The background is loaded as a standalone BitmapTexture sized to the image rather
			// than as a fixed-size atlas. A failed asset read only prints the stack trace, and the
			// scene carries on without a background sprite.
			ITexture backgroundTexture = new BitmapTexture(SceneManager.core.getTextureManager(), new IInputStreamOpener() {
						@Override
						public InputStream open() throws IOException {
							return SceneManager.core.getAssets().open("gfx/scene3/door3.png");
						}
				});
			backgroundTexture.load();
			mBackgroundTextureRegion = TextureRegionFactory.extractFromTexture(backgroundTexture);
			Sprite backgroundSprite = new Sprite(0, 0, mBackgroundTextureRegion, SceneManager.core.getVertexBufferObjectManager());
			scene.attachChild(backgroundSprite);
			// Z-indexes set during load take effect when sortChildren runs near the end of load.
			// door2 at 1 is drawn below this background and door1 at 3 above it.
			backgroundSprite.setZIndex(2);
			} catch (IOException e) {
				e.printStackTrace();
			}
		// DOOR1
		mDoor1TextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 512, 512, TextureOptions.BILINEAR);
		mDoor1TextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mDoor1TextureAtlas, SceneManager.core,"bocca.png", 0, 0);
		mDoor1TextureAtlas.load();
		// Centres door1 horizontally; for example, a 480-wide camera and a 300-wide region give x
		// = 90.
		float xPosizione = (MainSplashscreen2.CAMERA_WIDTH - mDoor1TextureRegion.getWidth())/2;
		door1 = new Sprite(xPosizione, 110, mDoor1TextureRegion, SceneManager.core.getVertexBufferObjectManager());
		door1.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		scene.attachChild(door1);
		scene.registerTouchArea(door1);
		door1.setZIndex(3);
		
		//DOOR2
		mDoor2TextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 512, 512, TextureOptions.BILINEAR);
		mDoor2TextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mDoor2TextureAtlas, SceneManager.core, "door2.gif", 0, 0);
		mDoor2TextureAtlas.load();
		// Its tap handler is built now, but door2 becomes a touch area only in onFinish, so the
		// exit cannot be used before the puzzle is solved.
		door2 = new Sprite(85, 125,mDoor2TextureRegion, SceneManager.core.getVertexBufferObjectManager()){

			@Override
			public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
				switch (pSceneTouchEvent.getAction()) {
				case TouchEvent.ACTION_DOWN:
					SuoniSingleton.getInstance().playPassi();
					nextLevel();
					break;
				}
				return true;
			}
		};
		door2.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		door2.setZIndex(1);
		scene.attachChild(door2);
		
		mPulsanteTextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 256, 128, TextureOptions.BILINEAR);
		mPulsanteTextureRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(mPulsanteTextureAtlas, SceneManager.core, "pulsanteBocca.png", 0, 0,2,1);
		
		
		pulsante = new AnimatedSprite(60, 520, mPulsanteTextureRegion, SceneManager.core.getVertexBufferObjectManager()){

			// Tracks whether the finger is still down, so the runnable posted on ACTION_DOWN can
			// tell whether a quick tap already ended before it ran.
			boolean mGrabbed = false;
			@Override
			public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
				switch (pSceneTouchEvent.getAction()) {

				case TouchEvent.ACTION_DOWN:
					{
						mGrabbed = true;
						// CountDownTimer delivers its callbacks through an Android Handler, so it
						// is created inside a runnable on the UI thread, which has a Looper.
						SceneManager.core.runOnUiThread(new Runnable() {
	                        @Override
	                        public void run() {
	                        	
	                        	// Prevents a second timer while one is running, any restart
	                        	// once the puzzle is solved, and a start after a quick tap has
	                        	// already been released.
	                        	if (mGrabbed && !toccato && !finito) {
	    	                        tempo = new CountDownTimer(durataTimer,50) {
	    	                            public void onTick(long millisUntilFinished) {
	    	                            	// Skips a tick that reports exactly the full duration.
	    	                            	// Alpha is the elapsed fraction: with 2000 ms left it
	    	                            	// is (5000 - 2000) / 5000 = 0.6, and it reaches 1 only
	    	                            	// in onFinish.
	    	                            	if (millisUntilFinished!=durataTimer) {
	    	                            		VibrationSingleton.getInstance().vibra(40);
	    		                            	occhio.setAlpha((float) (durataTimer-millisUntilFinished)/durataTimer);
	    		                            	occhio1.setAlpha((float) (durataTimer-millisUntilFinished)/durataTimer);
	    	                            	}
	    	                            }
	    
	    	                            public void onFinish() {
	    	                            	// A release cancels the timer and also clears toccato,
	    	                            	// so this block runs only when the button stayed down
	    	                            	// for the whole duration.
	    	                            	if (toccato) {
	    		                            	SuoniSingleton.getInstance().playRuota();
	    		                            	occhio.setAlpha(1);
	    		                            	occhio1.setAlpha(1);
	    		                            	finito = true;
	    		                            	// Moves door1 left by its width plus 50 px over 2 s
	    		                            	// while spinning it from 360 to 0. For example, a
	    		                            	// 480 camera and a 300 region start it at 85 and end
	    		                            	// it at -265.
	    		                            	float x = (MainSplashscreen2.CAMERA_WIDTH - mDoor1TextureRegion.getWidth())/2 - 5;
	    		                            	door1.registerEntityModifier(new ParallelEntityModifier( new MoveXModifier(2f, x , x- mDoor1TextureRegion.getWidth()-50),	
	    										 new RotationModifier(2f, 360, 0)));
	    		                            	pulsante.setVisible(false);
	    		                            	occhio.setVisible(false);
	    		                            	occhio1.setVisible(false);
	    		                            	// Swapping the two touch areas leaves door2 as the
	    		                            	// only door that reacts.
	    		                            	scene.registerTouchArea(door2);
	    		                            	scene.unregisterTouchArea(door1);
	    		                            	
	    								}
	    	                            }
	    						};	
	    						tempo.start();
	    						// Set only after start, inside the runnable. If ACTION_UP arrives
	    						// before the runnable runs, mGrabbed is already false and no timer
	    						// starts at all.
	    						toccato = true;
	                        }
	                        }
	                });
					}
					break;
				// Any release resets the hold: both eyes go back to transparent and a running
				// timer is cancelled, so the next press has to last the full 5 s again.
				case TouchEvent.ACTION_UP:
					System.out.println("ACTION_UP");
					{
						mGrabbed = false;
						toccato = false;
						occhio.setAlpha(0);
						occhio1.setAlpha(0);
						if (tempo!=null)	tempo.cancel();
					}
					break;

				}
				return true;
			}
		};
		// The region was cut into 2 columns by 1 row, so animate(500) alternates the two frames
		// every 500 ms.
		pulsante.animate(500);
		mPulsanteTextureAtlas.load();
		pulsante.setZIndex(4);
		
		//Erba
		mErbaTextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 256, 128, TextureOptions.BILINEAR);
		mErbaTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mErbaTextureAtlas, SceneManager.core, "erba.png", 0, 0);
		mErbaTextureAtlas.load();
		// Placed at 50,520, almost where the button sits at 60,520, and drawn above it at z 5. It
		// scales to 1.5 while held and follows the finger, centred under it.
		erba = new Sprite(50, 520, mErbaTextureRegion, SceneManager.core.getVertexBufferObjectManager()){

			boolean mGrabbed = false;
			
			@Override
			public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
				
				switch (pSceneTouchEvent.getAction()) {
				case TouchEvent.ACTION_DOWN:
					setScale(1.5f);
					mGrabbed = true;
					break;
				case TouchEvent.ACTION_UP:
					if (mGrabbed) {
						mGrabbed = false;
						setScale(1f);
					}
					break;
				case TouchEvent.ACTION_MOVE:
					if (mGrabbed) {
						this.setPosition(pSceneTouchEvent.getX() - this.getWidth() / 2, pSceneTouchEvent.getY() - erba.getHeight() / 2);
					}
					break;
				}
				return true;
			}
		};
		erba.setZIndex(5);
		
		scene.registerTouchArea(erba);
		
		scene.attachChild(erba);
		
		scene.attachChild(pulsante);
		scene.registerTouchArea(pulsante);
		// With binding on for ACTION_DOWN and ACTION_MOVE, later events of a gesture stay with the
		// area that received the press, so a fast drag that leaves a sprite's bounds keeps moving
		// it.
		scene.setTouchAreaBindingOnActionDownEnabled(true);
		scene.sortChildren();
		scene.setTouchAreaBindingOnActionMoveEnabled(true);
		// The eyes must exist before any hold, because the timer callbacks and ACTION_UP set their
		// alpha.
		accendiOcchi();
	}

	
	
	
	/**
	 * Valid only after load; it returns the same Scene until unload disposes it.
	 */
	public Scene run() {
		return scene;
	}

	/**
	 * Frees every texture that load and accendiOcchi created, then disposes the scene unless it is
	 * already disposed.
	 */
	public void unload() {
		scene.unregisterTouchArea(erba);
		scene.unregisterTouchArea(pulsante);
		mBackgroundTextureRegion.getTexture().unload();
		mDoor1TextureAtlas.unload();
		mDoor2TextureAtlas.unload();
		mPulsanteTextureAtlas.unload();
		mErbaTextureAtlas.unload();
		mOcchioTextureAtlas.unload();
		mOcchio1TextureAtlas.unload();
		if (!scene.isDisposed())
			scene.dispose();
	}

	/**
	 * Builds two eye sprites from the same image in separate 32x32 atlases, 88 px apart. Both
	 * start fully transparent, so only a hold reveals them.
	 */
	private void accendiOcchi() {

		mOcchioTextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 32, 32,TextureOptions.BILINEAR);
		mOcchioTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mOcchioTextureAtlas, SceneManager.core, "occhio2.png", 0, 0);
		mOcchioTextureAtlas.load();
		
		mOcchio1TextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 32, 32,TextureOptions.BILINEAR);
		mOcchio1TextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mOcchio1TextureAtlas, SceneManager.core, "occhio2.png", 0, 0);
		mOcchio1TextureAtlas.load();
		
		
		
		occhio = new Sprite(178, 273,mOcchioTextureRegion, SceneManager.core.getVertexBufferObjectManager());
		float distanzaOcchi = 88;
		occhio1 = new Sprite(178+distanzaOcchi, 273,mOcchio1TextureRegion, SceneManager.core.getVertexBufferObjectManager());
		occhio.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);	
		scene.attachChild(occhio);
		occhio.setZIndex(4);
		occhio.setAlpha(0);
		occhio1.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);	
		scene.attachChild(occhio1);
		occhio1.setZIndex(4);
		occhio1.setAlpha(0);
	}
	

	/**
	 * Calls SceneManager.loadScene with this scene's number, then frees this scene's resources,
	 * then records progress with setNextLevel.
	 */
	private void nextLevel() {
		SceneManager.loadScene(NUM_SCENA);
		unload();
		Utility.setNextLevel(NUM_SCENA);
	}

}
