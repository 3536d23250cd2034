/*
 * Builds and runs a word-tile puzzle scene. Five tiles sit in a row, and tapping the tile at
 * either end lifts it, carries it over the others and drops it into the slot next to the opposite
 * end, while the tiles between shift one slot toward the gap. load creates the textures, sprites
 * and touch areas, run returns the built Scene, and onAreaTouched drives each rotation, ending in
 * checkFinito. Once the order matches the solution the tiles fade out and the first door becomes
 * touchable. Touching that door slides it aside and exposes the second door, which loads the next
 * scene and calls unload.
 */
package com.vallalor.darius.scene;

import com.quavetia.camille.irelia.MainSplashscreen2;
import com.vallalor.darius.common.SaccaListener;
import com.vallalor.darius.common.SaccaSingleton;
import com.vallalor.darius.common.SceneManager;
import com.vallalor.darius.common.SuoniSingleton;
import com.vallalor.darius.common.Utility;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.khronos.opengles.GL10;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.MoveXModifier;
import org.andengine.entity.modifier.MoveYModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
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
import org.andengine.util.modifier.IModifier;

/**
 * Serves as the SaccaListener passed to initSacca in load and as the scene's only area-touch
 * listener.
 */
public class Scene26 implements SaccaListener, IOnAreaTouchListener  {
	/**
	 * Passed to initSacca, SceneManager.loadScene and Utility.setNextLevel.
	 */
	private static int NUM_SCENA=26;
	
	private Scene scene;
	
	//Dichiaro sfondo
	private ITextureRegion mBackgroundTextureRegion;
	
	
	private BitmapTextureAtlas mDoor1TextureAtlas;
	private ITextureRegion mDoor1TextureRegion;

	private BitmapTextureAtlas paroleTA;
	TiledTextureRegion paroleTR;

	private Sprite door2;
	private BitmapTextureAtlas mdoor2TA;
	private ITextureRegion mdoor2TR;
	
	Sprite door1;
	/**
	 * Indexed by tile identity, which never changes; the slot each tile occupies is tracked
	 * separately in situazioneAttuale.
	 */
	AnimatedSprite[] parole=new AnimatedSprite[5];
	boolean finito=false;
	/**
	 * True while an end tile makes its one-second move, so that no other rotation starts from the
	 * slots it is about to change.
	 */
	boolean inMovimento=false;
	/**
	 * Maps each slot, left to right, to the index in parole of the tile shown there; load resets
	 * it to 0..4 and each rotation permutes it.
	 */
	int[] situazioneAttuale={0,0,0,0,0};
	/**
	 * The puzzle is solved when the slots hold the initial order reversed: tile 4 in slot 0 down
	 * to tile 0 in slot 4.
	 */
	int[] soluzione={4 ,3 ,2 ,1 ,0};
	int x=58;
	int y=84;
	/**
	 * Slot x positions 70 px apart; all slots share one y, and a moving end tile is offset from it
	 * by 58 while it travels.
	 */
	int[] xPosizioni={58,128,198,268,338};
	int[] yPosizioni={84,84,84,84,84};
	/**
	 * Called first in load so a reloaded instance starts unsolved and unlocked.
	 */
	private void init() {
		finito=false;
		inMovimento=false;
	}

	@Override
	public void load() {
		init();
		scene = new Scene();

    	SaccaSingleton.getInstance().initSacca(scene, this, NUM_SCENA);

		// The base path must be set before the createFromAsset calls below; it is switched to gfx/
		// later for the second door.
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/scene26/");
		
		try {
            final ITexture backgroundTexture = new BitmapTexture(SceneManager.core.getTextureManager(), new IInputStreamOpener() {
                    @Override
                    public InputStream open() throws IOException {
                            return SceneManager.core.getAssets().open("gfx/scene26/bg.png");
                    }
            });
            backgroundTexture.load();
            mBackgroundTextureRegion = 
                    TextureRegionFactory.extractFromTexture(backgroundTexture);

            final Sprite backgroundSprite = new Sprite(0, 0, mBackgroundTextureRegion, 
                    SceneManager.core.getVertexBufferObjectManager());
            scene.attachChild(backgroundSprite);
            // Z order, applied by sortChildren at the end of load: door2 1, door1 2, background 3,
            // tiles 4.
            backgroundSprite.setZIndex(3);
		} catch (IOException e) {
    		e.printStackTrace();
		}
		mDoor1TextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(),512, 512, TextureOptions.BILINEAR);
		mDoor1TextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mDoor1TextureAtlas, SceneManager.core, "door1.png", 0, 0);
		mDoor1TextureAtlas.load();
		
		// Not a touch area until checkFinito registers it.
		this.door1 = new Sprite(145f, 200, this.mDoor1TextureRegion, SceneManager.core.getVertexBufferObjectManager()) {
    		public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
    			switch (pSceneTouchEvent.getAction()) {
    			case TouchEvent.ACTION_DOWN:
    				if (!finito) return true;
					SuoniSingleton.getInstance().playAperturaPorta();
    				// Starts at the horizontally centred position minus 5 and slides left by one
    				// texture width over two seconds; e.g. a 480-wide camera and 200-wide texture
    				// give x=135, ending at -65.
    				float x=(MainSplashscreen2.CAMERA_WIDTH-mDoor1TextureRegion.getWidth())/2-5f;
    				this.registerEntityModifier(new MoveXModifier(2.0f, x, x-mDoor1TextureRegion.getWidth()));  
    				// Hands touch to door2 and removes door1 so the opening cannot replay.
    				scene.registerTouchArea(door2);
    				scene.unregisterTouchArea(door1);
    				return true;
    			}
    			return false;
    		};
    	};
		door1.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);    
		
        scene.attachChild(door1);
        door1.setZIndex(2);


		
		
		paroleTA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 512, 64, TextureOptions.BILINEAR);
		// Five columns by one row, so each tile index selects one word image.
		paroleTR = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(this.paroleTA, SceneManager.core, "g.png", 0, 0,5,1);
		paroleTA.load();
		
		for(int i=0;i<parole.length;i++){
			situazioneAttuale[i]=i;
			parole[i]= new AnimatedSprite(xPosizioni[i], yPosizioni[i], paroleTR, SceneManager.core.getVertexBufferObjectManager());
			// Fixes which image each tile shows; together with soluzione this decides the target
			// arrangement.
			if(i==0) parole[i].setCurrentTileIndex(4);
			if(i==1) parole[i].setCurrentTileIndex(2);
			if(i==2) parole[i].setCurrentTileIndex(0);
			if(i==3) parole[i].setCurrentTileIndex(1);
			if(i==4) parole[i].setCurrentTileIndex(3);
			scene.attachChild(parole[i]);
			parole[i].setZIndex(4);
			scene.registerTouchArea(parole[i]);
		}
		
		
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
		mdoor2TA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(),216, 512, TextureOptions.BILINEAR);
		mdoor2TR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mdoor2TA, SceneManager.core, "portanera2.png", 0, 0);
		mdoor2TA.load();
		
		// Sits behind door1 and only becomes touchable once door1 has been opened.
		this.door2 = new Sprite(140, 200, this.mdoor2TR, SceneManager.core.getVertexBufferObjectManager()) {
    		public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
    			switch (pSceneTouchEvent.getAction()) {
    			case TouchEvent.ACTION_DOWN:
	        		SuoniSingleton.getInstance().playPassi();
    	    		nextLevel();
    				return true;
    			}
    			return false;
    		};
    	};
		door2.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);    
		door2.setZIndex(1);
        
        scene.attachChild(door2);
		
        scene.sortChildren();
		// Area touches go to this class first; only the word tiles are handled there.
		scene.setOnAreaTouchListener(this);
	}


	@Override
	public Scene run() {
		return scene;
		
	}

	@Override
	public void unload() {
		// Guarded so a scene already disposed elsewhere is not disposed twice; the textures are
		// released afterwards.
		if(!scene.isDisposed()) scene.dispose(); 		
		mBackgroundTextureRegion.getTexture().unload();
		mDoor1TextureAtlas.unload();
		paroleTA.unload();
		mdoor2TA.unload();
	}
	
	@Override
	public boolean onAreaTouched(final TouchEvent pSceneTouchEvent,final ITouchArea pTouchArea, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
		// Only ACTION_UP counts; the loop finds which tile was touched, and a tile in slots 1 to 3
		// or a touch during a move falls through to false.
		for(int i=0;i<parole.length;i++){
			if(pSceneTouchEvent.getAction()==TouchEvent.ACTION_UP){
				if(pTouchArea==parole[i]){
					// il primo elemento passa in quarta posizione, gli altri scorrono a sinistra
					if (i==situazioneAttuale[0] && !inMovimento){
						SuoniSingleton.getInstance().playPietre2();
						inMovimento=true;
						parole[i].registerEntityModifier(
								new SequenceEntityModifier(
										new IEntityModifier.IEntityModifierListener() {
											@Override
											public void onModifierStarted(final IModifier<IEntity> pModifier, final IEntity pItem) {
											}
											@Override
											public void onModifierFinished(final IModifier<IEntity> pModifier, final IEntity pItem) {
												// situazioneAttuale has not been rotated yet, so
												// slot 0 still names the tapped tile; its descent
												// and the three left shifts run at the same time.
												parole[situazioneAttuale[0]].registerEntityModifier(new MoveYModifier(0.5f, yPosizioni[0]-58, yPosizioni[0]));
												parole[situazioneAttuale[1]].registerEntityModifier(new MoveXModifier(0.5f, xPosizioni[1], xPosizioni[0]));
												parole[situazioneAttuale[2]].registerEntityModifier(new MoveXModifier(0.5f, xPosizioni[2], xPosizioni[1]));
												parole[situazioneAttuale[3]].registerEntityModifier(new MoveXModifier(0.5f, xPosizioni[3], xPosizioni[2]));
												// Rotates slots 0..3 left by one, matching the
												// sprite moves just registered.
												int temp=situazioneAttuale[0];
												situazioneAttuale[0]=situazioneAttuale[1];
												situazioneAttuale[1]=situazioneAttuale[2];
												situazioneAttuale[2]=situazioneAttuale[3];
												situazioneAttuale[3]=temp;
												// Cleared as soon as the follow-up moves are
												// registered, not when they end.
												inMovimento=false;
												checkFinito();
											}
										},
										new MoveYModifier(0.5f, yPosizioni[0],yPosizioni[0]-58),
										new MoveXModifier(0.5f, xPosizioni[0],xPosizioni[3])
										)
							);
						return true;
					}
					// l'ultimo elemento passa in seconda posizione, gli altri scorrono a destra
					else if (i==situazioneAttuale[4] && !inMovimento){
						SuoniSingleton.getInstance().playPietre2();
						inMovimento=true;
						parole[i].registerEntityModifier(
								new SequenceEntityModifier(
										new IEntityModifier.IEntityModifierListener() {
											@Override
											public void onModifierStarted(final IModifier<IEntity> pModifier, final IEntity pItem) {
											}
											@Override
											public void onModifierFinished(final IModifier<IEntity> pModifier, final IEntity pItem) {
												// Mirror of the left-end case: the tile is offset by
												// +58 instead of -58 and the tiles in slots 1 to 3
												// shift right.
												parole[situazioneAttuale[4]].registerEntityModifier(new MoveYModifier(0.5f, yPosizioni[4]+58, yPosizioni[4]));
												parole[situazioneAttuale[1]].registerEntityModifier(new MoveXModifier(0.5f, xPosizioni[1], xPosizioni[2]));
												parole[situazioneAttuale[2]].registerEntityModifier(new MoveXModifier(0.5f, xPosizioni[2], xPosizioni[3]));
												parole[situazioneAttuale[3]].registerEntityModifier(new MoveXModifier(0.5f, xPosizioni[3], xPosizioni[4]));
												// Rotates slots 1..4 right by one, so the tile from
												// slot 4 lands in slot 1.
												int temp=situazioneAttuale[4];
												situazioneAttuale[4]=situazioneAttuale[3];
												situazioneAttuale[3]=situazioneAttuale[2];
												situazioneAttuale[2]=situazioneAttuale[1];
												situazioneAttuale[1]=temp;
												inMovimento=false;
												checkFinito();
											}
										},
										new MoveYModifier(0.5f, yPosizioni[4], yPosizioni[4]+58),
										new MoveXModifier(0.5f, xPosizioni[4], xPosizioni[1])
										)
							);
						return true;
					};
				};
			}
   		}
		return false;
	}

	/**
	 * Compares slot by slot and stops at the first mismatch; it runs after every completed
	 * rotation.
	 */
	private void checkFinito() {
		boolean corretto=true;
		for(int i=0;i<situazioneAttuale.length;i++){
   			if (situazioneAttuale[i]!=soluzione[i]){
   				corretto = false;
   				break;
   			};
   		}
		if (corretto) {
    		SuoniSingleton.getInstance().playCampanelle();
   			for(int i=0;i<parole.length;i++){
   				final int indice=i;
   				// Each tile shrinks from full to half size over 2 s, then fades to transparent
   				// over 2 s, and is hidden when both finish.
   				parole[i].registerEntityModifier(
					new SequenceEntityModifier(
						new IEntityModifier.IEntityModifierListener() {
							@Override
							public void onModifierStarted(final IModifier<IEntity> pModifier, final IEntity pItem) {
							}
		
							@Override
							public void onModifierFinished(final IModifier<IEntity> pModifier, final IEntity pItem) {
								parole[indice].setVisible(false);
							}
						},
						new ScaleModifier(2, 1f, 0.5f), new AlphaModifier(2,1,0)
					)
				);
   			}
			// Unlocks the first door; finito lets its touch handler proceed.
			scene.registerTouchArea(door1);
			finito = true;
		};
	}
	
    /**
     * Asks SceneManager to load the next scene and records progress for this scene number before
     * releasing this scene's resources.
     */
    private void nextLevel()
    {
    	SceneManager.loadScene(NUM_SCENA);
		Utility.setNextLevel(NUM_SCENA);
		unload();
    }



}
