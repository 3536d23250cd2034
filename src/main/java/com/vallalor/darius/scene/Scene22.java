/*
 * Runs a puzzle room with ten floating scrolls that each flip between two tile frames when tapped.
 * load() builds every sprite, starts the scrolls bobbing and makes only the scrolls touchable.
 * Each tap updates situazioneAttuale and compares it with soluzione. A full match spins and fades
 * the scrolls, removes their touch areas and arms door1 through the finito flag. Tapping door1
 * then slides it away and arms door2, whose tap moves the game on via nextLevel().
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
import org.andengine.entity.modifier.FadeOutModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.MoveXModifier;
import org.andengine.entity.modifier.MoveYModifier;
import org.andengine.entity.modifier.ParallelEntityModifier;
import org.andengine.entity.modifier.RotationModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.primitive.Rectangle;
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
import org.andengine.util.color.Color;
import org.andengine.util.modifier.IModifier;

/**
 * Acts as the scene's area-touch listener for the scrolls, while the two doors handle their own
 * taps in overridden onAreaTouched methods.
 */
public class Scene22 implements SaccaListener, IOnAreaTouchListener {
	/**
	 * Scene number passed to the inventory setup, to SceneManager.loadScene and to
	 * Utility.setNextLevel.
	 */
	private static int NUM_SCENA=22;
	
	private Scene scene;

	private ITextureRegion mBackgroundTextureRegion;

	private BitmapTextureAtlas mDoor1TextureAtlas;
	private ITextureRegion mDoor1TextureRegion;
	private Sprite door1;
	private BitmapTextureAtlas mdoor2TA;
	private ITextureRegion mdoor2TR;
	private Sprite door2;
	/**
	 * Start positions of the ten scrolls in two rows of five: indices 0 to 4 at y 220 and 5 to 9
	 * at y 350, with x stepping 20, 100, 200, 300, 400.
	 */
	int[] posizioneInizialeRX = { 20, 100,200,300,400,20,100,200,300,400 };
	int[] posizioneInizialeRY = { 220, 220, 220, 220, 220,350,350,350,350,350 };
	AnimatedSprite[] scroll = new AnimatedSprite[10];
	/**
	 * Set only by checkFinito once the puzzle is solved; door1 ignores taps while it is false.
	 */
	boolean finito = false;
	Rectangle[] parole = new Rectangle[10];

	Color[] coloriParole = { Color.RED, Color.BLUE };
	

	/**
	 * Target tile for each scroll, by index. All scrolls start on tile 0, so the six marked 1
	 * (indices 0, 1, 4, 5, 7, 9) each need an odd number of taps and the other four an even
	 * number.
	 */
	int[] soluzione = { 1, 1, 0, 0, 1, 1, 0, 1, 0, 1 };

	/**
	 * Current tile (0 or 1) of each scroll; load() resets every entry to 0.
	 */
	int[] situazioneAttuale = new int[10];
	Sprite bookopened;
	private BitmapTextureAtlas bookopenedTA;
	private ITextureRegion bookopenedTR;
	Sprite bookclosed;
	private BitmapTextureAtlas bookclosedTA;
	private ITextureRegion bookclosedTR;
	
	
	private BitmapTextureAtlas scrollTA;
	TiledTextureRegion scrollTR;

	/**
	 * Resets finito so a reloaded scene starts unsolved.
	 */
	private void init() {
		finito = false;
	}

	public Scene22() {

	}

	@Override
	public void load() {
		init();
		scene = new Scene();
		// Hands the new scene and this listener to the shared inventory before any sprite is
		// attached.
		SaccaSingleton.getInstance().initSacca(scene, this, NUM_SCENA);
		// The factory's base path is global state; createFromAsset calls below resolve their file
		// names against it until it is changed again before door2.
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/scene22/");

		// BACKGROUND
		try {
			ITexture backgroundTexture = new BitmapTexture(SceneManager.core.getTextureManager(), new IInputStreamOpener() {
				@Override
				public InputStream open() throws IOException {
					return SceneManager.core.getAssets().open("gfx/scene22/bg.png");
				}
			});
			backgroundTexture.load();
			this.mBackgroundTextureRegion = TextureRegionFactory.extractFromTexture(backgroundTexture);
			Sprite backgroundSprite = new Sprite(0, 0, this.mBackgroundTextureRegion, SceneManager.core.getVertexBufferObjectManager());
			scene.attachChild(backgroundSprite);
			// Z-index 2 places the background above door2 (1) and below door1 (3) and the books
			// and scrolls (4) once sortChildren runs at the end of load().
			backgroundSprite.setZIndex(2);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		
		// BOOK CLOSED
		this.bookclosedTA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 128,
				128,	TextureOptions.BILINEAR);
		this.bookclosedTR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.bookclosedTA,
		SceneManager.core, "bookclosed.png", 0,0);
		this.bookclosedTA.load();
		this.bookclosed=new Sprite(350,474,this.bookclosedTR,SceneManager.core.getVertexBufferObjectManager());
		// Standard alpha blending, so the PNG transparency shows through; the doors use the same
		// setting.
		this.bookclosed.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		scene.attachChild(bookclosed);
		this.bookclosed.setZIndex(4);
		
		// BOOK OPENED
		this.bookopenedTA= new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 256,
				256,	TextureOptions.BILINEAR);
		this.bookopenedTR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.bookopenedTA,
		SceneManager.core, "bookopened.png", 0,0);
		this.bookopenedTA.load();
		this.bookopened=new Sprite(0,474,this.bookopenedTR,SceneManager.core.getVertexBufferObjectManager());
		this.bookopened.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		scene.attachChild(bookopened);
		this.bookopened.setZIndex(4);
		

		// Scrolls
		this.scrollTA= new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 256,
				128,	TextureOptions.BILINEAR);
		// Splits scroll.png into two tiles side by side; tile 0 and tile 1 are the two states a
		// scroll toggles between.
		scrollTR = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(
				this.scrollTA, SceneManager.core, "scroll.png", 0,0, 2, 1); 
		scrollTA.load();
		for (int i=0;i<this.scroll.length;i++){
			this.situazioneAttuale[i]=0;
			int x,y;
			if (i%5==0){
				y=500;
			} else{
				y=500+80;
			}
			x=20+(i%5)*80;
			scroll[i] = new AnimatedSprite(posizioneInizialeRX[i], posizioneInizialeRY[i], this.scrollTR, SceneManager.core.getVertexBufferObjectManager());
			scroll[i].setZIndex(4);
			scene.attachChild(scroll[i]);
			// Scrolls are the only touch areas registered at load, so the doors cannot be tapped
			// until the puzzle is solved.
			scene.registerTouchArea(scroll[i]);

		}
		

		
		
		// DOOR1
		this.mDoor1TextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 256, 512,TextureOptions.BILINEAR);
		this.mDoor1TextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
				this.mDoor1TextureAtlas, SceneManager.core, "library.png", 0, 0);   
		mDoor1TextureAtlas.load();
		door1 = new Sprite(100f, 140f,this.mDoor1TextureRegion,SceneManager.core.getVertexBufferObjectManager()){
			@Override
			public boolean onAreaTouched( final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
				switch(pSceneTouchEvent.getAction()){
				case TouchEvent.ACTION_DOWN:
					if(finito){
						SuoniSingleton.getInstance().playAperturaPorta();
						// Target x is the horizontal centre for the texture width, minus 5; the
						// door then slides one full width to the left while fading out over the
						// same 2 seconds.
						float xn=(MainSplashscreen2.CAMERA_WIDTH-mDoor1TextureRegion.getWidth())/2-5;

						
						door1.registerEntityModifier(new ParallelEntityModifier(
								new FadeOutModifier(2.0f),
								new MoveXModifier(2.0f,xn,xn-mDoor1TextureRegion.getWidth())
								));
						// Hands the touch over to door2 and drops door1, so door1 reacts at most
						// once.
						scene.registerTouchArea(door2);
						scene.unregisterTouchArea(door1);
					}
					return true;
				default:
					return false;
			}
			}
		};
		this.door1.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		scene.attachChild(door1);
		this.door1.setZIndex(3);
		
		
		// ================================ PORTA 2===========================
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
		this.mdoor2TA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(),216,512,TextureOptions.BILINEAR);
		this.mdoor2TR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mdoor2TA, SceneManager.core, "portanera2.png", 0,0);   
		mdoor2TA.load();
		this.door2 = new Sprite(155f,180f,this.mdoor2TR,SceneManager.core.getVertexBufferObjectManager()) {
		    @Override
		    public boolean onAreaTouched( final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
		            switch(pSceneTouchEvent.getAction()) {
		                case TouchEvent.ACTION_DOWN:
		                	// Any press on door2 plays footsteps and leaves the scene; it is only
		                	// reachable after door1 has registered it.
		                	SuoniSingleton.getInstance().playPassi();
				            nextLevel();
		                    return true;
		                default:
		                    return false;
		            }           
		    }        
		};
		this.door2.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		this.door2.setZIndex(1);
		scene.attachChild(this.door2);
		
		// =======================================================================
		
		
		disegnaAttuale();

		/** Sets the onAreaTouched-Listener. */
		scene.setOnAreaTouchListener(this);
		// Applies the Z-indices set above; attachChild alone keeps insertion order.
		scene.sortChildren();

	}

	@Override
	public Scene run() {
		return scene;
	}

	@Override
	public void unload() {
		// The background texture was built directly rather than through an atlas, so it is reached
		// through its region.
		mBackgroundTextureRegion.getTexture().unload();
		bookclosedTA.unload();
		bookopenedTA.unload();
		scrollTA.unload();
		mDoor1TextureAtlas.unload();
		mdoor2TA.unload();
		// Guards against disposing a scene a second time.
		if (!scene.isDisposed()) {
			scene.dispose();
		}
	}

	/**
	 * Gives every scroll a 1-second looping bob from 5 pixels below to 5 pixels above its start y
	 * and back, and shows the tile stored in situazioneAttuale. Each call adds another loop
	 * modifier to every scroll.
	 */
	private void disegnaAttuale() {
		for (int j = 0; j < scroll.length; j++) {
			scroll[j].registerEntityModifier(
					new LoopEntityModifier ( 
							new SequenceEntityModifier(
				            new MoveYModifier (0.5f, posizioneInizialeRY[j]+5,posizioneInizialeRY[j]-5),
				            new MoveYModifier (0.5f, posizioneInizialeRY[j]-5,posizioneInizialeRY[j]+5)
							)));
			scroll[j].setCurrentTileIndex(situazioneAttuale[j]);
		} 
	}

	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
			ITouchArea pTouchArea, float pTouchAreaLocalX, float pTouchAreaLocalY) {

		for (int i = 0; i < scroll.length; i++) {
			// The switch is inside the loop, so any action other than ACTION_UP returns false on
			// the first pass; only a release scans the scrolls for the touched one.
			switch (pSceneTouchEvent.getAction()) {
			case TouchEvent.ACTION_UP:
				if (pTouchArea == scroll[i]) {
					SuoniSingleton.getInstance().playLibro();

					// Flips between tile 0 and 1, e.g. a scroll at 1 tapped again goes back to 0.
					if (this.situazioneAttuale[i]==0){
						this.situazioneAttuale[i]=1;
					} else{
						this.situazioneAttuale[i]=0;
					}
					disegnaAttuale();
					// Checked after every flip, so the puzzle completes on the exact tap that
					// makes all ten match.
					checkFinito();
					return true;
				}
				break;
			default:
				return false;
			}
		}
		return false;
	}

	/**
	 * Compares the two arrays index by index and stops at the first mismatch. On a full match each
	 * scroll spins once and fades to transparent, both over 2 seconds in sequence, and stops
	 * taking touches.
	 */
	private void checkFinito() {
		boolean corretto = true;
		// controlla se ogni pergamena corrisponde alla soluzione
		
		for (int i = 0; i < situazioneAttuale.length; i++) {
			if (situazioneAttuale[i] != soluzione[i]) {
				corretto = false;
				break;
			}
		}
		if (corretto) {
			for (int i = 0; i < this.scroll.length; i++) {
				scroll[i].registerEntityModifier(
						new SequenceEntityModifier (
								new IEntityModifier.IEntityModifierListener() {
							        @Override
							        public void onModifierStarted(final IModifier<IEntity> pModifier, final IEntity pItem) {
							        }
							        @Override
							        public void onModifierFinished(final IModifier<IEntity> pModifier, final IEntity pItem) {
							        	
							        }
							    },
				            new RotationModifier (2.0f, 0,360),
				            new AlphaModifier(2.0f, 1.0f,0.0f) 		
				            ));
				scene.unregisterTouchArea(scroll[i]);
			}
			// door1 becomes touchable only here, together with finito being set to true.
			scene.registerTouchArea(door1);
			finito = true;
			SuoniSingleton.getInstance().playCampanelle();
		}
	}

	
	/**
	 * Loads the next scene, records progress under this scene number and then frees this scene's
	 * textures and disposes its scene, so nothing may use scene after this call.
	 */
	private void nextLevel() {
        SceneManager.loadScene(NUM_SCENA);
		Utility.setNextLevel(NUM_SCENA);
	    unload();
	}

}
