/*
 * Runs a drag-and-drop puzzle. Sixteen tiles of four types go onto a 4x4 grid, and a door opens
 * once the placement matches one of two patterns. load builds the scene, and each tile's touch
 * handler drives the rest. A press frees the tile's cell, a drag moves the tile, and a release
 * calls checkOK to snap it into a free cell or send it home, then checkFinito to test the board.
 * The shared array stato maps each cell to the tile in it. On success the tiles animate away and
 * door1 fades in. Tapping door1 reveals door2, and tapping door2 moves on through nextLevel.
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

import android.opengl.GLES20;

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

public class Scene34 implements SaccaListener, IOnAreaTouchListener {

	/**
	 * Scene number passed to the bag singleton, the scene loader and the level-progress utility.
	 */
	private static int NUM_SCENA = 34;

	Scene scene;
	/**
	 * Becomes true only when the last tile's completion animation ends, and it gates both door
	 * taps in onAreaTouched.
	 */
	boolean finito = false;
	
	/**
	 * Grid origin and size in scene pixels: a 400x400 square from (40,85) to (440,485).
	 */
	int xGriglia = 40;
	int yGriglia = 85;
	int larghezzaGriglia = 400;
	int altezzaGriglia = 400;
	
	int numeroColonne = 4;
	int numeroRighe = 4;
	
	private ITextureRegion mBackgroundTextureRegion;
	private BitmapTextureAtlas door2TA;
	private BitmapTextureAtlas mDoor1TextureAtlas;
	private ITextureRegion door2TR;
	private ITextureRegion mDoor1TextureRegion;
	private Sprite door1;
	private Sprite door2;
	
	float[] posx = new float[]{0f,0f,0f,0f,50f,150f,250f,350f,50f,150f,250f,350f,50f,150f,250f,350f};
	float[] posy = new float[]{95f,190f,280f,370f,0f,0f,0f,0f,370f,370f,370f,370f,490f,490f,490f,490f};
	/**
	 * Home positions of the tiles, one entry per tile type: x = xElementi + stepElementi * (index
	 * % 4), y = yElementi. For example, tile 6 (type 1, slot 2) starts at (55+180, 570).
	 */
	int[] xElementi = new int[]{55,55,55,55};
	int[] yElementi = new int[]{500,500 + 70,500 + 140,0};
	int[] stepElementi = new int[]{90,90,90,90};
	
	/**
	 * Cell groups for the first winning pattern, with cells numbered row*4+column. Each group must
	 * hold four tiles of one type. Since each type has exactly four tiles and the groups cover all
	 * 16 cells, every group ends up with a different type.
	 */
	int[] soluzione1 = new int[]{0,5,10,15};
	int[] soluzione2 = new int[]{4,9,14,3};
	int[] soluzione3 = new int[]{8,13,2,7};
	int[] soluzione4 = new int[]{1,6,11,12};
	
	/**
	 * Cell groups for the second winning pattern, checked the same way by checkSoluzione2.
	 */
	int[] soluzioneB1 = new int[]{3,6,9,12};
	int[] soluzioneB2 = new int[]{2,5,8,15};
	int[] soluzioneB3 = new int[]{1,4,11,14};
	int[] soluzioneB4 = new int[]{7,10,13,0};
	
	/**
	 * Sixteen tile sprites. Tile i has type i/4 and uses keyTR[i/4] as its texture.
	 */
	Sprite[] keys = new Sprite[16];
	BitmapTextureAtlas[] keyTA = new BitmapTextureAtlas[4];
	ITextureRegion[] keyTR = new ITextureRegion[4];
	
	/**
	 * Cell width and height, set in load (400/4 = 100 each). checkOK divides by them, so load must
	 * run before any drag.
	 */
	int stepX = 0;
	int stepY = 0;
	
	/*
	 * interi da -1 a x 
	 * -1 = ancora da agganciare
	 * 0 ... x = index della tessera
	 */
	int[] stato;
	
	public Scene34() {
		stato = new int[16];
	}
	
	/**
	 * Empties every cell and clears the completion flag, so each load starts a fresh board.
	 */
	private void init(){
		
		finito = false;
		
		for(int i=0; i < stato.length; i++)
			stato[i] = -1;
	}
	/**
	 * Builds the whole scene and must run before run or unload, because it allocates every texture
	 * those methods use.
	 */
	@Override
	public void load() {
		
		init();
		scene = new Scene();

		// Registers this scene and its number with the bag singleton, passing this as the
		// listener.
		SaccaSingleton.getInstance().initSacca(scene, this, NUM_SCENA);

		// Base path for the door1 and tile assets. It is switched to "gfx/" further down only
		// after those assets are created, so door2 resolves from the shared folder.
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/scene34/");

		try {
			ITexture backgroundTexture = new BitmapTexture(SceneManager.core.getTextureManager(),
					new IInputStreamOpener() {
						@Override
						public InputStream open() throws IOException {
							return SceneManager.core.getAssets().open("gfx/scene34/bg.png");
						}
					});

			backgroundTexture.load();
			mBackgroundTextureRegion = TextureRegionFactory.extractFromTexture(backgroundTexture);

			Sprite backgroundSprite = new Sprite(0, 0, mBackgroundTextureRegion, SceneManager.core.getVertexBufferObjectManager());
			scene.attachChild(backgroundSprite);
			backgroundSprite.setZIndex(1);

		} catch (IOException e) {
			// A failed background load is only printed, and the scene carries on without a
			// background.
			e.printStackTrace();
		}
		
		mDoor1TextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 256, 512, TextureOptions.BILINEAR);
		mDoor1TextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mDoor1TextureAtlas, SceneManager.core, "door1.png", 0, 0);
		mDoor1TextureAtlas.load();
		
		// door1 starts fully transparent and receives no touches until the solve animation
		// registers it as a touch area.
		door1 = new Sprite(130, 170 + 5, mDoor1TextureRegion, SceneManager.core.getVertexBufferObjectManager());
		door1.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		scene.attachChild(door1);
		door1.setAlpha(0);
		door1.setZIndex(5);
		
		//crea la griglia 4x4
		stepY = altezzaGriglia/numeroRighe;
		// Five 1-pixel horizontal lines and, below, five vertical ones outline the four rows and
		// four columns.
		for(int i=0; i < numeroRighe+1; i++){
			Rectangle line = new Rectangle(xGriglia, yGriglia + stepY * i, larghezzaGriglia, 1, SceneManager.core.getVertexBufferObjectManager());
			scene.attachChild(line);
		}
		
		stepX = larghezzaGriglia/numeroColonne;
		for(int i=0; i < numeroColonne+1; i++){
			Rectangle line = new Rectangle(xGriglia + stepX * i,  yGriglia, 1, altezzaGriglia, SceneManager.core.getVertexBufferObjectManager());
			scene.attachChild(line);
		}	
		
		// Loads textures "1d.png" to "4d.png", one per tile type, into separate 128x128 atlases.
		for(int i=0; i < 4; i++){
			
			keyTA[i] = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 128, 128, TextureOptions.BILINEAR);
			keyTR[i] = BitmapTextureAtlasTextureRegionFactory.createFromAsset(keyTA[i], SceneManager.core,  (i + 1) + "d.png", 0, 0);
			keyTA[i].load();
		}
		
		for(int i=0; i < keys.length; i++){
	
			//calcolo la posizione x e y di partenza dell'elemento i
			int numTipoSimbolo = i/4;
			int numSimbolo = i%4;
			
			final float posX = xElementi[numTipoSimbolo] + stepElementi[numTipoSimbolo] * numSimbolo;
			final float posY = yElementi[numTipoSimbolo];
			
			// Each tile carries its own drag handler. mGrabbed keeps MOVE and UP events from
			// acting unless a DOWN on this tile came first.
			keys[i] = new Sprite(posX,posY, keyTR[numTipoSimbolo], SceneManager.core.getVertexBufferObjectManager())
			{
				boolean mGrabbed = false;

				@Override
				public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {

					boolean handled = false;
					switch (pSceneTouchEvent.getAction()) {
					case TouchEvent.ACTION_DOWN:
						mGrabbed = true;
						
						// Picking a tile up frees whatever cell held it, so the tile can be
						// dropped back on its own cell or elsewhere.
						int indiceElemento = (Integer) this.getUserData();
						for(int j=0; j < stato.length; j++){
							if(stato[j] == indiceElemento){
								stato[j] = -1;
							}
						}
						
						handled = true;
						break;
					case TouchEvent.ACTION_MOVE:
						if (mGrabbed) {
							// Centres the tile under the finger.
							this.setPosition(pSceneTouchEvent.getX() - this.getWidth() / 2, pSceneTouchEvent.getY() - this.getHeight() / 2);
							handled = true;
						}
						break;
					case TouchEvent.ACTION_UP:
						if (mGrabbed) {
							mGrabbed = false;
							
							// The release point decides the cell, and the board is checked after
							// every drop.
							checkOK((Integer) this.getUserData(), pSceneTouchEvent.getX(), pSceneTouchEvent.getY());

							checkFinito();
							
							handled = true;
						}
						break;
					}
					return handled;
				};
			};
			
			// The tile index stored as user data is how the handler and checkOK find the tile's
			// type and its entry in stato.
			keys[i].setUserData(i);
			keys[i].setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
			keys[i].setZIndex(9);
			
			scene.attachChild(keys[i]);
			scene.registerTouchArea(keys[i]);
			
		}
		
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
		
		// door2 
		door2TA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 256, 512, TextureOptions.BILINEAR);
		door2TR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(door2TA, SceneManager.core, "portanera2.png", 0, 0);
		door2TA.load();

		door2 = new Sprite(150, 170, door2TR, SceneManager.core.getVertexBufferObjectManager());
		door2.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		door2.setZIndex(4);
		door2.setVisible(false);
		
		scene.attachChild(door2);
		// Applies the z-indexes set above: tiles at 9, door1 at 5, door2 at 4 and the background
		// at 1.
		scene.sortChildren();

		// The scene-wide listener handles the door taps.
		scene.setOnAreaTouchListener(this);

				
	}

	@Override
	public Scene run() {		
		return scene;
	}

	/**
	 * Frees the four kinds of atlas and the background texture created in load.
	 */
	@Override
	public void unload() {
		mBackgroundTextureRegion.getTexture().unload();
		mDoor1TextureAtlas.unload();
		for(int i=0; i < keyTA.length; i++)
			keyTA[i].unload();
		door2TA.unload();
	}
	
	/**
	 * Snaps tile i into the grid cell under (x, y) if it is free, otherwise animates the tile back
	 * home over 0.5 s.
	 */
	private void checkOK(int i, float x, float y){
				
		int numTipoSimbolo = i/4;
		int numSimbolo = i%4;
		
		
		Sprite sprite = keys[i];
	
		// Bounds are strict, so a release exactly on the outer border counts as outside.
		if (x > xGriglia && x < xGriglia + larghezzaGriglia && y > yGriglia && y < yGriglia + altezzaGriglia) {
			
			// Example: a release at (195, 285) gives column (155/100) = 1 and row (200/100) = 2,
			// so cell 2*4+1 = 9.
			int posX = (int) ((x - xGriglia) / stepX);
			int posY = (int) ((y - yGriglia) / stepY);
			
			int indice = posY * 4 + posX;
			
			//posizione è libera agganciala
			if(stato[indice] == - 1){
				
				SuoniSingleton.getInstance().playAggancio(false);
				
				// Centres the sprite in the cell: with a 100-pixel step, column 1 gives 40 + 100 +
				// 50 - width/2.
				float pX = xGriglia + larghezzaGriglia / numeroColonne * posX + stepX/2 - sprite.getWidth()/2;
				float pY = yGriglia + altezzaGriglia / numeroRighe * posY + stepY/2 - sprite.getHeight()/2;
				
				sprite.setPosition(pX, pY);
				
				// Marks the cell as holding this tile, which the pattern checks read.
				stato[indice] = i;
				
			} else {
				//posizione piena non la puoi agganciare
				SuoniSingleton.getInstance().playFreccia();

				//ritorna alla posizione iniziale
				final float posXIniziale = xElementi[numTipoSimbolo] + stepElementi[numTipoSimbolo] * numSimbolo;
				// An occupied cell sends the tile home and leaves the occupant untouched.
				final float posYIniziale = yElementi[numTipoSimbolo];
				
				sprite.registerEntityModifier(new MoveModifier(0.5f, sprite.getX(), posXIniziale, sprite.getY(), posYIniziale));
			}
			
		} else {
			//non sei nella zona giusta
			final float posX = xElementi[numTipoSimbolo] + stepElementi[numTipoSimbolo] * numSimbolo;
			// A drop outside the grid also sends the tile home. Its cell was already freed when it
			// was picked up.
			final float posY = yElementi[numTipoSimbolo];
			
			sprite.registerEntityModifier(new MoveModifier(0.5f, sprite.getX(), posX, sprite.getY(), posY));
		}
	}

	/*
	 * 0,1,2,3 tipo tessera = 1 d.png
	 * 4,5,6,7 tipo tessera = 2 d.png 
	 * tipo tessera = indice/4
	 * 8,9,10,11 tipo tessera = 3 d.png 
	 * 12,13,14,15 tipo tessera = 4 d.png
	 */
	private int getTipoTessera(int i){
		// Tile type from the index: tiles 0-3 give 0 and tiles 12-15 give 3.
		return i/4;
	}
	
	//4 quarti
	private boolean checkSoluzione1(){
	
		// For each group in turn, returns false as soon as a cell is empty or holds a different
		// type from the group's first cell. It returns true only if all four groups pass.
		boolean result = false;
		boolean corretto = true;
		
		//1° quarto	
		if(stato[soluzione1[0]] == -1) return result;
		
		for(int i=1; i < soluzione1.length; i++){
			
			if(stato[soluzione1[i]] == -1 || getTipoTessera(stato[soluzione1[0]]) != getTipoTessera(stato[soluzione1[i]])){
				
				corretto = false;
				break;
			}
		}
		
		if(!corretto) return result;
		
		//2° quarto	
		if(stato[soluzione2[0]] == -1) return result;
		
		for(int i=1; i < soluzione2.length; i++){
			
			if(stato[soluzione2[i]] == -1 || getTipoTessera(stato[soluzione2[0]]) != getTipoTessera(stato[soluzione2[i]])){
				
				corretto = false;
				break;
			}
		}
		
		if(!corretto) return result;
		
		//3° quarto	
		if(stato[soluzione3[0]] == -1) return result;
		
		for(int i=1; i < soluzione3.length; i++){
			
			if(stato[soluzione3[i]] == -1 || getTipoTessera(stato[soluzione3[0]]) != getTipoTessera(stato[soluzione3[i]])){
				
				corretto = false;
				break;
			}
		}
		
		if(!corretto) return result;
		
		
		//4° quarto	
		if(stato[soluzione4[0]] == -1) return result;
		
		for(int i=1; i < soluzione4.length; i++){
			
			if(stato[soluzione4[i]] == -1 || getTipoTessera(stato[soluzione4[0]]) != getTipoTessera(stato[soluzione4[i]])){
				
				corretto = false;
				break;
			}
		}
		
		return corretto;
	}
	
	//4 quarti, seconda variante
	private boolean checkSoluzione2(){
	
		// Same group-by-group test as checkSoluzione1, applied to the soluzioneB cell groups.
		boolean result = false;
		boolean corretto = true;
		
		//1° quarto	
		if(stato[soluzioneB1[0]] == -1) return result;
		
		for(int i=1; i < soluzioneB1.length; i++){
			
			if(stato[soluzioneB1[i]] == -1 || getTipoTessera(stato[soluzioneB1[0]]) != getTipoTessera(stato[soluzioneB1[i]])){
				
				corretto = false;
				break;
			}
		}
		
		if(!corretto) return result;
		
		//2° quarto	
		if(stato[soluzioneB2[0]] == -1) return result;
		
		for(int i=1; i < soluzioneB2.length; i++){
			
			if(stato[soluzioneB2[i]] == -1 || getTipoTessera(stato[soluzioneB2[0]]) != getTipoTessera(stato[soluzioneB2[i]])){
				
				corretto = false;
				break;
			}
		}
		
		if(!corretto) return result;
		
		//3° quarto	
		if(stato[soluzioneB3[0]] == -1) return result;
		
		for(int i=1; i < soluzioneB3.length; i++){
			
			if(stato[soluzioneB3[i]] == -1 || getTipoTessera(stato[soluzioneB3[0]]) != getTipoTessera(stato[soluzioneB3[i]])){
				
				corretto = false;
				break;
			}
		}
		
		if(!corretto) return result;
		
		//4° quarto	
		if(stato[soluzioneB4[0]] == -1) return result;
		
		for(int i=1; i < soluzioneB4.length; i++){
			
			if(stato[soluzioneB4[i]] == -1 || getTipoTessera(stato[soluzioneB4[0]]) != getTipoTessera(stato[soluzioneB4[i]])){
				
				corretto = false;
				break;
			}
		}
		
		return corretto;
	}
	
	private void checkFinito(){

			boolean corretto = true;
			
			// Either pattern counts as solved.
			if(!checkSoluzione1() && !checkSoluzione2()){
				corretto = false;
			}
		
			if(corretto){
				
				SuoniSingleton.getInstance().playCampanelle();
				
				//fai l'animazione del completamento dei simboli
				for(int i=0; i < keys.length; i++){
					
					// Copied into a final local so the listener can tell which tile finished.
					final int indice = i;
					
					// Each tile spins for 1 s, shrinks for 2 s and then fades for 2 s, one step
					// after another. The listener runs after the whole 5-second sequence.
					keys[i].registerEntityModifier(new SequenceEntityModifier(new IEntityModifier.IEntityModifierListener() {  
						
						@Override  
						public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {       
						}  

						@Override  
						public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
							
							// Only the last tile's listener fades door1 in over 2 s, sets finito
							// and makes door1 touchable, so these steps happen once.
							keys[indice].setVisible(false);
							
							// Only the last tile reveals door1, so it is registered once and one
							// unregister stops it taking taps.
							if(indice == keys.length - 1){
								door1.registerEntityModifier(new AlphaModifier(2,0,1));
								finito = true;
								scene.registerTouchArea(door1);
							}
							
							}  
					}, 
					new RotationModifier(1f, 0.0f, 360.0f), 
					new ScaleModifier(2,1,0.5f),
					new AlphaModifier(2,1,0)
					));
					
					// Tiles stop taking touches right away, before their animation ends.
					scene.unregisterTouchArea(keys[i]);
				}
				
				
				
				
			}
		
	}
	
	/**
	 * Handles releases on the two doors, and only after the puzzle is solved.
	 */
	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent, ITouchArea pTouchArea, float pTouchAreaLocalX, float pTouchAreaLocalY) {

		boolean handled = true;

		// door2 only becomes a touch area after door1 is opened, so this branch follows the door1
		// branch.
		if(pTouchArea == door2 && finito && pSceneTouchEvent.isActionUp()){

			SuoniSingleton.getInstance().playPassi();
			nextLevel();


		}

		if (pTouchArea == door1 && finito && pSceneTouchEvent.isActionUp()) {

			// The slide starts at a horizontal centring position from the camera width minus 5,
			// and door1 moves left by its own width while fading out over 2 s.
			final float x = ((MainSplashscreen2.CAMERA_WIDTH - mDoor1TextureRegion.getWidth()) / 2) - 5;
			
			door1.registerEntityModifier(new ParallelEntityModifier(
					new FadeOutModifier(2),
					new MoveXModifier(2, x, x - mDoor1TextureRegion.getWidth()))
			);
			
			SuoniSingleton.getInstance().playAperturaPorta();
			// Swaps the touchable door, so door1 can be opened only once and door2 becomes the
			// exit.
			scene.registerTouchArea(door2);
			scene.unregisterTouchArea(door1);
			
			door2.setVisible(true);

		} else {
			handled = false;
		}

		return handled;
	}

	private void nextLevel(){

		// Passes the scene number to the scene loader and the level utility, then frees this
		// scene's textures.
		SceneManager.loadScene(NUM_SCENA);
		Utility.setNextLevel(NUM_SCENA);
		unload();
	}
}
