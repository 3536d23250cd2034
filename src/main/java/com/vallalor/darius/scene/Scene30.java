/*
 * Runs a lock puzzle screen in which four key sprites are dragged onto fixed points of a door that
 * turns 45 degrees per tap through eight positions. The keys handle their own drags through
 * overridden onAreaTouched, while door taps reach this class's scene-wide listener because the
 * doors are plain sprites. A key locks only when it is dropped near its target with the door at
 * that key's rotation. When all four are locked the keys fade; a door tap then slides the door
 * away and shows an arrow, and tapping the arrow moves on. load must run before run or unload.
 */
package com.vallalor.darius.scene;

import android.opengl.GLES20;

import com.quavetia.camille.irelia.MainSplashscreen2;
import com.vallalor.darius.common.ParticlesSingleton;
import com.vallalor.darius.common.SaccaListener;
import com.vallalor.darius.common.SaccaSingleton;
import com.vallalor.darius.common.SceneManager;
import com.vallalor.darius.common.SuoniSingleton;
import com.vallalor.darius.common.Utility;

import java.io.IOException;
import java.io.InputStream;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.FadeOutModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.MoveModifier;
import org.andengine.entity.modifier.MoveXModifier;
import org.andengine.entity.modifier.ParallelEntityModifier;
import org.andengine.entity.modifier.RotationModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.scene.IOnAreaTouchListener;
import org.andengine.entity.scene.ITouchArea;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.texture.ITexture;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.bitmap.BitmapTexture;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.TextureRegionFactory;
import org.andengine.util.adt.io.in.IInputStreamOpener;
import org.andengine.util.modifier.IModifier;

public class Scene30 implements SaccaListener, IOnAreaTouchListener {
	
	
	// ===========================================================
	// Constants
	// ===========================================================

	private static int NUM_SCENA = 30;
	/**
	 * Sizes keys, situazione, keyTA and keyTR. The coordinate arrays use a literal 4 and must stay
	 * the same length.
	 */
	private static int NUMERO_ELEMENTI = 4;
	
	// ===========================================================
	// Fields
	// ===========================================================
	
	private Font mFont;
	Scene scene;
	private ITextureRegion mBackgroundTextureRegion;
	private BitmapTextureAtlas mDoor1TextureAtlas;
	private ITextureRegion door1TR;
	Sprite[] keys = new Sprite[NUMERO_ELEMENTI];
	
	
	/**
	 * Entry i becomes true when key i is locked in place; checkFinito needs all four entries true.
	 */
	boolean[] situazione = new boolean[NUMERO_ELEMENTI];
	/**
	 * Target centre points by key index, compared against the finger position at release.
	 */
	int[] xCorretto = { 438, 50, 442, 41};
	int[] yCorretto = { 118, 118, 452, 452};
	/**
	 * Half-width of the drop window on each axis. The bounds are exclusive, so a drop exactly 15
	 * px off misses.
	 */
	int deltaX = 15;
	int deltaY = 15;
	
	/**
	 * Starting top-left positions of the keys, reused as the point a wrongly dropped key glides
	 * back to.
	 */
	int[] xElementi = { 55, 333, 118, 395 };
	int[] yElementi = { 437, 460, 477, 480 };
	// required door rotation per key, in steps of 45 degrees
	int[] rotazioneCorretta = { 1,7,3,5 };
	
	BitmapTextureAtlas[] keyTA = new BitmapTextureAtlas[NUMERO_ELEMENTI];
	ITextureRegion[] keyTR = new ITextureRegion[NUMERO_ELEMENTI];
	private Sprite door1;
	private BitmapTextureAtlas mdoor2TA;
	private ITextureRegion mdoor2TR;
	private Sprite door2;
	boolean finito =  false;
	
	
	/**
	 * Current door position from 0 to 7, in 45-degree steps; checkOK compares it with
	 * rotazioneCorretta.
	 */
	int rotazione = 0;
	
	// ===========================================================
	// Methods
	// ===========================================================

	private void init() {
		// Reset on every load so a revisited scene starts unsolved with the door at 0 degrees.
		for (int i = 0; i < situazione.length; i++) {
			situazione[i] = false;
		}
		finito = false;
		rotazione = 0;
	}

	public void load() {
		init();
		scene = new Scene();
		SaccaSingleton.getInstance().initSacca(scene, this, NUM_SCENA);
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/scene30/");
		try {
			ITexture backgroundTexture = new BitmapTexture(SceneManager.core.getTextureManager(), new IInputStreamOpener() {
						@Override
						public InputStream open() throws IOException {
							return SceneManager.core.getAssets().open("gfx/scene30/bg.png");
						}
				});
			backgroundTexture.load();
			mBackgroundTextureRegion = TextureRegionFactory.extractFromTexture(backgroundTexture);
			Sprite backgroundSprite = new Sprite(0, 0, mBackgroundTextureRegion, SceneManager.core.getVertexBufferObjectManager());
			scene.attachChild(backgroundSprite);
			backgroundSprite.setZIndex(1);
			} catch (IOException e) {
				e.printStackTrace();
			}
		// DOOR1
		mDoor1TextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 512, 512, TextureOptions.BILINEAR);
		door1TR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mDoor1TextureAtlas, SceneManager.core,"door1.png", 0, 0);
		mDoor1TextureAtlas.load();
		door1 = new Sprite(70, 98, door1TR, SceneManager.core.getVertexBufferObjectManager());
		door1.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		scene.attachChild(door1);
		// door1 has no handler of its own, so its touches fall through to this class's
		// onAreaTouched.
		scene.registerTouchArea(door1);
		door1.setZIndex(5);
		for (int i = 0; i < keys.length; i++) {
			keyTA[i] = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 128, 256,TextureOptions.BILINEAR);
			// Key images are named k0.png to k3.png by index.
			keyTR[i] = BitmapTextureAtlasTextureRegionFactory.createFromAsset(keyTA[i], SceneManager.core, "k" + i + ".png", 0, 0);
			keyTA[i].load();
			
			
			keys[i] = new Sprite(xElementi[i], yElementi[i], keyTR[i],SceneManager.core.getVertexBufferObjectManager()) {
				boolean mGrabbed = false;
				
				public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
					switch (pSceneTouchEvent.getAction()) {
					case TouchEvent.ACTION_DOWN:
						mGrabbed = true;
						// While a key is held, the door is not a touch area, so releasing the key
						// over the door cannot also turn it. The door is registered again on
						// ACTION_UP.
						scene.unregisterTouchArea(door1);
						return true;
					case TouchEvent.ACTION_UP:
						if (mGrabbed) {
							mGrabbed = false;
							scene.registerTouchArea(door1);
							// The index comes from the user data set below. checkOK runs before
							// checkFinito so that the key just dropped is counted.
							checkOK((int) getUserData(),pSceneTouchEvent.getX(), pSceneTouchEvent.getY());
							checkFinito();
							return true;
						}
						return false;
					case TouchEvent.ACTION_MOVE:
						if (mGrabbed) {
							this.setPosition(pSceneTouchEvent.getX() - this.getWidth() / 2,pSceneTouchEvent.getY() - this.getHeight() / 2);
							return true;
						}
						
						return false;
					}
					return false;
				}
			};
			
			// Lets the shared anonymous class find its own entries in the per-key arrays.
			keys[i].setUserData((Integer) i);
			keys[i].setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);		
			keys[i].setZIndex(9);
			keys[i].setZIndex(11);
			scene.attachChild(keys[i]);
			scene.registerTouchArea(keys[i]);
		}	
		// The base path is static, so it is switched here to read freccia.png from gfx/ instead of
		// the scene folder.
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
		mdoor2TA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 128, 256,TextureOptions.BILINEAR);
		mdoor2TR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mdoor2TA, SceneManager.core, "freccia.png", 0, 0);
		mdoor2TA.load();
		door2 = new Sprite(210, 180, mdoor2TR, SceneManager.core.getVertexBufferObjectManager());
		door2.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
	
		door2.setZIndex(4);
		// The arrow stays hidden and untouchable until the solved door is tapped.
		door2.setVisible(false);
		scene.attachChild(door2);
		
		ParticlesSingleton.getInstance().fuoco(222, 510,scene,8);

		scene.sortChildren();
		scene.setOnAreaTouchListener(this);
	}	
			
	public Scene run() {
		return scene;
	}

	public void unload() {
		// The particle systems give their atlases back as they are detached.
		SceneManager.detachChildren(scene);
		if (!scene.isDisposed())
			scene.dispose();
		mBackgroundTextureRegion.getTexture().unload();
		mDoor1TextureAtlas.unload();
		for (int i = 0; i < keyTA.length; i++) {
			keyTA[i].unload();
		}
		mdoor2TA.unload();
	}
	

	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent,ITouchArea pTouchArea, float pTouchAreaLocalX,float pTouchAreaLocalY) {
		// Only ACTION_UP acts, so the door responds on release rather than on press.
		if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP) {
			if (pTouchArea == door1 && !finito) {
				SuoniSingleton.getInstance().playPietre2();
				// Example: with rotazione at 7, r0 is 315 and the wrapped value 0 is turned into
				// r1 = 360. The door therefore keeps turning forward instead of spinning back 315
				// degrees, and the next step starts from 0, which looks the same.
				float r0 = rotazione*45;
				rotazione = (rotazione+1)%8;
				float r1 =rotazione*45;
				if (r1==0) r1 = 360;
				door1.registerEntityModifier(new RotationModifier(0.5f,r0, r1));
			}
			else if (pTouchArea == door1 && finito) {
				SuoniSingleton.getInstance().playAperturaPorta();
				// Progress is recorded as soon as the door opens, before the arrow is tapped.
				Utility.setNextLevel(NUM_SCENA);
				// Fades door1 out while moving it one full width left of its centred x over 2 s.
				float x = (MainSplashscreen2.CAMERA_WIDTH - door1TR.getWidth())/2 - 5;
				door1.registerEntityModifier(new ParallelEntityModifier(new FadeOutModifier(2),
								 new MoveXModifier(2,x , x-door1TR.getWidth() )));
				door2.setVisible(true);
				scene.unregisterTouchArea(door1);
				scene.registerTouchArea(door2);
			}
			else if (pTouchArea == door2 && finito && pSceneTouchEvent.isActionUp()) {
				SuoniSingleton.getInstance().playPassi();
				nextLevel();
			}
			else {
				// Touches on other areas are reported as unhandled.
				return false;
			}
			return true;
		}
		return false;
	}
	
	private void checkOK(int i, float x, float y) {
		Sprite s = keys[i];
		// Example: key 0 targets (438,118). A drop at (450,110) passes because 435 < 438 < 465 and
		// 95 < 118 < 125, and the key locks only if rotazione is 1, that is 45 degrees.
		if (xCorretto[i] > x - deltaX && xCorretto[i] < deltaX+x && yCorretto[i] > y-deltaY && yCorretto[i] < deltaY+y &&
			rotazione==rotazioneCorretta[i]) {
			SuoniSingleton.getInstance().playClickMetallico();
			// Snaps the key's centre onto the target and removes its touch area, so a locked key
			// can no longer be dragged.
			s.setPosition(xCorretto[i] - s.getWidth() / 2,yCorretto[i] - s.getHeight() / 2);
			scene.unregisterTouchArea(s);
			situazione[i] = true;
		}
		else {
			// On a miss the key glides back to its start in 0.5 s and stays draggable.
			s.registerEntityModifier(new MoveModifier(0.5f, s.getX(),xElementi[i], s.getY(), yElementi[i]));
		}		
	}

	private void checkFinito() {
		boolean corretto = true;
		for (int i = 0; i < situazione.length; i++) {
			if (!situazione[i]) {
				corretto = false;
				break;
			}
		}
		// When all four keys are locked, each key shrinks to half size over 2 s, then fades out
		// over 2 s, and is hidden when the sequence ends. Setting finito changes door taps from
		// turning the door to opening it.
		if (corretto) {
			SuoniSingleton.getInstance().playCampanelle();
			finito = true;
			for (int i = 0; i < keys.length; i++) {
				final int indice = i;
				keys[i].registerEntityModifier(new SequenceEntityModifier(
						new IEntityModifier.IEntityModifierListener() {

							@Override
							public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {}
							
							@Override
							public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
								keys[indice].setVisible(false);
							}
						},
						new ScaleModifier(2, 1f, 0.5f),
						new AlphaModifier(2, 1.0f, 0.0f)));
				// Unregistered immediately so the keys cannot be dragged while they fade.
				scene.unregisterTouchArea(keys[i]);
			}
		}
	}
	
	/**
	 * Calls SceneManager.loadScene with this scene's number and records progress before freeing
	 * this scene's resources.
	 */
	private void nextLevel() {
		SceneManager.loadScene(NUM_SCENA);
		Utility.setNextLevel(NUM_SCENA);
		unload();
	}
	
}
