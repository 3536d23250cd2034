/*
 * Builds and runs a tilt-controlled physics puzzle. load() assembles a scene with a background,
 * two stacked door sprites, a walled Box2D box, five kinematic obstacles, a spinning bar and a
 * ball, and the accelerometer redirects gravity so the ball rolls around. Whenever the ball stops
 * touching an obstacle, setRotazione moves that obstacle one step through a four-state spin cycle,
 * and checkFinito compares all five states with soluzione. Once they match, the obstacles are
 * removed on the update thread and door1 becomes tappable; tapping it slides it aside and arms
 * door2, whose tap calls nextLevel. The finito flag is the state that gates door1, and unload
 * releases the sensor, the physics handler, the scene and the textures load() created.
 */
package com.vallalor.darius.scene;

import android.hardware.SensorManager;
import android.opengl.GLES20;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType;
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

import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.MoveXModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.AnimatedSprite;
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
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.adt.io.in.IInputStreamOpener;

public class Scene25 implements IAccelerationListener, SaccaListener {
	/**
	 * Scene number passed to SaccaSingleton.initSacca, SceneManager.loadScene and
	 * Utility.setNextLevel.
	 */
	private static int NUM_SCENA = 25;
	Body pallaBody;
	Contact c1;
	/**
	 * Set true only by the update-thread runnable in checkFinito once the puzzle is solved;
	 * door1's touch handler opens the door only while it is true, and init resets it.
	 */
	boolean finito=false;
	private Scene scene;
	private ITextureRegion mBackgroundTextureRegion;
	private PhysicsWorld mPhysicsWorld;
	Sprite door1;
	private Sprite door2;
	private BitmapTextureAtlas mDoor1TextureAtlas;
	private ITextureRegion mDoor1TextureRegion;
	private BitmapTextureAtlas barraRotanteTA;
	private ITextureRegion barraRotanteTR;
	private BitmapTextureAtlas mdoor2TA;
	private ITextureRegion mdoor2TR;
	/**
	 * Origin and size of the walled area: with x1=0, y1=0, with=480 and heigh=620, the four
	 * 2-pixel walls enclose 0..480 horizontally and 0..620 vertically.
	 */
	int x1=0;
	int y1=0;
	int with=480;
	int heigh=620;
	private Sprite barraRotante;	
	Body barraRotanteBody;
	/**
	 * Angular speed, positive or negated, that setRotazione gives obstacle bodies; Box2D reads it
	 * in radians per second.
	 */
	float velocitaRotazione=1.5f;
	AnimatedSprite ostacoli[] = new AnimatedSprite[5];
	Body ostacoliBody[] = new Body[5];
	/**
	 * Per-obstacle state for the four-state cycle in setRotazione, holding the state the next call
	 * will apply; the modulo keeps it in 0..3.
	 */
	int []rotazione= new int[5];
	/**
	 * Target per obstacle as checked by checkFinito: 0 accepts a stored state of 0 or 2 (obstacle
	 * last stopped), 1 accepts 1 (last set spinning forward), 3 accepts 3 (last set spinning
	 * backward).
	 */
	int []soluzione= { 1, 0,3,1,0};
	private BitmapTextureAtlas ostacoliTA;
	TiledTextureRegion ostacoliTR;
	private BitmapTextureAtlas pallaTA;
	private ITextureRegion pallaTR;
	private Sprite palla;
	FixtureDef wallFixtureDef;
	
	public Scene25() {
		super();
	}

	/**
	 * Clears the solved flag so that a second load on the same instance starts with door1 locked.
	 */
	public void init() {
		finito=false;
	}

	@Override
	public void load() {
		init();
		this.scene = new Scene();
		SaccaSingleton.getInstance().initSacca(scene, this, NUM_SCENA);
		
		/***************
		 *  SFONDO 
		 * ***************/
		
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/scene25/");
			// On IOException the stack trace is printed and loading continues without a background
			// sprite.
			ITexture backgroundTexture;
		try {
			backgroundTexture = new BitmapTexture(SceneManager.core.getTextureManager(), new IInputStreamOpener() {
				@Override
				public InputStream open() throws IOException {
					return SceneManager.core.getAssets().open("gfx/scene25/bg.png");
				}
			});
			backgroundTexture.load();
			mBackgroundTextureRegion = TextureRegionFactory
					.extractFromTexture(backgroundTexture);
			final Sprite backgroundSprite = new Sprite(0.0f, 0.0f,
					mBackgroundTextureRegion, SceneManager.core.getVertexBufferObjectManager());
			scene.attachChild(backgroundSprite);
			// Z-index 3 puts the background above both doors (2 and 1) and below the obstacles,
			// bar and ball (5) once sortChildren runs.
			backgroundSprite.setZIndex(3);
		} catch (IOException e) {
			e.printStackTrace();
		}
	
		
		/***********************************
		 ***      DOOR 1              ********
		 ***********************************/
		mDoor1TextureAtlas = new BitmapTextureAtlas(SceneManager.core
				.getTextureManager(), 512, 512, TextureOptions.BILINEAR);
		mDoor1TextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(mDoor1TextureAtlas, SceneManager.core,
						"door1.png", 0, 0);
		mDoor1TextureAtlas.load();
		door1 = new Sprite(65, 118, mDoor1TextureRegion, SceneManager.core
				.getVertexBufferObjectManager()) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				switch (pSceneTouchEvent.getAction()) {
				case TouchEvent.ACTION_DOWN:
					// door1's touch area is registered only after the puzzle is solved, and this
					// check also ignores taps while finito is false. The tap slides the door left
					// by its own width over 2 seconds, starting from the horizontally centred
					// position minus 5, then swaps touch areas so that only door2 reacts.
					if(finito){
						SuoniSingleton.getInstance().playAperturaPorta();
						float tempX =(MainSplashscreen2.CAMERA_WIDTH-mDoor1TextureRegion.getWidth())/2-5;
						this.registerEntityModifier(new MoveXModifier(2,tempX,tempX-mDoor1TextureRegion.getWidth() ));
						scene.registerTouchArea(door2);
						scene.unregisterTouchArea(door1);
					}
					return true;
				default:
					break;
				}
				return false;
			}
		};
		door1.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		scene.attachChild(door1);
		door1.setZIndex(2);

		/***************
		 *   Fisica
		 *  ***************/
		
		this.mPhysicsWorld = new PhysicsWorld(new Vector2(0, SensorManager.GRAVITY_EARTH), false);
		final VertexBufferObjectManager vertexBufferObjectManager = SceneManager.core.getVertexBufferObjectManager();
		// Ground sits at y1+heigh-2 = 618, so its 2-pixel height ends at 620; the right wall at x
		// = 480 lies just past the 480-wide span.
		Rectangle ground = new Rectangle(x1, y1+heigh-2, with, 2, vertexBufferObjectManager);
		Rectangle roof = new Rectangle(x1, y1, with, 2, vertexBufferObjectManager);
		Rectangle left = new Rectangle(x1, y1 , 2, heigh, vertexBufferObjectManager);
		Rectangle right = new Rectangle(x1 + with, y1, 2, heigh, vertexBufferObjectManager);

		// Density 0, elasticity 0.5, friction 0.5, shared by the walls and the obstacles.
		wallFixtureDef = PhysicsFactory.createFixtureDef(0, 0.5f, 0.5f);
		PhysicsFactory.createBoxBody(mPhysicsWorld, ground, BodyType.StaticBody, wallFixtureDef);
		PhysicsFactory.createBoxBody(mPhysicsWorld, roof, BodyType.StaticBody, wallFixtureDef);
		PhysicsFactory.createBoxBody(mPhysicsWorld, left, BodyType.StaticBody, wallFixtureDef);
		PhysicsFactory.createBoxBody(mPhysicsWorld, right, BodyType.StaticBody, wallFixtureDef);
		// Top-left positions of the five obstacles, offset by x1 and y1.
		int x[] = { 205 ,38,114,320,395};
		int y[] = {  76, 266,470,470,266 };
		ostacoliTA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 512, 64,TextureOptions.BILINEAR); 
		ostacoliTR = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(ostacoliTA, SceneManager.core, "ostacolo.png", 0, 0,5,1); 
		ostacoliTA.load();
		for( int i=0; i < ostacoli.length ;i++) {
			ostacoli[i] = new AnimatedSprite(x1+x[i], y1+y[i],ostacoliTR, vertexBufferObjectManager);
			// Each obstacle shows a different frame of the 5x1 ostacolo strip: i 0..4 map to tiles
			// 0, 4, 3, 2 and 1.
			if( i==0 ) ostacoli[i].setCurrentTileIndex(0);
			if( i==1 ) ostacoli[i].setCurrentTileIndex(4);
			if( i==2 ) ostacoli[i].setCurrentTileIndex(3);
			if( i==3 ) ostacoli[i].setCurrentTileIndex(2);
			if( i==4 ) ostacoli[i].setCurrentTileIndex(1);
			// Kinematic bodies ignore gravity and impacts but turn at whatever angular velocity
			// setRotazione sets.
			final Body ostacoloBody = PhysicsFactory.createBoxBody(mPhysicsWorld, ostacoli[i], BodyType.KinematicBody, wallFixtureDef);
			ostacoliBody[i]=ostacoloBody;
			// Seeding 3 and then calling setRotazione applies state 3 (stopped) and advances it to
			// 0, so each obstacle starts still with state 0 queued; the checkFinito run inside
			// that call fails because soluzione[0] is 1.
			rotazione[i]=3;
			setRotazione(ostacoloBody,i);
			ostacoli[i].setZIndex(5);
			scene.attachChild(ostacoli[i]);		
			mPhysicsWorld.registerPhysicsConnector(new PhysicsConnector(ostacoli[i], ostacoloBody, true, true));
		}


		PhysicsEditorLoader loader = new PhysicsEditorLoader();
		loader.setAssetBasePath("xml/");

		barraRotanteTA = new BitmapTextureAtlas(SceneManager.core
				.getTextureManager(), 64, 256, TextureOptions.BILINEAR);

		barraRotanteTR = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(barraRotanteTA, SceneManager.core, "barra.png", 0, 0);
		barraRotanteTA.load();
		barraRotante = new Sprite(205, 160, barraRotanteTR, SceneManager.core.getVertexBufferObjectManager());
		try {
			loader.load(SceneManager.core.getApplicationContext(),
					mPhysicsWorld, "barra.xml", barraRotante, true, true);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The bar uses the first body the loader built from barra.xml; it is made kinematic and
		// spun at 1 rad/s regardless of the puzzle state.
		barraRotanteBody=loader.getBodies().get(0);
		barraRotanteBody.setType(BodyType.KinematicBody);
		barraRotanteBody.setAngularVelocity(1f);	
		barraRotante.setZIndex(5);
		scene.attachChild(barraRotante);
		
		scene.attachChild(ground);
		scene.attachChild(roof);
		scene.attachChild(left);
		scene.attachChild(right);	
		
		// Registering the world as an update handler is what steps the simulation each frame;
		// unload unregisters it.
		scene.registerUpdateHandler(mPhysicsWorld);

		
		PhysicsEditorLoader loader2 = new PhysicsEditorLoader();
		loader2.setAssetBasePath("xml/");

		pallaTA = new BitmapTextureAtlas(SceneManager.core
				.getTextureManager(), 64, 64, TextureOptions.BILINEAR);

		pallaTR = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(pallaTA, SceneManager.core, "ball.png", 0, 0);
		pallaTA.load();
		palla = new Sprite(100, 100, pallaTR, SceneManager.core.getVertexBufferObjectManager());
		try {
			loader2.load(SceneManager.core.getApplicationContext(),
					mPhysicsWorld, "ball.xml", palla, true, true);
		} catch (IOException e) {
			e.printStackTrace();
		}
		pallaBody=loader2.getBodies().get(0);
		palla.setZIndex(5);
		// This sort runs before the ball is attached; the sortChildren after door2 orders
		// everything, the ball included.
		scene.sortChildren();
		scene.attachChild(palla);
		
		/*****************
		 * SENSORI
		 ****************/
		SceneManager.core.enableSensoriAcc(this);
		
		/***************
		 *  DOOR 2 
		 * ***************/
		
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
		mdoor2TA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 216, 512, TextureOptions.BILINEAR);
		mdoor2TR = BitmapTextureAtlasTextureRegionFactory.createFromAsset( mdoor2TA,SceneManager.core, "portanera2.png", 0, 0);
		mdoor2TA.load();
		door2 = new Sprite(130,120, mdoor2TR, SceneManager.core.getVertexBufferObjectManager()) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				switch (pSceneTouchEvent.getAction()) {
				case TouchEvent.ACTION_DOWN:
					// door2's touch area is registered only by door1's opening tap, so this runs
					// only after the puzzle is solved and door1 has moved.
					SuoniSingleton.getInstance().playPassi();
					nextLevel();
					return true;
				default:
					break;
				}
				return false;
			}
		};
		door2.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		door2.setZIndex(1);
		scene.attachChild(door2);

		scene.sortChildren();
		// Only endContact acts. When the ball separates from one of the five obstacles, in either
		// fixture order, that obstacle advances one state with a sound; contacts with the walls or
		// the bar match no obstacle and are ignored.
		mPhysicsWorld.setContactListener(new ContactListener() {

			@Override
			public void beginContact(Contact contact) {
			}
			@Override
			public void endContact(Contact contact) {
				 // Bodies are looked up through the physics connectors on every check, and the
				 // loop stops at the first obstacle matched.
				 if( contact.getFixtureA().getBody() == mPhysicsWorld.getPhysicsConnectorManager().findBodyByShape(palla)) {
					 for( int i=0; i<  ostacoli.length;i++ ) {
						if(contact.getFixtureB().getBody() == mPhysicsWorld.getPhysicsConnectorManager().findBodyByShape(ostacoli[i])) {
							SuoniSingleton.getInstance().playRuota();
							setRotazione(ostacoliBody[i],i);
							break;
						}
					 }
				 }
				 else 
				 if( contact.getFixtureB().getBody() == mPhysicsWorld.getPhysicsConnectorManager().findBodyByShape(palla)) {
					 for( int i=0; i<  ostacoli.length;i++ ) {
						if(contact.getFixtureA().getBody() == mPhysicsWorld.getPhysicsConnectorManager().findBodyByShape(ostacoli[i])) {
							SuoniSingleton.getInstance().playRuota();
							setRotazione(ostacoliBody[i],i);
							break;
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
		// The sensor is disabled first, then the world stops being stepped, then the scene is
		// disposed and the textures are unloaded.
		SceneManager.core.disableSensoriAcc();
		this.scene.unregisterUpdateHandler(mPhysicsWorld);	
		if (!this.scene.isDisposed()) {
			this.scene.dispose();
		}
		mBackgroundTextureRegion.getTexture().unload();
		mDoor1TextureAtlas.unload();
		ostacoliTA.unload();
		barraRotanteTA.unload();
		pallaTA.unload();
		mdoor2TA.unload();
	}



	@Override
	public void onAccelerationAccuracyChanged(
			final AccelerationData pAccelerationData) {
	}



	@Override
	public void onAccelerationChanged(final AccelerationData pAccelerationData) {
		// Tilt is scaled by 3: a reading of (2, -1) yields gravity (6, -3).
		final Vector2 gravity = Vector2Pool.obtain(pAccelerationData.getX() * 3, pAccelerationData.getY() *3);
		mPhysicsWorld.setGravity(gravity);
		Vector2Pool.recycle(gravity);
	}
	
	private void setRotazione(final Body ostacoloBody,int i) {
		
		
		// Example cycle: stored 0 spins at +1.5 and stores 1, the next exit applies 1 (stop) and
		// stores 2, then 2 spins at -1.5 and stores 3, then 3 stops and wraps to 0.
		switch( rotazione[i]) {
		case 0:
			//  vedo di piglio
			ostacoloBody.setAngularVelocity(velocitaRotazione);
			break;
		case 1:
			//  fermo
			ostacoloBody.setAngularVelocity(0);
			break;
		case 2:
			//  di sguincio
			ostacoloBody.setAngularVelocity(-velocitaRotazione);	
			break;
		case 3:
			//  fermo
			ostacoloBody.setAngularVelocity(0);
			break;
			default:
				break;
		}
		// The stored value is the state to apply next, and checkFinito compares that value rather
		// than the motion just set.
		rotazione[i] = (rotazione[i]+1)%4;
		checkFinito();
	}
	
	
	private void checkFinito () {
		// This local shadows the field; the field is set only by the runnable below.
		boolean finito = true;
		for( int i = 0; i < rotazione.length ; i++ ) {
			int temp = rotazione[i];
			// The first obstacle that fails its soluzione rule ends the scan.
			if( soluzione[i]== 0 && ( temp == 0 || temp ==2)  ) continue;
			else if( soluzione[i]== 1 && ( temp == 1   )  ) continue;
			else if( soluzione[i]== 3 && ( temp == 3   )  ) continue;
			else {
				finito = false;
				break;
			}
		}
		if( finito ) {
			SuoniSingleton.getInstance().playCampanelle();
			 // Removal is queued on the update thread because this can run inside endContact,
			 // during a world step, when Box2D bodies must not be destroyed.
			 SceneManager.core.runOnUpdateThread(new Runnable() {
				
				@Override
				public void run() {
					// Each obstacle's connector is unregistered before its body is destroyed and
					// its sprite detached. The bar then shrinks to half size over 2 seconds and
					// fades out over the next 2, door1 becomes touchable and the solved flag is
					// set.
					for( int i=0; i<  ostacoli.length;i++ ) {
						 mPhysicsWorld.unregisterPhysicsConnector(mPhysicsWorld.getPhysicsConnectorManager().findPhysicsConnectorByShape(ostacoli[i]));
						 mPhysicsWorld.destroyBody(ostacoliBody[i]);
						 scene.detachChild(ostacoli[i]);
					}	
					barraRotante.registerEntityModifier(new SequenceEntityModifier(new ScaleModifier(2, 1f, 0.5f),new AlphaModifier(2, 1, 0)));
					scene.registerTouchArea(door1);	
					Scene25.this.finito = true;
				}
			}	);
		}
	}
	
	private void nextLevel() {
		// This scene's resources are unloaded first; then SceneManager is asked to load by this
		// scene's number and progress is recorded with Utility.setNextLevel.
		this.unload();
		SceneManager.loadScene(NUM_SCENA);
		Utility.setNextLevel(NUM_SCENA);
		return;
	}
	
}
