/*
 * Builds a drag-and-drop puzzle scene: load() attaches a background, a two-leaf door, ten
 * draggable keys along the bottom and a second door image behind the door. Each key handles its
 * own drag, and on release checkOK(int, float, float) snaps it into a free cell of a two-column,
 * four-row grid or sends it back. stato records which key sits in each cell. checkFinito()
 * compares each grid row with soluzione and, once all four rows pass, sets finito, animates the
 * keys away and makes both door leaves touchable. Opening the door registers door2, and tapping
 * door2 calls nextLevel().
 */
package com.vallalor.darius.scene;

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
import org.andengine.opengl.texture.ITexture;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.bitmap.BitmapTexture;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.TextureRegionFactory;
import org.andengine.util.adt.io.in.IInputStreamOpener;
import org.andengine.util.modifier.IModifier;

public class Scene36 implements SaccaListener, IOnAreaTouchListener  {


	/**
	 * Builds the asset folder paths and is passed to initSacca, SceneManager.loadScene and
	 * Utility.setNextLevel.
	 */
	private static int NUM_SCENA = 36;

	Scene scene;

	// ---------------------------------------------
	// TEXTURE
	// ---------------------------------------------
    private ITextureRegion mBackgroundTextureRegion;
    private Sprite door1s, door1d, door2; 
    
	private ITextureRegion mDoor1TextureRegion; //Apertura porta a sx
	private BitmapTextureAtlas mDoor1TextureAtlas; 
	private ITextureRegion door1dTR; //Apertura porta a dx
	private BitmapTextureAtlas door1dTA;
	private ITextureRegion door2TR;
	private BitmapTextureAtlas door2TA;
	
	
	//VARIABILI GENERALI
	boolean finito = false;
	/**
	 * The grid spans x 220..420 and y 155..530 in scene coordinates; a drop is tested against
	 * these bounds, borders excluded.
	 */
	int xGriglia = 220; //Inizio della griglia
	int yGriglia = 155;
	
	int larghezzaGriglia = 200; //Larghezza e altezza della griglia
	int altezzaGriglia = 375;
	int numeroColonne = 2;
	int numeroRighe = 4;
	
	/**
	 * Start positions of the ten keys, one per key index; a rejected drop animates the key back
	 * here.
	 */
	int[] xElementi = {10, 50, 90, 160, 200, 250, 290, 330, 370, 410};
	int[] yElementi= {550, 550, 550, 550, 550, 550, 550, 550, 550, 550};
	
	/**
	 * Set in load(): 200/2 gives 100 and 375/4 gives 93 through integer division.
	 */
	int stepX = 0;
	int stepY = 0;
	
	/**
	 * Cell index is numeroColonne*row + column, so cells 0..7; each holds a key index, or -1 when
	 * empty.
	 */
	int[] stato = new int[8];
	

	//SOLUZIONE CORRETTA:
	int [] soluzione = {2, 0, 6, -1, 4, 3, 7, 5};
	
	//OGGETTI
	Sprite[] keys = new Sprite[10];
	BitmapTextureAtlas[] keyTA = new BitmapTextureAtlas[10];
	ITextureRegion[] keyTR = new ITextureRegion[10];
	
	
	/**
	 * Empties every cell so a reloaded scene starts with no key placed.
	 */
	private void init() {
		finito = false;
		for(int i=0; i<stato.length; i++)
			stato[i]=-1;
		
	}
	
	public void load() {
		init();
		
		
		scene = new Scene();
		SaccaSingleton.getInstance().initSacca(scene, this, NUM_SCENA);		
		
		stepX = larghezzaGriglia / numeroColonne;
		stepY = altezzaGriglia / numeroRighe;
		
		
	    // -------------------------------------------------------------
	    // CARICO LO SFONDO
	    // -------------------------------------------------------------
	    BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/scene"+NUM_SCENA+"/");
	    try{
	    	ITexture background = new BitmapTexture(SceneManager.core.getTextureManager(), new IInputStreamOpener() {
	    		@Override
	    		public InputStream open() throws IOException {
  		          return SceneManager.core.getAssets().open("gfx/scene"+NUM_SCENA+"/bg.png");
	    		}
	    	});

	    	background.load();
	    	mBackgroundTextureRegion = TextureRegionFactory.extractFromTexture(background);
	    	
    		Sprite backgroundSprite = new Sprite(0, 0, mBackgroundTextureRegion, SceneManager.core.getVertexBufferObjectManager());
    		scene.attachChild(backgroundSprite);
    		backgroundSprite.setZIndex(1);
	    }catch(IOException e){
	       e.printStackTrace();
	    }
	    
	    
		// -------------------------------------------------------------------------------------
	    // PORTA
	    // -------------------------------------------------------------------------------------	
		mDoor1TextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 256, 512, TextureOptions.BILINEAR);
		// The left door leaf uses doors.jpg and the right one doord.jpg, each in its own atlas.
		mDoor1TextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mDoor1TextureAtlas, SceneManager.core, "doors.jpg", 0, 0);
		mDoor1TextureAtlas.load();
		
	    //Porta a dx che si apre
		door1dTA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 256, 512, TextureOptions.BILINEAR);
		door1dTR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(door1dTA, SceneManager.core, "doord.jpg", 0, 0);
		door1dTA.load();
		
		// The leaves stand side by side at x 210 and 325 and slide apart in opposite directions
		// when opened.
		door1s= new Sprite(210, 145, mDoor1TextureRegion, SceneManager.core.getVertexBufferObjectManager());
		door1s.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		scene.attachChild(door1s);
	    door1s.setZIndex(3);
	    
		door1d= new Sprite(325, 145, door1dTR, SceneManager.core.getVertexBufferObjectManager());
		door1d.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		scene.attachChild(door1d);
		door1d.setZIndex(3);
		
		// -------------------------------------------------------------------------------------
	    // CARICO I PEZZI 
	    // -------------------------------------------------------------------------------------		
			for (int i=0; i<keys.length ; i++){
				// Key i loads the image named after its index, i.png, from the scene folder.
				keyTA[i] = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 128, 256, TextureOptions.BILINEAR);
				keyTR[i] = BitmapTextureAtlasTextureRegionFactory.createFromAsset(keyTA[i], SceneManager.core, i + ".png", 0, 0);
				keyTA[i].load();
	
				// Each key handles its own touches, so the drag logic lives here rather than in
				// the scene listener.
				keys[i] = new Sprite(xElementi[i], yElementi[i], keyTR[i], SceneManager.core.getVertexBufferObjectManager()){
					boolean mGrabbed = false;
					
					@Override
					public boolean onAreaTouched( final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
						boolean handled = false;

			            switch(pSceneTouchEvent.getAction()) {
			                case TouchEvent.ACTION_DOWN:
			                	mGrabbed = true;
			                	// The key index comes from user data set right after this sprite
			                	// is built.
			                	int indiceElemento = (Integer) getUserData();
			                	
								//se l'elemento era su una casa, tolgo il riferimento!
								for(int j=0; j<stato.length; j++){
										// Picking a key up frees any cell holding it, so it can be
										// dropped back in the same cell or elsewhere.
										if (stato[j]==indiceElemento){
											stato[j]=-1;
							            }
								}
								handled = true;
			                    break;
			                    
			                case TouchEvent.ACTION_MOVE:
				                if (mGrabbed) {
									// Centres the key on the finger while it moves.
									setPosition(pSceneTouchEvent.getX() - this.getWidth() / 2, pSceneTouchEvent.getY() - this.getHeight() / 2);
					                handled = true;
				                }
			                    break;
			                    
			                case TouchEvent.ACTION_UP:
				                if (mGrabbed) {
								    mGrabbed = false;
								    // The finger position, not the key's corner, decides the
								    // target cell; checkFinito runs after every drop.
								    checkOK((Integer) getUserData(),  pSceneTouchEvent.getX(), pSceneTouchEvent.getY());
								    checkFinito();
								    handled = true;
				                }
			                    break;
			                default:
			                	break;
			            }
			            return handled;
					}
				};
				
				// Lets the drag code and checkOK find this key's index and start position.
				keys[i].setUserData(i);
				keys[i].setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
				// Keys draw above everything else (z 9) so they stay visible while dragged over
				// the door.
				keys[i].setZIndex(9);
				
				scene.attachChild(keys[i]);
				
			    // Keys are touchable from the start; the door leaves are registered only once the
			    // puzzle is solved.
			    scene.registerTouchArea(keys[i]);
			}
		
		// -------------------------------------------------------------------------------------
	    // FRECCE (door2)
	    // -------------------------------------------------------------------------------------			
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");

		door2TA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 256, 512, TextureOptions.BILINEAR);
		door2TR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(door2TA, SceneManager.core, "portanera2.png", 0, 0);
		door2TA.load();
		// door2 sits behind the door leaves (z 2 against 3) and is revealed when they slide away.
		door2 = new Sprite(215, 150, door2TR, SceneManager.core.getVertexBufferObjectManager());
		door2.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		
		
		
		// -------------------------------------------------------------------------------------
	    // SORTO I LAYERS
	    // -------------------------------------------------------------------------------------
	    door2.setZIndex(2);
	    scene.attachChild(door2);
	    
	    // Needed so the z-indices set above decide the drawing order.
	    scene.sortChildren();
	    
	    
        scene.setOnAreaTouchListener(this);
        
	}
	public Scene run() {
		return scene;
	}
	
	/**
	 * Frees every texture loaded in load(), including one atlas per key.
	 */
	public void unload() {
		mBackgroundTextureRegion.getTexture().unload();
		mDoor1TextureAtlas.unload();
		door1dTA.unload();
		for (int i=0; i<keyTA.length; i++)
			keyTA[i].unload();
		door2TA.unload();
		}
	
    /**
     * Asks SceneManager to load using this scene's number, records level progress, then frees this
     * scene's textures.
     */
    private void nextLevel() {
        SceneManager.loadScene(NUM_SCENA);
        Utility.setNextLevel(NUM_SCENA);
        unload();
    	
    }
	
    
	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent, ITouchArea pTouchArea, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP){
					// Either leaf opens both leaves at once; they become touchable only after
					// checkFinito succeeds.
					if(pTouchArea == door1s || (pTouchArea == door1d && finito)){
						// apro le porte
						
						door1s.registerEntityModifier(new ParallelEntityModifier(
								new FadeOutModifier(2), 
								new MoveXModifier(2, 210, 210-mDoor1TextureRegion.getWidth())
								)
						);
	
						// Both slides move one width of the left leaf's region, in opposite
						// directions, while fading over 2 seconds.
						door1d.registerEntityModifier(new ParallelEntityModifier(
								new FadeOutModifier(2), 
								new MoveXModifier(2, 325, 325+mDoor1TextureRegion.getWidth())
						));
						
						SuoniSingleton.getInstance().playAperturaPorta();
						// door2 is registered only after the door opens, so it cannot be tapped
						// through the closed door.
						scene.registerTouchArea(door2);
						return true;
					}
					else if (pTouchArea == door2 && finito) {
						if (pSceneTouchEvent.isActionUp()){
							SuoniSingleton.getInstance().playPassi();
							// Hides the right leaf before nextLevel() releases the textures.
							door1d.setVisible(false); 
							nextLevel();
							return true;
						}
					}
			}
		return false;
	}

	
	/**
	 * Drop handler: x and y are the finger position where the key was released.
	 */
	private void checkOK(int i, float x, float y){
		
		final Sprite key = keys[i];
		
		// Worked example: a release at (340, 300) gives column (120/100) = 1 and row (145/93) = 1,
		// so cell 3.
		if (x > xGriglia && x < (xGriglia + larghezzaGriglia) && y > yGriglia && y < (yGriglia + altezzaGriglia)){
			
			//cellaCliccata
			int posX = (int) ((x - xGriglia)/stepX);
			// A release with y between 527 and 530 gives row 4, so rows and columns are clamped to
			// the last cell.
			int posY = (int) ((y - yGriglia)/stepY);
			// la divisione intera di stepY puo' dare una riga in piu' sul bordo inferiore
			posX = Math.min(posX, numeroColonne - 1);
			posY = Math.min(posY, numeroRighe - 1);
			
			// indice della cella
			int indice = numeroColonne*posY + posX;

			// Only an empty cell accepts a key; an occupied one bounces it back.
			if (stato[indice]==-1){ 
				//Aggancio pezzo
				float pX = xGriglia + (larghezzaGriglia/numeroColonne)*posX + (stepX/2) - (key.getWidth()/2);
				float pY = yGriglia + (altezzaGriglia/numeroRighe)*posY + (stepY/2) - (key.getHeight()/2);
				key.setPosition(pX, pY);
				stato[indice] = i;
				SuoniSingleton.getInstance().playAggancio(false);
			}
			else {
				//Rimando indietro il pezzo
				key.registerEntityModifier(new MoveModifier(0.5f, key.getX(), xElementi[i], key.getY(), yElementi[i]));
				SuoniSingleton.getInstance().playFreccia();
			}
		}
		else{
			//rimando indietro il pezzo
			key.registerEntityModifier(new MoveModifier(0.5f, key.getX(), xElementi[i], key.getY(), yElementi[i]));
			SuoniSingleton.getInstance().playFreccia();
		}
	}
	
	
	/**
	 * Row test: s1 and s2 are the expected keys of a row, c1 and c2 the placed ones, and -1 means
	 * empty.
	 */
	private boolean checkOK(int s1, int s2, int c1, int c2){
		// s1 s2 sono quelli attaccati alla porta
		// c1 c2 sono quelli inseriti
		boolean ok = false;
		// A fully empty row never passes, even where the row's expected keys are both -1.
		if ((c1 == -1) && (c2 == -1)) return false;
		// When one cell is empty, the placed key must match the single expected key in either
		// column; for row 1 (expected 6 and -1), key 6 passes on the left or on the right.
		if ((c1 == -1) || (c2 == -1)){
			if ((c1 == -1)){
				if (c2 == s1 && s2 == -1){
					ok = true;
				}
				else if (c2 == s2 && s1 == -1)
					ok = true;
			}
			else if ((c2 == -1)){
				if (c1 == s1 && s2 == -1){
					ok = true;
				}
				else if (c1 == s2 && s1 == -1)
					ok = true;
			}
		}
		else if ((s1==c1) && (s2 == c2))
				ok = true;
		
		// With both cells filled, both keys must match in the same columns.
		return ok;
		
	}
	
	/**
	 * soluzione is read in pairs, one per row: (2,0), (6,-1), (4,3), (7,5). Keys 1, 8 and 9 fit no
	 * row, so they have to stay off the grid.
	 */
	private void checkFinito() {
		boolean corretto = true;
		for (int i=0; i<4; i++){
			// Stops at the first row that fails.
			if (! checkOK(soluzione[i*2], soluzione[i*2+1], stato[i*2], stato[i*2+1])){
				corretto = false;
				break;
			}
		}
		
		if (corretto){
			// pezzi tutti al posto giusto, faccio sparire le chiavi
			SuoniSingleton.getInstance().playCampanelle();
			finito = true;
			// Each key spins a full turn, shrinks to half size and fades over 2 seconds each, then
			// the listener hides it.
			for (int i=0; i<keys.length; i++){
				final int indice = i;
				keys[i].registerEntityModifier(
					new SequenceEntityModifier(
						new IEntityModifier.IEntityModifierListener() {
							@Override
							public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {}
							@Override
							public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
								keys[indice].setVisible(false);
							}
						},
						new RotationModifier(2, 0, 360),
			
						new ScaleModifier(2, 1, 0.5f),
						new AlphaModifier(2, 1, 0)
					)
			    );
				// Keys stop taking touches at once, so they cannot be moved during their exit
				// animation.
				scene.unregisterTouchArea(keys[i]);
				// Both door leaves become tappable only once the puzzle is solved.
				scene.registerTouchArea(door1s);
				scene.registerTouchArea(door1d);
			}
			
		}
	}

}
