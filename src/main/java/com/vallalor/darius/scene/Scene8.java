/*
 * Builds and runs a bug-squashing room. load() creates the background, two doors, a hammer, two
 * fire particle effects and eight animated bugs that loop along random closed paths, and unload()
 * releases them. The hammer is bag item 0, and taps on it insert it into the bag, then select and
 * deselect it in turn. While it is selected, tapping a live bug hides it and bursts particles
 * where it stood. Once all eight are squashed, the squashing tap, or any later tap with the hammer
 * selected, slides door1 open and enables door2, which leads to the next level.
 */
package com.vallalor.darius.scene;

import com.vallalor.darius.common.ParticlesSingleton;
import com.vallalor.darius.common.SaccaListener;
import com.vallalor.darius.common.SaccaSingleton;
import com.vallalor.darius.common.SceneManager;
import com.vallalor.darius.common.SuoniSingleton;
import com.vallalor.darius.common.Utility;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.MoveXModifier;
import org.andengine.entity.modifier.PathModifier;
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
import org.andengine.util.modifier.ease.EaseSineInOut;

/**
 * Serves as the area-touch listener and as the bag callback given to SaccaSingleton.initSacca.
 * load() must run first, since the other methods use the scene, sprites and arrays it fills.
 */
public class Scene8 implements IOnAreaTouchListener, SaccaListener {

	private ITextureRegion mBackgroundTextureRegion;
	private BitmapTextureAtlas mDoor1TextureAtlas;
	private ITextureRegion mDoor1TextureRegion;
	private BitmapTextureAtlas mPortaNeraTextureAtlas;
	private ITextureRegion mPortaNeraTextureRegion;

	private Scene scene; 
	private Sprite door1, door2, martello;

	private BitmapTextureAtlas martelloTA;
	private ITextureRegion martelloTR;
	private BitmapTextureAtlas bugTA;
	private TiledTextureRegion bugTR;

	public static int variazioneX = 100;
	public static int variazioneY = 150;
	/**
	 * variazioneRX and variazioneRY bound each random step of a bug path. With 100 and 150, a step
	 * moves x by -50 to 49 and y by -75 to 74.
	 */
	public static int variazioneRX = 100;
	public static int variazioneRY = 150;

	/**
	 * Start point of each bug. Both arrays are read with the same index as bugs, so they need at
	 * least as many entries.
	 */
	int[] posizioneInizialeRX = {100,  200,  300, 300, 100, 200, 400,  80};
	int[] posizioneInizialeRY = {350,  350,  150, 550,  50,  50,  400, 250};
	/**
	 * toccato[i] marks bug i as squashed. A hidden bug stays a touch area, so this flag is what
	 * stops it being squashed twice, and it is what the door check reads.
	 */
	boolean[] toccato = new boolean[8];
	// true once the door has started opening, so later touches don't open it again
	boolean aperta = false;

	/**
	 * bugs, path and toccato share indices, so their length of eight must stay in step with the
	 * start-position arrays.
	 */
	AnimatedSprite[] bugs = new AnimatedSprite[8];
	PathModifier.Path[] path = new PathModifier.Path[8];

	private static int NUM_SCENA = 8;

	/**
	 * Resets the squashed flags and the door flag so that a reload starts with every bug alive and
	 * the door closed.
	 */
	private void init(){
		for (int i=0; i<toccato.length; i++)
			toccato[i] = false;
		aperta = false;
	}

	@Override
	public void load() {
		init();
		scene = new Scene();
		SaccaSingleton.getInstance().initSacca(scene, this, NUM_SCENA);
		// inserisco lo sfondo
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/scene8/");
		// The background is opened with a full asset path, independent of the factory base path.
		// An IOException is printed and loading continues without the background.
		try {

			final ITexture backgroundTexture = new BitmapTexture(SceneManager.core.getTextureManager(), new IInputStreamOpener() {
				@Override
				public InputStream open() throws IOException {
					return SceneManager.core.getAssets().open("gfx/scene8/ragni.png");
				}
			});
			backgroundTexture.load();

			this.mBackgroundTextureRegion = TextureRegionFactory.extractFromTexture(backgroundTexture);

			Sprite backgroundSprite = new Sprite(0, 0, this.mBackgroundTextureRegion, SceneManager.core.getVertexBufferObjectManager());
			scene.attachChild(backgroundSprite);
			backgroundSprite.setZIndex(3);

		} catch (final IOException e) { e.printStackTrace(); }
		
		mDoor1TextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 256, 512, TextureOptions.BILINEAR);
		mDoor1TextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mDoor1TextureAtlas, SceneManager.core, "ragniDoor.png", 0, 0);
		mDoor1TextureAtlas.load();
		door1 = new Sprite(150, 200, mDoor1TextureRegion, SceneManager.core.getVertexBufferObjectManager());
		door1.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		door1.setZIndex(2);
		scene.attachChild(door1);
		// door1 can be touched from the start, but a tap on it matters only through the door check
		// in onAreaTouched, while the hammer is selected.
		scene.registerTouchArea(door1);		

		martelloTA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 256, 256, TextureOptions.BILINEAR);		
		martelloTR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(martelloTA, SceneManager.core, "martello.png", 0, 0);		
		martelloTA.load();	
		martello = new Sprite(300, 400, martelloTR, SceneManager.core.getVertexBufferObjectManager());
		martello.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		martello.setZIndex(5);
		scene.attachChild(martello);
		scene.registerTouchArea(martello);	


		bugTA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 128, 32, TextureOptions.BILINEAR);		
		// The bug image is cut into 4 columns by 1 row, which gives the four frames that animate()
		// cycles through.
		bugTR = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(bugTA, SceneManager.core, "bug.png", 0, 0, 4, 1);		
		bugTA.load();	

		// Switching the static base path makes the next asset, the shared black door, load from
		// gfx/.
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
		mPortaNeraTextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 216, 512, TextureOptions.BILINEAR);
		mPortaNeraTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mPortaNeraTextureAtlas, SceneManager.core, "portanera2.png", 0, 0);
		mPortaNeraTextureAtlas.load();	
		door2 = new Sprite(155, 200, mPortaNeraTextureRegion, SceneManager.core.getVertexBufferObjectManager());
		door2.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		// door2 is drawn below door1 and gets no touch area until door1 opens.
		door2.setZIndex(1);
		scene.attachChild(door2);

		smoke();
		// Must run after bugTR is loaded above, since every bug sprite uses that tiled region.
		movimentoBugs();		

		scene.setOnAreaTouchListener(this);		
		scene.sortChildren();
	}

	private void movimentoBugs(){		
		for(int i=0; i<bugs.length; i++){			
			// Each bug starts at its listed position and shows a new frame every 500 ms.
			bugs[i] = new AnimatedSprite(posizioneInizialeRX[i], posizioneInizialeRY[i], bugTR, SceneManager.core.getVertexBufferObjectManager());
			bugs[i].animate(500);
			scene.registerTouchArea(bugs[i]);
			bugs[i].setZIndex(4);
			// The path holds six points: the start, four random steps and the start again. It
			// therefore ends where it began, and each repeat continues without a jump.
			path[i] = new PathModifier.Path(6).to(posizioneInizialeRX[i], posizioneInizialeRY[i]);
			int lastX = posizioneInizialeRX[i];
			int lastY = posizioneInizialeRY[i];

			for (int j = 1; j<5; j++){
				// Each step is relative to the previous point, not to the start. nextInt(100)
				// gives 0 to 99, and subtracting 50 gives an x offset of -50 to 49; y gets -75 to
				// 74 the same way. For bug 0 at (100, 350), draws of 70 and 20 give (120, 295).
				// After four steps, a bug can be up to about 200 px sideways from its start.
				int newX = new Random().nextInt(variazioneRX) + lastX - variazioneRX/2;
				int newY = new Random().nextInt(variazioneRY) + lastY - variazioneRY/2;
				path[i] = path[i].to(newX, newY);
				lastX = newX;
				lastY = newY;
			}	
			path[i] = path[i].to(posizioneInizialeRX[i], posizioneInizialeRY[i]);
			// Each lap lasts 15 seconds with sine easing in and out and repeats forever; no path
			// or modifier listeners are attached.
			bugs[i].registerEntityModifier(new LoopEntityModifier(new PathModifier(15, path[i], null, null, EaseSineInOut.getInstance())));
			scene.attachChild(bugs[i]);			
		}
	}

	@Override
	public Scene run() {
		return scene;
	}

	@Override
	public void unload() {
		// Removes the door touch areas and unloads every atlas made in load(). It then detaches
		// all children through SceneManager and disposes the scene unless that already happened.
		scene.unregisterTouchArea(door1);
		scene.unregisterTouchArea(door2);
		mBackgroundTextureRegion.getTexture().unload();
		mDoor1TextureAtlas.unload();
		martelloTA.unload();
		bugTA.unload();
		mPortaNeraTextureAtlas.unload();
		// The particle systems give their atlases back as they are detached.
		SceneManager.detachChildren(scene);
		if(!scene.isDisposed())
			scene.dispose();
	}

	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent, ITouchArea pTouchArea, float pTouchAreaLocalX, float pTouchAreaLocalY) {
		// Only ACTION_DOWN is handled; all other actions return false.
		switch (pSceneTouchEvent.getAction()) {
		case TouchEvent.ACTION_DOWN:
			// stato dell'oggetto 0 nella sacca: 0 = assente, 1 = inserito, 2 = selezionato
			for(int i=0; i<bugs.length; i++){
				// This loop runs before the hammer and door branches and never returns. A bug tap
				// therefore still reaches the door check below, so tapping the last live bug both
				// squashes it and can open the door.
				if(pTouchArea == bugs[i] && !toccato[i] && SaccaSingleton.getInstance().getSelezionato(0) == 2){
					SuoniSingleton.getInstance().playSchiaccia();
					toccato[i] = true;
					bugs[i].setVisible(false);
					// The explosion is placed at the hidden bug's position and attached to the
					// bug's parent.
					ParticlesSingleton.getInstance().createExplosion(bugs[i].getX(), bugs[i].getY(), bugs[i].getParent(), 5);
				}
			}

			// These three branches move bag item 0 on each hammer tap: absent inserts it, inserted
			// selects it, selected deselects it. Each branch returns true.
			if(pTouchArea == martello && SaccaSingleton.getInstance().getSelezionato(0) == 0) {
				SuoniSingleton.getInstance().playClickMetallico2();				
				SaccaSingleton.getInstance().inserisciOggetto(0, martello);
				return true;

			} else if(pTouchArea == martello && SaccaSingleton.getInstance().getSelezionato(0) == 1) {
				SaccaSingleton.getInstance().selezionaOggetto(0);
				return true;

			} else if(pTouchArea == martello && SaccaSingleton.getInstance().getSelezionato(0) == 2) {
				SaccaSingleton.getInstance().deselezionaOggetto(0);
				return true;
				
			} else if(pTouchArea == door2) {
				// door2 receives taps only after door1 has opened, because its touch area is
				// registered there.
				SuoniSingleton.getInstance().playPassi();
				nextLevel();
				
			} else if (SaccaSingleton.getInstance().getSelezionato(0) == 2) {

				// Recomputed on every tap that reaches this branch with the hammer selected. It
				// stays true only if every toccato entry is set.
				boolean finito = true;
				for(int i=0; i<bugs.length; i++){
					if(toccato[i] == false)
						finito = false;
				}
				// aperta is set before the opening is posted, so further taps after all bugs are
				// gone do not start a second opening.
				if(finito && !aperta) {
					aperta = true;
					SceneManager.core.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							SuoniSingleton.getInstance().playAperturaPorta();
							// The door slides from x 165 leftward by its own texture width over 2
							// seconds.
							float portastartX = 165;
							// creo l'animazione dell'apertura della porta verso sinistra
							door1.registerEntityModifier(new MoveXModifier(2, portastartX, portastartX-mDoor1TextureRegion.getWidth()));
							// attivo la seconda porta e spengo la prima
							scene.registerTouchArea(door2);
							scene.unregisterTouchArea(door1);
						}
					});
				}

			}
		}
		return false;
	}

	private void smoke(){
		// The two fire effects share y 171 and sit near the left and right at x 30 and 415.
		ParticlesSingleton.getInstance().fuoco(30, 171, scene, 5);
		ParticlesSingleton.getInstance().fuoco(415, 171, scene, 5);
	}

	/**
	 * Passes this scene's number to SceneManager.loadScene and Utility.setNextLevel, and only
	 * after those calls frees this scene's resources through unload().
	 */
	private void nextLevel() {
		SceneManager.loadScene(NUM_SCENA);
		Utility.setNextLevel(NUM_SCENA);
		unload();
	}

}
