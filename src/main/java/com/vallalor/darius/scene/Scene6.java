/*
 * Runs a tilt-controlled puzzle scene: the accelerometer slides one ball sideways and another up
 * and down, and keeping them overlapping for ten seconds unlocks a pair of doors that lead on.
 * load builds every sprite and texture and registers a per-frame handler and the accelerometer
 * listener, so it must run before run returns a usable scene. Each frame the handler moves the
 * balls from the latest tilt values and checks whether they overlap. Overlap starts a countdown on
 * the UI thread; its ticks fade in three green markers and its end sets finito. Touches on the
 * doors are ignored until finito is set; then the first door slides away, and the second calls
 * nextLevel, which tears the scene down through unload.
 */
package com.vallalor.darius.scene;

import static com.vallalor.darius.common.SceneManager.core;

import android.content.Context;
import android.hardware.SensorManager;
import android.opengl.GLES20;
import android.os.CountDownTimer;

import com.vallalor.darius.common.SaccaListener;
import com.vallalor.darius.common.SaccaSingleton;
import com.vallalor.darius.common.SceneManager;
import com.vallalor.darius.common.SuoniSingleton;
import com.vallalor.darius.common.Utility;
import com.vallalor.darius.common.VibrationSingleton;

import java.io.IOException;
import java.io.InputStream;

import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.MoveXModifier;
import org.andengine.entity.modifier.ParallelEntityModifier;
import org.andengine.entity.modifier.PathModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.IOnAreaTouchListener;
import org.andengine.entity.scene.ITouchArea;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.input.sensor.acceleration.AccelerationData;
import org.andengine.input.sensor.acceleration.IAccelerationListener;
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

public class Scene6 implements IOnAreaTouchListener, IAccelerationListener, 
		SaccaListener {

	/**
	 * Scene number passed to SaccaSingleton.initSacca, SceneManager.loadScene and
	 * Utility.setNextLevel.
	 */
	private static int NUM_SCENA=6;
	
	private Scene scene;

	private ITextureRegion mPalla1TextureRegion;
	private BitmapTextureAtlas mPalla1TextureAtlas;
	private Sprite palla1;
	private Sprite palla2;
	private ITextureRegion mPalla2TextureRegion;
	private BitmapTextureAtlas mPalla2TextureAtlas;
	
	private ITextureRegion mVerdeTextureRegion;
	private BitmapTextureAtlas mVerdeTextureAtlas;
	private Sprite verde1;
	private Sprite verde2;
	private Sprite verde3;
	
	private ITextureRegion mCroceTextureRegion;
	private BitmapTextureAtlas mCroceTextureAtlas;
	private Sprite croce;
	
	private BitmapTextureAtlas mDoor1TextureAtlas;
	private ITextureRegion mDoor1TextureRegion;
	private Sprite door1;
	
	private ITextureRegion mPortaNeraTextureRegion;
	private BitmapTextureAtlas mPortaNeraTextureAtlas;
	private ITextureRegion mBackgroundTextureRegion;
	private Sprite door2;
    private SensorManager sensorManager;
    /**
     * Tilt values truncated to whole numbers by onAccelerationChanged; accellerometerSpeedX drives
     * palla2 vertically and accellerometerSpeedY drives palla1 horizontally.
     */
    private int accellerometerSpeedX;
	private int accellerometerSpeedY;
	
	IUpdateHandler movimentoHandler;
	/**
	 * True while palla1 and palla2 overlap in the latest frame; written only by checkCollisione.
	 */
	boolean toccato;
	
	/**
	 * Countdown length in milliseconds, and also the divisor that turns elapsed time into the
	 * markers' alpha.
	 */
	int durataTimer=10000;
	/**
	 * The running countdown, or null when there is none; it is created only on the UI thread,
	 * cancelled and nulled when the balls separate, and cancelled on unload.
	 */
	public CountDownTimer tempo = null;
	
	/**
	 * Set when a countdown completes; until then onAreaTouched ignores both doors.
	 */
	boolean finito=false;
	
	/**
	 * Nine waypoint x coordinates, paired index by index with Y to form the ghost's path.
	 */
	float [] X={10,100,350,150,150,10,300,200,10};
	float [] Y={300,100,400,110,300,200,200,10,300};
	PathModifier.Path path;
	
	private BitmapTextureAtlas ghostTa;
	private TiledTextureRegion ghostTR;
	AnimatedSprite ghost;
	
	/**
	 * Working copies of each ball's moving coordinate, refreshed from the sprites every frame in
	 * updateSpritePosition.
	 */
	private float palla2Y = 0;
	private float palla1X = 0;
	
	Rectangle obiettivo;
	
	/**
	 * Called at the start of load, so a reused instance begins with no timer, no overlap and
	 * locked doors.
	 */
	private void init(){
		tempo=null;
		toccato=false;
		finito=false;
	};
	
	@Override
	public void load() {
		init();
		scene = new Scene();
		SaccaSingleton.getInstance().initSacca(scene, this, NUM_SCENA);
		
		// Applies to the createFromAsset calls below until the path is switched for the ghost; the
		// background is opened by its full asset path instead.
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/scene6/");
		
		try {
			final ITexture backgroundTexture = new BitmapTexture(core.getTextureManager(), new IInputStreamOpener() {
				@Override
				public InputStream open() throws IOException {
					return core.getAssets().open("gfx/scene6/2palle.png");
				}
			});

			backgroundTexture.load();
			this.mBackgroundTextureRegion = TextureRegionFactory.extractFromTexture(backgroundTexture);
		        // Sprite
			final Sprite backgroundSprite = new Sprite(0, 0, mBackgroundTextureRegion, core.getVertexBufferObjectManager());
			scene.attachChild(backgroundSprite);
			backgroundSprite.setZIndex(3);
		} catch (IOException e) {
			e.printStackTrace();
		}	
		
		mDoor1TextureAtlas = new BitmapTextureAtlas(core.getTextureManager(), 216, 512, TextureOptions.BILINEAR);
		mDoor1TextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mDoor1TextureAtlas, core, 
				"2palleDoor.png", 0, 0);
		mDoor1TextureAtlas.load();

		// door1 is the only door that accepts touches at first; door2 sits at the same position
		// beneath it and only becomes touchable once door1 is opened.
		door1=new Sprite(138,139, mDoor1TextureRegion,core.getVertexBufferObjectManager());
		door1.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		scene.attachChild(door1);
		scene.registerTouchArea(door1);
		door1.setZIndex(2);
		
		sensorManager=(SensorManager) core.getSystemService(Context.SENSOR_SERVICE);
		SceneManager.core.enableSensoriAcc(this);

		// Runs on the engine update thread every frame; movement comes first so the overlap test
		// sees this frame's positions.
		movimentoHandler = new IUpdateHandler() {

			@Override
			public void onUpdate(float pSecondsElapsed) {
				updateSpritePosition();
				checkCollisione();
			}

			@Override
			public void reset() {
			}
			
		};
		SceneManager.core.getEngine().registerUpdateHandler(movimentoHandler);

		mPalla1TextureAtlas = new BitmapTextureAtlas(core.getTextureManager(), 64, 64, TextureOptions.BILINEAR);
		mPalla1TextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mPalla1TextureAtlas, core, 
				"ball1.png", 0, 0);
		mPalla1TextureAtlas.load();
		mPalla2TextureAtlas = new BitmapTextureAtlas(core.getTextureManager(), 64, 64, TextureOptions.BILINEAR);
		mPalla2TextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mPalla2TextureAtlas, core, 
				"ball1.png", 0, 0);
		mPalla2TextureAtlas.load();
		
		// palla1 only moves along x and palla2 only along y, so their tracks cross and the balls
		// can meet.
		palla1=new Sprite(70,125,this.mPalla1TextureRegion,core.getVertexBufferObjectManager());
		scene.attachChild(palla1);
		palla2=new Sprite(224,600,this.mPalla2TextureRegion,core.getVertexBufferObjectManager());
		scene.attachChild(palla2);
		
		palla1.setZIndex(6);
		palla2.setZIndex(6);
		
		mVerdeTextureAtlas = new BitmapTextureAtlas(core.getTextureManager(), 64, 64, TextureOptions.BILINEAR);
		mVerdeTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mVerdeTextureAtlas, core, 
				"time_green.png", 0, 0);
		mVerdeTextureAtlas.load();
		// The three green markers start fully transparent and are faded in by the countdown ticks.
		verde1=new Sprite(220.0f,20.0f,this.mVerdeTextureRegion,core.getVertexBufferObjectManager());
		verde1.setZIndex(5);
		verde1.setAlpha(0f);
		scene.attachChild(verde1);
		verde2=new Sprite(70,20,this.mVerdeTextureRegion,core.getVertexBufferObjectManager());
		verde2.setZIndex(5);
		verde2.setAlpha(0f);
		scene.attachChild(verde2);
		verde3=new Sprite(365,20,this.mVerdeTextureRegion,core.getVertexBufferObjectManager());
		verde3.setZIndex(5);
		verde3.setAlpha(0f);
		scene.attachChild(verde3);


		mCroceTextureAtlas = new BitmapTextureAtlas(core.getTextureManager(), 512, 1024, TextureOptions.BILINEAR);
		mCroceTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mCroceTextureAtlas, core, 
				"croce.png", 0, 0);
		mCroceTextureAtlas.load();
		croce=new Sprite(100.0f,55.0f,this.mCroceTextureRegion,core.getVertexBufferObjectManager());
		croce.setZIndex(4);
		scene.attachChild(croce);
		
		// Switched so that ghost.png is read from gfx/ rather than from the scene folder.
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
		//ghost
		ghostTa= new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 512, 128, 
				TextureOptions.BILINEAR);
		// Two frames side by side, cycled every 500 ms by animate.
		ghostTR=BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(ghostTa, SceneManager.core, 
				"ghost.png", 0, 0, 2, 1);
		ghostTa.load();

		ghost=new AnimatedSprite(10, 300, this.ghostTR, 
				SceneManager.core.getVertexBufferObjectManager());
		ghost.animate(500);
		path=new PathModifier.Path(X, Y);
		// The loop repeats the ghost's 16-second walk through the nine waypoints indefinitely; the
		// parallel modifier lasts as long as its longest child, the PathModifier.
		ghost.registerEntityModifier(
				new LoopEntityModifier(
						new SequenceEntityModifier( 
								new ParallelEntityModifier(
										new PathModifier(16, path),
										new AlphaModifier(4f, 0.2f, 0.6f),
										new AlphaModifier(4f, 0.6f, 0.2f) 										
								)												
						)
				)
		);
		ghost.setZIndex(7);
		scene.attachChild(ghost);

		mPortaNeraTextureAtlas = new BitmapTextureAtlas(core.getTextureManager(), 256, 512, TextureOptions.BILINEAR);
		mPortaNeraTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mPortaNeraTextureAtlas, core, 
				"portanera2.png", 0, 0);
		mPortaNeraTextureAtlas.load();

		door2=new Sprite(138,139, mPortaNeraTextureRegion,core.getVertexBufferObjectManager());
		door2.setZIndex(1);
		scene.attachChild(door2);


		// Z indices take effect only after sorting; the draw order from back to front is door2
		// (1), door1 (2), background (3), croce (4), markers (5), balls (6), ghost (7).
		scene.sortChildren();

		// With binding on, later events of a gesture keep going to the area that received
		// ACTION_DOWN.
		scene.setTouchAreaBindingOnActionDownEnabled(true);
		scene.setOnAreaTouchListener(this);
		scene.setTouchAreaBindingOnActionMoveEnabled(true);

	}

	@Override
	public Scene run() {
		return scene;
	}

	@Override
	public void unload() {
		SceneManager.core.disableSensoriAcc();	
		// Unregistering stops the per-frame handler from moving sprites of a disposed scene.
		SceneManager.core.getEngine().unregisterUpdateHandler(movimentoHandler);
		// A countdown still running would unlock the doors of the next load.
		if (tempo!=null) tempo.cancel();
		// The background texture was built directly rather than through an atlas, so it is reached
		// through its region.
		mBackgroundTextureRegion.getTexture().unload();
		mDoor1TextureAtlas.unload();
		mPalla1TextureAtlas.unload();
		mPalla2TextureAtlas.unload();
		mVerdeTextureAtlas.unload();
		mCroceTextureAtlas.unload();
		ghostTa.unload();
		mPortaNeraTextureAtlas.unload();
		if(!scene.isDisposed()) scene.dispose();
	}

	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
			ITouchArea pTouchArea, float pTouchAreaLocalX,
			float pTouchAreaLocalY) {
		switch (pSceneTouchEvent.getAction()) {
		case TouchEvent.ACTION_DOWN:	
			// Only ACTION_DOWN is handled, and only after the countdown has finished. Opening
			// door1 slides it left by its own width over 2 seconds, starting from x=130, and swaps
			// which door accepts touches so the next tap reaches door2.
			if((pTouchArea==door1)&&(finito)) {
				SuoniSingleton.getInstance().playAperturaPorta();
				door1.registerEntityModifier(new MoveXModifier(2,130f,130f-mDoor1TextureRegion.getWidth()));
				scene.registerTouchArea(door2);
				scene.unregisterTouchArea(door1);
				return true;
			} 
			else if ((pTouchArea==door2)&&(finito)) {
				// Reachable only after door1 has been opened and door2 registered.
				SuoniSingleton.getInstance().playPassi();
				nextLevel();
				return true;
			}
			
			// Returning false leaves the event unconsumed.
			return false;
		default:
			return false;
		}
	}

	private void updateSpritePosition()
	{
		// Nothing moves when both truncated tilt values are zero, that is, when each axis reads
		// less than one unit from level.
		if((accellerometerSpeedX != 0)|| (accellerometerSpeedY != 0))
		{
			// palla1X drives the horizontal position of palla1, palla2Y the vertical position of palla2
			int minX = 84;
			int minY = 45;
			int maxY = 435;
			int maxX = 380;
			palla1X = palla1.getX();
			palla2Y = palla2.getY();
			// Inside the range both checks of an axis apply, giving a full step per frame, e.g.
			// palla2Y=100, speed 4: 100-2-2=96. The final clamps keep palla2Y in [45,435] and palla1X in
			// [84,380].
			if(palla2Y >= minY) 
				palla2Y = (float) (palla2Y - accellerometerSpeedX * 0.5);
			else
				palla2Y=minY;
			if(palla2Y <= maxY)
				palla2Y = (float) (palla2Y - accellerometerSpeedX * 0.5);
			else 
				palla2Y=maxY;
			// The sign conventions differ: a positive accellerometerSpeedY increases palla1X,
			// while a positive accellerometerSpeedX decreases palla2Y.
			if (palla1X >= minX)
				palla1X = (float) (palla1X + accellerometerSpeedY * 0.5);
			else 
				palla1X=minX;
			if (palla1X <= maxX)
				palla1X = (float) (palla1X + accellerometerSpeedY * 0.5);
			else
				palla1X=maxX;
			if (palla2Y < minY)
				palla2Y = minY;
			else
				if (palla2Y>maxY)
					palla2Y=maxY;
			if (palla1X < minX)
				palla1X = minX;
			else
				if (palla1X > maxX)
					palla1X = maxX;


			// Only the moving coordinate changes; the other keeps its construction value (y=125
			// for palla1, x=224 for palla2).
			palla1.setPosition(palla1X, palla1.getY());
			palla2.setPosition(palla2.getX(), palla2Y);
		}
	}


	@Override
	public void onAccelerationAccuracyChanged(AccelerationData pAccelerationData) {

	}

	@Override
	public void onAccelerationChanged(AccelerationData pAccelerationData) {
		// The cast truncates toward zero, so getY()=3.7 gives accellerometerSpeedX=-3, which
		// raises palla2Y by 3 per frame (two half steps of 1.5). The axes are crossed: device y
		// drives palla2 and device x drives palla1.
		accellerometerSpeedX = -(int)pAccelerationData.getY();
		accellerometerSpeedY = (int)pAccelerationData.getX();

	}

	
	/**
	 * Called every frame, after updateSpritePosition.
	 */
	private void checkCollisione(){
		// Any frame without overlap cancels the countdown, so the balls must touch for the full
		// ten seconds without a break; the next overlap starts a new count from the beginning.
		if (palla1.collidesWith(palla2)) toccato=true;
		else {
			toccato=false;
			if (tempo!=null) tempo.cancel();
			tempo=null;
		}
		if ((tempo==null)&&(toccato))
			core.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The balls overlap for several frames before this runs; only the first
					// runnable starts the countdown.
					if (tempo!=null) return;
					tempo=new CountDownTimer(durataTimer, 100) {

						@Override
						public void onTick(long millisUntilFinished) {
							// Alpha rises with elapsed time: with 7500 ms left, (10000-7500)/10000
							// = 0.25. Ticks come about every 100 ms, each with a 20 ms vibration.
							verde1.setAlpha((float)(durataTimer-millisUntilFinished)/durataTimer);
							verde2.setAlpha((float)(durataTimer-millisUntilFinished)/durataTimer);
							verde3.setAlpha((float)(durataTimer-millisUntilFinished)/durataTimer);
							VibrationSingleton.getInstance().vibra(20);
							}

						@Override
						public void onFinish() {
							SuoniSingleton.getInstance().playViolini();
							verde1.setAlpha(1f);
							verde2.setAlpha(1f);
							verde3.setAlpha(1f);
							// finito unlocks the doors in onAreaTouched; the puzzle sprites are
							// then hidden, leaving the doors in view.
							finito=true;
							croce.setVisible(false);
							palla1.setVisible(false);
							palla2.setVisible(false);
							verde1.setVisible(false);
							verde2.setVisible(false);
							verde3.setVisible(false);
						}
					};
					tempo.start();
				}
			});
	}
	private void nextLevel(){
	    // SceneManager.loadScene runs before unload, so this scene's sensor, handler and textures
	    // are released only after it returns.
	    SceneManager.loadScene(NUM_SCENA);
	    unload();
	    Utility.setNextLevel(NUM_SCENA);
	}

}
