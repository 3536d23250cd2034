/*
 * Runs a tilt puzzle: five physics objects move inside a walled box whose gravity follows the
 * accelerometer, and each is swallowed when its contact with one of four kinematic corner holes
 * ends. Each swallow records which hole took which object in inserito and calls checkFinito. When
 * every object sits in the hole that soluzione names for it, the holes are removed and door1 is
 * armed; once all five are used up wrongly, they respawn. Touching door1 slides it aside and arms
 * door2, whose touch moves to the next level and unloads this scene. load must run before run
 * hands out the scene.
 */
package com.vallalor.darius.scene;

import android.hardware.SensorManager;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.quavetia.camille.irelia.MainSplashscreen2;
import com.vallalor.darius.common.ParticlesSingleton;
import com.vallalor.darius.common.PhysicsEditorLoader;
import com.vallalor.darius.common.SaccaListener;
import com.vallalor.darius.common.SaccaSingleton;
import com.vallalor.darius.common.SceneManager;
import com.vallalor.darius.common.SuoniSingleton;
import com.vallalor.darius.common.Utility;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.khronos.opengles.GL10;

import org.andengine.entity.modifier.MoveXModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
import org.andengine.extension.physics.box2d.PhysicsConnector;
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

public class Scene28 implements IAccelerationListener, SaccaListener {
	/**
	 * Passed to SaccaSingleton, SceneManager.loadScene and Utility.setNextLevel to identify this
	 * scene.
	 */
	private static int NUM_SCENA = 28;

	private Scene scene;

	private BitmapTextureAtlas lunaTA;
	private ITextureRegion lunaTR;
	private BitmapTextureAtlas soleTA;
	private ITextureRegion soleTR;
	private ITextureRegion mBackgroundTextureRegion;
	private PhysicsWorld mPhysicsWorld;
	/**
	 * x1 and y1 offset both the walls and the holes; with and heigh give the 480 by 620 box the
	 * walls enclose.
	 */
	int x1 = 0;
	int y1 = 0;
	int with = 480;
	int heigh = 620;
	FixtureDef wallFixtureDef;
	private BitmapTextureAtlas mDoor1TextureAtlas;
	private ITextureRegion mDoor1TextureRegion;
	private Sprite door1;
	private Sprite door2;
	private BitmapTextureAtlas mdoor2TA;
	private ITextureRegion mdoor2TR;
	Contact c1;
	private BitmapTextureAtlas bucaTA;
	private ITextureRegion bucaTR;
	/**
	 * Vertical force for each object, indexed like nomeFile and applied once when the object
	 * spawns; the first object gets 0.
	 */
	float[] forze = { 0.0F, 0.5F, 1.F, 0.8F, 1.0F };
	int altezzaOstacolo = 50;
	int larghezzaOstacolo = 50;
	/**
	 * Hole corners as (x, y) pairs: hole 0 at top-left (0,0), 1 at top-right (370,0), 2 at
	 * bottom-left (0,480), 3 at bottom-right (400,480).
	 */
	int[] xBuche = { 0, 370, 0, 400 };
	int[] yBuche = { 0, 0, 480, 480 };
	float velocitaRotazione = 1.5f;
	Sprite[] buche = new Sprite[4];
	Body bucheBody[] = new Body[4];
	boolean finito = false;
	private BitmapTextureAtlas oggettiTA[] = new BitmapTextureAtlas[5];
	private ITextureRegion oggettiTR[] = new ITextureRegion[5];
	Sprite oggetti[] = new Sprite[5];
	/**
	 * For each object, the index of the hole that swallowed it, or -1 while it is still loose;
	 * inserisciOggetti resets every entry to -1.
	 */
	int inserito[] = new int[5];
	private BitmapTextureAtlas armTA;
	private ITextureRegion armTR;
	/**
	 * Hole each object must end in: the star goes in hole 0, the skull and bone in hole 3, the
	 * sword and shield in hole 2, and no object belongs in hole 1.
	 */
	int soluzione[] = { 0, 3, 3, 2, 2 };
	/**
	 * Each name selects both the sprite image under gfx/scene28/ and the body shape file under
	 * xml/.
	 */
	String[] nomeFile = { "stella", "teschio", "osso", "spada", "scudo2" };
	int[] posizioneX = { 150, 350, 300, 270, 250 };
	int[] posizioneY = { 150, 150, 200, 200, 250 };

	/**
	 * Resets finito so a reloaded scene starts with the exit locked.
	 */
	private void init() {
		finito = false;
	}

	/**
	 * Creates each object's texture, sprite and body, then sets it spinning. It needs scene and
	 * mPhysicsWorld to exist, and checkFinito calls it again to respawn the set.
	 */
	private void inserisciOggetti() {
		// load leaves the base path set to other folders, so it is set again here for the
		// "scene28/" prefix below to resolve.
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");

		for (int i = 0; i < oggetti.length; i++) {
			// A new loader per object, so the first body it reports belongs to the object just
			// loaded.
			PhysicsEditorLoader loader = new PhysicsEditorLoader();
			loader.setAssetBasePath("xml/");

			oggettiTA[i] = new BitmapTextureAtlas(
					SceneManager.core.getTextureManager(), 128, 128,
					TextureOptions.BILINEAR);
			oggettiTR[i] = BitmapTextureAtlasTextureRegionFactory
					.createFromAsset(oggettiTA[i], SceneManager.core,
							"scene28/" + nomeFile[i] + ".png", 0, 0);
			oggettiTA[i].load();
			oggetti[i] = new Sprite(posizioneX[i], posizioneY[i],
					oggettiTR[i], SceneManager.core.getVertexBufferObjectManager());
			oggetti[i].setZIndex(6);
			scene.attachChild(oggetti[i]);
			// Marks the object as loose, which also clears the previous round's placement when
			// respawning.
			inserito[i] = -1;

			try {
				loader.load(SceneManager.core.getApplicationContext(),
						mPhysicsWorld,nomeFile[i]+".xml",
						oggetti[i], true, true);

				// A spin of 1.5 plus a vertical force of forze[i] at the object's start point,
				// waking the body so it moves at once.
				loader.getBodies().get(0).applyAngularImpulse(1.5f, true);
				loader.getBodies().get(0).applyForce(0, forze[i],
						posizioneX[i], posizioneY[i], true);
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

	}

	@Override
	public void load() {
		init();
		// scene must exist before initSacca receives it.
		scene = new Scene();
		SaccaSingleton.getInstance().initSacca(scene, this,NUM_SCENA);

		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/scene28/");

		try {
			// The background is read straight from its asset stream into a texture of its own. On
			// IOException the trace is printed and loading goes on without a background.
			final ITexture backgroundTexture = new BitmapTexture(
					SceneManager.core.getTextureManager(),
					new IInputStreamOpener() {

						@Override
						public InputStream open() throws IOException {
							return SceneManager.core.getAssets().open(
									"gfx/scene28/bg.png");
						}
					});
			backgroundTexture.load();
			this.mBackgroundTextureRegion = TextureRegionFactory
					.extractFromTexture(backgroundTexture);

			Sprite backgroundSprite = new Sprite(0, 0,
					mBackgroundTextureRegion,
					SceneManager.core.getVertexBufferObjectManager());
			scene.attachChild(backgroundSprite);
			// Z-index 3 puts the background above the doors (2 and 1) and below the holes (5) and
			// objects (6) once sortChildren runs.
			backgroundSprite.setZIndex(3);
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		mDoor1TextureAtlas = new BitmapTextureAtlas(
				SceneManager.core.getTextureManager(), 512, 512,
				TextureOptions.BILINEAR);
		mDoor1TextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(mDoor1TextureAtlas, SceneManager.core,
						"door1.png", 0, 0);
		mDoor1TextureAtlas.load();
		// door1's touch area is registered only by checkFinito after the puzzle is solved, so
		// touches reach it only then.
		door1 = new Sprite(130, 180, mDoor1TextureRegion,
				SceneManager.core.getVertexBufferObjectManager()) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				switch (pSceneTouchEvent.getAction()) {
				case TouchEvent.ACTION_DOWN:
					if (finito) {
						SuoniSingleton.getInstance().playAperturaPorta();
						// Slides door1 left by its own width over 2 seconds, starting from the
						// camera-centred x minus 5 rather than from its current x.
						float x = (MainSplashscreen2.CAMERA_WIDTH - mDoor1TextureRegion
								.getWidth()) / 2- 5;
						this.registerEntityModifier(new MoveXModifier(2, x,
								x - mDoor1TextureRegion.getWidth()));
						// Hands touch to door2 and drops door1, so the door cannot be slid again.
						scene.registerTouchArea(door2);
						scene.unregisterTouchArea(door1);
					}
					return true;
				}
				return false;
			}
		};

		door1.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		scene.attachChild(door1);
		door1.setZIndex(2);

		// physics
		mPhysicsWorld = new PhysicsWorld(
				new Vector2(0, SensorManager.GRAVITY_EARTH), false);

		final VertexBufferObjectManager vertexBufferObjectManager = SceneManager.core
				.getVertexBufferObjectManager();
		// Four 2-pixel static walls around the box; for example, the ground's top edge is at y1 +
		// 620 - 2 = 618.
		final Rectangle ground = new Rectangle(x1 + 0, y1 + heigh - 2.0f,
				with, 2.0f, vertexBufferObjectManager);
		final Rectangle roof = new Rectangle(x1 + 0, y1 + 0, with, 2.0f,
				vertexBufferObjectManager);
		final Rectangle left = new Rectangle(x1 + 0, y1 + 0, 2.0f, heigh,
				vertexBufferObjectManager);
		final Rectangle right = new Rectangle(x1 + with, y1 + 0, 2.0f, heigh,
				vertexBufferObjectManager);

		// Density 0, elasticity 0.5 and friction 0.5, shared by the walls and the holes.
		wallFixtureDef = PhysicsFactory.createFixtureDef(0, 0.5f, 0.5f);
		PhysicsFactory.createBoxBody(mPhysicsWorld, ground,
				BodyType.StaticBody, wallFixtureDef);
		PhysicsFactory.createBoxBody(mPhysicsWorld, roof, BodyType.StaticBody,
				wallFixtureDef);
		PhysicsFactory.createBoxBody(mPhysicsWorld, left, BodyType.StaticBody,
				wallFixtureDef);
		PhysicsFactory.createBoxBody(mPhysicsWorld, right, BodyType.StaticBody,
				wallFixtureDef);

		lunaTA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(),
				128, 128, TextureOptions.BILINEAR);
		lunaTR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(lunaTA,
				SceneManager.core, "moon.png", 0, 0);
		lunaTA.load();

		soleTA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(),
				128, 128, TextureOptions.BILINEAR);
		soleTR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(soleTA,
				SceneManager.core, "sun.png", 0, 0);
		soleTA.load();

		bucaTA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(),
				128, 256, TextureOptions.BILINEAR);
		bucaTR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(bucaTA,
				SceneManager.core, "massoTeschio.png", 0, 0);
		bucaTA.load();
		
		
		armTA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(),
				128, 128, TextureOptions.BILINEAR);
		armTR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(armTA,
				SceneManager.core, "armature.png", 0, 0);
		armTA.load();

		// Each hole uses its own texture: moon, sun, armature and skull-boulder for indices 0 to
		// 3.
		for (int i = 0; i < buche.length; i++) {
			if (i == 0) {
				buche[0] = new Sprite(x1 + xBuche[i], y1 + yBuche[i],
						lunaTR, SceneManager.core
								.getVertexBufferObjectManager());
			}
			if (i == 1) {
				buche[1] = new Sprite(x1 + xBuche[i], y1 + yBuche[i],
						soleTR, SceneManager.core
								.getVertexBufferObjectManager());
			}
			if (i == 2) {
				buche[2] = new Sprite(x1 + xBuche[i], y1 + yBuche[i],
						armTR, SceneManager.core
								.getVertexBufferObjectManager());
			}
			if (i == 3) {
				buche[3] = new Sprite(x1 + xBuche[i], y1 + yBuche[i],
						bucaTR, SceneManager.core
								.getVertexBufferObjectManager());
			}
			// Kinematic bodies are not moved by gravity or impacts but still collide, so the holes
			// stay put while objects hit them. Each box matches its sprite's bounds.
			bucheBody[i] = PhysicsFactory.createBoxBody(mPhysicsWorld,
					buche[i], BodyType.KinematicBody, wallFixtureDef);
			scene.attachChild(buche[i]);
			buche[i].setBlendFunction(GL10.GL_SRC_ALPHA,
					GL10.GL_ONE_MINUS_SRC_ALPHA);
			buche[i].setZIndex(5);
			// Keeps each hole sprite in step with its body's position and rotation.
			mPhysicsWorld.registerPhysicsConnector
			(new PhysicsConnector(buche[i], bucheBody[i], true, true));
		}

		scene.attachChild(ground);
		scene.attachChild(roof);
		scene.attachChild(left);
		scene.attachChild(right);

		// Steps the physics world on every scene update.
		scene.registerUpdateHandler(mPhysicsWorld);

		// door2's image sits directly under gfx/.
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");

		mdoor2TA = new BitmapTextureAtlas(
				SceneManager.core.getTextureManager(), 216, 512,
				TextureOptions.BILINEAR);
		mdoor2TR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
				mdoor2TA, SceneManager.core, "portanera2.png", 0, 0);
		mdoor2TA.load();
		// door2 lies behind door1 (Z 1 under 2) and only receives touches after door1 has slid
		// aside.
		door2 = new Sprite(140, 180, mdoor2TR, SceneManager.core
				.getVertexBufferObjectManager()) {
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
		door2.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		door2.setZIndex(1);
		scene.attachChild(door2);
		// Applies the Z-indices set so far; objects attached later carry Z 6 and are appended at
		// the end anyway.
		scene.sortChildren();

		// From here on, onAccelerationChanged drives the world's gravity.
		SceneManager.core.enableSensoriAcc(this);

		// Must follow the creation of mPhysicsWorld, which the object bodies are added to.
		inserisciOggetti();

		// Only endContact acts, so an object is swallowed when it separates from a hole, not when
		// it first touches it.
		mPhysicsWorld.setContactListener(new ContactListener() {

			@Override
			public void preSolve(Contact contact, Manifold oldManifold) {

			}

			@Override
			public void postSolve(Contact contact, ContactImpulse impulse) {

			}

			@Override
			public void endContact(final Contact pContact) {
				// an object touching a hole is swallowed, whichever fixture it is

				for (int y = 0; y < oggetti.length; y++) {
					final int indice = y;
					final Sprite oggetto = oggetti[y];
					// Matches the body on fixture A against the object's body through the
					// connector manager, then looks for the hole on fixture B.
					if (pContact.getFixtureA().getBody() == mPhysicsWorld
							.getPhysicsConnectorManager()
							.findBodyByShape(oggetti[y])) {

						for (int i = 0; i < buche.length; i++) {
							final int indiceBuca = i;
							if (pContact.getFixtureB().getBody() == mPhysicsWorld
									.getPhysicsConnectorManager()
									.findBodyByShape(buche[i])) {
								// The sound plays for every matching event, even when the queued
								// run later skips the swallow.
								SuoniSingleton.getInstance().playIngoia();
								// Box2D does not allow bodies to be destroyed inside a contact
								// callback while the world is stepping, so the removal is queued
								// to run on the update thread.
								SceneManager.core.runOnUpdateThread(new Runnable() {
							
									@Override
									public void run() {
										try{
										final PhysicsConnector oggettoPhysicsConnector = mPhysicsWorld
												.getPhysicsConnectorManager()
												.findPhysicsConnectorByShape(
														oggetto);
										// Several contact events can queue runs for the same
										// object. Later runs find no connector for it and skip the
										// whole swallow, so they neither take the object respawned
										// in its place nor check the puzzle again.
										if (oggettoPhysicsConnector != null) {
											// Recorded before checkFinito reads inserito below.
											inserito[indice] = indiceBuca;
											mPhysicsWorld
													.unregisterPhysicsConnector(oggettoPhysicsConnector);
											int particleX;
											// Holes 0 and 2 sit on the left edge at x = 0, so
											// their burst is moved 80 pixels inward; for example,
											// hole 2 gives (80, 480), while hole 3 keeps (400,
											// 480).
											if(indiceBuca==0 || indiceBuca==2){
												particleX = xBuche[indiceBuca]+80;
											}
											else particleX=xBuche[indiceBuca];
											ParticlesSingleton.getInstance()
											.createExplosion(particleX,
													yBuche[indiceBuca],
													buche[indiceBuca]
															.getParent(), 99);
											// The connector was unregistered first, so the sprite
											// is no longer updated from the body being destroyed.
											mPhysicsWorld.destroyBody(oggettoPhysicsConnector
													.getBody());
											scene.detachChild(oggetti[indice]);
											// The hole grows to 1.2 times its size and back over
											// one second to show the swallow.
											buche[indiceBuca]
													.registerEntityModifier(new SequenceEntityModifier(
															new ScaleModifier(
																	0.5f,
																	1.F,
																	1.2f),
															new ScaleModifier(
																	0.5f,
																	1.2f,
																	1.f)));
										
											// May remove the holes or respawn every object; both
											// happen on this update thread.
											checkFinito();
										}
										}
										catch(NullPointerException e){
											e.printStackTrace();
										}
									}
								});

							}
						}
					}
					// Mirror case: the object is on fixture B and the hole on fixture A, with the
					// same swallow steps.
					if (pContact.getFixtureB().getBody() == mPhysicsWorld
							.getPhysicsConnectorManager()
							.findBodyByShape(oggetti[y])) {

						for (int i = 0; i < buche.length; i++) {
							final int indiceBuca = i;
							if (pContact.getFixtureA().getBody() == mPhysicsWorld
									.getPhysicsConnectorManager()
									.findBodyByShape(buche[i])) {
								SuoniSingleton.getInstance().playIngoia();
								SceneManager.core.runOnUpdateThread(new Runnable() {
							
									@Override
									public void run() {
										try{
										final PhysicsConnector oggettoPhysicsConnector = mPhysicsWorld
												.getPhysicsConnectorManager()
												.findPhysicsConnectorByShape(
														oggetto);
										// Same guard as above against repeated runs for one
										// object.
										if (oggettoPhysicsConnector != null) {
											inserito[indice] = indiceBuca;
											mPhysicsWorld
													.unregisterPhysicsConnector(oggettoPhysicsConnector);
											int particleX;
											if(indiceBuca==0 || indiceBuca==2){
												particleX = xBuche[indiceBuca]+80;
											}
											else particleX=xBuche[indiceBuca];
											ParticlesSingleton.getInstance()
											.createExplosion(particleX,
													yBuche[indiceBuca],
													buche[indiceBuca]
															.getParent(), 99);
											mPhysicsWorld.destroyBody(oggettoPhysicsConnector
													.getBody());
											scene.detachChild(oggetti[indice]);
											buche[indiceBuca]
													.registerEntityModifier(new SequenceEntityModifier(
															new ScaleModifier(
																	0.5f,
																	1.F,
																	1.2f),
															new ScaleModifier(
																	0.5f,
																	1.2f,
																	1.f)));
											checkFinito();
										}
										}
										catch(NullPointerException e){
											e.printStackTrace();
										}
									}
								});

							}
						}
					}

				}
			}

			@Override
			public void beginContact(final Contact pContact) {

			}
		});
	}

	@Override
	public Scene run() {
		// Returns the scene built by load, which must have run first.
		return scene;
	}

	@Override
	public void unload() {
		// Stops sensor input first, so no gravity update reaches the world while it is torn down.
		SceneManager.core.disableSensoriAcc();
		scene.unregisterUpdateHandler(mPhysicsWorld);
		if (!scene.isDisposed()) {
			scene.dispose();
		}
		mBackgroundTextureRegion.getTexture().unload();
		mDoor1TextureAtlas.unload();
		lunaTA.unload();
		soleTA.unload();
		bucaTA.unload();
		armTA.unload();
		for (int i = 0; i < oggettiTA.length; i++) {
			oggettiTA[i].unload();
		}
		mdoor2TA.unload();
	}

	@Override
	public void onAccelerationAccuracyChanged(AccelerationData pAccelerationData) {

	}

	@Override
	public void onAccelerationChanged(AccelerationData pAccelerationData) {
		// A pooled vector is used and returned after setGravity, so sensor events allocate
		// nothing. Gravity takes the raw accelerometer x and y.
		final Vector2 gravity = Vector2Pool.obtain(pAccelerationData.getX(),
				pAccelerationData.getY());
		mPhysicsWorld.setGravity(gravity);
		Vector2Pool.recycle(gravity);
	}

	/**
	 * Compares inserito with soluzione and counts swallowed objects. Since -1 never matches a hole
	 * index, a correct result requires all five objects to be placed.
	 */
	private void checkFinito() {
		boolean corretto = true;
		int numOggetti = 0;
		for (int i = 0; i < inserito.length; i++) {
			// Example: {0,3,3,2,2} solves the puzzle; {0,3,3,2,1} fails with a count of 5 and
			// respawns; {0,3,-1,2,2} fails with a count of 4 and waits.
			if (soluzione[i] != inserito[i]) {
				corretto = false;
			}
			if (inserito[i] != -1)
				numOggetti++;
		}
		if (corretto) {
			SuoniSingleton.getInstance().playCampanelle();
			for (int i = 0; i < buche.length; i++) {
				// Removes each hole's connector, body and sprite, so objects can no longer be
				// swallowed.
				mPhysicsWorld
						.unregisterPhysicsConnector(mPhysicsWorld
								.getPhysicsConnectorManager()
								.findPhysicsConnectorByShape(buche[i]));

				mPhysicsWorld.destroyBody(bucheBody[i]);
				scene.detachChild(buche[i]);
			}
			// Arms door1; finito then lets its touch slide it open.
			scene.registerTouchArea(door1);
			finito = true;
		} else {
			// Respawns only when all five are used up; otherwise the remaining loose objects can
			// still fill the holes.
			if (numOggetti == inserito.length) {
				// every object used up without solving: spawn them again
				for (int i = 0; i < oggettiTA.length; i++) {
					// Frees the old object textures before inserisciOggetti creates new atlases.
					oggettiTA[i].unload();
				}
				inserisciOggetti();
			}
		}
	}

	private void nextLevel() {
		// Asks SceneManager for the next scene and records progress before this scene's own
		// resources are released.
		SceneManager.loadScene(NUM_SCENA);
		Utility.setNextLevel(NUM_SCENA);
		unload();
	}

}
