/*
 * A tilt-driven physics puzzle: three object sprites with Box2D bodies move under a gravity that
 * follows the accelerometer, and the puzzle is solved once each object touches the container whose
 * index matches it. load builds the textures, the four walls, the containers, the objects and a
 * contact listener that records in inserito which container each object touches, and checkFinito
 * compares that with soluzione. After solving, tapping door1 slides it aside and makes door2
 * tappable, and tapping door2 calls nextLevel, which ends with unload. finito, inserito and the
 * physics world are shared by the touch handlers, the contact listener and the sensor callback.
 */
package com.vallalor.darius.scene;

import android.hardware.SensorManager;
import android.opengl.GLES20;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.quavetia.camille.irelia.MainSplashscreen2;
import com.vallalor.darius.common.PhysicsEditorLoader;
import com.vallalor.darius.common.SaccaListener;
import com.vallalor.darius.common.SaccaSingleton;
import com.vallalor.darius.common.SceneManager;
import com.vallalor.darius.common.SuoniSingleton;
import com.vallalor.darius.common.Utility;

import java.io.IOException;
import java.io.InputStream;

import org.andengine.entity.modifier.FadeOutModifier;
import org.andengine.entity.modifier.MoveXModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
import org.andengine.extension.physics.box2d.PhysicsFactory;
import org.andengine.extension.physics.box2d.PhysicsWorld;
import org.andengine.extension.physics.box2d.util.Vector2Pool;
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
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.adt.io.in.IInputStreamOpener;

public class Scene29 implements IAccelerationListener, SaccaListener {
	private Sprite door2;
	private Scene scene;
	Contact c1;
	boolean[] contenitoreOK = new boolean[3];
	/**
	 * Set only by checkFinito on the first full match; it gates door1's slide and stops the chime
	 * and fade from repeating.
	 */
	boolean finito = false;
	Sprite door1;
	private BitmapTextureAtlas mDoor1TextureAtlas;
	private ITextureRegion mDoor1TextureRegion;
	Sprite[] aste = new Sprite[3];
	BitmapTextureAtlas[] asteTA = new BitmapTextureAtlas[3];
	ITextureRegion[] asteTR = new ITextureRegion[3];
	/**
	 * Bounds of the physics box: the four 2-pixel walls enclose a 480 by 620 area starting at (x1,
	 * y1).
	 */
	int x1 = 0;
	int y1 = 0;
	int with = 480;
	int heigh = 620;
	int altezzaOstacolo = 50;
	int larghezzaOstacolo = 50;
	float velocitaRotazione = 1.5f;
	private PhysicsWorld mPhysicsWorld;
	int[] xaste = { 67, 220, 400 };
	int[] yaste = { 425, 270, 511 };
	FixtureDef wallFixtureDef;
	private BitmapTextureAtlas[] contenitoriTA = new BitmapTextureAtlas[3];
	private ITextureRegion[] contenitoriTR = new ITextureRegion[3];
	Sprite[] contenitori = new Sprite[3];
	Body[] contenitoriBody = new Body[3];
	/**
	 * Top-left positions of the three container sprites, index-aligned with contenitori and
	 * contenitoriBody.
	 */
	int[] xContenitori = new int[] { 0, 150, 331 };
	int[] yContenitori = new int[] { 352, 194, 433 };

	private BitmapTextureAtlas[] oggettiTA = new BitmapTextureAtlas[3];
	private ITextureRegion[] oggettiTR = new ITextureRegion[3];
	Sprite[] oggetti = new Sprite[3];
	private ITextureRegion mBackgroundTextureRegion;
	private static int NUM_SCENA = 29;
	private BitmapTextureAtlas mdoor2TA;
	private ITextureRegion mdoor2TR;

	/**
	 * For each object index, the container index it touches, or -1 when none.
	 */
	int[] inserito = new int[3];

	/**
	 * Expected container per object: with {0, 1, 2}, object i must touch container i.
	 */
	int[] soluzione = new int[] { 0, 1, 2 };
	/**
	 * Base names used both for the object textures (scene29/<name>.png) and for their physics
	 * shapes (<name>.xml).
	 */
	String[] nomeFile = new String[] { "terra", "sole", "giove" };
	int[] posizioneX = new int[] { 300, 150, 250 };
	int[] posizioneY = new int[] { 450, 450, 450 };

	/**
	 * Resets the solved flag so that a reloaded scene starts unsolved.
	 */
	private void init() {
		finito = false;
	}

	@Override
	public void load() {
		init();
		scene = new Scene();
		SaccaSingleton.getInstance().initSacca(scene, this, NUM_SCENA);

		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/scene29/");

		try {
			// The background is read straight from assets into its own texture instead of an
			// atlas, and the region covers that whole texture.
			final ITexture backgroundTexture = new BitmapTexture(
					SceneManager.core.getTextureManager(),
					new IInputStreamOpener() {
						@Override
						public InputStream open() throws IOException {
							return SceneManager.core.getAssets().open(
									"gfx/scene29/bg.png");
						}
					});
			backgroundTexture.load();
			mBackgroundTextureRegion = TextureRegionFactory
					.extractFromTexture(backgroundTexture);
			Sprite backgroundSprite = new Sprite(0, 0,
					mBackgroundTextureRegion,
					SceneManager.core.getVertexBufferObjectManager());
			scene.attachChild(backgroundSprite);
			// After sortChildren, lower Z is drawn first, so door2 (1) and door1 (2) sit behind
			// the background (3), with rods and objects (5) and containers (99) drawn in front of
			// it.
			backgroundSprite.setZIndex(3);
			// END BACKGROUND
		} catch (IOException e) {
			e.printStackTrace();
		}

		mDoor1TextureAtlas = new BitmapTextureAtlas(
				SceneManager.core.getTextureManager(), 512, 512,
				TextureOptions.BILINEAR);
		mDoor1TextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(mDoor1TextureAtlas, SceneManager.core,
						"door.png", 0, 0);
		mDoor1TextureAtlas.load();

		door1 = new Sprite(120, 85, mDoor1TextureRegion,
				SceneManager.core.getVertexBufferObjectManager()) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				switch (pSceneTouchEvent.getAction()) {
				case TouchEvent.ACTION_DOWN:
					if (finito) {
						SuoniSingleton.getInstance().playAperturaPorta();
						// Slide target: centred on the camera less 5, then moved left by one door
						// width over 2 seconds; for a 480 camera and a 200-wide door, x = 135 and
						// the door ends at -65. The move starts from this computed x, not from the
						// sprite's 120.
						float x = (MainSplashscreen2.CAMERA_WIDTH - mDoor1TextureRegion
								.getWidth()) / 2 - 5;
						registerEntityModifier(new MoveXModifier(2, x, x
								- mDoor1TextureRegion.getWidth()));

						// door2 becomes tappable only now, and door1 stops receiving touches, so
						// the slide cannot be triggered twice.
						scene.registerTouchArea(door2);
						scene.unregisterTouchArea(door1);
					}
					// door1 is registered as a touch area only in checkFinito, so in practice this
					// branch runs after finito is true.
					return true;
				}
				return false;
			}
		};

		door1.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		scene.attachChild(door1);
		door1.setZIndex(2);
		for (int i = 0; i < aste.length; i++) {
			asteTA[i] = new BitmapTextureAtlas(SceneManager.core
					.getTextureManager(), 216, 512, TextureOptions.BILINEAR);
			asteTR[i] = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
					asteTA[i], SceneManager.core, "asta" + i + ".png", 0, 0);
			asteTA[i].load();

			aste[i] = new Sprite(xaste[i], yaste[i], asteTR[i],
					SceneManager.core.getVertexBufferObjectManager());
			aste[i].setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
			scene.attachChild(aste[i]);
			aste[i].setZIndex(5);
		}

		// Initial gravity points along +y until the first accelerometer event replaces it.
		mPhysicsWorld = new PhysicsWorld(new Vector2(0, SensorManager.GRAVITY_EARTH), false);

		VertexBufferObjectManager vertexBufferObjectManager = SceneManager.core
				.getVertexBufferObjectManager();

		// Each wall is 2 pixels thick along one edge; the ground's top is at y1 + 618.
		final Rectangle ground = new Rectangle(x1, y1 + heigh - 2, with, 2,
				vertexBufferObjectManager);
		final Rectangle roof = new Rectangle(x1, y1, with, 2,
				vertexBufferObjectManager);
		final Rectangle left = new Rectangle(x1, y1, 2, heigh,
				vertexBufferObjectManager);
		final Rectangle right = new Rectangle(x1 + with, y1, 2, heigh,
				vertexBufferObjectManager);

		// AndEngine's argument order is density, elasticity, friction, so the walls get zero
		// density with 0.5 bounce and 0.5 friction; static bodies are not moved by the simulation.
		wallFixtureDef = PhysicsFactory.createFixtureDef(0, 0.5f, 0.5f);
		PhysicsFactory.createBoxBody(mPhysicsWorld, ground,
				BodyDef.BodyType.StaticBody, wallFixtureDef);
		PhysicsFactory.createBoxBody(mPhysicsWorld, roof,
				BodyDef.BodyType.StaticBody, wallFixtureDef);
		PhysicsFactory.createBoxBody(mPhysicsWorld, left,
				BodyDef.BodyType.StaticBody, wallFixtureDef);
		PhysicsFactory.createBoxBody(mPhysicsWorld, right,
				BodyDef.BodyType.StaticBody, wallFixtureDef);

		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/scene29/");

		for (int i = 0; i < contenitori.length; i++) {
			contenitoriTA[i] = new BitmapTextureAtlas(SceneManager.core
					.getTextureManager(), 256, 128, TextureOptions.BILINEAR);
			contenitoriTR[i] = BitmapTextureAtlasTextureRegionFactory
					.createFromAsset(contenitoriTA[i], SceneManager.core,
							"lune.png", 0, 0);
			contenitoriTA[i].load();
			contenitori[i] = new Sprite(xContenitori[i], yContenitori[i],
					contenitoriTR[i],
					SceneManager.core.getVertexBufferObjectManager());

			// A fresh loader per container builds a body from lune.xml and binds it to that
			// sprite, so all three containers share the same shape.
			PhysicsEditorLoader loader = new PhysicsEditorLoader();
			loader.setAssetBasePath("xml/");
			try {
				loader.load(SceneManager.core.getApplicationContext(),
						mPhysicsWorld, "lune.xml", contenitori[i], true, true);
			} catch (IOException e) {
				e.printStackTrace();
			}

			contenitori[i].setZIndex(99);
			// This sort happens before the container is attached; the later sortChildren after
			// door2 orders everything.
			scene.sortChildren();
			scene.attachChild(contenitori[i]);
		}

		scene.attachChild(ground);
		scene.attachChild(roof);
		scene.attachChild(left);
		scene.attachChild(right);

		// Registering the world as an update handler steps the simulation every frame; unload
		// unregisters it first.
		scene.registerUpdateHandler(mPhysicsWorld);

		// Switched to gfx/ for the door2 texture; inserisciOggetti also relies on gfx/ and adds
		// the scene29/ prefix itself.
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");

		mdoor2TA = new BitmapTextureAtlas(
				SceneManager.core.getTextureManager(), 216, 512,
				TextureOptions.BILINEAR);
		mdoor2TR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
				mdoor2TA, SceneManager.core, "portanera2.png", 0, 0);
		mdoor2TA.load();

		door2 = new Sprite(130, 90, mdoor2TR,
				SceneManager.core.getVertexBufferObjectManager()) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				switch (pSceneTouchEvent.getAction()) {
				case TouchEvent.ACTION_DOWN:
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

		scene.sortChildren();
		// Sensor events are delivered to onAccelerationChanged, which needs mPhysicsWorld already
		// created.
		SceneManager.core.enableSensoriAcc(this);
		// Objects are added after the world and walls exist because their bodies are created in
		// mPhysicsWorld.
		inserisciOggetti();

		// Bodies are matched by looking up each sprite's body, checking both fixture orders
		// because Box2D does not fix which body is A; wall and object-object contacts match
		// nothing and are ignored.
		mPhysicsWorld.setContactListener(new ContactListener() {

			@Override
			public void endContact(Contact pContact) {
				// On separation of object y from any container, its placement is cleared to -1.
				for (int y = 0; y < oggetti.length; y++) {
					if (pContact.getFixtureA()
							.getBody() == mPhysicsWorld
							.getPhysicsConnectorManager().findBodyByShape(
									oggetti[y])) {
						for (int i = 0; i < contenitori.length; i++) {
							if (pContact.getFixtureB().getBody() == mPhysicsWorld
									.getPhysicsConnectorManager()
									.findBodyByShape(contenitori[i])) {
								inserito[y] = -1;
							}
						}
					}

					if (pContact.getFixtureB()
							.getBody() == mPhysicsWorld
							.getPhysicsConnectorManager().findBodyByShape(
									oggetti[y])) {
						for (int i = 0; i < contenitori.length; i++) {
							if (pContact.getFixtureA().getBody() == mPhysicsWorld
									.getPhysicsConnectorManager()
									.findBodyByShape(contenitori[i])) {
								inserito[y] = -1;
							}
						}
					}
				}
			}

			@Override
			public void beginContact(Contact pContact) {
				// On touching, the container index is stored and the whole arrangement rechecked;
				// e.g. object 1 reaching container 1 sets inserito[1] = 1.
				for (int y = 0; y < oggetti.length; y++) {
					if (pContact.getFixtureA()
							.getBody() == mPhysicsWorld
							.getPhysicsConnectorManager().findBodyByShape(
									oggetti[y])) {
						for (int i = 0; i < contenitori.length; i++) {
							if (pContact.getFixtureB().getBody() == mPhysicsWorld
									.getPhysicsConnectorManager()
									.findBodyByShape(contenitori[i])) {
								inserito[y] = i;
								checkFinito();
							}
						}
					}

					if (pContact.getFixtureB()
							.getBody() == mPhysicsWorld
							.getPhysicsConnectorManager().findBodyByShape(
									oggetti[y])) {
						for (int i = 0; i < contenitori.length; i++) {
							if (pContact.getFixtureA().getBody() == mPhysicsWorld
									.getPhysicsConnectorManager()
									.findBodyByShape(contenitori[i])) {
								inserito[y] = i;
								checkFinito();
							}
						}
					}
				}
			}

			@Override
			public void preSolve(Contact contact, Manifold oldManifold) {
			}

			@Override
			public void postSolve(Contact contact, ContactImpulse impulse) {
			}
		});

	}

	@Override
	public Scene run() {
		return scene;
	}

	@Override
	public void unload() {

		SceneManager.core.disableSensoriAcc();
		// Sensors are disabled first so no gravity update reaches the world while it is being
		// detached.
		scene.unregisterUpdateHandler(mPhysicsWorld);
		if (!scene.isDisposed())
			scene.dispose();
		mBackgroundTextureRegion.getTexture().unload();
		mDoor1TextureAtlas.unload();
		// aste.length serves for all three texture arrays because each holds three entries.
		for (int i = 0; i < aste.length; i++) {
			asteTA[i].unload();
			contenitoriTA[i].unload();
			oggettiTA[i].unload();
		}
		mdoor2TA.unload();
	}

	@Override
	public void onAccelerationAccuracyChanged(AccelerationData pAccelerationData) {
	}

	@Override
	public void onAccelerationChanged(AccelerationData pAccelerationData) {
		// Pooled vector avoids an allocation per sensor event; it goes back to the pool right
		// after setGravity. Accelerometer x and y map directly onto world x and y.
		final Vector2 gravity = Vector2Pool.obtain(pAccelerationData.getX(),
				pAccelerationData.getY());
		mPhysicsWorld.setGravity(gravity);
		Vector2Pool.recycle(gravity);
	}

	/**
	 * Each object gets its own 128x128 atlas, a sprite at its posizioneX/posizioneY entry, and a
	 * body built from its named shape file.
	 */
	private void inserisciOggetti() {
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
		for (int i = 0; i < oggetti.length; i++) {
			PhysicsEditorLoader loader = new PhysicsEditorLoader();
			loader.setAssetBasePath("xml/");
			oggettiTA[i] = new BitmapTextureAtlas(SceneManager.core
					.getTextureManager(), 128, 128, TextureOptions.BILINEAR);
			oggettiTR[i] = BitmapTextureAtlasTextureRegionFactory
					.createFromAsset(oggettiTA[i], SceneManager.core,
							"scene29/" + nomeFile[i] + ".png", 0, 0);
			oggettiTA[i].load();
			oggetti[i] = new Sprite(posizioneX[i], posizioneY[i],
					oggettiTR[i],
					SceneManager.core.getVertexBufferObjectManager());
			scene.attachChild(oggetti[i]);
			oggetti[i].setZIndex(5);
			// Without this reset the default 0 would equal soluzione[0], so object 0 would count
			// as placed before it moves.
			inserito[i] = -1;

			try {
				loader.load(SceneManager.core.getApplicationContext(),
						mPhysicsWorld, nomeFile[i] + ".xml", oggetti[i], true,
						true);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Every index must match; e.g. inserito {0, 1, -1} fails because object 2 touches nothing. On
	 * the first full match only, it plays the chime, makes door1 tappable and fades all objects
	 * over 3 seconds.
	 */
	private void checkFinito() {
		boolean corretto = true;
		for (int i = 0; i < inserito.length; i++) {
			if (soluzione[i] != inserito[i])
				corretto = false;
		}
		if (corretto && !finito) {
			SuoniSingleton.getInstance().playCampanelle();

			finito = true;
			scene.registerTouchArea(door1);
			for (int i = 0; i < oggetti.length; i++) {
				oggetti[i].registerEntityModifier(new FadeOutModifier(3));
			}
		}
	}

	/**
	 * Loads the scene for NUM_SCENA, records progress through Utility.setNextLevel, then releases
	 * this scene's sensors, world, scene and textures.
	 */
	private void nextLevel() {
		SceneManager.loadScene(NUM_SCENA);
		Utility.setNextLevel(NUM_SCENA);
		unload();
	}
}
