/*
 * Runs one puzzle room as an AndEngine scene: load builds the sprites and invisible target areas,
 * a shake listener and a per-frame update handler, run hands the scene over, and unload tears it
 * down. Progress moves through shared flags in a fixed order. Dragging legna onto the fireplace
 * target sets legnatoccata, and a device shake then sets fuocato and fades the dark overlay.
 * Tapping baule then reveals four draggable shapes, and locking them into their slots drives
 * spostamento to 4. At 4 checkfinito sets finito, which lets door1 slide away and exposes door2,
 * whose tap loads the next level.
 */
package com.vallalor.darius.scene;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.opengl.GLES20;

import com.quavetia.camille.irelia.MainSplashscreen2;
import com.vallalor.darius.common.ParticlesSingleton;
import com.vallalor.darius.common.SaccaListener;
import com.vallalor.darius.common.SaccaSingleton;
import com.vallalor.darius.common.SceneManager;
import com.vallalor.darius.common.ShakeEventListener;
import com.vallalor.darius.common.SuoniSingleton;
import com.vallalor.darius.common.Utility;

import java.io.IOException;
import java.io.InputStream;

import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.FadeOutModifier;
import org.andengine.entity.modifier.MoveXModifier;
import org.andengine.entity.modifier.MoveYModifier;
import org.andengine.entity.modifier.ParallelEntityModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.particle.SpriteParticleSystem;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.IOnAreaTouchListener;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.ITouchArea;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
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
import org.andengine.util.color.Color;

/**
 * Serves as the scene's area-touch listener and as the SaccaListener handed to SaccaSingleton; the
 * sprites that override onAreaTouched handle their own dragging, while this class reacts only to
 * touch releases.
 */
public class Scene11 implements IOnAreaTouchListener,IOnSceneTouchListener,SaccaListener {
	private Scene scene;
	/**
	 * Scene number passed to SaccaSingleton on load, and to SceneManager.loadScene and
	 * Utility.setNextLevel when leaving.
	 */
	private static int NUM_SCENA=11;
	private ITextureRegion mBackgroundTextureRegion,mDoor1TextureRegion,mPortaNeraTextureRegion,mCaminoTextureRegion;
	private BitmapTextureAtlas mDoor1TextureAtlas,mPortaNeraTextureAtlas,mCaminoTextureAtlas;
	private Sprite door1,door2,camino;
	private TiledTextureRegion mBauleTextureRegion;
	private BitmapTextureAtlas mBauleTextureAtlas;
	AnimatedSprite baule;
	private BitmapTextureAtlas mLegnaTextureAtlas,mTriaTextureAtlas,mRectTextureAtlas,mRect1TextureAtlas,mSemiTextureAtlas,mCircleTextureAtlas,mCircle1TextureAtlas;
	private ITextureRegion mLegnaTextureRegion,mTriaTextureRegion,mRectTextureRegion,mRect1TextureRegion,mSemiTextureRegion,mCircleTextureRegion,mCircle1TextureRegion;
	/**
	 * Set when baule is first opened, so later taps on it fall through to the shape check instead
	 * of reopening it.
	 */
	boolean aperto=false;
	private Sprite legna,tria,rect,rect1,semi,cerchio,cerchio1;
	/**
	 * Count of shapes locked into place, from 0 to 4; each shape locks only when the count equals
	 * its turn, and reaching 4 ends the puzzle.
	 */
	int spostamento=0;
	/**
	 * legnatoccata stops legna's drag once it sits in the fireplace, each shape flag stops that
	 * shape's drag once locked, finito enables door1, and fuocato enables baule and keeps the
	 * shake one-shot.
	 */
	boolean legnatoccata,triatoccato,recttoccato,circletoccato,semitoccato,finito,fuocato;
	/**
	 * copertura darkens the room until the fire is lit; rectangleCamino and semiRect are
	 * transparent target areas used only for collision tests.
	 */
	Rectangle copertura,rectangleCamino,semiRect;
	private SensorManager mSensorManager;
	private ShakeEventListener mSensorListener;
	SpriteParticleSystem fuocoCamino;
	SpriteParticleSystem stelleParicle;
	Text text;


	/**
	 * Resets all eight flags and the counter, so each load starts the puzzle from the beginning
	 * whatever a previous play left behind.
	 */
	private void init(){
		spostamento=0;
		legnatoccata=false;
		triatoccato=false;
		recttoccato=false;
		circletoccato=false;
		semitoccato=false;
		finito=false;
		fuocato=false;
		aperto=false;
		
	}
	
	@Override
	public void load() {
		init();
		scene = new Scene();
		SaccaSingleton.getInstance().initSacca(scene, this, NUM_SCENA);	

		// The base path is static state in the factory; every createFromAsset below resolves names
		// under it until it is switched to gfx/ further down.
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/scene11/");
		
		
		try {
			// The background is read as a single BitmapTexture from a full asset path, so the base
			// path does not apply; if the file cannot be opened, the stack trace is printed and
			// the scene carries on without a background.
			ITexture backgroundTexture = new BitmapTexture(SceneManager.core.getTextureManager(), new IInputStreamOpener() {
				@Override
				public InputStream open() throws IOException {
					return SceneManager.core.getAssets().open("gfx/scene11/caminobg1.png");
				}
			});

			backgroundTexture.load();
			mBackgroundTextureRegion = TextureRegionFactory.extractFromTexture(backgroundTexture);
			Sprite backgroundSprite = new Sprite(0, 0,mBackgroundTextureRegion, SceneManager.core.getVertexBufferObjectManager());
			scene.attachChild(backgroundSprite);
			backgroundSprite.setZIndex(3);
		} catch (final IOException e1) {
			e1.printStackTrace();
		}
		
		// A 480 by 620 black rectangle at 70% opacity and z 7 darkens everything beneath it until
		// the shake fades it out; legna shares z 7, and the shapes at z 8 stay above it.
		copertura=new Rectangle(0, 0, 480, 620, SceneManager.core.getVertexBufferObjectManager());
		copertura.setColor(Color.BLACK);
		copertura.setAlpha(0.7f);
		copertura.setZIndex(7);
		scene.attachChild(copertura);

		
		mDoor1TextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 216, 512, TextureOptions.BILINEAR);
		mDoor1TextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mDoor1TextureAtlas, SceneManager.core, "doorcamino1.png",0, 0);
		
		mDoor1TextureAtlas.load();
		// door1 sits at z 2 in front of door2 at z 1, and only door1 gets a touch area here, so
		// door2 cannot be tapped until door1 has slid away.
		door1=new Sprite(160,280,mDoor1TextureRegion,SceneManager.core.getVertexBufferObjectManager());
		door1.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		door1.setZIndex(2);
		scene.attachChild(door1);
		scene.registerTouchArea(door1);
		
		
		mLegnaTextureAtlas= new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 128, 128, TextureOptions.BILINEAR);
		mLegnaTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mLegnaTextureAtlas, SceneManager.core, "legna.png", 0, 0);
		mLegnaTextureAtlas.load();
		legna=new Sprite(10,567,mLegnaTextureRegion,SceneManager.core.getVertexBufferObjectManager()){
			boolean mGrabbed = false;


			@Override
			public boolean onAreaTouched(final TouchEvent pSceneTouchEvent,final float pTouchAreaLocalX, final float pTouchAreaLocalY)  {
				if(!legnatoccata){
					switch (pSceneTouchEvent.getAction()) {
					case TouchEvent.ACTION_DOWN:
						this.setScale(1.5f);
						mGrabbed = true;
						break;
					case TouchEvent.ACTION_UP:
						if (mGrabbed) {
							mGrabbed = false;
							this.setScale(1f);
						}

						break;
					case TouchEvent.ACTION_MOVE:
						if (mGrabbed) {
							this.setPosition(pSceneTouchEvent.getX() - this.getWidth() / 2, pSceneTouchEvent.getY() - (Scene11.this.legna.getHeight()) / 2);
						}
						break;
					default:
						break;
					}
				}
				// True is returned for every action, including ignored ones, so the event counts
				// as handled either way.
				return true;
			};
		};
		legna.setZIndex(7);
		scene.registerTouchArea(legna);

		scene.attachChild(legna);
		// With binding enabled, once ACTION_DOWN lands on an area, later MOVE and UP events go to
		// that same area even if the finger outruns the sprite, which keeps fast drags attached.
		scene.setTouchAreaBindingOnActionDownEnabled(true);
		
		//-------------BAULE--------------
		mBauleTextureAtlas= new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 512, 128, TextureOptions.BILINEAR);
		// baule.png is split into two columns and one row; tile 0 shows until the chest opens, and
		// onAreaTouched then switches to tile 1.
		mBauleTextureRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(mBauleTextureAtlas, SceneManager.core, "baule.png",0, 0, 2, 1);
		mBauleTextureAtlas.load();
		baule=new AnimatedSprite(350,480,mBauleTextureRegion,SceneManager.core.getVertexBufferObjectManager());
		baule.setZIndex(6);
		scene.registerTouchArea(baule);
		scene.attachChild(baule);
		
		mTriaTextureAtlas= new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 64, 64, TextureOptions.BILINEAR);
		mTriaTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mTriaTextureAtlas, SceneManager.core, "tria.png", 0, 0);
		mTriaTextureAtlas.load();
		// Starts at alpha 0 and without a touch area, so it can neither be seen nor dragged until
		// esciShape fades it in and registers it; its drag mirrors legna's, guarded by
		// triatoccato.
		tria=new Sprite(380,200,mTriaTextureRegion,SceneManager.core.getVertexBufferObjectManager()){
			boolean mGrabbed = false;

			@Override
			public boolean onAreaTouched(final TouchEvent pSceneTouchEvent,final float pTouchAreaLocalX, final float pTouchAreaLocalY)  {
				if(!triatoccato){
					switch (pSceneTouchEvent.getAction()) {
					case TouchEvent.ACTION_DOWN:
						this.setScale(1.5f);
						mGrabbed = true;
						break;
					case TouchEvent.ACTION_UP:
						if (mGrabbed) {
							mGrabbed = false;
							this.setScale(1f);
						}

						break;
					case TouchEvent.ACTION_MOVE:
						if (mGrabbed) {
							this.setPosition(pSceneTouchEvent.getX() - this.getWidth() / 2, pSceneTouchEvent.getY() - (Scene11.this.tria.getHeight()) / 2);
						}
						break;
					default:
						break;
					}
				}
				return true;
			};
		};
		tria.setZIndex(8);
		tria.setAlpha(0f);
		scene.attachChild(tria);
		
		mRectTextureAtlas= new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 128, 128, TextureOptions.BILINEAR);
		mRectTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mRectTextureAtlas, SceneManager.core, "rect.png", 0, 0);
		mRectTextureAtlas.load();
		// rect is the fixed slot that rect1 must overlap; it is never given a touch area of its
		// own.
		rect=new Sprite(35,35,mRectTextureRegion,SceneManager.core.getVertexBufferObjectManager());
		rect.setZIndex(5);
		scene.attachChild(rect);
		
		mRect1TextureAtlas= new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 64, 64, TextureOptions.BILINEAR);
		mRect1TextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mRect1TextureAtlas, SceneManager.core, "rectangle.png", 0, 0);
		mRect1TextureAtlas.load();
		// rect1, semi and cerchio follow the same pattern as tria: hidden and unregistered until
		// the chest opens, then draggable until their own locked flag is set.
		rect1=new Sprite(380,270,mRect1TextureRegion,SceneManager.core.getVertexBufferObjectManager()){
			boolean mGrabbed = false;

			@Override
			public boolean onAreaTouched(final TouchEvent pSceneTouchEvent,final float pTouchAreaLocalX, final float pTouchAreaLocalY)  {
				if(!recttoccato){
					switch (pSceneTouchEvent.getAction()) {
					case TouchEvent.ACTION_DOWN:
						this.setScale(1.5f);
						mGrabbed = true;
						break;
					case TouchEvent.ACTION_UP:
						if (mGrabbed) {
							mGrabbed = false;
							this.setScale(1f);
						}

						break;
					case TouchEvent.ACTION_MOVE:
						if (mGrabbed) {
							this.setPosition(pSceneTouchEvent.getX() - this.getWidth() / 2, pSceneTouchEvent.getY() - (Scene11.this.rect1.getHeight()) / 2);
						}
						break;
					default:
						break;
					}
				}
				return true;
			};
		};
		scene.attachChild(rect1);
		rect1.setZIndex(8);
		rect1.setAlpha(0f);
		
		mSemiTextureAtlas= new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 64, 64, TextureOptions.BILINEAR);
		mSemiTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mSemiTextureAtlas, SceneManager.core, "semi.png", 0, 0);
		mSemiTextureAtlas.load();
		semi=new Sprite(380,350,mSemiTextureRegion,SceneManager.core.getVertexBufferObjectManager()){
			boolean mGrabbed = false;

			@Override
			public boolean onAreaTouched(final TouchEvent pSceneTouchEvent,final float pTouchAreaLocalX, final float pTouchAreaLocalY)  {
				if(!semitoccato){
					switch (pSceneTouchEvent.getAction()) {
					case TouchEvent.ACTION_DOWN:
						this.setScale(1.5f);
						mGrabbed = true;
						break;
					case TouchEvent.ACTION_UP:
						if (mGrabbed) {
							mGrabbed = false;
							this.setScale(1f);
						}

						break;
					case TouchEvent.ACTION_MOVE:
						if (mGrabbed) {
							this.setPosition(pSceneTouchEvent.getX() - this.getWidth() / 2, pSceneTouchEvent.getY() - (Scene11.this.semi.getHeight()) / 2);
						}
						break;
					default:
						break;
					}
				}
				return true;
			};
		};
		semi.setZIndex(8);
		semi.setAlpha(0);
		scene.attachChild(semi);
		
		mCircleTextureAtlas= new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 128, 128, TextureOptions.BILINEAR);
		mCircleTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mCircleTextureAtlas, SceneManager.core, "circle.png", 0, 0);
		mCircleTextureAtlas.load();
		cerchio=new Sprite(380,420,mCircleTextureRegion,SceneManager.core.getVertexBufferObjectManager()){
			boolean mGrabbed = false;

			@Override
			public boolean onAreaTouched(final TouchEvent pSceneTouchEvent,final float pTouchAreaLocalX, final float pTouchAreaLocalY)  {
				if(!circletoccato){
					switch (pSceneTouchEvent.getAction()) {
					case TouchEvent.ACTION_DOWN:
						this.setScale(1.5f);
						mGrabbed = true;
						break;
					case TouchEvent.ACTION_UP:
						if (mGrabbed) {
							mGrabbed = false;
							this.setScale(1f);
						}

						break;
					case TouchEvent.ACTION_MOVE:
						if (mGrabbed) {
							this.setPosition(pSceneTouchEvent.getX() - this.getWidth() / 2, pSceneTouchEvent.getY() - (Scene11.this.cerchio.getHeight()) / 2);
						}
						break;
					default:
						break;
					}
				}
				return true;
			};
		};
		cerchio.setZIndex(8);
		cerchio.setAlpha(0);
		scene.attachChild(cerchio);
		
		mCircle1TextureAtlas= new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 128, 128, TextureOptions.BILINEAR);
		mCircle1TextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mCircle1TextureAtlas, SceneManager.core, "rosa.png", 0, 0);
		mCircle1TextureAtlas.load();
		// cerchio1 is the fixed slot for cerchio, tested by sprite overlap.
		cerchio1=new Sprite(350,50,mCircle1TextureRegion,SceneManager.core.getVertexBufferObjectManager());
		scene.attachChild(cerchio1);
		cerchio1.setZIndex(5);
		
		mCaminoTextureAtlas= new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 512, 512, TextureOptions.BILINEAR);
		mCaminoTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mCaminoTextureAtlas, SceneManager.core, "camino.png", 0, 0);
		mCaminoTextureAtlas.load();
		// camino is drawn at z 4, above the background at z 3, and slides off to the left when the
		// puzzle ends.
		camino=new Sprite(60,300,mCaminoTextureRegion,SceneManager.core.getVertexBufferObjectManager());
		scene.attachChild(camino);
		camino.setZIndex(4);
		
		// Transparent 140 by 140 target spanning x 180 to 320 and y 420 to 560; any overlap with
		// legna counts as placing the wood.
		rectangleCamino=new Rectangle(180, 420, 140, 140, SceneManager.core.getVertexBufferObjectManager()); 
		rectangleCamino.setColor(Color.RED);
		rectangleCamino.setAlpha(0f);
		rectangleCamino.setZIndex(6);
		
		scene.attachChild(rectangleCamino);
		
		scene.setTouchAreaBindingOnActionDownEnabled(true);
		
		// Transparent 120 by 80 target for semi, spanning x 180 to 300 and y 220 to 300.
		semiRect=new Rectangle(180, 220, 120, 80, SceneManager.core.getVertexBufferObjectManager()); 
		semiRect.setColor(Color.YELLOW);
		semiRect.setAlpha(0f);
		scene.attachChild(semiRect);
		semiRect.setZIndex(5);
		
		// Switches the factory back to the gfx/ folder for the door image; the change stays in
		// effect for any later asset loads.
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
		
		mPortaNeraTextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 216, 512, TextureOptions.BILINEAR);
		mPortaNeraTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mPortaNeraTextureAtlas, SceneManager.core, "portanera2.png",0, 0);
		
		mPortaNeraTextureAtlas.load();
		door2=new Sprite(160,220,mPortaNeraTextureRegion,SceneManager.core.getVertexBufferObjectManager());
		door2.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		door2.setZIndex(1);
		scene.attachChild(door2);
		
		
		// The shake listener is registered here but acts only after legna has been placed; it
		// unregisters itself on the first qualifying shake, so the fire starts once.
		mSensorManager = (SensorManager) SceneManager.core.getSystemService(Context.SENSOR_SERVICE);
		mSensorListener = new ShakeEventListener();
		mSensorListener.setOnShakeListener(new ShakeEventListener.OnShakeListener() {
			@Override
			public void onShake() {
				if(legnatoccata&&!fuocato){
					mSensorManager.unregisterListener(mSensorListener);
					SuoniSingleton.getInstance().playFire();
					smoke();
					copertura.registerEntityModifier(new FadeOutModifier(3f));
					fuocato=true;
				}
			}
		});
		mSensorManager.registerListener(mSensorListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
		
		// Runs every frame, so placements are detected while a drag is still in progress rather
		// than only on release; checkfinito removes this handler once all four shapes are locked.
		collisioneHandler = new IUpdateHandler() {
			@Override
			public void onUpdate(float pSecondsElapsed) {

				verificaCamino();
				verificaCollisione();
				checkfinito();


			}

			@Override
			public void reset() {
			}
		};
		SceneManager.core.getEngine().registerUpdateHandler(collisioneHandler);
		
		// Sorting happens once, after all children are attached, so the z indices set above take
		// effect in drawing order.
		scene.sortChildren();
		scene.setOnAreaTouchListener(this);
		scene.setTouchAreaBindingOnActionDownEnabled(true);


	}
	IUpdateHandler collisioneHandler;
	@Override
	public Scene run() {
	
		return scene;
	}

	@Override
	public void unload() {
		// The update handler and the shake listener are removed first, so no frame or sensor
		// callback touches sprites or textures after they are unloaded.
		SceneManager.core.getEngine().unregisterUpdateHandler(collisioneHandler);
		mSensorManager.unregisterListener(mSensorListener);
		scene.unregisterTouchArea(door1);
		scene.unregisterTouchArea(door2);
		mBackgroundTextureRegion.getTexture().unload();
		mDoor1TextureAtlas.unload();
		mLegnaTextureAtlas.unload();
		mBauleTextureAtlas.unload();
		mTriaTextureAtlas.unload();
		mRectTextureAtlas.unload();
		mRect1TextureAtlas.unload();
		mSemiTextureAtlas.unload();
		mCircleTextureAtlas.unload();
		mCircle1TextureAtlas.unload();
		mCaminoTextureAtlas.unload();
		mPortaNeraTextureAtlas.unload();
		
		// The particle systems give their atlases back as they are detached.
		SceneManager.detachChildren(scene);
		if(!scene.isDisposed()){
			scene.dispose();
		}


	}

	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent,ITouchArea pTouchArea, float pTouchAreaLocalX, float pTouchAreaLocalY) {
		
		switch(pSceneTouchEvent.getAction()) {
		case TouchEvent.ACTION_UP:
			if(pTouchArea==legna){
				verificaCamino();
				return false;
			}else if(pTouchArea==tria||pTouchArea==rect||pTouchArea==cerchio||pTouchArea==semi){
				verificaCollisione();
				checkfinito();
			}else if(pTouchArea==baule&&!aperto&&fuocato){
				SuoniSingleton.getInstance().playCampanelle();
				baule.setCurrentTileIndex(1);
				esciShape();
				stars();
				aperto=true;
			}else if(pTouchArea==door1&&finito){
				SuoniSingleton.getInstance().playAperturaPorta();
				// Slides door1 left by its own width over two seconds, starting from a centred x
				// minus 5. With a 480-wide camera and a 216-wide region, x is 132 - 5 = 127 and
				// the door ends at -89. door2 then takes over the touch area that door1 gives up.
				float x=((MainSplashscreen2.CAMERA_WIDTH-mDoor1TextureRegion.getWidth())/2)-5;
				door1.registerEntityModifier(new MoveXModifier(2f, x,x-mDoor1TextureRegion.getWidth()));
				scene.registerTouchArea(door2);
				scene.unregisterTouchArea(door1);
				
			}else if(pTouchArea==door2){
				SuoniSingleton.getInstance().playPassi();

				nextLevel();
			}else{
				verificaCollisione();
				return false;
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Fires when the fourth shape locks. The particle systems are detached, finito is set so door1
	 * responds, and the pieces fade over one second. camino waits two seconds, then fades and
	 * slides left by its width over two more. Unregistering the update handler stops the per-frame
	 * checks that would otherwise rerun this block.
	 */
	private void checkfinito(){
		if(spostamento==4){
			SuoniSingleton.getInstance().playRuota();
			scene.detachChild(fuocoCamino);
			scene.detachChild(stelleParicle);
			finito=true;
			tria.registerEntityModifier(new FadeOutModifier(1f));
			semi.registerEntityModifier(new FadeOutModifier(1f));
			rect1.registerEntityModifier(new FadeOutModifier(1f)); 
			cerchio.registerEntityModifier(new FadeOutModifier(1f)); 
			camino.registerEntityModifier(new SequenceEntityModifier(new DelayModifier(2f),new ParallelEntityModifier(new AlphaModifier(2f, 1f, 0f),new MoveXModifier(2f, 60f, 60-camino.getWidth()))));   
			legna.registerEntityModifier(new FadeOutModifier(1f)); 
			baule.registerEntityModifier(new FadeOutModifier(1f)); 
			SceneManager.core.getEngine().unregisterUpdateHandler(collisioneHandler);
			
		}
		
	}
	
	/**
	 * Registers the four touch areas only now, then fades each shape in over one second while it
	 * moves from y 380 to the y it was created at (200, 270, 350 and 420).
	 */
	private void esciShape(){
		scene.registerTouchArea(tria);
		scene.registerTouchArea(rect1);
		scene.registerTouchArea(semi);
		scene.registerTouchArea(cerchio);
		tria.registerEntityModifier(new ParallelEntityModifier(new AlphaModifier(1f,0, 1),new MoveYModifier(1, 380, 200)));
		rect1.registerEntityModifier(new ParallelEntityModifier(new AlphaModifier(1f,0, 1),new MoveYModifier(1, 380, 270)));
		semi.registerEntityModifier(new ParallelEntityModifier(new AlphaModifier(1f,0, 1),new MoveYModifier(1, 380, 350)));
		cerchio.registerEntityModifier(new ParallelEntityModifier(new AlphaModifier(1f,0, 1),new MoveYModifier(1, 380, 420)));
		
	}
	
	
	private void smoke(){
		// Keeps the returned system so checkfinito can detach it later.
		fuocoCamino=ParticlesSingleton.getInstance().fuocoCamino(225,450,scene,7);	


	}
	
	private void stars(){
		// Kept for the same reason, so checkfinito can detach the stars.
		stelleParicle=ParticlesSingleton.getInstance().stelle(370, 510,scene,6);	
	}
	

	

	@Override
	public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent) {

		return false;
	}
	
	private void verificaCamino(){
		// Any overlap of legna with the transparent target counts. The wood then snaps to (180,
		// 450) and drops the 1.5 grab scale, and legnatoccata both stops further drags and turns
		// this check into a no-op.
		if(legna.collidesWith(rectangleCamino)&&!legnatoccata){
			legna.setScale(1.0F);
			legnatoccata=true;
			SuoniSingleton.getInstance().playSchiaccia();
	    legna.setPosition(180, 450);
		}
	}
	
	// Shapes lock in only in order: rectangle, circle, triangle, semicircle.
	private void verificaCollisione(){
	
		// tria uses a coordinate window rather than sprite overlap: its top-left must lie strictly
		// between 100 and 150 on x and between 340 and 380 on y. So x 120, y 360 passes while x
		// 150 fails. A drop inside the window out of turn only resets the scale, and the shape
		// stays draggable.
		if(((tria.getX()<150)&&(tria.getX()>100))&&((tria.getY()<380)&&(tria.getY()>340))&&!triatoccato){
			tria.setScale(1.0F);
			// Third turn: two shapes locked, the circle among them. The triangle snaps to (125,
			// 343), and losing its touch area means it can no longer be moved.
			if(spostamento==2&&circletoccato){
				triatoccato=true;
				spostamento++;
				tria.setPosition(125, 343);
				scene.unregisterTouchArea(tria);
				SuoniSingleton.getInstance().playClickMetallico2();
				
			}
		}
		
		if(rect1.collidesWith(rect)&&!recttoccato){
			rect1.setScale(1.0F);

			// rect1 goes first, so it locks only while the count is still 0.
			if(spostamento==0){
				recttoccato=true;
				spostamento++;
				rect1.setPosition(64, 54);
				scene.unregisterTouchArea(rect1);
				SuoniSingleton.getInstance().playClickMetallico2();
			}
		}
		
		if(cerchio.collidesWith(cerchio1)&&!circletoccato){
			cerchio.setScale(1.0F);

			// Second turn, after rect1; cerchio snaps onto its slot at (372, 64).
			if(spostamento==1&&recttoccato){
				circletoccato=true;
				spostamento++;
				cerchio.setPosition(372, 64);
				scene.unregisterTouchArea(cerchio);
				SuoniSingleton.getInstance().playClickMetallico2();

			}
		}
		
		if(semi.collidesWith(semiRect)&&!semitoccato){
			semi.setScale(1.0F);
 
			// Last turn; locking semi brings the count to 4, which checkfinito picks up.
			if(spostamento==3&&triatoccato){
				semitoccato=true;
				spostamento++;
				semi.setPosition(210, 268);
				scene.unregisterTouchArea(semi);
				SuoniSingleton.getInstance().playClickMetallico2();

			}
		}

		
		
	}

	private void nextLevel(){
		// Requests the following scene and records progress before unload disposes this one, so
		// unload runs only after loadScene has been called.
		SceneManager.loadScene(NUM_SCENA);
		Utility.setNextLevel(NUM_SCENA);
		unload();
	}

}
