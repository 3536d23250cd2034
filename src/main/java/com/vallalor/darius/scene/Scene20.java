/*
 * Runs a puzzle room on AndEngine. load builds every sprite from assets but registers only the ivy
 * and the knife as touch areas, and each solved step registers the next one. onAreaTouched puts
 * the knife in bag slot 0, cuts the ivy once the knife is selected, and passes shield taps to
 * changeState, which rotates a shield and compares all four states with sequenzaCorretta. A match
 * slides the gates away and enables the sword; holding it runs a CountDownTimer on the UI thread,
 * and a hold that lasts the whole timer sets finito, so the big doors can open and door2 leads to
 * nextLevel. The flags toccato, sequenza, finito and tagliata are read and written from both the
 * UI and update threads, and init clears them on every load.
 */
package com.vallalor.darius.scene;

import android.opengl.GLES20;
import android.os.CountDownTimer;

import com.vallalor.darius.common.ParticlesSingleton;
import com.vallalor.darius.common.SaccaListener;
import com.vallalor.darius.common.SaccaSingleton;
import com.vallalor.darius.common.SceneManager;
import com.vallalor.darius.common.SuoniSingleton;
import com.vallalor.darius.common.Utility;

import java.io.IOException;
import java.io.InputStream;

import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.FadeOutModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.MoveXModifier;
import org.andengine.entity.modifier.RotationModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.particle.SpriteParticleSystem;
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

/**
 * Also serves as the scene-wide area touch listener and as the bag listener passed to initSacca;
 * load, run and unload override SaccaListener.
 */
public class Scene20  implements IOnAreaTouchListener, SaccaListener{
	
	/*
	 * Il giocatore raccoglie il coltello, taglia l'edera, ruota gli scudi
	 * nella sequenza corretta per aprire le grate, tiene premuta la spada
	 * fino allo scadere del timer e poi apre i portoni.
	 * */
	
	private ITextureRegion mBackgroundTextureRegion;
	Scene scene;
	/**
	 * Passed to initSacca, SceneManager.loadScene and Utility.setNextLevel.
	 */
	private static int NUM_SCENA=20;
	private Sprite door2;
	private BitmapTextureAtlas ederaTA;
	private ITextureRegion ederaTR;
	private Sprite edera;
	private Sprite door1s;
	private Sprite door1d;
	private BitmapTextureAtlas mDoor1TextureAtlas;
	private ITextureRegion mDoor1TextureRegion;
	private BitmapTextureAtlas mDoor1dTextureAtlas;
	private ITextureRegion mDoor1dTextureRegion;
	private BitmapTextureAtlas coltelloTA;
	private ITextureRegion coltelloTR;
	private Sprite coltello;
	private BitmapTextureAtlas door2TA;
	private ITextureRegion door2TR;
	
	private BitmapTextureAtlas doorrTA;
	private ITextureRegion doorrTR;
	private BitmapTextureAtlas doorsTA;
	private ITextureRegion doorsTR;
	private Sprite doorr;
	private Sprite doors;
	/**
	 * Set once a sword hold lasts the full timer; it blocks further timers and lets the big doors
	 * open.
	 */
	boolean finito;
	
	private BitmapTextureAtlas spadaTA;
	private ITextureRegion spadaTR;
	private Sprite spada;

	/**
	 * The current hold timer, or null until the first press after load; a release cancels it.
	 */
	public CountDownTimer tempo=null;
	/**
	 * Hold length in milliseconds, and also the divisor for the light's alpha.
	 */
	int durataTimer = 3000;
	private Font mFont;
	private BitmapTextureAtlas luceTA;
	private ITextureRegion luceTR;
	private Sprite luce;
	/**
	 * True from the start of a hold timer until release; it blocks a second timer on the same hold
	 * and decides whether onFinish acts.
	 */
	boolean toccato;
	/**
	 * Becomes true once the shields match; after that changeState is skipped and the sword timer
	 * may start.
	 */
	boolean sequenza; 
	boolean tagliata = false;
	private BitmapTextureAtlas scudoTA;
	ITextureRegion scudoTR[] = new ITextureRegion[4];
	
	int X[] = new int[4];
	/**
	 * Paired with X after the constructor runs, shields sit at (0,450), (0,30), (410,30) and
	 * (410,450).
	 */
	int Y[] = new int[]{450,30,30,450};
	Sprite scudo[] = new Sprite[4];
	private static int numeroTotaleStati = 4;
	private static int numeroTotaleBottoni=4;
	/**
	 * Holds how many times shield i has been tapped, modulo 4, as nextState keeps it.
	 */
	int[] stato = new int[numeroTotaleBottoni];
	int[] gradiRotazione = new int[]{30,60,90,180}; // numero gradi rotazione scudi
	/**
	 * Because stato is the tap count modulo 4, solving needs shield 0 tapped once, shield 1 zero
	 * or four times, shield 2 three times and shield 3 twice.
	 */
	int sequenzaCorretta[] = new int[]{1,0,3,2}; // stati corretti degli scudi
	
	public Scene20(){
		// X[0] and X[1] keep the int default 0, so the left shields sit on the left edge.
		X[2] = 410;
		X[3] = 410;
	}

	private void init(){
		// Runs at the start of each load so a reloaded scene starts unsolved; the shield states
		// are reset separately inside the shield loop.
		tempo=null; // azzero il riferimento al timer
		toccato=false;
		sequenza=false;
		finito=false;
		tagliata=false;

	}
	
	@Override
	public void load() {
		init();
		scene = new Scene();
		// The bag is set up on the fresh scene before any sprite is attached, with this object as
		// its listener.
		SaccaSingleton.getInstance().initSacca(scene, this, NUM_SCENA);
		// background
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/scene20/");
		try {
			// The background is loaded as a standalone texture from an asset stream rather than
			// from an atlas; if opening it fails, the stack trace is printed and the scene goes on
			// without a background.
			ITexture mBackgroundTexture = new BitmapTexture(SceneManager.core.getTextureManager(), new IInputStreamOpener() {
				@Override public InputStream open() throws IOException {
					return SceneManager.core.getAssets().open("gfx/scene20/bg.png");
				}
			});
			mBackgroundTexture.load();
			mBackgroundTextureRegion = TextureRegionFactory.extractFromTexture(mBackgroundTexture);
			Sprite background = new Sprite(0f, 0f, mBackgroundTextureRegion, SceneManager.core.getVertexBufferObjectManager());
			scene.attachChild(background);
			background.setZIndex(6);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
		//edera
		ederaTA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 512, 512, TextureOptions.BILINEAR);
		ederaTR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.ederaTA,SceneManager.core,"edera.png", 0, 0);
		ederaTA.load();
		edera = new Sprite(150f,0f,ederaTR,SceneManager.core.getVertexBufferObjectManager()); // dimensioni 512 x 512
		edera.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		scene.attachChild(edera);
		// The ivy can be touched from the start and is unregistered once cut.
		scene.registerTouchArea(edera);
		edera.setZIndex(8);
		
		// portone sinistro
		mDoor1TextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 256, 512, TextureOptions.BILINEAR); // portone	
		mDoor1TextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mDoor1TextureAtlas,SceneManager.core,"bg1.png", 0, 0);
		mDoor1TextureAtlas.load();
		door1s = new Sprite(60f,50f,mDoor1TextureRegion,SceneManager.core.getVertexBufferObjectManager()); // dimensioni 256 x 512
		door1s.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		scene.attachChild(door1s);
		// Both big doors stay untouchable until the sword hold completes.
		door1s.setZIndex(2);
		
		// portone destro
		mDoor1dTextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 256, 512, TextureOptions.BILINEAR); 
		mDoor1dTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mDoor1dTextureAtlas,SceneManager.core,"bg1d.png", 0, 0);
		mDoor1dTextureAtlas.load();		
		door1d = new Sprite(240f,50f,mDoor1dTextureRegion,SceneManager.core.getVertexBufferObjectManager()); // dimensioni 256 x 512
		door1d.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		scene.attachChild(door1d);
		door1d.setZIndex(2);
		
		//coltello
		coltelloTA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 128, 128, TextureOptions.BILINEAR);
		coltelloTR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.coltelloTA,SceneManager.core,"coltello.png", 0, 0);
		coltelloTA.load();
		coltello = new Sprite(100f,480f,coltelloTR,SceneManager.core.getVertexBufferObjectManager()); // dimensioni 128 x 128
		coltello.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		scene.attachChild(coltello);
		// The knife can be touched from the start and is handled by the knife branch of
		// onAreaTouched.
		scene.registerTouchArea(coltello);
		coltello.setZIndex(9);
		
		//cancello
		doorrTA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 256, 512, TextureOptions.BILINEAR);
		doorrTR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.doorrTA,SceneManager.core,"gateD.png", 0, 0);
		doorrTA.load();
		doorsTA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 256, 512, TextureOptions.BILINEAR); // cancello
		doorsTR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.doorsTA,SceneManager.core,"gateS.png", 0, 0);
		doorsTA.load();
		
		// porta destra con cancello
		doorr = new Sprite(250f,60f,doorrTR,SceneManager.core.getVertexBufferObjectManager()); // dimensioni 256 x 512
		doorr.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		scene.attachChild(doorr);
		doorr.setZIndex(5);
		
		// porta sinistra con cancello
		doors = new Sprite(50f,60f,doorsTR,SceneManager.core.getVertexBufferObjectManager()); // dimensioni 256 x 512
		doors.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		scene.attachChild(doors);
		doors.setZIndex(5);
		
		//spada: va tenuta premuta fino allo scadere del timer
		spadaTA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 128, 516, TextureOptions.BILINEAR);
		spadaTR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.spadaTA,SceneManager.core,"spada.png", 0, 0);
		// The sword handles its own touches and returns true for every action, but it only
		// receives them once the right gate's animation registers it as a touch area.
		spada = new Sprite(200f,80f,spadaTR,SceneManager.core.getVertexBufferObjectManager()){
			
			@Override
            public boolean onAreaTouched( final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY){
                    switch (pSceneTouchEvent.getAction()) {
                    case TouchEvent.ACTION_DOWN :
                    	// The timer is built inside a runnable on the UI thread, so its onTick and
                    	// onFinish also run there.
                    	SceneManager.core.runOnUiThread(new Runnable() {
							@Override public void run() {
								// A timer starts only after the shields are solved, not while a
								// hold is already running, and not after the sword is done.
								if(sequenza && !toccato && !finito) {
								// Ticks every 30 ms, and the light's alpha equals the elapsed
								// fraction: with 1500 ms left it is (3000-1500)/3000 = 0.5.
								tempo=new CountDownTimer(durataTimer,30){
									 public void onTick(long millisUntilFinished){
										 // A tick that still reports the full duration is skipped,
										 // so the sword scales up and the light rises only after
										 // time has passed.
										 if (millisUntilFinished!=durataTimer){
									        	setScale(1.2f);
									        	luce.setAlpha((durataTimer-millisUntilFinished)/(float)durataTimer);
									        }
									 }
									 public void onFinish(){
											// toccato is still true only if no release reached the
											// UI thread before the timer ran out.
											if(toccato){
												// onFinish comes on the UI thread, so the scene is changed on the update thread.
												SceneManager.core.runOnUpdateThread(new Runnable() {
													@Override public void run() {
														luce.setAlpha(1f);
														stelle();
														finito=true;
														// Spins a full turn, turns back to 180 degrees, then
														// fades out over 2 seconds.
														registerEntityModifier(new SequenceEntityModifier(new RotationModifier(0.5f, 0f, 360f),new RotationModifier(0.5f, 360f, 180f),new AlphaModifier(2,1,0)));	
														// Together with sortChildren below, this moves the
														// sword above the gates and background layers.
														setZIndex(7);
				            					    	// After a completed hold, only the two big doors are
				            					    	// left to tap.
				            					    	scene.unregisterTouchArea(spada);
				            					    	scene.registerTouchArea(door1s);
				            					    	scene.registerTouchArea(door1d);
				            					    	scene.sortChildren();
													}});
											}
										
									 }
								};
								
	            				tempo.start();
	            				// Set after start, so a repeated press during the same hold finds
	            				// toccato true and creates no second timer.
	            				toccato = true;
	            			}
							}});
                    	
                    	
                    break;
                    case TouchEvent.ACTION_UP :
                    	System.out.println("ACTION_UP");
                    	// Posted like the press, so on a quick tap it runs after the press's runnable.
                    	SceneManager.core.runOnUiThread(new Runnable() {
							@Override public void run() {
                    		toccato=false;
                    		setScale(1.0f);
                    		luce.setAlpha(0f);
                    		if(tempo!=null) tempo.cancel();
							}});
                    break;
                    }
            return true;
			}
		};
		spadaTA.load();
		spada.setZIndex(4);
		scene.attachChild(spada);
		
		// scudi cuadrangolari
		scudoTA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 64, 64, TextureOptions.REPEATING_BILINEAR_PREMULTIPLYALPHA);
    	scudoTA.load();
		for(int i=0 ; i< scudo.length ; i++){
			scudoTR[i] = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.scudoTA,
 					SceneManager.core,"scudo.png", 0, 0);
			scudo[i] = new Sprite(X[i],Y[i],scudoTR[i],SceneManager.core.getVertexBufferObjectManager());
			scudo[i].setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
			// Shield states reset on every load, so a reloaded puzzle starts with all shields at
			// state 0.
			stato[i] = 0;
			scudo[i].setZIndex(7);
			scene.attachChild(scudo[i]);
		}
		
		 // luce spada
		 accendLuce();

		/*+++++++++++++++++++++
		 * 
		 *   scena COMUNE
		 * 
		 +++++++++++++++++++++ */

			BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
			
    		//caricamento elementi scena
        	door2TA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 216, 512, TextureOptions.BILINEAR);
        	// The base path is switched to gfx/ so the exit door loads from the shared folder.
        	this.door2TR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.door2TA,SceneManager.core,"portanera2.png", 0, 0);
        	door2TA.load();
	       	
	       	//porta
	       		door2 = new Sprite(160f,70f,door2TR,SceneManager.core.getVertexBufferObjectManager()){
	       			boolean mGrabbed = false;
	       			@Override
	       			public boolean onAreaTouched( final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX,
	       					final float pTouchAreaLocalY) {
	       				switch(pSceneTouchEvent.getAction())
	       				{
	       				case TouchEvent.ACTION_DOWN:

	       					mGrabbed = true;
	       					SuoniSingleton.getInstance().playPassi();
	       					nextLevel();
	       					return true;

	       				case TouchEvent.ACTION_UP:
	       					if(mGrabbed) {
	       						mGrabbed = false;
	       						return true;
	       					}
	       					break;

	       				case TouchEvent.ACTION_MOVE:
	       					if(mGrabbed) {
	       						return true;
	       					}
	       					break;
	       				}
	       				return false;
	       			}
	       		};	
	       	door2.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
	       	door2.setZIndex(1);	
	        scene.attachChild(door2);
	        scene.setOnAreaTouchListener(this);
			// Binding on ACTION_DOWN keeps later events of a press on the area first touched, so
			// the sword still gets its ACTION_UP if the finger drifts off it.
			scene.setTouchAreaBindingOnActionDownEnabled(true);
			// Applies all z-indexes set above; layers from bottom to top are door2, big doors,
			// sword, gates, background, shields, ivy, knife and light.
			scene.sortChildren();
			scene.setTouchAreaBindingOnActionMoveEnabled(true);
	}

	@Override
	public Scene run() {
		return scene;
	}

	@Override
	public void unload() {
    	// Textures are unloaded first, then the children are detached, and only then is the scene
    	// disposed.
    	scene.unregisterTouchArea(spada);
    	mBackgroundTextureRegion.getTexture().unload();
    	ederaTA.unload();
    	mDoor1TextureAtlas.unload();
    	mDoor1dTextureAtlas.unload();
    	coltelloTA.unload();
    	doorrTA.unload();
    	doorsTA.unload();
    	spadaTA.unload();
    	scudoTA.unload();
    	luceTA.unload();
    	door2TA.unload();
    	// The particle systems give their atlases back as they are detached.
    	SceneManager.detachChildren(scene);
    	// The isDisposed check avoids disposing the same scene twice.
    	if(!scene.isDisposed()) scene.dispose(); // butto via la scena
	}
	
	private void stelle(){
		// The stars are created at (220,300); a one-shot TimerHandler detaches them after 3
		// seconds and then unregisters itself.
		SpriteParticleSystem sps = ParticlesSingleton.getInstance().stelle(220, 300, scene, 3);
		// le stelle vengono rimosse dopo 3 secondi
		scene.registerUpdateHandler(new TimerHandler(3f, 
				new ITimerCallback(){ 
			@Override
			public void onTimePassed(  TimerHandler pTimerHandler) {
				sps.detachSelf();
				scene.sortChildren();
				scene.unregisterUpdateHandler(pTimerHandler);
			}
			}));
	}
	
	private void accendLuce(){
	luceTA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 512, 1024, TextureOptions.BILINEAR);
	luceTR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.luceTA,SceneManager.core,"luce.png", 0, 0);
	luceTA.load();
	luce = new Sprite(0f,0f,luceTR,SceneManager.core.getVertexBufferObjectManager());
	luce.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
	scene.attachChild(luce);
	luce.setZIndex(10);
	luce.setAlpha(0f);
	}
	
	
	/**
	 * innesca la scena successiva e smantella la scena corrente
	 * */
	private void nextLevel(){
		// Loads the next scene by this scene's number and records progress before the current
		// scene is torn down.
		SceneManager.loadScene(NUM_SCENA);
		Utility.setNextLevel(NUM_SCENA);
		unload(); // getta via la scena corrente
	}
	
	
	@Override
	public boolean onAreaTouched( final TouchEvent pSceneTouchEvent, final ITouchArea pTouchArea,  final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
		boolean ritorno = false;
		switch (pSceneTouchEvent.getAction()) {
		case TouchEvent.ACTION_UP:
			
			// Either big door opens both only after finito; door1s slides left and door1d right by
			// their own texture widths over 2 seconds, e.g. door1s from 60 to 60 minus its width,
			// and door1d then fades out. The exit door becomes touchable in their place.
			if((pTouchArea==door1d || pTouchArea==door1s) && finito){ // portoni
				door1s.registerEntityModifier(new MoveXModifier(2f,60f,60-mDoor1TextureRegion.getWidth()));
				door1d.registerEntityModifier(new SequenceEntityModifier(new MoveXModifier(2f,240f,240+mDoor1dTextureRegion.getWidth()),new FadeOutModifier(0.2f)));
				scene.registerTouchArea(door2);
				scene.unregisterTouchArea(door1s);
				scene.unregisterTouchArea(door1d);
				SuoniSingleton.getInstance().playAperturaPorta();
				ritorno = true;
				break;
			}
			
			if(pTouchArea == door2){
				SuoniSingleton.getInstance().playPassi();
				nextLevel();
				ritorno = true;
				break;
			}
			
			// edera da tagliare con il coltello selezionato
			if(pTouchArea==edera && !tagliata){
    			// prendo sacca
    			if(SaccaSingleton.getInstance().getSelezionato(0) == 2){
    				SuoniSingleton.getInstance().playTaglio();
    				tagliata=true;
        			edera.setVisible(false);
        			scene.unregisterTouchArea(edera);
        			SaccaSingleton.getInstance().deselezionaOggetto(0);
        			// rendo attivi i pulsanti scudi rotanti
        			for(int i=0 ; i< scudo.length ; i++){
        				scene.registerTouchArea(scudo[i]);
        			}
        			 ritorno = true;
        			break;
    			}
    		}
    		// coltello da raccogliere e mettere in sacca
    		if(pTouchArea==coltello){
    			// Slot 0 decides the knife tap: 0 puts the knife in, 1 selects it, 2 deselects it.
    			if(SaccaSingleton.getInstance().getSelezionato(0) == 0){ // prendo vuoto
    				// inserisco oggetto
    				SuoniSingleton.getInstance().playPrendi();
    				SaccaSingleton.getInstance().inserisciOggetto(0, coltello);
    				 ritorno = true;
    				break;
    			}
    			if(SaccaSingleton.getInstance().getSelezionato(0) == 1){ // sacca piena
    				SaccaSingleton.getInstance().selezionaOggetto(0);
    				 ritorno = true;
    				break;
    			}
    			if(SaccaSingleton.getInstance().getSelezionato(0) == 2){ // selezionato
    				SaccaSingleton.getInstance().deselezionaOggetto(0);
    				 ritorno = true;
    				break;
    			}
    		}
    		// Any other release falls through to the shields while the puzzle is unsolved; an ivy
    		// tap without the knife ends here and returns false.
    		if(!sequenza)  ritorno = changeState(pTouchArea);
    		break;
		
		}
		return ritorno;
	}
	
	
	/**
	 * cambia stato dello scudo premuto
	 * @return <code>true</code> se e' stato toccato uno scudo
	 */
	private boolean changeState(ITouchArea bottone){
		// Finds the tapped shield by identity; a non-shield area returns false without sound or
		// state change.
		for(int i=0; i< scudo.length ; i++){
			if(bottone == scudo[i]){
				SuoniSingleton.getInstance().playClickMetallico();
				nextState(i);
				checkFinish();
				return true;
			}
		}
		return false;
	}
	/**
	 * ruota lo scudo secondo lo stato attuale
	 * e passa allo stato successivo
	 * */
	private void nextState(int indice){

		// The rotation comes from the state before the increment, so after n taps a shield shows
		// gradiRotazione[(n-1) % 4], e.g. three taps give 90 degrees and state 3.
		scudo[indice].setRotation(gradiRotazione[stato[indice]]);

		// States run 0, 1, 2, 3 and then wrap back to 0, so four taps bring a shield back to its
		// starting state.
		if(stato[indice]<numeroTotaleStati-1){
			stato[indice]++;
		}
		else
			stato[indice] = 0;
	}

	/*
	 * confronta gli stati con la sequenza corretta di sblocco
	 * 
	 */
	private boolean checkFinish(){
		// Stops at the first shield whose state differs from the target.
		boolean corretto = true;
		for(int i=0;i<stato.length;i++){
			if(stato[i]!= sequenzaCorretta[i]) {
				corretto = false;
				break;
			}
		}
		if(corretto) {
			SuoniSingleton.getInstance().playCampanelle();
			// The gate animations and the sequenza flag are applied inside a runnable on the UI
			// thread, while the chime plays and the gates are unregistered right away.
			SceneManager.core.runOnUiThread(new Runnable() {
					
				

				@Override
				public void run() {
					smoke();
					sequenza=true;
					// apro grate
					doors.registerEntityModifier(new SequenceEntityModifier(new IEntityModifier.IEntityModifierListener() {
						@Override
						public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {

							new DelayModifier(7f);
						}

						@Override
						public void onModifierFinished(IModifier<IEntity> pEntityModifier, IEntity pEntity) {

						}

					}, new MoveXModifier(4.0f, 50f, 50f-doorsTR.getWidth())));		

					doorr.registerEntityModifier(new SequenceEntityModifier(new IEntityModifier.IEntityModifierListener() {
						@Override
						public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {

							new DelayModifier(7f);
						}

						@Override
						public void onModifierFinished(IModifier<IEntity> pEntityModifier, IEntity pEntity) {
							// The sword becomes touchable only when the right gate has finished
							// its 4-second slide and 0.2-second fade.
							scene.registerTouchArea(spada);
							sequenza=true;
						}

					}, new SequenceEntityModifier(new MoveXModifier(4.0f, 250f, 250f+doorrTR.getWidth()),new FadeOutModifier(0.2f))));	
				}
		});
			
			scene.unregisterTouchArea(doorr);
			scene.unregisterTouchArea(doors);
		}
		return corretto;
	}
	
	/**
	 * nuvola di particelle nexus
	 * */
	private void smoke(){
		ParticlesSingleton.getInstance().nexus(scene, 10);
	}

	
}
