/*
 * Builds a puzzle scene where the player turns the device to face north-east, south-east, north
 * and south, in that order, and taps the matching arrow button while facing each way, to open a
 * two-door exit. load creates the sprites and, through runOnUiThread, registers accelerometer,
 * magnetometer and GPS listeners. onSensorChanged turns their readings into a bearing that rotates
 * the compass sprite and sets the current cardinal direction. onAreaTouched passes button taps to
 * changeState, which advances a progress counter or resets it, and checkFinish makes the first
 * door touchable once all four arrows are lit. Tapping that door slides it away, and tapping the
 * second loads the next scene and calls unload, which releases the listeners, textures and scene.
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

import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.MoveXModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.primitive.Rectangle;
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
 * The same instance is registered with the scene for area touches, with SensorManager for two
 * sensors and with LocationManager for GPS, so unload has to remove it from each of them.
 */
public class Scene16  implements IOnAreaTouchListener, SensorEventListener, LocationListener, SaccaListener{

	/**
	 * Scene number passed to the bag setup, to SceneManager.loadScene and to Utility.setNextLevel.
	 */
	private static int NUM_SCENA = 16;
	
	/**
	 * Created anew in each load and disposed in unload; run hands it out, and it is null before
	 * the first load.
	 */
	private Scene scene;

	private ITextureRegion mBackgroundTextureRegion;

	private BitmapTextureAtlas mDoor1TextureAtlas;
	private ITextureRegion mDoor1TextureRegion;

	private BitmapTextureAtlas mBussolaTextureAtlas;
	private ITextureRegion mBussolaTextureRegion;
	
	private BitmapTextureAtlas mDoor2TextureAtlas;
	private ITextureRegion mDoor2TextureRegion;
	
	boolean mostrata = false;
	int durataTimer = 2000;
	public CountDownTimer tempo = null;
	
	// ====================================================
	private static final AtomicBoolean computing = new AtomicBoolean(false);
	/**
	 * Last smoothed accelerometer and magnetometer readings; each event overwrites only one of
	 * them, but both are fed to getRotationMatrix, so the latest value of the other sensor is
	 * reused.
	 */
	private static final float[] grav = new float[3];
	private static final float[] mag = new float[3];
	/**
	 * 3x3 rotation matrix stored as 9 floats, filled by getRotationMatrix and read by
	 * getOrientation.
	 */
	private static final float[] rotation = new float[9];
	private static final float[] orientation = new float[3];
	/**
	 * Replaced on every sensor event by the array LowPassFilter.filter returns, then copied into
	 * grav or mag.
	 */
	private static float[] smoothed = new float[3];

	private static SensorManager sensorMgr = null;
	private static List<Sensor> sensors = null;
	private static Sensor sensorGrav = null;
	private static Sensor sensorMag = null;

	private static LocationManager locationMgr = null;
	/**
	 * Chosen in load from the last known GPS fix, then the network fix, then fixed coordinates,
	 * and replaced by every later location update.
	 */
	private static Location currentLocation = null;
	/**
	 * Rebuilt in onLocationChanged; while it is null no declination is added and the bearing stays
	 * magnetic rather than true.
	 */
	private static GeomagneticField gmf = null;

	private static final int MIN_TIME = 30000;
	private static final int MIN_DISTANCE = 10;
	/**
	 * Working value in degrees, rewritten from scratch on every sensor event before being stored
	 * in GlobalData as an int.
	 */
	private static double floatBearing = 0;
	// ====================================================
	
	// bussola
	private ITextureRegion compassTR;
	private BitmapTextureAtlas compassTA;
	
	// n
	private BitmapTextureAtlas nTA; // n
	private TiledTextureRegion nTR;
	
	private static int numeroTotaleBottoni = 4;
	
	// bottoni con frecce
	// n
	private TiledTextureRegion neTR;
	private TiledTextureRegion seTR;
	private TiledTextureRegion sTR;
	
	// sprite 
	private Sprite door2;
	private Sprite door1;
	private Sprite bussola;
	
	// bottoni
	AnimatedSprite ne;
	/**
	 * All four arrows use the same two-tile image; tile 0 is unlit and tile 1 marks a direction
	 * already confirmed, and changeState uses the tile index as each button's done flag.
	 */
	AnimatedSprite se;
	AnimatedSprite n;
	AnimatedSprite s;

	// compass
	private Sprite compassN;
	private Sprite compassNE;
	private Sprite compassS;
	private Sprite compassSE;
	
	// inizializza le variabili
	private void init() {
		// Called first in load, so a reloaded scene restarts the sequence from the first arrow.
		finito = 0;
		mostrata = false;
	}
	
	Rectangle bottoni [] = new Rectangle[Scene16.numeroTotaleBottoni];
	
	/**
	 * True only while finito is 4; both door branches in onAreaTouched require it.
	 */
	boolean corretto = false;
	
	// direzione attuale in termini cardinali
	private String direzione = "";
	// direzione da seguire per passare alla scena successiva
	private String[] direzioniCorrette = new String[]{"NE", "SE", "N", "S"};
	
	// indice per quante direzioni e' arrivato
	int finito = 0;
	
	// start
	@Override
	public void load() {
		/* reset variabili */
		init();
		
		/* crea la scena */
		scene = new Scene();
		// inizializza la sacca
		SaccaSingleton.getInstance().initSacca(scene, this, NUM_SCENA);

		/* carica i texture region */
		// sfondo
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/scene16/");
		// The background is read as a whole file through the asset manager rather than the atlas
		// factory, so the factory base path set above does not apply to it; an IOException is only
		// printed.
		try {
			ITexture backgroundTexture = new BitmapTexture(SceneManager.core.getTextureManager(), new IInputStreamOpener() {
						@Override
						public InputStream open() throws IOException {
							return SceneManager.core.getAssets().open("gfx/scene16/bg.png");
						}});
			backgroundTexture.load();
			mBackgroundTextureRegion = TextureRegionFactory.extractFromTexture(backgroundTexture);
			Sprite backgroundSprite = new Sprite(0, 0, mBackgroundTextureRegion, SceneManager.core.getVertexBufferObjectManager());
			scene.attachChild(backgroundSprite);
			// After scene.sortChildren, z 3 draws the background over both doors (z 1 and 2) and
			// under the arrows (4) and the compass (10).
			backgroundSprite.setZIndex(3);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		
		// door1
		mDoor1TextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 256, 512, TextureOptions.BILINEAR);
		mDoor1TextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mDoor1TextureAtlas, SceneManager.core, "door.png", 0, 0);
		mDoor1TextureAtlas.load();
		
		// bussola
		mBussolaTextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 256, 256, TextureOptions.BILINEAR);
		mBussolaTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBussolaTextureAtlas, SceneManager.core, "bussola.png", 0, 0);
		mBussolaTextureAtlas.load();
		
		/* carica immagine per aumentare intensita' compass*/
		compassTA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 256, 256, TextureOptions.BILINEAR);
		compassTR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(compassTA, SceneManager.core, "compass.png", 0, 0);
		compassTA.load();
		
		// =======================================================
		// bottone FRECCIA
		// n
		nTA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 256, 256, TextureOptions.BILINEAR);
		// n.png is cut into 2 columns and 1 row, giving the unlit tile 0 and the lit tile 1 that
		// changeState sets.
		nTR = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(nTA, SceneManager.core, "n.png", 0, 0, 2, 1);
		nTA.load();
		
		// ===================================================================
		
		// bottone NORD
		n = new AnimatedSprite(365, 150, nTR, SceneManager.core.getVertexBufferObjectManager());
		n.setZIndex(4);
		scene.registerTouchArea(n);
		scene.attachChild(n);
		
		// alone compass
		compassN = new Sprite(340, 135, compassTR, SceneManager.core.getVertexBufferObjectManager());
		compassN.setZIndex(3);
		scene.attachChild(compassN);
		
		// ===================================================================
		// bottone NORD EST
		neTR = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(nTA, SceneManager.core, "n.png", 0, 0, 2, 1);
		ne = new AnimatedSprite(20, 350, neTR, SceneManager.core.getVertexBufferObjectManager());
		ne.setZIndex(4);
		ne.setRotation(45);
		scene.registerTouchArea(ne); // lo devo fare per ogni bottone
		scene.attachChild(ne);
		
		// alone compass
		compassNE = new Sprite(0, 335, compassTR, SceneManager.core.getVertexBufferObjectManager());
		compassNE.setZIndex(3);
		scene.attachChild(compassNE);
		
		// ===================================================================
		// bottone SUD EST
		seTR = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(nTA, SceneManager.core, "n.png", 0, 0, 2, 1);
		se = new AnimatedSprite(20, 150, seTR, SceneManager.core.getVertexBufferObjectManager());
		se.setZIndex(4);
		se.setRotation(135);
		scene.registerTouchArea(se); // lo devo fare per ogni bottone
		scene.attachChild(se);
		
		// alone compass
		compassSE = new Sprite(0, 135, compassTR, SceneManager.core.getVertexBufferObjectManager());
		compassSE.setZIndex(3);
		scene.attachChild(compassSE);
		
		// ===================================================================
		// bottone SUD
		sTR = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(nTA, SceneManager.core, "n.png", 0, 0, 2, 1);
		s = new AnimatedSprite(365, 350, sTR, SceneManager.core.getVertexBufferObjectManager());
		s.setZIndex(4);
		s.setRotation(180);
		scene.registerTouchArea(s); // lo devo fare per ogni bottone
		scene.attachChild(s);
		
		// alone compass
		compassS = new Sprite(340, 335, compassTR, SceneManager.core.getVertexBufferObjectManager());
		compassS.setZIndex(3);
		scene.attachChild(compassS);
		
		// =======================================================
		
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
		mDoor2TextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 256, 512, TextureOptions.BILINEAR);
		mDoor2TextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mDoor2TextureAtlas, SceneManager.core, "portanera2.png", 0, 0);
		mDoor2TextureAtlas.load();
		
		// door2
		door2 = new Sprite(170, 200, mDoor2TextureRegion, SceneManager.core.getVertexBufferObjectManager());
		door2.setScale(0.7f);
		door2.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		door2.setZIndex(1);
		scene.attachChild(door2);

		// portanera 1
		door1 = new Sprite(172, 205, mDoor1TextureRegion, SceneManager.core.getVertexBufferObjectManager());
		door1.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		scene.attachChild(door1);
		door1.setZIndex(2);
		
		// bussola
		bussola = new Sprite(198, 30, mBussolaTextureRegion, SceneManager.core.getVertexBufferObjectManager());
		bussola.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		scene.attachChild(bussola);
		bussola.setZIndex(10);
		
		/* ordina i figli della scena in base al loro z-index e registra onAreaTouchListener */
		scene.sortChildren();
		scene.setOnAreaTouchListener(this);
		
		// ======================================================
		SceneManager.core.runOnUiThread(new Runnable() { // gestione SENSORI
			public void run() {
				try {
					sensorMgr = (SensorManager) SceneManager.core.getSystemService(Context.SENSOR_SERVICE);

					// Only the first sensor of each type is used; the sensors list is reused for
					// both queries.
					sensors = sensorMgr.getSensorList(Sensor.TYPE_ACCELEROMETER);
					if (sensors.size() > 0) {
						sensorGrav = sensors.get(0);
					}

					sensors = sensorMgr.getSensorList(Sensor.TYPE_MAGNETIC_FIELD);
					if (sensors.size() > 0) {
						sensorMag = sensors.get(0);
					}
					// Both sensors deliver to onSensorChanged at the normal rate, which tells them
					// apart by sensor type.
					sensorMgr.registerListener(Scene16.this, sensorGrav, SensorManager.SENSOR_DELAY_NORMAL);
					sensorMgr.registerListener(Scene16.this, sensorMag, SensorManager.SENSOR_DELAY_NORMAL);

					locationMgr = (LocationManager) SceneManager.core.getSystemService(Context.LOCATION_SERVICE);
					// MIN_TIME is in milliseconds and MIN_DISTANCE in meters: updates come at most
					// every 30000 ms and only after a 10 m move.
					// Without location permission or a GPS provider this throws; the compass still
					// works, with the fixed fallback below.
					try {
						locationMgr.requestLocationUpdates(LocationManager.GPS_PROVIDER, Scene16.MIN_TIME, Scene16.MIN_DISTANCE, Scene16.this);
					}
					catch (Exception ex2) {
						ex2.printStackTrace();
					}

					// used to generate the 'declination' value...
					try {
						Location hardFix = new Location("ATL");
						hardFix.setLatitude(39.931261);
						hardFix.setLongitude(-75.051267);
						hardFix.setAltitude(1);

						try {
							// A GPS fix is preferred over a network fix; if reading either throws,
							// the code falls back to hardFix.
							Location gpsLoc = locationMgr.getLastKnownLocation(LocationManager.GPS_PROVIDER);
							Location netLoc = locationMgr.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

							if (gpsLoc != null) {
								currentLocation = gpsLoc;
							}
							else if (netLoc != null) {
								currentLocation = netLoc;
							}
							else {
								currentLocation = hardFix;
							}
						}
						catch (Exception ex2) {
							currentLocation = hardFix;
						}
						// Calling onLocationChanged directly builds gmf at once, so declination is
						// applied before any GPS update arrives.
						Scene16.this.onLocationChanged(currentLocation);
					}
					catch (Exception ex2) {
						ex2.printStackTrace();
					}
				}
				catch (Exception ex1) {
					// If any other setup step fails, both sensor listeners and the location updates
					// are removed and the managers cleared.
					try {
						if (sensorMgr != null) {
							sensorMgr.unregisterListener(Scene16.this, sensorGrav);
							sensorMgr.unregisterListener(Scene16.this, sensorMag);
							sensorMgr = null;
						}

						if (locationMgr != null) {
							locationMgr.removeUpdates(Scene16.this);
							locationMgr = null;
						}
					}
					catch (Exception ex2) {
						ex2.printStackTrace();
					}
				}
			}
		}); // ======================================================
	}

	@Override
	public Scene run() {
		return scene;
	}

	@Override
	public void unload() {

		// Each unregister call and removeUpdates sits in its own try, so one failure, such as a
		// manager left null by a failed setup, does not stop the rest, and the textures below are
		// released whatever happened.
		try {
			sensorMgr.unregisterListener(this, sensorGrav);
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		try {
			try {
				sensorMgr.unregisterListener(this, sensorMag);
			}
			catch (Exception e1) {
				e1.printStackTrace();
			}
			sensorMgr = null;

			try {
				locationMgr.removeUpdates(this);
			}
			catch (Exception e2) {
				e2.printStackTrace();
			}
			locationMgr = null;

		}
		catch (Exception e3) {
			e3.printStackTrace();
		}

		// Releases every texture that load loaded; the compass, halo and arrow regions go with
		// their atlases.
		mBackgroundTextureRegion.getTexture().unload();
		mDoor1TextureAtlas.unload();
		mBussolaTextureAtlas.unload();
		compassTA.unload();
		nTA.unload();
		mDoor2TextureAtlas.unload();

		// The isDisposed check keeps dispose from running on a scene that is already disposed.
		if (!scene.isDisposed())
			scene.dispose();
	}

	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent, ITouchArea pTouchArea, float pTouchAreaLocalX,
			float pTouchAreaLocalY) {
		// Only ACTION_DOWN is handled, and false is always returned, so the touch is never
		// reported as consumed.
		switch (pSceneTouchEvent.getAction()) {
		case TouchEvent.ACTION_DOWN:
			
			// portanera 1
			if (pTouchArea == door1 && corretto) {
				
				// audio
				SuoniSingleton.getInstance().playAperturaPorta();
				
				// x is the camera width minus the door width, halved, less 5; after a 1 s delay
				// the door slides over 2 s from x to x minus its width, for example a camera width
				// of 800 and a 200-wide door give x = 295 and an end at 95. The second door
				// becomes touchable and the first is unregistered, so it cannot restart the slide.
				float x = (MainSplashscreen2.CAMERA_WIDTH - mDoor1TextureRegion.getWidth()) / 2f - 5f;
				door1.registerEntityModifier(new SequenceEntityModifier(new DelayModifier(1F), new MoveXModifier(2F, x,
						x - mDoor1TextureRegion.getWidth())));

				// attiva anche porta 2
				scene.registerTouchArea(door2);
				// disattiva possibilita' cliccare la porta 1
				scene.unregisterTouchArea(door1);
			}

			// door 2
			if (pTouchArea == door2 && corretto) {
				
				// audio
				SuoniSingleton.getInstance().playPassi();
				
				// carica scena successiva
				nextLevel();
				// Breaking here skips changeState, because nextLevel has already unloaded this
				// scene.
				break;
			}
			
			// Every other touch, including the first-door touch above, reaches changeState; a door
			// matches no arrow and only reruns checkFinish, which leaves corretto true while
			// finito is 4.
			changeState(pTouchArea);
			
			// --------------------------------------------
			
			break;
		default:
		}
		return false;

	}

	// ---------------------------------------------------------------

	private String getDirectionFromDegrees(float degrees) {
		// Maps a signed angle in -180 to 180 onto eight 45-degree sectors centred on the compass
		// points; for example -30 fails the first seven tests and lands in [-67.5, -22.5), giving
		// NW.
		if ((degrees >= -22.5) && (degrees < 22.5)) {
			return "N"; // 0
		}
		if ((degrees >= 22.5) && (degrees < 67.5)) {
			return "NE"; // 45
		}
		if ((degrees >= 67.5) && (degrees < 112.5)) {
			return "E"; // 90
		}
		if ((degrees >= 112.5) && (degrees < 157.5)) {
			return "SE"; // 135
		}
		// South spans the wrap at plus or minus 180, so this test joins its two halves with or.
		if ((degrees >= 157.5) || (degrees < -157.5)) {
			return "S"; // 180
		}
		if ((degrees >= -157.5) && (degrees < -112.5)) {
			return "SW"; // 225
		}
		if ((degrees >= -112.5) && (degrees < -67.5)) {
			return "W"; // 270
		}
		if ((degrees >= -67.5) && (degrees < -22.5)) {
			return "NW"; // 315
		}

		// The eight ranges cover every other float, including the infinities, so only NaN gets
		// here.
		return null;
	}


	// ---------------------------------------------------------------------------- //
	// ---- metodi SENSOR MANAGER gestione bussola
	
	@Override
	public void onSensorChanged(SensorEvent event) {
		// compareAndSet drops any event that arrives while another is being processed, rather than
		// queueing it.
		if (!Scene16.computing.compareAndSet(false, true))
			return;

		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			// The new values and the previous grav go to LowPassFilter.filter, and the result is
			// copied element by element into grav, the final array that getRotationMatrix reads.
			smoothed = LowPassFilter.filter(event.values, grav);
			Scene16.grav[0] = smoothed[0];
			Scene16.grav[1] = smoothed[1];
			Scene16.grav[2] = smoothed[2];
		}
		else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
			smoothed = LowPassFilter.filter(event.values, mag);
			Scene16.mag[0] = smoothed[0];
			Scene16.mag[1] = smoothed[1];
			Scene16.mag[2] = smoothed[2];
		}

		// get rotation matrix to get gravity and magnetic data
		SensorManager.getRotationMatrix(rotation, null, grav, mag);

		// get bearing to north (in radians) & convert to degrees
		SensorManager.getOrientation(rotation, Scene16.orientation);

		// save the bearing in degrees from NORTH
		floatBearing = Scene16.orientation[0]; // orientation contains: azimuth, pitch and roll
		
		// The azimuth from getOrientation lies in -π to π radians, so after conversion the bearing
		// is -180 to 180 degrees.
		floatBearing = Math.toDegrees(floatBearing);

		// Declination is added only once a location has built gmf.
		if (gmf != null)
			floatBearing = floatBearing + gmf.getDeclination();

		// convert to positive degrees
		if (floatBearing < 0)
			floatBearing = floatBearing + 360;

		// The cast truncates: an azimuth of -28.6 degrees becomes 331.4 after the +360 step and is
		// stored as 331, which dirText puts in range 14, NW.
		GlobalData.setBearing((int)floatBearing);
		
		// ------------ fine
		Scene16.computing.set(false);
		
		// Rotating by minus the bearing turns the compass art against the device's own turn.
		bussola.setRotation(-(GlobalData.getBearing()));
		// direzione is what changeState compares with the expected direction, so an arrow can be
		// lit only while the device faces that way.
		direzione = dirText(GlobalData.getBearing());
	}
	
	/**
	 * Required by SensorEventListener; a change of accuracy does not alter the bearing.
	 */
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		// UNRELIABLE = 0
		// LOW = 1
		// MEDIUM = 2
		// HIGH = 3

		if ((sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD)) {
		}
	}

	
	/**
	 * A null location throws at once; the direct call in load always passes a non-null one. Each
	 * update rebuilds gmf from latitude, longitude, altitude and the current time, and the next
	 * sensor event reads its declination.
	 */
	@Override
	public void onLocationChanged(Location location) {
		if (location == null)
			throw new NullPointerException();

		currentLocation = location;
		gmf = new GeomagneticField((float) currentLocation.getLatitude(), (float) currentLocation.getLongitude(),
				(float) currentLocation.getAltitude(), System.currentTimeMillis());
	}

	/**
	 * The provider and status callbacks are required by LocationListener and do nothing here.
	 */
	@Override
	public void onProviderDisabled(String provider) {
		
	}

	@Override
	public void onProviderEnabled(String provider) {
		
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}
	

	// ============================================ //
	// metodi BUSSOLA
	
	private static String dirText(float bearingX) {
		// Stays empty when no range matches, and no entry of direzioniCorrette equals an empty
		// string.
		String dirTxt = "";
		// Truncating bearing / 22.5 splits 0 to 360 into 16 slices, and each compass point takes
		// two adjacent slices; for example 200 gives 8.9, range 8, S, and 340 gives 15.1, range
		// 15, N.
		int range = (int) (bearingX / 22.5f);

		if (range == 15 || range == 0){ // 337.5 -- 22.5 = nord
			dirTxt = "N";
		}
		else if (range == 1 || range == 2){ // 22.5 -- 67,5 = nordEST
			dirTxt = "NE";
		}
		else if (range == 3 || range == 4){ // 67,5 -- 112,5 = est
			dirTxt = "E";
		}
		else if (range == 5 || range == 6){ // 112.5 -- 157,5 = sudEST
			dirTxt = "SE";
		}
		else if (range == 7 || range == 8){ // 157,5 -- 202,5 = sud
			dirTxt = "S";
		}
		else if (range == 9 || range == 10){ // 202,5 -- 247,5 = sudOVEST
			dirTxt = "SW";
		}
		else if (range == 11 || range == 12){ // 247.5 -- 292,5 = ovest
			dirTxt = "W";   
		}
		else if (range == 13 || range == 14) { // 292,5 -- 337,5 = nordOVEST
			dirTxt = "NW";
		}

		return dirTxt;
	}
	
	// ============================================ //
	// metodi per gestione bottoni
	
	private void changeState(ITouchArea bottone) {

		// NORD EST
		if(bottone == ne) {
			// Tile 1 means this arrow is already confirmed; returning here skips both resetButton
			// and checkFinish, so tapping a lit arrow again changes nothing.
			if(ne.getCurrentTileIndex() == 1) {
				return;
			}
			// NE is the first step: it counts only while the device faces NE and finito is 0, and
			// tapping it while facing any other way resets the sequence.
			if(direzione.equals(direzioniCorrette[0]) && finito == 0) {
				ne.setCurrentTileIndex(1);
				scene.sortChildren();
				finito++;
				// audio
				SuoniSingleton.getInstance().playFreccia();
				
			}
			else {
				resetButton();
			}
		}
		
		// SUD EST
		if(bottone == se) {
			if(se.getCurrentTileIndex() == 1) {
				return;
			}
			// SE is the second step, so tapping it while finito is still 0 resets the sequence
			// even when the device faces SE.
			if(direzione.equals(direzioniCorrette[1]) && finito == 1) {
				se.setCurrentTileIndex(1);
				scene.sortChildren();
				finito++;
				// audio
				SuoniSingleton.getInstance().playFreccia();
			}
			else {
				resetButton();
			}
		}
		
		// NORD
		if(bottone == n) {
			if(n.getCurrentTileIndex() == 1) {
				return;
			}
			// N is the third step and needs finito to be 2.
			if(direzione.equals(direzioniCorrette[2]) && finito == 2) {
				n.setCurrentTileIndex(1);
				
				scene.sortChildren();
				finito++;
				// audio
				SuoniSingleton.getInstance().playFreccia();
				
			}
			else {
				resetButton();
			}
		}
		
		// SUD
		if(bottone == s) {
			if(s.getCurrentTileIndex() == 1) {
				return;
			}
			// S is the last step; lighting it brings finito to 4, which checkFinish turns into an
			// unlocked door.
			if(direzione.equals(direzioniCorrette[3]) && finito == 3) {
				s.setCurrentTileIndex(1);
				
				scene.sortChildren();
				finito++;
				
				// audio
				SuoniSingleton.getInstance().playFreccia();	
			}
			else {
				resetButton();
			}
		}
		
		// Runs after every tap on an unlit arrow, whether it advanced or reset, and after every
		// door touch.
		checkFinish();
	}
	
	// ripristina il gioco se qualcosa non va
	private void resetButton() {
		// A single wrong tap clears all progress and unlights the four arrows, so the sequence
		// must be redone from NE.
		finito = 0;
		
		s.setCurrentTileIndex(0);
		n.setCurrentTileIndex(0);
		ne.setCurrentTileIndex(0);
		se.setCurrentTileIndex(0);
	}

	// ============================================ //
	// stati uscita dal gioco
	
	
	// controlla se ha finito
	private boolean checkFinish() {
		
		// Any count below 4, including 0 right after a reset, sets corretto to false and disables
		// both door branches.
		if(finito != 4) {
			corretto = false;
		}
		else {
			// la porta viene sbloccata
			// Only by the touch that completes the sequence: door1 must not come back as a touch
			// area after it has been opened.
			if (!corretto)
				scene.registerTouchArea(door1);
			
			corretto = true;
		}
		
		return corretto;
	}
	
	
	private void nextLevel() {
		// The next scene is loaded and the level recorded before unload releases this scene's
		// listeners, textures and scene.
		SceneManager.loadScene(NUM_SCENA);
		
		Utility.setNextLevel(NUM_SCENA);
		
		unload();
	}


}
