/*
 * Builds a shake-to-open scene: a background is drawn over two door sprites while an accelerometer
 * listener waits for a shake. The first shake slides the front door aside, makes the back door
 * touchable and stops listening. A touch down on the back door then moves to the next level. The
 * sensor registration made at the end of load is released by both the shake handler and unload.
 * unload also unregisters the touch areas, frees the textures and disposes the scene.
 */
package com.vallalor.darius.scene;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.MotionEvent;

import com.vallalor.darius.common.SaccaListener;
import com.vallalor.darius.common.SaccaSingleton;
import com.vallalor.darius.common.SceneManager;
import com.vallalor.darius.common.ShakeEventListener;
import com.vallalor.darius.common.ShakeEventListener.OnShakeListener;
import com.vallalor.darius.common.SuoniSingleton;
import com.vallalor.darius.common.Utility;
import com.quavetia.camille.irelia.MainSplashscreen2;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.khronos.opengles.GL10;

import org.andengine.entity.modifier.MoveXModifier;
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

public class Scene4 implements IOnAreaTouchListener, SaccaListener
{

	private static int NUM_SCENA = 4;

	/**
	 * Obtained from the system in load and used to register and unregister the shake listener.
	 */
	private SensorManager mSensorManager;
	private ShakeEventListener mSensorListener;

	private ITextureRegion mBackgroundTextureRegion;
	private Sprite door1;
	private Sprite door2;

	private BitmapTextureAtlas mDoor1TextureAtlas;
	private ITextureRegion mDoor1TextureRegion;
	private Scene scene;
	private BitmapTextureAtlas mDoor2TextureAtlas;
	private ITextureRegion mDoor2TextureRegion;
	SurfaceGestureDetector surfaceGestureDetector;

	private void init()
	{

	}

	@Override
	public void load()
	{
		init();

		scene = new Scene();

		SaccaSingleton.getInstance().initSacca(scene, this, NUM_SCENA);

		// The factory base path is global: gfx/scene4/ applies to shakedoor.png, and the later
		// switch to gfx/ applies to portanera2.png.
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/scene4/");

		// The background is opened by its full asset path; on failure the stack trace is printed
		// and loading continues.
		try
		{
			final ITexture backgroundTexture = new BitmapTexture(
					SceneManager.core.getTextureManager(), new IInputStreamOpener()
					{

						@Override
						public InputStream open() throws IOException
						{
							return SceneManager.core.getAssets().open("gfx/scene4/shake.png");
						}
					});

			backgroundTexture.load();
			mBackgroundTextureRegion = TextureRegionFactory.extractFromTexture(backgroundTexture);
			Sprite backgroundSprite = new Sprite(0, 0, mBackgroundTextureRegion,
					SceneManager.core.getVertexBufferObjectManager());
			scene.attachChild(backgroundSprite);
			// Z 3 draws the background above both doors (door2 at 1, door1 at 2).
			backgroundSprite.setZIndex(3);

		}
		catch (final IOException e)
		{
			e.printStackTrace();
		}

		mDoor1TextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 256, 512,
				TextureOptions.BILINEAR);
		mDoor1TextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
				mDoor1TextureAtlas, SceneManager.core, "shakedoor.png", 0, 0);
		mDoor1TextureAtlas.load();

		mDoor2TextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 256, 512,
				TextureOptions.BILINEAR);
		// Centres the front door on the camera, shifted 5 px left, so it must come after
		// mDoor1TextureRegion is created. The arithmetic is in float because getWidth returns
		// float. Example: a camera 480 wide and a door 256 wide give (480 - 256) / 2 - 5 = 107.
		float centerX = (MainSplashscreen2.CAMERA_WIDTH - mDoor1TextureRegion.getWidth()) / 2 - 5;

		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
		mDoor2TextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
				mDoor2TextureAtlas, SceneManager.core, "portanera2.png", 0, 0);

		mDoor2TextureAtlas.load();
		door2 = new Sprite(centerX, 95, mDoor2TextureRegion,
				SceneManager.core.getVertexBufferObjectManager());
		door2.setZIndex(1);
		// door2 sits at centerX scaled to 0.8, behind door1, which is placed 5 px further right
		// and 40 px lower.
		door2.setScale(0.8f);
		scene.attachChild(door2);

		door1 = new Sprite(centerX + 5, 135, mDoor1TextureRegion,
				SceneManager.core.getVertexBufferObjectManager());
		door1.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		scene.attachChild(door1);

		door1.setZIndex(2);

		scene.setOnAreaTouchListener(this);

		scene.sortChildren();

		mSensorManager = (SensorManager) SceneManager.core.getSystemService(Context.SENSOR_SERVICE);

		mSensorListener = new ShakeEventListener();
		mSensorListener.setOnShakeListener(new OnShakeListener()
		{
			// Runs for each detected shake while the listener is registered; unregistering it at
			// the end means the door opens only once.
			public void onShake()
			{
				SuoniSingleton.getInstance().playAperturaPorta();
				// The start x is where door1 rests, centerX + 5. The end x is one door width
				// further left.
				float x = (MainSplashscreen2.CAMERA_WIDTH - mDoor1TextureRegion.getWidth()) / 2;
				door1.registerEntityModifier(new MoveXModifier(2, x, x - mDoor1TextureRegion.getWidth()));
				// From here on, a touch on door2 reaches onAreaTouched.
				scene.registerTouchArea(door2);
				scene.unregisterTouchArea(door1);
				mSensorManager.unregisterListener(mSensorListener);
			}

		});
		// Registered last, after the sprites exist, because onShake uses door1, door2 and the
		// scene; SENSOR_DELAY_UI sets the sampling rate.
		mSensorManager.registerListener(mSensorListener,
				mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_UI);

	}

	@Override
	public Scene run()
	{
		return scene;
	}

	// attiva la scena successiva
	private void nextLevel()
	{
		// Hands NUM_SCENA to the scene manager, frees this scene, and only then records the level
		// with Utility.
		SceneManager.loadScene(NUM_SCENA);
		unload();
		Utility.setNextLevel(NUM_SCENA);
	}

	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent, ITouchArea pTouchArea,
			float pTouchAreaLocalX, float pTouchAreaLocalY)
	{
		boolean esito = false;

		// Only ACTION_DOWN on door2 is acted on; every other touch returns false.
		switch (pSceneTouchEvent.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			if (pTouchArea == door2)
			{
				SuoniSingleton.getInstance().playPassi();
				nextLevel();
				esito = true;
			}
			break;
		}
		return esito;
	}

	@Override
	public void unload()
	{
		// Covers the case where no shake ever removed the listener, so the sensor stops reporting
		// once the scene is left.
		mSensorManager.unregisterListener(mSensorListener);
		scene.unregisterTouchArea(door1);
		scene.unregisterTouchArea(door2);
		mBackgroundTextureRegion.getTexture().unload();
		mDoor1TextureAtlas.unload();
		mDoor2TextureAtlas.unload();
		// The isDisposed check keeps the scene from being disposed a second time.
		if (!scene.isDisposed())
			scene.dispose();
	}
}
