/*
 * Builds a puzzle scene in which the player drags the anello sprite onto the leo sprite to unlock
 * a pair of door halves, then walks through the door behind them. load() creates every texture,
 * sprite and touch area and registers a per-frame handler that tests for the anello/leo overlap;
 * when they overlap, the handler sets anelloToccato, snaps the anello into place and removes
 * itself. From then on, tapping a door half slides both halves apart and swaps the touch areas so
 * that door2 becomes tappable, and tapping door2 moves on to the next scene. load() must run
 * before run() returns the scene, and unload() releases the handler and the textures.
 */
package com.vallalor.darius.scene;

import android.opengl.GLES20;

import com.vallalor.darius.common.SaccaListener;
import com.vallalor.darius.common.SaccaSingleton;
import com.vallalor.darius.common.SceneManager;
import com.vallalor.darius.common.SuoniSingleton;
import com.vallalor.darius.common.Utility;
import com.quavetia.camille.irelia.MainSplashscreen2;

import java.io.IOException;
import java.io.InputStream;

import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.entity.modifier.MoveXModifier;
import org.andengine.entity.scene.IOnAreaTouchListener;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.ITouchArea;
import org.andengine.entity.scene.Scene;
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
import org.andengine.util.adt.io.in.IInputStreamOpener;

public class Scene2 implements IOnAreaTouchListener, IOnSceneTouchListener,
		SaccaListener {

	/**
	 * The same number is passed to the sacca setup, to SceneManager.loadScene and to
	 * Utility.setNextLevel.
	 */
	private static int NUM_SCENA=2;
	Text text;
	
	// SPRITE
	private Sprite door2, leo, anello;
	private Sprite doors,doorr;
	
	// TEXTURE REGION
	private ITextureRegion mBackgroundTextureRegion,mDoor1TextureRegion,mDoor2TextureRegion,mLeoTextureRegion, mAnelloTextureRegion;
	private ITextureRegion doorrTR;
	private BitmapTextureAtlas mDoor1TextureAtlas,doorrTA, mDoor2TextureAtlas, mLeoTextureAtlas,mAnelloTextureAtlas;
	
	// SCENE
	private Scene scene;
	
	// BOOLEAN
	boolean anelloToccato=false;

	/**
	 * Subtracted, together with the door height, from the camera height to place the anello once
	 * it has been snapped.
	 */
	private static final int POS_ELEMENTO_RISPETTO_AL_BORDO_INFERIORE = 75;
	
	/**
	 * Kept in a field so that both verificaCollisione and unload can unregister the same instance.
	 */
	IUpdateHandler collisioneHandler;
	
	/**
	 * Resets the unlock flag, so a scene that is loaded again starts locked, with the doors
	 * unresponsive.
	 */
	private void init(){
		anelloToccato=false;
	}
	
	@Override
	public void load() {
		
		init();
		
		this.scene = new Scene();
		

		//sacca
		SaccaSingleton.getInstance().initSacca(scene,this,NUM_SCENA); 
		
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/scene2/");

		try{
			// The background is opened by its full asset path rather than through the base path.
			// If it fails with an IOException, only the stack trace is printed and the rest of the
			// scene still loads without a background.
			ITexture backgroundTexture = new BitmapTexture(
					SceneManager.core.getTextureManager(),
					new IInputStreamOpener() {
						@Override
						public InputStream open() throws IOException {
							return SceneManager.core
									.getAssets().open("gfx/scene2/2.png");
						}
					});
			backgroundTexture.load();
			mBackgroundTextureRegion = TextureRegionFactory.extractFromTexture(backgroundTexture);
			Sprite backgroundSprite = new Sprite(0, 0,
					mBackgroundTextureRegion,
					SceneManager.core.getVertexBufferObjectManager());
			scene.attachChild(backgroundSprite);
			// Draw order is door2 1, door halves 2, background 3, anello 4, leo 5. These values
			// only take effect once sortChildren runs at the end of load.
			backgroundSprite.setZIndex(3);
		}catch(IOException e){
			e.printStackTrace();
		}
		
		
		
		mDoor1TextureAtlas = new BitmapTextureAtlas(
				SceneManager.core.getTextureManager(), 128, 512,
				TextureOptions.BILINEAR);
		mDoor1TextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(mDoor1TextureAtlas, SceneManager.core,
						"doors.png", 0, 0);
		
		mDoor1TextureAtlas.load();
		
		
		doorrTA = new BitmapTextureAtlas(
				SceneManager.core.getTextureManager(), 128, 512,
				TextureOptions.BILINEAR);
		doorrTR = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(doorrTA, SceneManager.core,
						"doorr.png", 0, 0);
		
		doorrTA.load();
		
		doors = new Sprite(150, 215,mDoor1TextureRegion,
				SceneManager.core.getVertexBufferObjectManager());
		 
		// Standard alpha blending, so the transparent pixels of the door halves show what lies
		// behind them.
		doors.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		scene.attachChild(doors);
		scene.registerTouchArea(doors);
		doors.setZIndex(2);
		
		doorr = new Sprite(250, 215,doorrTR,
				SceneManager.core.getVertexBufferObjectManager());
		 
		doorr.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		scene.attachChild(doorr);
		scene.registerTouchArea(doorr);
		doorr.setZIndex(2);
		
		// ANELLO
		mAnelloTextureAtlas = new BitmapTextureAtlas(
				SceneManager.core.getTextureManager(),
				64,64,
				TextureOptions.BILINEAR);
		
		mAnelloTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
				mAnelloTextureAtlas, SceneManager.core, "anello.png", 0, 0);
		
		mAnelloTextureAtlas.load();
		
		// Drag behaviour for the anello: grabbing it enlarges it to 1.5x, moving re-centres it
		// under the finger, and releasing restores 1.0x. Because binding on action-down is
		// enabled, moves keep arriving here even when the finger slips outside the sprite.
		anello = new Sprite(410,567,mAnelloTextureRegion,SceneManager.core.getVertexBufferObjectManager()){
			
			boolean mGrabbed = false;
			
			@Override
            public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				// The guard covers only the switch. Once the ring has been placed, touches are
				// ignored but still reported as handled by the return.
				if(!anelloToccato)
	            switch(pSceneTouchEvent.getAction()) {
                    case TouchEvent.ACTION_DOWN:
                            setScale(1.5f);
                            mGrabbed = true;
                            break;
                    case TouchEvent.ACTION_UP:
                            if(mGrabbed) {
                                    mGrabbed = false;
                                    setScale(1.0f);
                            }
                            break;
                    case TouchEvent.ACTION_MOVE:
                            if(mGrabbed) {
                                    // Centres the sprite on the finger: with a 64-pixel sprite, a
                                    // touch at x=300 puts the left edge at 268.
                                    this.setPosition(pSceneTouchEvent.getX() - this.getWidth() / 2, pSceneTouchEvent.getY() - anello.getHeight() / 2);
                            }
                            break;
	            }
				return true;
			}
		};
		
		anello.setZIndex(4);
		scene.registerTouchArea(anello);
		scene.attachChild(anello);
		
		scene.setTouchAreaBindingOnActionDownEnabled(true);
		
		//Calcolo la posizione del leone
		float posizioneLeoX = (MainSplashscreen2.CAMERA_WIDTH - doors.getWidth() - 120);
		float posizioneLeoY = (MainSplashscreen2.CAMERA_HEIGHT - doors.getHeight() - 100);
		
		
		// LEONE
		mLeoTextureAtlas = new BitmapTextureAtlas(
				SceneManager.core.getTextureManager(),64,
				64,TextureOptions.BILINEAR);
		
		mLeoTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
				mLeoTextureAtlas, SceneManager.core, "leone.png", 0, 0);
		
		mLeoTextureAtlas.load();
		
		leo = new Sprite(posizioneLeoX,posizioneLeoY,mLeoTextureRegion,SceneManager.core.getVertexBufferObjectManager());
		
		scene.attachChild(leo);
		leo.setZIndex(5);
		
		// Switches the base path so that portanera2.png is read from gfx/ instead of the scene
		// folder.
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
		
		mDoor2TextureAtlas = new BitmapTextureAtlas(
				SceneManager.core.getTextureManager(), 256, 512,
				TextureOptions.BILINEAR);
		mDoor2TextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(mDoor2TextureAtlas, SceneManager.core,
						"portanera2.png", 0, 0);
		
		mDoor2TextureAtlas.load();
		
		// Sits at the same spot as the left door half but below it. It is not registered as a
		// touch area until the halves open.
		door2 = new Sprite(150, 215,mDoor2TextureRegion,
				SceneManager.core.getVertexBufferObjectManager());
		door2.setZIndex(1);
		
		scene.attachChild(door2);
		
		scene.setOnAreaTouchListener(this);
	
		// Polls for the overlap every frame until verificaCollisione finds it and unregisters this
		// handler.
		collisioneHandler = new IUpdateHandler(){

			@Override
			public void onUpdate(float pSecondsElapsed) {
				verificaCollisione();
			}

			@Override
			public void reset() {
				
			}
		};
		SceneManager.core.getEngine().registerUpdateHandler(collisioneHandler);
		
		// Needed for the z-index values set above to change the draw order.
		scene.sortChildren();
		
		
		scene.setOnAreaTouchListener(this);
		scene.setTouchAreaBindingOnActionDownEnabled(true);
	}

	@Override
	public Scene run() {
		return scene;
	}

	@Override
	public void unload() {
		SceneManager.core.getEngine().unregisterUpdateHandler(collisioneHandler);
		scene.unregisterTouchArea(doors);
		scene.unregisterTouchArea(doorr);
		scene.unregisterTouchArea(door2);
		mBackgroundTextureRegion.getTexture().unload();
		mDoor1TextureAtlas.unload();
		doorrTA.unload();
		mAnelloTextureAtlas.unload();
		mLeoTextureAtlas.unload();
		mDoor2TextureAtlas.unload();
		// Checks isDisposed first so that the scene is not disposed a second time.
		if(!scene.isDisposed()){
			scene.dispose();
		}
		
	}

	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
			ITouchArea pTouchArea, float pTouchAreaLocalX,
			float pTouchAreaLocalY) {
		// Only action-down is acted on; every other action falls through and returns false.
		switch (pSceneTouchEvent.getAction()) {
		case TouchEvent.ACTION_DOWN:
			if((pTouchArea==doors || pTouchArea==doorr) && anelloToccato){
				
				// Both halves move over 2 seconds by the width of the left half's region. With a
				// width of 100, doors goes from 150 to 50 and doorr from 250 to 350.
				doors.registerEntityModifier(new MoveXModifier(2, 150,
						150 - mDoor1TextureRegion.getWidth()));
				
				doorr.registerEntityModifier(new MoveXModifier(2, 250,
						250 + mDoor1TextureRegion.getWidth()));
				
				leo.setVisible(false);
				anello.setVisible(false);
				
				// Swapping the touch areas stops the halves from starting the opening again and
				// makes door2 the only door target.
				scene.registerTouchArea(door2);
				
				scene.unregisterTouchArea(doors);
				scene.unregisterTouchArea(doorr);
				
				SuoniSingleton.getInstance().playAperturaPorta();
				return true;
			}else if ((pTouchArea==door2 && anelloToccato)){
				SuoniSingleton.getInstance().playPassi();
				nextLevel();
				return true;
			}
			break;
		}

		return false;
	}

	@Override
	public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent) {
		return false;
	}
	
	
	private void verificaCollisione(){
		// The overlap test uses the bounds of the two sprites, so only touching them is enough,
		// without any exact placement.
		if(anello.collidesWith(leo)){
			// Resets the scale, because the overlap can happen mid-drag while the sprite is still
			// enlarged to 1.5x.
			anello.setScale(1f);
			anelloToccato=true;
			float posizioneLeoX = 250f;
			// The local names say leo, but these values position the anello. With a camera height
			// of 480 and a door height of 200, y becomes 480 - 200 - 75 = 205.
			float posizioneLeoY = (MainSplashscreen2.CAMERA_HEIGHT - doors.getHeight()- POS_ELEMENTO_RISPETTO_AL_BORDO_INFERIORE);
		    anello.setPosition(posizioneLeoX, posizioneLeoY);
		    SuoniSingleton.getInstance().playClickMetallico2();
		    // Removing the handler makes the snap and the sound happen only once.
		    SceneManager.core.getEngine().unregisterUpdateHandler(collisioneHandler);
		}
	}
	
	private void nextLevel(){
		// Asks SceneManager for the next scene first, then releases this scene's resources, then
		// records progress under NUM_SCENA.
		SceneManager.loadScene(NUM_SCENA);
		unload();
		Utility.setNextLevel(NUM_SCENA);
	}

}
