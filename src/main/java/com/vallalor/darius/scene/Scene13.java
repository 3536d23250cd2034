/*
 * Runs a heading puzzle: load builds the sprites and, on the UI thread, registers accelerometer,
 * magnetometer and GPS listeners on this object. Each sensor reading is smoothed, turned into a
 * heading corrected by magnetic declination from the latest location, stored in GlobalData and
 * shown by rotating bussola. Touching cerchio reveals perga; after that, holding the heading in
 * the NE sector for the whole timer sets finito, moves trono away and makes door1 touchable.
 * Touching door1 slides it aside and enables door2, whose touch calls nextLevel, which in turn
 * calls unload to release the sensors, location updates and textures.
 */
package com.vallalor.darius.scene;

import android.content.Context;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.opengl.GLES20;
import android.os.Bundle;
import android.os.CountDownTimer;

import com.quavetia.camille.irelia.MainSplashscreen2;
import com.vallalor.darius.common.GlobalData;
import com.vallalor.darius.common.LowPassFilter;
import com.vallalor.darius.common.SaccaListener;
import com.vallalor.darius.common.SaccaSingleton;
import com.vallalor.darius.common.SceneManager;
import com.vallalor.darius.common.SuoniSingleton;
import com.vallalor.darius.common.Utility;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.FadeInModifier;
import org.andengine.entity.modifier.MoveXModifier;
import org.andengine.entity.modifier.ParallelEntityModifier;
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
import org.andengine.util.color.Color;

/**
 * One object serves as touch, sensor, location and SaccaListener callback, so the same instance is
 * passed to registerListener, requestLocationUpdates, initSacca and setOnAreaTouchListener.
 */
public class Scene13 implements IOnAreaTouchListener, SensorEventListener, LocationListener, SaccaListener {
	/**
	 * The same number goes to initSacca, SceneManager.loadScene and Utility.setNextLevel.
	 */
	private static int NUM_SCENA = 13;
	private Scene scene;
	
	private Sprite bussola;
	private Sprite door1;
	private Sprite cerchio;
	private Sprite trono;
	private Sprite scudo;
	private Sprite perga;
	/**
	 * Set only when cerchio is touched; onSensorChanged starts the timer only once this is true,
	 * so the heading does nothing before perga is shown.
	 */
	boolean mostrata = false;
	private Sprite door2;

	private ITextureRegion mBackgroundTextureRegion;
    private ITextureRegion mDoor1TextureRegion;
    private BitmapTextureAtlas mDoor1TextureAtlas;
    
    private ITextureRegion mDoor2TextureRegion;
    private BitmapTextureAtlas mDoor2TextureAtlas;
    
    private ITextureRegion mBussolaTextureRegion;
    private BitmapTextureAtlas mBussolaTextureAtlas;
       
    private ITextureRegion mTronoTR;
	private BitmapTextureAtlas mTronoTextureAtlas;
	
	private ITextureRegion mScudoTR;
	private BitmapTextureAtlas mScudoTA;
	
	private ITextureRegion mPergaTR;
	private BitmapTextureAtlas mPergaTextureAtlas;
	
	private ITextureRegion mCerchioTR;
	private BitmapTextureAtlas mCerchioTA;
	
	/**
	 * Resets the per-visit puzzle flags and drops any timer reference; the static sensor arrays
	 * and managers are not reset here.
	 */
	private void init() {
		tempo = null;
		orientato = false;
		finito = false;
		mostrata = false;
	}
	
	@Override
	public void load() {
		
		init();
		scene = new Scene();
		
		SaccaSingleton.getInstance().initSacca(scene, this, NUM_SCENA);
		
		// The base path only affects the createFromAsset calls below; the background opens its
		// asset by full path instead.
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/scene13/");
		
		try {
            final ITexture backgroundTexture = new BitmapTexture(SceneManager.core.getTextureManager(), new IInputStreamOpener() {

				@Override
                public InputStream open() throws IOException {
                    return SceneManager.core.getAssets().open("gfx/scene13/tronoroom.png");
                }
            });
            backgroundTexture.load();
            mBackgroundTextureRegion = TextureRegionFactory.extractFromTexture(backgroundTexture);
           
            final Sprite backgroundSprite = new Sprite(0, 0, mBackgroundTextureRegion, SceneManager.core.getVertexBufferObjectManager());
			scene.attachChild(backgroundSprite);
			// Children are reordered by z only when sortChildren runs further down.
			backgroundSprite.setZIndex(3);
			
        } catch (final IOException e) {
            e.printStackTrace();
        }
		
		 /* Create the sprites and add them to the scene. */        
		mDoor1TextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 256, 512, TextureOptions.BILINEAR);
		mDoor1TextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mDoor1TextureAtlas, SceneManager.core, "quadro.png", 0, 0);
		mDoor1TextureAtlas.load();
		
		mBussolaTextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 128, 128, TextureOptions.BILINEAR);
		mBussolaTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBussolaTextureAtlas, SceneManager.core, "bussola.png", 0, 0);
		mBussolaTextureAtlas.load();
		
		mTronoTextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 512, 512, TextureOptions.BILINEAR);
		mTronoTR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mTronoTextureAtlas, SceneManager.core, "trono.png", 0, 0);
		mTronoTextureAtlas.load();
		
		mScudoTA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 256, 256, TextureOptions.BILINEAR);
		mScudoTR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mScudoTA, SceneManager.core, "scudo.png", 0, 0);
		mScudoTA.load();
		
		mPergaTextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 128, 128, TextureOptions.BILINEAR);
		mPergaTR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mPergaTextureAtlas, SceneManager.core, "perga.png", 0, 0);
		mPergaTextureAtlas.load();
		
		mCerchioTA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 64, 64, TextureOptions.BILINEAR);
		mCerchioTR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mCerchioTA, SceneManager.core, "cerchio.png", 0, 0);
		mCerchioTA.load();
		
		// The base path is global state, so it is switched here for portanera2.png and stays at
		// "gfx/" after load returns.
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
		mDoor2TextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 256, 512, TextureOptions.BILINEAR);
		mDoor2TextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mDoor2TextureAtlas, SceneManager.core, "portanera2.png", 0, 0);
		mDoor2TextureAtlas.load();
		
		// door2 starts with no touch area; onAreaTouched registers it only after door1 has been
		// opened.
		door2 = new Sprite(160, 110, mDoor2TextureRegion, SceneManager.core.getVertexBufferObjectManager());
		door2.setScale(0.7f);
		door2.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		door2.setZIndex(1);
		scene.attachChild(door2);
		scene.setOnAreaTouchListener(this);
		
		door1 = new Sprite(160, 157, mDoor1TextureRegion, SceneManager.core.getVertexBufferObjectManager());
		door1.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		scene.attachChild(door1);
		door1.setZIndex(2);
		
		scudo = new Sprite(160, 1, mScudoTR, SceneManager.core.getVertexBufferObjectManager());
		scudo.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		scene.attachChild(scudo);
		scudo.setZIndex(10);
		
		perga = new Sprite(214, 190, mPergaTR, SceneManager.core.getVertexBufferObjectManager());
		perga.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		scene.attachChild(perga);
		// perga stays invisible until the cerchio touch sets its alpha and fades it in.
		perga.setAlpha(0);
		perga.setZIndex(11);
		
		trono = new Sprite(120, 130, mTronoTR, SceneManager.core.getVertexBufferObjectManager());
		trono.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		scene.attachChild(trono);
		trono.setZIndex(9);
		
		bussola = new Sprite(198, 30, mBussolaTextureRegion, SceneManager.core.getVertexBufferObjectManager());
		bussola.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		scene.attachChild(bussola);
		bussola.setZIndex(10);
		
		cerchio = new Sprite(240, 335, mCerchioTR, SceneManager.core.getVertexBufferObjectManager());
		cerchio.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		scene.attachChild(cerchio);
		// cerchio is the only touch area registered at load; door1 is added by the timer's
		// onFinish.
		scene.registerTouchArea(cerchio);
		cerchio.setZIndex(11);
		
		// Needed because z indices were set after attaching; the resulting draw order is door2
		// (1), door1 (2), background (3), trono (9), scudo and bussola (10), perga and cerchio
		// (11).
		scene.sortChildren();

		scene.setOnAreaTouchListener(this);

		// registerListener is called without a Handler, so sensor events arrive on the main
		// thread, which is where onSensorChanged creates its CountDownTimer.
		SceneManager.core.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{           
				try
				{
					// get sensor MGRs at this context  
					sensorMgr = (SensorManager) SceneManager.core.getSystemService(Context.SENSOR_SERVICE);
					
					// get references to the sensors we need
					sensors = sensorMgr.getSensorList(Sensor.TYPE_ACCELEROMETER);
					// Only the first sensor of each type is used; with none, the static field
					// keeps whatever value it already held.
					if (sensors.size() > 0) {
						sensorGrav = sensors.get(0);}
					sensors = sensorMgr.getSensorList(Sensor.TYPE_MAGNETIC_FIELD);
					if (sensors.size() > 0) {
						sensorMag = sensors.get(0);}
					
					// register for sensor updates with these listeners
					sensorMgr.registerListener(Scene13.this, sensorGrav, SensorManager.SENSOR_DELAY_NORMAL);
					sensorMgr.registerListener(Scene13.this, sensorMag, SensorManager.SENSOR_DELAY_NORMAL);

					// LOCATION FIX CODE  
					locationMgr = (LocationManager) SceneManager.core.getSystemService(Context.LOCATION_SERVICE);
					// MIN_TIME is in milliseconds and MIN_DISTANCE in metres, so an update needs
					// 30 s and 10 m of movement at least.
					// Without location permission or a GPS provider this throws; the compass still
					// works, with the fallback location below.
					try { locationMgr.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME, MIN_DISTANCE, Scene13.this); }
					catch (Exception e) { e.printStackTrace(); }
					try
					{
						// fallback location when no last known fix is available
						Location lostAtl = new Location("ATL");
						lostAtl.setLatitude(39.931261);
						lostAtl.setLongitude(-75.051267);
						lostAtl.setAltitude(1);
						
						try
						{
							// A GPS fix is preferred over a network fix, and either over the
							// fallback.
							Location gpslocation = locationMgr.getLastKnownLocation(LocationManager.GPS_PROVIDER);  
							Location networkLocation = locationMgr.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
							if (gpslocation != null)
								currentLocation = gpslocation;
							else if (networkLocation != null)
								currentLocation = networkLocation;
							else
								currentLocation = lostAtl;
						}
						catch (Exception e)
						{ 
							currentLocation = lostAtl;
						}
						// Calling the listener directly builds gmf now, so declination is applied
						// before the first GPS update arrives.
						Scene13.this.onLocationChanged(currentLocation);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
				catch (Exception e)
				{
					// Undoes whatever registration succeeded when any step above threw, and nulls
					// the managers so unload's calls fail inside their own try blocks.
					try
					{
						if (sensorMgr != null)
						{
							sensorMgr.unregisterListener(Scene13.this, sensorGrav);  
							sensorMgr.unregisterListener(Scene13.this, sensorMag);  
							sensorMgr = null;      
						}
						if (locationMgr != null)
						{
							locationMgr.removeUpdates(Scene13.this);  
							locationMgr = null;
						}
					}
					catch (Exception e2)
					{
						e2.printStackTrace();
					}
				}
			}
		});   
	}
	
	@Override
	public Scene run() {
		// Returns the scene built by load; null if load has not run.
		return scene;
	}
	
	@Override
	public void unload() {
		// Each release is wrapped because the managers are null after a failed setup or an earlier
		// unload, and calling on null throws.
		try { sensorMgr.unregisterListener(this, sensorGrav); } 
		catch (Exception e)	{ e.printStackTrace(); }
		try { sensorMgr.unregisterListener(this, sensorMag); } 
		catch (Exception e)	{ e.printStackTrace(); }
		sensorMgr = null;
		try { locationMgr.removeUpdates(Scene13.this); } 
		catch (Exception e)	{ e.printStackTrace(); }
		locationMgr = null;
		// Texture unloads have no guard, so unload expects load to have completed.
		mBackgroundTextureRegion.getTexture().unload();
		mDoor1TextureAtlas.unload();
		mBussolaTextureAtlas.unload();
		mTronoTextureAtlas.unload();
		mScudoTA.unload();
		mPergaTextureAtlas.unload();
		mCerchioTA.unload();
		mDoor2TextureAtlas.unload();
	
		// The check keeps a second unload from disposing the scene again.
		if (!scene.isDisposed())
			scene.dispose();
	}
	
	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
			ITouchArea pTouchArea, float pTouchAreaLocalX,
			float pTouchAreaLocalY) {
		// Only ACTION_DOWN is handled; every other action falls through and returns false.
		switch(pSceneTouchEvent.getAction()){
		case TouchEvent.ACTION_DOWN:
			// Unregistering first means a second tap cannot replay the sound or restart the fade.
			if (pTouchArea == cerchio) {
				scene.unregisterTouchArea(cerchio);
				SuoniSingleton.getInstance().playCampanelle();
				perga.setAlpha(1);
				mostrata = true;
				perga.registerEntityModifier(new FadeInModifier(1));
				cerchio.setColor(Color.RED);
			}
			// door1 has a touch area only after onFinish, and finito is checked here as well.
			if (pTouchArea == door1 && finito) {
				SuoniSingleton.getInstance().playAperturaPorta();
				// For example, with a camera 480 wide and a region 256 wide, x = (480 - 256) / 2 -
				// 5 = 107 and the door slides over 2 s to 107 - 256 = -149, after a 1 s delay.
				float x = (MainSplashscreen2.CAMERA_WIDTH - mDoor1TextureRegion.getWidth())/2 - 5;
				door1.registerEntityModifier(new SequenceEntityModifier(new DelayModifier(1),new MoveXModifier(2, x, x - mDoor1TextureRegion.getWidth())));
				// Swapping areas makes door1 a one-time tap and lets door2 respond from now on.
				scene.registerTouchArea(door2);
				scene.unregisterTouchArea(door1);


			}
			// Returning true consumes the touch; nextLevel also unloads this scene, so nothing
			// after it may use the scene.
			if (pTouchArea == door2) { SuoniSingleton.getInstance().playPassi(); nextLevel(); return true;}

		}

		return false;
	}
	/**
	 * A static guard: a reading that arrives while another is still computing the heading is
	 * dropped, not queued, and the guard is shared by every instance.
	 */
	private static final AtomicBoolean computing = new AtomicBoolean(false);
	/**
	 * Timer length in milliseconds; onTick also compares against it.
	 */
	int durataTimer = 4000;
	public CountDownTimer tempo = null;
	/**
	 * True while a timer runs for the current NE stretch, so repeated NE readings do not start new
	 * timers.
	 */
	private boolean orientato = false;
	private boolean finito = false;
	
	// *************************************************************
	// SENSOR VARIABLES
	// *************************************************************
	private static final float[] grav = new float[3];
	/**
	 * grav and mag keep the last smoothed vectors and are passed back to the filter on the next
	 * reading; being static, they carry over across loads.
	 */
	private static final float[] mag = new float[3];
	/**
	 * rotation is the 3x3 matrix from getRotationMatrix and orientation receives azimuth, pitch
	 * and roll in radians.
	 */
	private static final float[] rotation = new float[9];
	private static final float[] orientation = new float[3];
	private static float[] smoothed = new float[3];
	private static SensorManager sensorMgr = null;
	private static List<Sensor> sensors = null;
	private static Sensor sensorGrav = null;
	private static Sensor sensorMag = null;

	// *************************************************************
	// LOCATION VARIABLES  
	// *************************************************************
	private static final int MIN_TIME = 30000;
	private static final int MIN_DISTANCE = 10;
	private static LocationManager locationMgr = null;
	private static Location currentLocation = null;
	/**
	 * Stays null until the first location, so until then the heading has no declination added.
	 */
	private static GeomagneticField gmf = null;

	// *************************************************************
	// MISC SENSOR VARIABLES  
	// *************************************************************
	private static double floatBearing = 0;

	//////////////////////////////////////////////////////////
	// SENSOR HANDLING METHODS  
	//////////////////////////////////////////////////////////

	private String getDirectionFromDegrees(float degrees)
	{
		// Sectors are 45 degrees centred on each direction for a signed input of -180 to 180,
		// lower bound inclusive; e.g. -30 falls in -67.5 to -22.5 and gives NW, 170 gives S. The
		// ranges cover every number, so null comes back only for NaN.
		if (degrees >= -22.5 && degrees < 22.5)
		{
			return "N";
		}
		if (degrees >= 22.5 && degrees < 67.5){
			return "NE";
			
		}
		if (degrees >= 67.5 && degrees < 112.5)
		{
			return "E";
		}
		if (degrees >= 112.5 && degrees < 157.5)
		{
			return "SE";
		}
		if (degrees >= 157.5 || degrees < -157.5)
		{
			return "S";
		}
		if (degrees >= -157.5 && degrees < -112.5)
		{
			return "SW";
		}
		if (degrees >= -112.5 && degrees < -67.5)
		{
			return "W";
		}
		if (degrees >= -67.5 && degrees < -22.5)
		{
			return "NW";
		}
		return null;
	}

	@Override
	public void onSensorChanged(SensorEvent event)
	{
		// compareAndSet takes the guard atomically; a reading that finds it taken is skipped
		// entirely.
		if (computing.compareAndSet(false, true) )
		{
			if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
			{
				// The result is copied into grav, not assigned, because grav is final and is read
				// again on the next call.
				smoothed = LowPassFilter.filter(event.values, grav);    
				grav[0] = smoothed[0];
				grav[1] = smoothed[1];
				grav[2] = smoothed[2];
			}  
			else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD)
			{
				smoothed = LowPassFilter.filter(event.values, mag);
				mag[0] = smoothed[0]; 
				mag[1] = smoothed[1];
				mag[2] = smoothed[2];
				
			}
			// The boolean result is not checked, so when the call fails the matrix keeps its
			// previous contents.
			SensorManager.getRotationMatrix(rotation, null, grav, mag);
			SensorManager.getOrientation(rotation, orientation);  
			// Azimuth comes out in radians between -π and π.
			floatBearing = orientation[0];
			floatBearing = Math.toDegrees(floatBearing);   
			if (gmf != null)
				floatBearing += gmf.getDeclination();
			// Maps negative headings into 0 to 360; for example -45 becomes 315.
			if (floatBearing < 0)
				floatBearing += 360;
			// The int cast drops the fraction; 67.9 is stored as 67.
			GlobalData.setBearing((int) floatBearing);
			
			// The guard is released before the sprite and timer work below, so only the heading
			// computation is exclusive.
			computing.set(false);
			
			// Rotating by the negative heading turns bussola against the device's turn.
			bussola.setRotation(-GlobalData.getBearing());
			
			// "NE" covers headings from 22.5 up to but not including 67.5.
			if (dirText(GlobalData.getBearing()).equals("NE")) {
				if (!orientato && !finito && mostrata) {
					// 4000 ms timer ticking every 50 ms; it completes only if no non-NE reading
					// cancels it first.
					tempo = new CountDownTimer(durataTimer, 50) {
						
						@Override
						public void onTick(long millisUntilFinished) {
							// Skips a tick reporting the full duration, so cerchio turns green
							// only once time has elapsed.
							if (millisUntilFinished != durataTimer)
								cerchio.setColor(Color.GREEN);
							
						}
					  	@Override
						public void onFinish() {
					    	// The orientato check stops a finish from counting when the heading
					    	// has left NE since the timer started.
					    	if (orientato) {
					    		SuoniSingleton.getInstance().playRuota();
					    		finito = true;
					    		cerchio.setAlpha(0);
					    		perga.setAlpha(0);
					    		// door1 becomes touchable only here, so the finito check in
					    		// onAreaTouched is a second gate.
					    		// The timer ends on the UI thread, so the modifier and the touch area
					    		// are added on the update thread, which walks those lists.
					    		SceneManager.core.runOnUpdateThread(new Runnable() {
					    			@Override
					    			public void run() {
					    				// trono fades out over 2 s while sliding left by its own
					    				// width from x = 60.
					    				trono.registerEntityModifier(new ParallelEntityModifier(new AlphaModifier(2, 1, 0), new MoveXModifier(2, 60, 60 - trono.getWidth())));
					    				scene.registerTouchArea(door1);
					    			}
					    		});
					    	}
						}
					 };
					 tempo.start();
						// Set after start so the next NE readings see a running timer and skip
						// this block.
						orientato = true;
					}
			}
			else {
				// Leaving NE resets the progress, so the full duration must be held again from
				// scratch.
				orientato = false;
				if (tempo != null) tempo.cancel();
			}
		}
	}
	
	
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy)
	{
		if (sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD)
		{
		}
	}
	
	//////////////////////////////////////////////////////////
	// LOCATION HANDLING METHODS  
	//////////////////////////////////////////////////////////

	@Override
	public void onLocationChanged(Location location)
	{
		// gmf uses the current time for the field model; a null location throws, which load's
		// inner catch absorbs for the direct call.
		if (location != null)
		{
			currentLocation = location;
			gmf = new GeomagneticField((float) currentLocation.getLatitude(), (float) currentLocation.getLongitude(), (float)currentLocation.getAltitude(), System.currentTimeMillis());  
		}
		else
		{
			throw new NullPointerException();
		}
	}
	
	@Override
	public void onProviderDisabled(String provider) { }

	@Override
	public void onProviderEnabled(String provider) { }

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) { }
	
	/**
	 * Divides the heading into 22.5-degree steps: 45 gives 2, NE; 337 gives 14, NW; 350 gives 15,
	 * N. Values from just above -22.5 up to 0 truncate to 0 and give N; 360 or more, or -22.5 and
	 * below, match no case and return "".
	 */
	private static String dirText(float bearing) {
		// 16 sectors of 22.5 degrees, grouped in pairs into 8 directions
		int range = (int) (bearing/22.5f);
		String dirTxt = "";
		switch(range) {
		case 15:
			dirTxt = "N";
			break;
		case 0:
			dirTxt = "N";
			break;
		case 1:
			dirTxt = "NE";
			break;
		case 2:
			dirTxt = "NE";
			break;
		case 3:
			dirTxt = "E";
			break;
		case 4:
			dirTxt = "E";
			break;
		case 5:
			dirTxt = "SE";
			break;
		case 6:
			dirTxt = "SE";
			break;
		case 7:
			dirTxt = "S";
			break;
		case 8:
			dirTxt = "S";
			break;
		case 9:
			dirTxt = "SW";
			break;
		case 10:
			dirTxt = "SW";
			break;
		case 11:
			dirTxt = "W";
			break;
		case 12:
			dirTxt = "W";
			break;
		case 13:
			dirTxt = "NW";
			break;
		case 14:
			dirTxt = "NW";
			break;
		}
		return dirTxt;
	}
	
	/**
	 * Asks SceneManager for the next scene and records progress with this scene's number before
	 * unload releases this scene's sensors, location updates and textures.
	 */
	private void nextLevel() { 
    	SceneManager.loadScene(NUM_SCENA);
    	Utility.setNextLevel(NUM_SCENA);
		this.unload();
    }
	
}
