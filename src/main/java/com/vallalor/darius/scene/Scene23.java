/*
 * Runs a sliding-ball puzzle scene: load() builds the background, two doors and five ball sprites
 * placed on six fixed slots, with one slot left empty. Each ball tap on release goes through
 * onAreaTouched, which finds the ball's slot in situazioneAttuale and hands the move to
 * aggiornaPosizione. aggiornaPosizione animates the ball, updates the slot table and calls
 * checkFinito. When every ball sits in its target slot, the balls fade out and the first door
 * becomes tappable. Opening it exposes the second door, which advances the level and unloads
 * everything load() created.
 */
package com.vallalor.darius.scene;

import android.opengl.GLES20;

import com.quavetia.camille.irelia.MainSplashscreen2;
import com.vallalor.darius.common.SaccaListener;
import com.vallalor.darius.common.SaccaSingleton;
import com.vallalor.darius.common.SceneManager;
import com.vallalor.darius.common.SuoniSingleton;
import com.vallalor.darius.common.Utility;

import java.io.IOException;
import java.io.InputStream;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.MoveModifier;
import org.andengine.entity.modifier.MoveXModifier;
import org.andengine.entity.modifier.ParallelEntityModifier;
import org.andengine.entity.modifier.RotationModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.primitive.Rectangle;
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
import org.andengine.util.modifier.IModifier;

public class Scene23 implements SaccaListener,
		IOnAreaTouchListener {
	// ===========================================================
	// Fields
	// ===========================================================

	private static int NUM_SCENA = 23;
	/**
	 * Created anew on each load(); run() returns it and unload() disposes it.
	 */
	private Scene scene;
	private ITextureRegion mBackgroundTextureRegion;
	/**
	 * One 64x64 atlas, region and sprite per ball; index i is ball i throughout, loaded from asset
	 * "p" + i + ".png".
	 */
	BitmapTextureAtlas[] pallaTA = new BitmapTextureAtlas[5];
	Sprite[] palle = new Sprite[5];
	ITextureRegion[] pallaTR = new ITextureRegion[5];
	/**
	 * Set only by checkFinito once the puzzle is solved; until then the first door ignores taps.
	 */
	boolean finito = false;
	private BitmapTextureAtlas mDoor1TextureAtlas;
	private ITextureRegion mDoor1TextureRegion;
	private Sprite door1;
	/**
	 * Screen coordinates of the six slots, shared by xPosizioni and yPosizioni; slot 5 is the one
	 * reachable from every other slot in onAreaTouched.
	 */
	int[] xPosizioni = new int[] { 220, 90,140,315,360,220};
	int[] yPosizioni = new int[] { 152, 255,420,420,255,290 };
	Rectangle[] parole = new Rectangle[5];
	/**
	 * Maps slot to the ball index in it, or -1 when empty; exactly one of the six slots is empty
	 * at any time.
	 */
	int[] situazioneAttuale = new int[6];
	// ball expected in each of the first five positions
	int[] soluzione = new int[5];
	{	
		// soluzione[2] is never set and keeps the default 0, so ball 0 must end in slot 2.
		soluzione[0] = 4;
		soluzione[1] = 3;
		soluzione[3] = 1;
		soluzione[4] = 2;
	}
	private BitmapTextureAtlas mdoor2TA;
	private ITextureRegion mdoor2TR;
	private Sprite door2;
	int x = 20;
	int y = 75*4;

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================

	private void init() {
		// Cleared so a reloaded scene starts with the first door locked.
		finito = false;
	}

	@Override
	public void load() {
		this.init();
		scene = new Scene();
		// Runs before any sprite is created, so the scene already exists when it is handed over.
		SaccaSingleton.getInstance().initSacca(scene, this, NUM_SCENA);
		BitmapTextureAtlasTextureRegionFactory
				.setAssetBasePath("gfx/scene23/");
		
		
		try {
			//per caricare l'immagine di sfondo
			ITexture backgroundTexture = new BitmapTexture(
					SceneManager.core.getTextureManager(),
					new IInputStreamOpener() {
						@Override
						public InputStream open() throws IOException {
							// Opens the full asset path directly, so it does not depend on the
							// base path set above.
							return SceneManager.core.getAssets().open("gfx/scene23/bg.png");
						}
					});
			backgroundTexture.load();
			mBackgroundTextureRegion = TextureRegionFactory
					.extractFromTexture(backgroundTexture);
			Sprite backgroundSprite = new Sprite(0, 0, mBackgroundTextureRegion,
					SceneManager.core.getVertexBufferObjectManager());
			scene.attachChild(backgroundSprite);
			// Z-index 2 puts the background above door2 (1) but below door1 (3) and the balls (4);
			// sortChildren at the end applies the order.
			backgroundSprite.setZIndex(2);
		} catch (IOException e) {
			e.printStackTrace();
		}
		mDoor1TextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 512,
				512, TextureOptions.BILINEAR);
		mDoor1TextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(mDoor1TextureAtlas, SceneManager.core, "door1.png", 0, 0);
		
		mDoor1TextureAtlas.load();
		// Not registered as a touch area here; checkFinito registers it once the puzzle is solved.
		door1 = new Sprite(35,110,mDoor1TextureRegion,SceneManager.core.getVertexBufferObjectManager()){
		    @Override
			public boolean onAreaTouched(final TouchEvent evento,
					final float coordinataTatto_X, final float coordinataTatto_Y) {
				switch (evento.getAction()) {
				case TouchEvent.ACTION_DOWN:
						if(finito){
							SuoniSingleton.getInstance().playAperturaPorta();
					        float x = (MainSplashscreen2.CAMERA_WIDTH
									- mDoor1TextureRegion.getWidth()) / 2 -5;
							// Slides the door left by its own width over 2 seconds from the
							// computed x, then hands touch input to door2 and stops door1 from
							// reacting again.
							door1.registerEntityModifier(new MoveXModifier(2,x,x-mDoor1TextureRegion.getWidth()));
							scene.registerTouchArea(door2);
							scene.unregisterTouchArea(door1);
						}
						return true;
				}
				return false;
		    }
		};
		door1.setBlendFunction(GLES20.GL_SRC_ALPHA,
				GLES20.GL_ONE_MINUS_SRC_ALPHA);
		scene.attachChild(door1);		
		door1.setZIndex(3);
		
		for (int i = 0; i < palle.length; i++) {
			pallaTA[i] = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 64, 64, TextureOptions.BILINEAR);
			pallaTR[i] = BitmapTextureAtlasTextureRegionFactory.createFromAsset(pallaTA[i], SceneManager.core, "p"+i+".png", 0, 0);
			pallaTA[i].load(); 
			// Ball i starts in slot i, so slots 0 to 4 are filled in order.
			situazioneAttuale[i] = i;
			palle[i] = new Sprite(xPosizioni[i], yPosizioni[i], pallaTR[i], SceneManager.core.getVertexBufferObjectManager());
			palle[i].setZIndex(4);
			scene.attachChild(palle[i]);
			scene.registerTouchArea(palle[i]);
		}
		// The sixth slot starts empty, giving the first move somewhere to go.
		situazioneAttuale[5] = -1;
		
		// Switched after all gfx/scene23 assets are loaded, because the second door's image is
		// read from gfx/.
		BitmapTextureAtlasTextureRegionFactory
		.setAssetBasePath("gfx/");
		
		mdoor2TA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 216,
				512, TextureOptions.BILINEAR);
		mdoor2TR = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(mdoor2TA, SceneManager.core, "portanera2.png", 0, 0);

		mdoor2TA.load();
		// Not a touch area until door1 has been opened.
		door2 = new Sprite(155,180,mdoor2TR,SceneManager.core
				.getVertexBufferObjectManager()){
			@Override
			public boolean onAreaTouched(final TouchEvent evento,
					final float coordinataTatto_X, final float coordinataTatto_Y) {
				switch (evento.getAction()) {
				case TouchEvent.ACTION_DOWN:
					SuoniSingleton.getInstance().playPassi();	
					// Plays the footsteps sound first, then leaves the scene; nextLevel unloads
					// this scene's textures.
					nextLevel();
					return true;
				}
				return false;
			}
		};
		door2.setBlendFunction(GLES20.GL_SRC_ALPHA,
				GLES20.GL_ONE_MINUS_SRC_ALPHA);
		door2.setZIndex(1);
		scene.attachChild(door2);
		// Ball sprites do not override onAreaTouched, so their taps are handled by this class's
		// listener method.
		scene.setOnAreaTouchListener(this);
		scene.sortChildren();
	}

	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent,ITouchArea pTouchArea, float pTouchAreaLocalX,	float pTouchAreaLocalY) {
		int locazione;

		for (int i = 0; i < palle.length; i++) {
			if(pSceneTouchEvent.getAction()==TouchEvent.ACTION_UP
			&& pTouchArea==palle[i]){
				
				
				 // Always overwritten, since every ball occupies exactly one slot.
				 locazione = 0;

				
				for(int y=0;y<situazioneAttuale.length;y++){
					if(situazioneAttuale[y]==i){
						locazione=y;
						break;
					}
				}
				
				// move the ball to the first free position reachable from where it is
				switch (locazione) {
				case 0:
					if (situazioneAttuale[5] == -1) { 
						aggiornaPosizione(i,0,5);
						return true;
					} 
					if (situazioneAttuale[1] == -1) {
						aggiornaPosizione(i,0,1);
						return true;
					} 
					if (situazioneAttuale[4] == -1) {
						aggiornaPosizione(i,0,4);
						return true;
					} 
					break;
				case 1:
					if (situazioneAttuale[5] == -1) { 
						aggiornaPosizione(i,1,5);
						return true;
					}
					if (situazioneAttuale[2] == -1) { 
						aggiornaPosizione(i,1,2);
						return true;
					} 
					if (situazioneAttuale[0] == -1) { 
						aggiornaPosizione(i,1,0);
						return true;
					} 
					break;
				case 2:
					if (situazioneAttuale[5] == -1) { 
						aggiornaPosizione(i,2,5);
						return true;
					}
					if (situazioneAttuale[1] == -1) { 
						aggiornaPosizione(i,2,1);
						return true;
					}
					break;
				case 3:
					if (situazioneAttuale[5] == -1) { 
						aggiornaPosizione(i,3,5);
						return true;
					}
					if (situazioneAttuale[4] == -1) { 
						aggiornaPosizione(i,3,4);
						return true;
					}
					break;
				case 4:
					if (situazioneAttuale[5] == -1) {
						aggiornaPosizione(i,4,5);
						return true;
					}
					if (situazioneAttuale[0] == -1) { 
						aggiornaPosizione(i,4,0);
						return true;
					}
					if (situazioneAttuale[3] == -1) { 
						aggiornaPosizione(i,4,3);
						return true;
					}
					
					break;
				case 5:
					if (situazioneAttuale[0] == -1) { 
						aggiornaPosizione(i,5,0);
						return true;
					}
					if (situazioneAttuale[1] == -1) { 
						aggiornaPosizione(i,5,1);
						return true;
					}
					if (situazioneAttuale[2] == -1) { 
						aggiornaPosizione(i,5,2);
						return true;
					}
					if (situazioneAttuale[3] == -1) { 
						aggiornaPosizione(i,5,3);
						return true;
					}
					if (situazioneAttuale[4] == -1) { 
						aggiornaPosizione(i,5,4);
						return true;
					}
				}
				// Reached when no neighbouring slot is free; the tap is still reported as handled
				// and nothing moves.
				return true;
			}
		}
		return false;
	}

	/**
	 * Plays the stone sound, then spins the ball a full turn while moving it between the two slot
	 * coordinates, both over half a second.
	 */
	private void aggiornaPosizione(int i,int locazione, int locazioneFutura) {

		SuoniSingleton.getInstance().playPietre2();
		palle[i].registerEntityModifier(new ParallelEntityModifier(
				new MoveModifier(0.5f,
			xPosizioni[locazione], xPosizioni[locazioneFutura],
			yPosizioni[locazione], yPosizioni[locazioneFutura]),
			new RotationModifier(0.5f, 0, 360)));
		
		// The destination is written before the source is cleared; the table changes at once, so
		// checkFinito sees the new layout while the animation still runs.
		situazioneAttuale[locazioneFutura] = i;
		situazioneAttuale[locazione] = -1;
		
		checkFinito();
	}

	private void checkFinito() {
		boolean corretto= true;
		// Compares slots 0 to 4 only. Since soluzione holds no -1, a full match means slots 0 to 4
		// are all filled, which forces slot 5 to be the empty one.
		for(int i = 0;i<situazioneAttuale.length-1;i++){
			if(situazioneAttuale[i] != soluzione[i]){
				corretto=false;
				break;
			}
		}
		
		if(corretto){
			SuoniSingleton.getInstance().playCampanelle();
			for(int i=0; i<palle.length;i++){
				// Copied to a final local so the listener below can reach the ball after the loop
				// has moved on.
				final int indice= i;
				palle[i].registerEntityModifier(new SequenceEntityModifier(
						new IEntityModifier.IEntityModifierListener() {
							
							@Override
							public void onModifierStarted(
									IModifier<IEntity> pModifier,
									IEntity pItem) {
								
								
							}
							
							@Override
							public void onModifierFinished(
									IModifier<IEntity> pModifier,
									IEntity pItem) {
								// Runs after the whole sequence, a 2-second spin followed by a
								// 2-second fade, has finished.
								palle[indice].setVisible(false);				
							}
						},
						new RotationModifier(2, 0, 360),new AlphaModifier(2, 1, 0)));
				// Touch areas are removed at once, so balls stop responding even while they fade.
				scene.unregisterTouchArea(palle[i]);
			}
			scene.registerTouchArea(door1);
			finito=true;
		}
		else
		{
			return;
		}
	}

	@Override
	public Scene run() {
		return scene;
	}

	@Override
	public void unload() {
		// Releases every texture loaded in load(), then disposes the scene unless it is already
		// disposed.
		mBackgroundTextureRegion.getTexture().unload();
		mDoor1TextureAtlas.unload();
		for (int i = 0; i < pallaTA.length; i++) {
			pallaTA[i].unload();
		}
		mdoor2TA.unload();
		if (!scene.isDisposed()){
			scene.dispose();
		}
	}

	// ===========================================================
	// Methods
	// ===========================================================
	
	private void nextLevel() {
		
		// Passes this scene's own number to loadScene and setNextLevel before the current
		// resources are released.
		SceneManager.loadScene(NUM_SCENA);
		Utility.setNextLevel(NUM_SCENA);
		
		unload();
	}

}
