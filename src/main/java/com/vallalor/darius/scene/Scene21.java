/*
 * Builds a puzzle room and moves it through its stages with touch, shake and sprite-modifier
 * callbacks. load() creates every sprite but makes only the sword touchable. A phone shake plays
 * the dragon-head animation, lights a fire and makes eight pieces draggable. Dropping the pieces
 * in index order near their targets raises spostamento; at eight, checkfinito() fades the fire and
 * brings in a dragon. Three sword hits on the dragon open door1, which exposes door2, whose tap
 * calls nextLevel(). The touch-area registrations and the counters spostamento and dragoColpito
 * keep these stages in order.
 */
package com.vallalor.darius.scene;

import javax.microedition.khronos.opengles.GL10;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.CountDownTimer;
import android.os.Handler;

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

import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.FadeOutModifier;
import org.andengine.entity.modifier.MoveXModifier;
import org.andengine.entity.modifier.ParallelEntityModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.particle.SpriteParticleSystem;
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

public class Scene21 implements SaccaListener, IOnAreaTouchListener{

	private BitmapTextureAtlas mDoor1TextureAtlas;
	private ITextureRegion mDoor1TextureRegion;
	private Sprite door1, door2, spada;
	private BitmapTextureAtlas mdoor2TA, spadaTA;
	private ITextureRegion mdoor2TR, spadaTR;
	private Scene scene;
	/**
	 * Scene number passed to the inventory, to SceneManager.loadScene and to Utility.setNextLevel.
	 */
	private static int NUM_SCENA = 21;
	private ITextureRegion mBackgroundTextureRegion;
	boolean finito = false;
	SpriteParticleSystem particleSystem, fontanella;
	int durataTimer = 5000;

	AnimatedSprite drago;
	private BitmapTextureAtlas dragoTA;
	TiledTextureRegion dragoTR;
	AnimatedSprite testadrago;
	private BitmapTextureAtlas testadragoTA;
	TiledTextureRegion testadragoTR;

	private SensorManager mSensorManager;
	private ShakeEventListener mSensorListener;

	/**
	 * The piece arrays are index-aligned with the four position arrays below, all of length 8:
	 * piece i loads "p"+i+".png", starts at the initial pair for i and must be dropped near the
	 * final pair for i.
	 */
	BitmapTextureAtlas[] pezziTA = new BitmapTextureAtlas[8];
	ITextureRegion[] pezziTR = new ITextureRegion[8];
	Sprite[] pezzi = new Sprite[8];

	public CountDownTimer tempo = null;
	int[] posizioneInizialeRX = {390,265,260,295,400,345,350,350};
	int[] posizioneInizialeRY = {400,450,276,500,480,460,520, 400};
	int[] posizioneFinaleRX = {92,218,158,99,31,26,34,187};
	int[] posizioneFinaleRY = {440,534,303,348,254,102,0,0};
	/**
	 * Sword hits minus one. It is -1 before the first hit and reaches 2 after the third, after
	 * which onAreaTouched ignores the dragon.
	 */
	int dragoColpito = -1;
	/**
	 * Snap tolerance in pixels used by checkOK. The test is strict, so an offset of exactly 15
	 * fails.
	 */
	int deltaX = 15;
	int deltaY = 15;
	/**
	 * Pieces snapped so far, which is also the index of the next piece allowed to snap.
	 */
	int spostamento = 0;


	/**
	 * Resets the progress fields so that a second load() on the same object starts again from the
	 * first stage.
	 */
	private void init(){
		spostamento = 0;
		finito = false;
		tempo = null;
		dragoColpito = -1;
	}
	@Override
	public void load() {
		init();
		scene = new Scene();
		// The inventory is set up for this scene before inserisciOggetto puts the sword in slot 0
		// further down.
		SaccaSingleton.getInstance().initSacca(scene, this, NUM_SCENA);
		//Caricamento sfondo
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/scene21/");
		try {
			// The background is opened by its full asset path, so it does not depend on the base
			// path set just above.
			final ITexture spriteTexture = new BitmapTexture(SceneManager.core.getTextureManager(),	new IInputStreamOpener() {
				@Override
				public InputStream open() throws IOException {
					return SceneManager.core.getAssets().open("gfx/scene21/bg.png");
				}
			});
			spriteTexture.load();
			mBackgroundTextureRegion = TextureRegionFactory.extractFromTexture(spriteTexture);
			final Sprite spritesfondo = new Sprite(0, 0, mBackgroundTextureRegion, SceneManager.core.getVertexBufferObjectManager());
			scene.attachChild(spritesfondo);
			// After sortChildren, lower z is drawn first: door2 (1), then door1 and the sword (2),
			// then the background (3). The doors and sword therefore show only where the
			// background lets them through, and the pieces (7), head (8) and dragon (9) are drawn
			// over it.
			spritesfondo.setZIndex(3);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		// Caricamento Trappola porta 1
		mDoor1TextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 256, 512, TextureOptions.BILINEAR);
		mDoor1TextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mDoor1TextureAtlas, SceneManager.core, "door.png", 0, 0);
		mDoor1TextureAtlas.load();

		door1 = new Sprite(160, 230, mDoor1TextureRegion, SceneManager.core.getVertexBufferObjectManager());
		door1.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		scene.attachChild(door1);
		door1.setZIndex(2);

		// Caricamento testa del drago
		testadragoTA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 1024, 1024, TextureOptions.BILINEAR);
		// A 2x2 tiling gives four frames. The head stays still until the shake starts its
		// animation.
		testadragoTR = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(testadragoTA, SceneManager.core, "testadrago.png", 0, 0, 2, 2);
		testadragoTA.load();
		testadrago = new AnimatedSprite(-100, 200, testadragoTR, SceneManager.core.getVertexBufferObjectManager());
		testadrago.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		scene.attachChild(testadrago);
		testadrago.setZIndex(8);

		// Caricamento drago trappola 3
		dragoTA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 512, 512, TextureOptions.BILINEAR);
		dragoTR = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(dragoTA, SceneManager.core, "drago.png", 0, 0, 2, 1);
		dragoTA.load();
		// The dragon cycles its two frames from the start but is invisible (alpha 0) and
		// untouchable until checkfinito() runs.
		drago = new AnimatedSprite(110, 210, dragoTR, SceneManager.core.getVertexBufferObjectManager());
		drago.animate(500);
		drago.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		drago.setAlpha(0);
		drago.setZIndex(9);
		scene.attachChild(drago);

		//Caricamento trappola 4
		for (int i=0; i<pezzi.length;i++){
			pezziTA[i] = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 512, 512, TextureOptions.BILINEAR);
			pezziTR[i] = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.pezziTA[i], SceneManager.core, "p"+i+".png", 0, 0);
			pezziTA[i].load();
			// Each piece handles its own drag. It gets no events until onShake registers it as a
			// touch area.
			pezzi[i] = new Sprite(posizioneInizialeRX[i], posizioneInizialeRY[i], pezziTR[i], SceneManager.core.getVertexBufferObjectManager()){
				boolean mGrabbed = false;

				@Override
				public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
					switch(pSceneTouchEvent.getAction()) {
					case TouchEvent.ACTION_DOWN: //PRESSIONE
						mGrabbed = true;
						return true;
					case TouchEvent.ACTION_UP: //RILASCIO
						if(mGrabbed) {
							// The collision check runs before checkfinito() so that the count
							// already includes the piece just released.
							verificaCollisione(this);
							checkfinito();
							mGrabbed = false;
							return true;
						}
						break;
					case TouchEvent.ACTION_MOVE: //SPOSTAMENTO
						if(mGrabbed) { 
							// Centers the piece under the finger. Move binding, enabled further
							// down, keeps moves going to the piece grabbed on the down event.
							this.setPosition(pSceneTouchEvent.getX() - this.getWidth() / 2, pSceneTouchEvent.getY() - this.getHeight() / 2);
							return true;
						}
						break;   
					}
					return false;
				}

			};
			pezzi[i].setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			scene.attachChild(pezzi[i]);
			pezzi[i].setZIndex(7);
		}

		// Door2 and the sword load from "gfx/", so the sword's file name carries its subfolder.
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
		// Caricamento porta 2
		mdoor2TA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 216, 512, TextureOptions.BILINEAR);
		mdoor2TR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mdoor2TA, SceneManager.core, "portanera2.png", 0, 0);
		mdoor2TA.load();
		door2 = new Sprite(155, 180, mdoor2TR, SceneManager.core.getVertexBufferObjectManager());
		door2.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		door2.setZIndex(1);
		scene.attachChild(door2);

		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
		//Spada
		spadaTA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 128, 128, TextureOptions.BILINEAR);
		spadaTR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.spadaTA, SceneManager.core, "scene21/spada.png", 0, 0);
		spadaTA.load();
		spada = new Sprite(160, 230, spadaTR, SceneManager.core.getVertexBufferObjectManager());
		spada.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		scene.attachChild(spada);
		spada.setZIndex(2);
		// Only the sword is touchable at first. Pieces, dragon and doors are registered in later
		// stages.
		scene.registerTouchArea(spada);
		scene.setTouchAreaBindingOnActionDownEnabled(true);
		scene.sortChildren();
		SaccaSingleton.getInstance().inserisciOggetto(0, spada);

		scene.setTouchAreaBindingOnActionMoveEnabled(true);//per la trascinazione
		mSensorManager = (SensorManager) SceneManager.core.getSystemService(Context.SENSOR_SERVICE);
		mSensorListener = new ShakeEventListener();
		// Durations in ms for frames 0, 1 and 2. Frame 2 starts 1000+3000 = 4000 ms after the
		// shake, and the three add up to the 7000 ms used in dragoSveglio().
		long[] duration = {1000,3000,3000};	
		mSensorListener.setOnShakeListener(new ShakeEventListener.OnShakeListener() {
			@Override
			public void onShake() {
				SuoniSingleton.getInstance().playViolini();
				testadrago.animate(duration,0,new AnimatedSprite.IAnimationListener (){
					@Override
					public void onAnimationStarted(AnimatedSprite pAnimatedSprite, int pInitialLoopCount) {}
					@Override
					public void onAnimationLoopFinished(AnimatedSprite pAnimatedSprite, int pRemainingLoopCount, int pInitialLoopCount) {}
					@Override
					public void onAnimationFrameChanged(AnimatedSprite pAnimatedSprite, int pOldFrameIndex, int pNewFrameIndex) {
						// Entering frame 2 creates the fire system that checkfinito() and
						// finefuoco() later fade and detach.
						if (pNewFrameIndex==2){
							SuoniSingleton.getInstance().playFire();
							particleSystem = ParticlesSingleton.getInstance().bigfire(100, 390, 300, 50, scene, 8);
						}
					}
					@Override
					public void onAnimationFinished(AnimatedSprite pAnimatedSprite) {
					}
				});
				dragoSveglio();
				for (int j=0; j< pezzi.length;j++){
					scene.registerTouchArea(pezzi[j]);//ridefinisco le aree toccabili
				}
				scene.sortChildren();
				// The listener removes itself here, so later shakes do not replay the head or
				// register the pieces again.
				mSensorManager.unregisterListener(mSensorListener);
			}});

		mSensorManager.registerListener(mSensorListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),SensorManager.SENSOR_DELAY_UI);
		scene.setOnAreaTouchListener(this);	
	}

	private void fineAnimazione(){
		// Door1 only becomes touchable here, after the third hit. Its tap then hands touch over to
		// door2.
		scene.registerTouchArea(door1);
		drago.registerEntityModifier(new FadeOutModifier(3));
		ParticlesSingleton.getInstance().createExplosion(200,350, scene, 10);
		ParticlesSingleton.getInstance().createExplosion(250,290, scene, 10);
		ParticlesSingleton.getInstance().createExplosion(180,420, scene, 10);
		for (int i=0; i< pezzi.length;i++){
			pezzi[i].setVisible(false);
		}
		// Unregistering the dragon ends the hit sequence, together with the dragoColpito<2 test.
		scene.unregisterTouchArea(drago);
		scene.sortChildren();
	}


	private void dragoSveglio(){
		// Hides the head 7000 ms after the shake, the total of the three frame durations.
		Handler h = new Handler();
		h.postDelayed(new Runnable() {
			@Override
			public void run() {
				testadrago.setVisible(false);
				scene.sortChildren();
			}
		}, 7000);
	}
	private void finefuoco(){
		// Detaches the fire 5 s after the puzzle is solved, when its 2 s delay and 3 s fade in
		// checkfinito() are over. The handler removes itself so it runs only once.
		scene.registerUpdateHandler(new TimerHandler(5, new ITimerCallback() {
			@Override
			public void onTimePassed(TimerHandler pTimerHandler) {
				particleSystem.detachSelf();
				scene.unregisterUpdateHandler(pTimerHandler);
			}
		}));
	}
	private void checkfinito () {
		// 8 equals pezzi.length, so this is true only when every piece has snapped. It needs
		// particleSystem, which is set when the head reaches frame 2.
		if (spostamento == 8) {
			finito = true;
			SuoniSingleton.getInstance().playCampanelle();
			fontanella = ParticlesSingleton.getInstance().fontanella(225, 80, scene, 8);
			particleSystem.registerEntityModifier(new SequenceEntityModifier(new DelayModifier(2), new AlphaModifier(3, 1, 0)));
			finefuoco();
			// The dragon waits 2 s, shrinks from scale 2 to 1 over 2 s, then fades in over 2 s. It
			// is fully visible 6 s after the last piece snaps.
			drago.registerEntityModifier(new SequenceEntityModifier(new DelayModifier(2), new ScaleModifier(2, 2, 1), new AlphaModifier(2, 0, 1)));
			// Makes the dragon a target for the sword branch in onAreaTouched.
			scene.registerTouchArea(drago);
			drago.setZIndex(9);
			scene.sortChildren();
		}
	}

	private void verificaCollisione(Sprite s){
		// pezzi holds each piece only once, so the index is found whenever a piece calls this. Pieces
		// already placed are unregistered, so only the piece at index spostamento can still pass
		// the order test.
		int indice = -1;
		for (int i=0; i<pezzi.length;i++){
			if (pezzi[i]== s){
				indice = i;
				break;
			}
		}
		// i pezzi si agganciano solo in ordine
		if (indice < spostamento+1){
			boolean trovato = checkOK(pezzi[indice], posizioneFinaleRX[indice], posizioneFinaleRY[indice]);
			if (trovato){
				SuoniSingleton.getInstance().playAggancio();
				spostamento++;
				pezzi[indice].setPosition(posizioneFinaleRX[indice], posizioneFinaleRY[indice]);
				scene.unregisterTouchArea(pezzi[indice]);
			}
		}
	}

	private boolean checkOK(Sprite s, int x, int y){
		// Example: target (92,440) and piece at (100,445) differ by 8 and 5, both under 15, so it
		// snaps; at (107,440) the x offset is 15 and it fails.
		if (s.getX() > x-deltaX && s.getX() < x+deltaX && s.getY() > y-deltaY && s.getY() < y+deltaY){
			return true;
		}else
			return false;
	}

	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
			ITouchArea pTouchArea, float pTouchAreaLocalX,
			float pTouchAreaLocalY) {
		switch(pSceneTouchEvent.getAction()) {
		case TouchEvent.ACTION_UP: //RILASCIO
			// A selection state of 1 selects the sword and 2 deselects it. The dragon branch needs
			// state 2, so the sword must be selected first.
			if (pTouchArea == spada && SaccaSingleton.getInstance().getSelezionato(0)==1){ // seleziona la spada
				SaccaSingleton.getInstance().selezionaOggetto(0);
			} else if (pTouchArea == spada && SaccaSingleton.getInstance().getSelezionato(0)==2){
				SaccaSingleton.getInstance().deselezionaOggetto(0);
			} else if (pTouchArea == door1){ // prima porta
				// Door1 slides left by its own texture width while fading out over 2 s.
				final float centerX_img = (MainSplashscreen2.CAMERA_WIDTH - mDoor1TextureRegion.getWidth()) / 2 - 5;
				final float movex = centerX_img - mDoor1TextureRegion.getWidth() ;
				door1.registerEntityModifier(new ParallelEntityModifier(new FadeOutModifier(2), new MoveXModifier(2, centerX_img, movex)));
				SuoniSingleton.getInstance().playAperturaPorta();
				scene.registerTouchArea(door2);
				scene.unregisterTouchArea(door1);
				// Door1 is unregistered and door2 registered in the same tap, so door1 opens only
				// once. This branch returns false, unlike the other handled branches.
				return false;
			} else if (pTouchArea == door2){ // seconda porta che va alla scena successiva
				SuoniSingleton.getInstance().playPassi();
				nextLevel();
			} else if (pTouchArea == drago && dragoColpito<2 && SaccaSingleton.getInstance().getSelezionato(0)==2){ // usa spada
				// First hit removes the fountain and tints the dragon yellow, second tints it red,
				// third runs fineAnimazione().
				if (dragoColpito == -1){
					fontanella.detachSelf();
					drago.setColor(Color.YELLOW);
					SuoniSingleton.getInstance().playViolini();
				} else if ( dragoColpito ==0){
					drago.setColor(Color.RED);
					SuoniSingleton.getInstance().playViolini();
				}else if ( dragoColpito ==1){
					SuoniSingleton.getInstance().playViolini();
					fineAnimazione();
				}
				dragoColpito++;
			} else {
				return false;
			}
			break;
		// Only release events are handled here; down and move events return false.
		default: return false;
		}

		return true;
	}

	@Override
	public Scene run() {
		return scene;
	}

	@Override
	public void unload() {
		// The background texture has no atlas field of its own, so it is unloaded through its
		// region.
		mBackgroundTextureRegion.getTexture().unload();
		mDoor1TextureAtlas.unload();
		testadragoTA.unload();
		dragoTA.unload();
		for (int i=0; i<pezziTA.length;i++){
			pezziTA[i].unload();
		}
		mdoor2TA.unload();
		spadaTA.unload();
		// The particle systems give their atlases back as they are detached.
		SceneManager.detachChildren(scene);
		if (!scene.isDisposed())
			scene.dispose();
		// Unregistering here also covers leaving the scene before any shake has removed the
		// listener.
		mSensorManager.unregisterListener(mSensorListener);
	}

	private void nextLevel(){
		// The next scene is requested before unload() releases this scene's textures and disposes
		// the scene.
		SceneManager.loadScene(NUM_SCENA);
		Utility.setNextLevel(NUM_SCENA);
		unload();
	}



}
