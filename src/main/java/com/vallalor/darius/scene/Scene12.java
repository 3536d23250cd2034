/*
 * Builds and runs a puzzle room: five bottles, a ceiling, a hidden knife, a hammer, a web and two
 * stacked doors, each drawn from its own texture atlas onto one Scene. load() must run before
 * run() hands out the scene, and unload() frees every atlas when the room is left. Touches go
 * through onAreaTouched, which reads and changes inventory slots 0 and 1 held by SaccaSingleton
 * and tracks its own progress in toccato, rotto and animazioneFinita. The chain is: take the
 * hammer, break all five bottles with it, take the knife once its drop ends, hit the web three
 * times with it, then open the first door to reach the second, which leads to the next level.
 */
package com.vallalor.darius.scene;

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
import org.andengine.entity.modifier.FadeOutModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.MoveModifier;
import org.andengine.entity.modifier.MoveXModifier;
import org.andengine.entity.modifier.ParallelEntityModifier;
import org.andengine.entity.particle.SpriteParticleSystem;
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
import org.andengine.util.color.Color;
import org.andengine.util.modifier.IModifier;
import org.andengine.util.modifier.ease.EaseBounceOut;

import android.opengl.GLES20;

public class Scene12 implements IOnAreaTouchListener, SaccaListener{
	/**
	 * Scene number passed to initSacca, SceneManager.loadScene and Utility.setNextLevel.
	 */
	private static int NUM_SCENA = 12;

	private Scene scene;
	
	private Sprite door1;
	private BitmapTextureAtlas mDoor1TextureAtlas;
	private ITextureRegion mDoor1TextureRegion;
	
	private Sprite ragna;
	private BitmapTextureAtlas mRagnaTextureAtlas;
	private ITextureRegion mRagnaTextureRegion;
	
	private Sprite ceiling;
	private BitmapTextureAtlas mCeilingTA;
	private ITextureRegion mCeilingTextureRegion;
	
	/**
	 * Indices 0 to 4 line up with toccato and with the colour cases in createExplosion.
	 */
	Sprite[] bottle = new Sprite[5];
	private BitmapTextureAtlas mB1TA;
	private ITextureRegion mB1TextureRegion;
	private BitmapTextureAtlas mB2TA;
	private ITextureRegion mB2TextureRegion;
	private BitmapTextureAtlas mB3TA;
	private ITextureRegion mB3TextureRegion;
	private BitmapTextureAtlas mB4TA;
	private ITextureRegion mB4TextureRegion;
	private BitmapTextureAtlas mB5TA;
	private ITextureRegion mB5TextureRegion;
	
	private Sprite coltello;
	private BitmapTextureAtlas mcoltelloTA;
	private ITextureRegion mColtelloTextureRegion;
	
	private Sprite martello;
	private BitmapTextureAtlas mMartelloTA;
	private ITextureRegion mMartelloTextureRegion;
	
	private Sprite door2;
	private BitmapTextureAtlas mDoor2TextureAtlas;
	private ITextureRegion mDoor2TextureRegion;
	
	SpriteParticleSystem particleSystem;
	Color colore;
	
	private ITextureRegion mBackgroundTextureRegion;
	/**
	 * One flag per bottle, set once it breaks, so touching a hidden bottle again does nothing.
	 */
	boolean[] toccato = new boolean[5];
	
	/**
	 * Knife hits on the web so far; it goes 0, 1, 2, 3 and the web is removed on the third hit.
	 */
	int rotto = 0;
	
	/**
	 * Set only by the knife's drop listener; until then a touch on the knife cannot pick it up.
	 */
	boolean animazioneFinita = false;
	
	
	/**
	 * Resets the bottle flags, the knife animation flag and the web's hits before the scene is rebuilt.
	 */
	private void init(){
		animazioneFinita = false;
		rotto = 0;
		for (int i=0; i< toccato.length; i++)
			toccato[i] =false;

	}

	@Override
	public void load() {
		// Clears progress first, so a second load() on the same instance starts with every bottle
		// whole and the web uncut.
		init();
		
		scene = new Scene();
		
		SaccaSingleton.getInstance().initSacca(scene, this, NUM_SCENA);
		
		// Base path used by every createFromAsset call until it is changed for the second door.
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/scene12/");
		//SFONDO
		try {
			// The background is opened by its full asset path through a stream opener, so it
			// ignores the base path; its texture is kept in no field and unload() reaches it
			// through the region.
			ITexture backgroundTexture = new BitmapTexture(SceneManager.core.getTextureManager(), new IInputStreamOpener() {
				public InputStream open() throws IOException {
					return SceneManager.core.getAssets().open("gfx/scene12/wine.png");			}
			});
			backgroundTexture.load();
			
			this.mBackgroundTextureRegion = TextureRegionFactory.extractFromTexture(backgroundTexture);
			
			Sprite backgroundSprite = new Sprite(0, 0, this.mBackgroundTextureRegion, SceneManager.core.getVertexBufferObjectManager());
			
			scene.attachChild(backgroundSprite);
			
			backgroundSprite.setZIndex(3);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
		//DOOR 1;
		mDoor1TextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 256, 512, TextureOptions.BILINEAR);
		mDoor1TextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mDoor1TextureAtlas, SceneManager.core, "winedoor.png", 0, 0);
		mDoor1TextureAtlas.load();
		door1 = new Sprite(160, 140, mDoor1TextureRegion, SceneManager.core.getVertexBufferObjectManager());
		door1.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

		scene.attachChild(door1);
		// No touch area yet; door1 becomes touchable only when the web is removed.
		door1.setZIndex(3);
		
		//RAGNATELA;
		mRagnaTextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 512, 512, TextureOptions.BILINEAR);
		mRagnaTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mRagnaTextureAtlas, SceneManager.core, "ragna.png", 0, 0);
		mRagnaTextureAtlas.load();
		// The web only accepts touches after the knife has been picked up.
		ragna = new Sprite(150, 200, mRagnaTextureRegion, SceneManager.core.getVertexBufferObjectManager());
		scene.attachChild(ragna);
		ragna.setZIndex(4);
		
		//SOFFITTO;
		mCeilingTA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 512, 256, TextureOptions.BILINEAR);
		mCeilingTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mCeilingTA, SceneManager.core, "cellar.png", 0, 0);
		mCeilingTA.load();
		ceiling= new Sprite(100,60, mCeilingTextureRegion, SceneManager.core.getVertexBufferObjectManager());
		scene.attachChild(ceiling);
		scene.registerTouchArea(ceiling);
		ceiling.setZIndex(4);
		
		//BOTTIGLIE;
		mB1TA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 64, 256, TextureOptions.BILINEAR);
		mB1TextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mB1TA, SceneManager.core, "b1.png", 0, 0);
		mB1TA.load();
		// The five bottles sit 60 px apart from x=110 to x=350 at y=40, with z 5 to draw above the
		// ceiling's z 4.
		bottle[0] = new Sprite(110, 40, mB1TextureRegion, SceneManager.core.getVertexBufferObjectManager());
		scene.attachChild(bottle[0]);
		scene.registerTouchArea(bottle[0]);
		bottle[0].setZIndex(5);
		
		mB2TA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 64, 256, TextureOptions.BILINEAR);
		mB2TextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mB2TA, SceneManager.core, "b2.png", 0, 0);
		mB2TA.load();
		bottle[1] = new Sprite(170, 40, mB2TextureRegion, SceneManager.core.getVertexBufferObjectManager());
		scene.attachChild(bottle[1]);
		scene.registerTouchArea(bottle[1]);
		bottle[1].setZIndex(5);
		
		mB3TA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 64, 256, TextureOptions.BILINEAR);
		mB3TextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mB3TA, SceneManager.core, "b3.png", 0, 0);
		mB3TA.load();
		bottle[2] = new Sprite(230, 40, mB3TextureRegion, SceneManager.core.getVertexBufferObjectManager());
		scene.attachChild(bottle[2]);
		scene.registerTouchArea(bottle[2]);
		bottle[2].setZIndex(5);
		
		mB4TA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 64, 256, TextureOptions.BILINEAR);
		mB4TextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mB4TA, SceneManager.core, "b4.png", 0, 0);
		mB4TA.load();
		bottle[3] = new Sprite(290, 40, mB4TextureRegion, SceneManager.core.getVertexBufferObjectManager());
		scene.attachChild(bottle[3]);
		scene.registerTouchArea(bottle[3]);
		bottle[3].setZIndex(5);

		mB5TA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 64, 256, TextureOptions.BILINEAR);
		mB5TextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mB5TA, SceneManager.core, "b5.png", 0, 0);
		mB5TA.load();
		bottle[4] = new Sprite(350, 40, mB5TextureRegion, SceneManager.core.getVertexBufferObjectManager());
		scene.attachChild(bottle[4]);
		scene.registerTouchArea(bottle[4]);
		bottle[4].setZIndex(5);
		
		//COLTELLO;
		mcoltelloTA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 128, 128, TextureOptions.BILINEAR);
		mColtelloTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mcoltelloTA, SceneManager.core, "coltello.png", 0, 0);
		mcoltelloTA.load();
		coltello = new Sprite(280, 80, mColtelloTextureRegion, SceneManager.core.getVertexBufferObjectManager());
		scene.attachChild(coltello);
		// The knife is invisible and has no touch area until the last bottle breaks.
		coltello.setAlpha(0.0f);
		coltello.setZIndex(5);
		
		//MARTELLO;
		mMartelloTA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 128, 128, TextureOptions.BILINEAR);
		mMartelloTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mMartelloTA, SceneManager.core, "martello.png", 0, 0);
		mMartelloTA.load();
		martello = new Sprite(90, 380, mMartelloTextureRegion, SceneManager.core.getVertexBufferObjectManager());
		scene.attachChild(martello);
		scene.registerTouchArea(martello);
		martello.setZIndex(5);
		
		// portanera2.png is read from gfx/ rather than gfx/scene12/.
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
		//PORTA 2
		mDoor2TextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 256, 512, TextureOptions.BILINEAR);
		mDoor2TextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mDoor2TextureAtlas, SceneManager.core, "portanera2.png", 0, 0);
		mDoor2TextureAtlas.load();
		// Placed at the same spot as door1 but with z 1, so it stays hidden behind door1 and the
		// background until door1 moves away.
		door2 = new Sprite(160, 140, mDoor2TextureRegion, SceneManager.core.getVertexBufferObjectManager());
		door2.setZIndex(1);
		scene.attachChild(door2);
				
		scene.setOnAreaTouchListener(this);
		
		// Applies the z indexes set above; without it children are drawn in the order they were
		// attached.
		scene.sortChildren();
	}

	@Override
	public Scene run() {
		return scene;
	}

	@Override
	public void unload() {
		mBackgroundTextureRegion.getTexture().unload();
		mDoor1TextureAtlas.unload();
		mRagnaTextureAtlas.unload();
		mCeilingTA.unload();
		mB1TA.unload();
		mB2TA.unload();
		mB3TA.unload();
		mB4TA.unload();
		mB5TA.unload();
		mcoltelloTA.unload();
		mMartelloTA.unload();
		mDoor2TextureAtlas.unload();
		// The check keeps dispose() from running on a scene that has already been disposed.
		if(!scene.isDisposed()){
			scene.dispose();
		}
	}

	/* (non-Javadoc)
	 * @see org.andengine.entity.scene.IOnAreaTouchListener#onAreaTouched(org.andengine.input.touch.TouchEvent, org.andengine.entity.scene.ITouchArea, float, float)
	 */
	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
			final ITouchArea pTouchArea, float pTouchAreaLocalX,
			float pTouchAreaLocalY) {
		// Only ACTION_DOWN is handled; every other action returns false.
		switch(pSceneTouchEvent.getAction()){
		case TouchEvent.ACTION_DOWN:
			for (int i= 0; i<bottle.length; i++){
				// A bottle breaks only while slot 0 is in state 2, the state in which a hammer
				// touch deselects it.
				if(pTouchArea == bottle[i] && !toccato[i] && SaccaSingleton.getInstance().getSelezionato(0) == 2){
					SuoniSingleton.getInstance().playVetro();
					//DISATTIVA LA TOCCATA DI UNA BOTTIGLIA
					toccato[i] = true;
					bottle[i].setVisible(false);
					//PARTICELLE
					createExplosion(bottle[i].getX(),bottle[i].getY()+30,i,bottle[i].getParent());
					
					// Only true when all five flags are set.
					boolean finito = true;
					for(int y=0; y<bottle.length;y++){
						if(!toccato[y])
							finito = false;
					}
					if(finito){
						coltello.setAlpha(1.0f);
						scene.registerTouchArea(coltello);
						
						IEntityModifier.IEntityModifierListener el = new IEntityModifier.IEntityModifierListener() {
							
							@Override
							public void onModifierStarted(
									IModifier<IEntity> pModifier, IEntity pItem) {
								
							}
							
							@Override
							public void onModifierFinished(
									IModifier<IEntity> pEntityModifier,
									IEntity pEntity) {
								animazioneFinita = true;						
							}
						};
						// Moves the knife from (410,160) to (280,550) over 5 s with a bouncing
						// ease, and the listener unlocks pickup when it lands.
						coltello.registerEntityModifier( new  MoveModifier( 5 ,  410 , 280 , 160 , 550, el, EaseBounceOut.getInstance())); 
						
						//ELIMINO SOFFITTO
						ceiling.registerEntityModifier(new FadeOutModifier(1));
						// Returns true only for the last bottle; earlier bottles fall through the
						// remaining checks and end with false.
						return true;
					}
				}
			}
			
			// For the hammer, slot 0 state 0 puts it in the bag, state 1 selects it and state 2
			// deselects it.
			if (pTouchArea == martello && SaccaSingleton.getInstance().getSelezionato(0) == 0){
				SuoniSingleton.getInstance().playClickMetallico2();
				SaccaSingleton.getInstance().inserisciOggetto(0, martello);
				return true;
			}else if (pTouchArea == martello && SaccaSingleton.getInstance().getSelezionato(0) == 1){
				SaccaSingleton.getInstance().selezionaOggetto(0);
				return true;
			}else if (pTouchArea == martello && SaccaSingleton.getInstance().getSelezionato(0) == 2){
				SaccaSingleton.getInstance().deselezionaOggetto(0);
				return true;
			}
			
			// Picking up the knife makes the web touchable, stores the knife in slot 1 and
			// deselects slot 0.
			if (pTouchArea == coltello && SaccaSingleton.getInstance().getSelezionato(1) == 0 && animazioneFinita){
				scene.registerTouchArea(ragna);
				SaccaSingleton.getInstance().inserisciOggetto(1, coltello);
				SuoniSingleton.getInstance().playClickMetallico2();
				SaccaSingleton.getInstance().deselezionaOggetto(0);
				return true;
			}else if (pTouchArea == coltello && SaccaSingleton.getInstance().getSelezionato(1) == 1){
				SaccaSingleton.getInstance().selezionaOggetto(1);
				return true;
			}else if (pTouchArea == coltello && SaccaSingleton.getInstance().getSelezionato(1) == 2){
				SaccaSingleton.getInstance().deselezionaOggetto(1);
				return true;
			}else if (pTouchArea == coltello && SaccaSingleton.getInstance().getSelezionato(1) == 2){
				SaccaSingleton.getInstance().deselezionaOggetto(1);
				return true;
			}
			
			if(pTouchArea == door1){
				// Start x centres the door on the camera width, minus 5 px. The MoveXModifier then
				// slides it left by its own width while it fades over 2 s, uncovering door2.
				float x = (MainSplashscreen2.CAMERA_WIDTH - mDoor1TextureRegion.getWidth()) / 2 -5;
				door1.registerEntityModifier(new ParallelEntityModifier(new FadeOutModifier(2), new MoveXModifier(2, x, x - mDoor1TextureRegion.getWidth())));
				//Suono portone in apertura
				SuoniSingleton.getInstance().playAperturaPorta();
				scene.registerTouchArea(door2);
				// door1 is removed from the touch areas so it cannot start the animation twice.
				// With no return here, control goes on to the later checks, which do not match
				// door1, and ends with false.
				scene.unregisterTouchArea(door1);
			}
			
			if(pTouchArea == door2){
				//SUONO PASSI
				SuoniSingleton.getInstance().playPassi();
				// Pressing the revealed door moves to the next level.
				nextLevel();			
				return true;
			}
			

			// Hits count only while the knife in slot 1 is in state 2. The first two hits dim the
			// web and raise rotto to 1 and 2. The third hit, at rotto 2, fades it out, sets rotto
			// to 3, removes its touch area and makes door1 touchable. After that, rotto 3 matches
			// neither branch.
			if(pTouchArea == ragna && SaccaSingleton.getInstance().getSelezionato(1) == 2){
				if (rotto < 2){
					ragna.setAlpha(.5f);
					rotto = rotto + 1;
					//SUONO SCHIACCIA
					SuoniSingleton.getInstance().playSchiaccia();
					return true;
					
				}else if ( rotto == 2){
					ragna.setAlpha(.5f);
					//SUONO
					SuoniSingleton.getInstance().playSchiaccia();
					ragna.registerEntityModifier(new FadeOutModifier(1));
					rotto++;
					scene.unregisterTouchArea(ragna);
					scene.registerTouchArea(door1);
				}
			}
			
			
			
			break;
		}
		
		return false;
	}
	/**
	 * Colour by bottle index: 2 is yellow, 3 is green and the others are white. An index outside 0
	 * to 4 keeps the white set on the first line.
	 */
	private void createExplosion(float posX, float posY,int i, IEntity target) {
		
		Color colore = new Color(Color.WHITE); 	//Colore delle particelle per la bottiglia rotta
		
		//SET COLORE DELLA BOTTIGLIA
		switch(i){
		case 0:
			colore = new Color(Color.WHITE);
			break;
		case 1:
			colore = new Color(Color.WHITE);
			break;
		case 2:
			colore = new Color(Color.YELLOW);
			break;
		case 3:
			colore = new Color(Color.GREEN);
			break;
		case 4:
			colore = new Color(Color.WHITE);
			break;
		}
		
		ParticlesSingleton.getInstance().createExplosionPoint(posX, posY,colore, target);		
	}
	
	/**
	 * Asks SceneManager for a scene with this number, records the level through Utility, and only
	 * then releases this room's textures and scene.
	 */
	private void nextLevel() {
		SceneManager.loadScene(NUM_SCENA);
		Utility.setNextLevel(NUM_SCENA);
		unload();
	}
}
