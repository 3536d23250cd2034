package com.vallalor.darius.scene;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.vallalor.darius.common.SaccaListener;
import com.vallalor.darius.common.SaccaSingleton;
import com.vallalor.darius.common.SceneManager;
import com.vallalor.darius.common.ShakeEventListener;
import com.vallalor.darius.common.SuoniSingleton;
import com.vallalor.darius.common.Utility;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.khronos.opengles.GL10;

import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.modifier.FadeInModifier;
import org.andengine.entity.modifier.FadeOutModifier;
import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.MoveXModifier;
import org.andengine.entity.modifier.MoveYModifier;
import org.andengine.entity.modifier.ParallelEntityModifier;
import org.andengine.entity.modifier.RotationModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.particle.SpriteParticleSystem;
import org.andengine.entity.particle.emitter.RectangleParticleEmitter;
import org.andengine.entity.particle.initializer.AccelerationParticleInitializer;
import org.andengine.entity.particle.initializer.ColorParticleInitializer;
import org.andengine.entity.particle.initializer.VelocityParticleInitializer;
import org.andengine.entity.particle.modifier.AlphaParticleModifier;
import org.andengine.entity.particle.modifier.ColorParticleModifier;
import org.andengine.entity.particle.modifier.ExpireParticleInitializer;
import org.andengine.entity.particle.modifier.ScaleParticleModifier;
import org.andengine.entity.scene.IOnAreaTouchListener;
import org.andengine.entity.scene.ITouchArea;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.input.touch.detector.SurfaceGestureDetector;
import org.andengine.opengl.texture.ITexture;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.bitmap.BitmapTexture;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.texture.region.TextureRegionFactory;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.util.adt.io.in.IInputStreamOpener;
import org.andengine.util.color.Color;

/**
 * Level 9 puzzle. The player shakes the device to put out the fire, hits the devil twice, lifts
 * the cauldron and takes the key. Separately, using the selected bag item on the iron frees the
 * grate door. Most touch areas are registered only when their step becomes possible, so touches on
 * them do nothing until then.
 */
public class Scene9 implements IOnAreaTouchListener, SaccaListener{

	private static int NUM_SCENA=9;
	private static String BASE_PATH_IMMAGINI="scene9/";
	private Scene scene;
	private SensorManager mSensorManager;
	private ShakeEventListener mSensorListener;
	SurfaceGestureDetector surfaceGestureDetector;
	
	/* texture region al calderone */
	private BitmapTextureAtlas mCalderoneTextureAtlas;
	private TextureRegion mCalderoneTextureRegion;
	
	/* SpriteParticle */
	SpriteParticleSystem particleSystem;
	private ITextureRegion mParticleTextureRegion;
	private BitmapTextureAtlas mParticleTextureAtlas;
	
	/* Range di posizioni */
	float[] X={100,100,350,350};
	/**
	 * X and Y are read in pairs by index for the small devils, so both arrays need at least
	 * devil1.length entries.
	 */
	float[] Y={100,350,100,350};
	
	private ITextureRegion mBackgroundTextureRegion;
	
	/* texture region per le porte */
	private BitmapTextureAtlas mDoor1TextureAtlas;
	private ITextureRegion mDoor1TextureRegion;
	private Sprite door1;
	private BitmapTextureAtlas mDoor2TextureAtlas;
	private ITextureRegion mDoor2TextureRegion;
	private Sprite door2;
	
	/* texture region per la chiave*/
	private BitmapTextureAtlas mKeyTextureAtlas;
	private ITextureRegion mKeyTextureRegion;
	private Sprite key;
	
	/* texture region al ferro */
	private BitmapTextureAtlas mFerroTextureAtlas;
	TiledTextureRegion mFerroTextureRegion;
	AnimatedSprite ferro;
	
	/* texture region al calderone */
	private Sprite calderone;
	
	/* texture region al demone */
	Sprite[] devil1 = new Sprite[4];
	private BitmapTextureAtlas devilTA;
	private ITextureRegion devilTR;
	private BitmapTextureAtlas devil1TA;
	private ITextureRegion devil1TR;
	private Sprite devil;

	boolean scongelata=false; //per vedere se e' possibile prendere la chiave
	int colpita=0; //numero di colpi che ha ricevuto il diavolo
	boolean liberaferro=false; //variabile per vedere se il ferro rovente e' stato spostato

	private void init(){
		colpita=0; 
		scongelata=false;
		liberaferro=false;
	}//inizializzazione variabili, in questo livello e' necessario perche' viene richiamato quando si passa di livello

	@Override
	public void load() {
		
		init();
		scene = new Scene();
		SaccaSingleton.getInstance().initSacca(scene, this, NUM_SCENA);
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");

		/* Background */
		try {
			final ITexture backgroundTexture = new BitmapTexture(SceneManager.core.getTextureManager(), new IInputStreamOpener() { 
				@Override 
				public InputStream open() throws IOException { 
					// The background is opened straight from the assets, so it needs the full
					// "gfx/scene9/" path; the asset base path does not apply here.
					return SceneManager.core.getAssets().open("gfx/scene9/grata.png"); // background da caricare
				} 
			});
			backgroundTexture.load();
			mBackgroundTextureRegion = TextureRegionFactory.extractFromTexture(backgroundTexture);
			Sprite bg1=new Sprite(0, 0, mBackgroundTextureRegion, SceneManager.core.getVertexBufferObjectManager());
			scene.attachChild(bg1); //background solido
			// Z order used by sortChildren: door2 1, door1 2, ferro 3, grate 4, small devils, key
			// and cauldron 5, devil 7, fire 8. The doors and the iron are drawn before the grate.
			bg1.setZIndex(4);
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		/* immagini del diavolo in piccolo */
		devil1TA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 64, 64, TextureOptions.BILINEAR);
		devil1TR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(devil1TA, SceneManager.core, BASE_PATH_IMMAGINI+"devil1.png", 0, 0);
		devil1TA.load();
		// Each of the four small devils gets its own LoopEntityModifier instance.
		for(int i=0; i<devil1.length; i++){
			final LoopEntityModifier devilloop = new LoopEntityModifier(new SequenceEntityModifier(
			new ParallelEntityModifier(
			new FadeInModifier(2),
			new ScaleModifier(2, 0.5f, 1.0f)),
			new RotationModifier(2, 360, 0f),
			new ParallelEntityModifier(
			new FadeOutModifier(2),
			new ScaleModifier(2, 1.0f, 0.5f))));
			devil1[i]= new Sprite(X[i], Y[i], devil1TR, SceneManager.core.getVertexBufferObjectManager());
			devil1[i].setZIndex(5);
			devil1[i].registerEntityModifier(devilloop);
			scene.attachChild(devil1[i]);	
		}

		/*Porta1*/
		mDoor1TextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 256, 512, TextureOptions.BILINEAR); //dimensione porta
		mDoor1TextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mDoor1TextureAtlas, SceneManager.core, BASE_PATH_IMMAGINI+"portagrata.png", 0, 0); //parte la porta dall'angolo alto sinistro [x,y,img]
		mDoor1TextureAtlas.load(); 
	
		/*chiave*/
		mKeyTextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 64, 64, TextureOptions.BILINEAR); //dimensioni chiave
		mKeyTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mKeyTextureAtlas, SceneManager.core, BASE_PATH_IMMAGINI+"key.png", 0, 0); //parte la chiave dall'angolo alto sinistro [x,y,img]
		mKeyTextureAtlas.load(); 
		key=new Sprite(390, 540, mKeyTextureRegion, SceneManager.core.getVertexBufferObjectManager()); //posizione chiave noto dove sta nel calderone
		key.setZIndex(5);
		scene.attachChild(key);

		/*Ferro*/
		mFerroTextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 512, 512, TextureOptions.BILINEAR); //dimensione di ferro
		mFerroTextureRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(mFerroTextureAtlas, SceneManager.core, BASE_PATH_IMMAGINI+"ferrograta.png", 0, 0,2,1); //parte il ferro dall'angolo alto sinistro [x,y,img]
		mFerroTextureAtlas.load();
		ferro=new AnimatedSprite(170, 110, mFerroTextureRegion, SceneManager.core.getVertexBufferObjectManager()); 
		ferro.setZIndex(3);
		scene.attachChild(ferro);
		scene.registerTouchArea(ferro); //toccando il ferro si sposta sopra il calderone (con animazione)

		/*calderone*/
		mCalderoneTextureAtlas= new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 128, 128, TextureOptions.BILINEAR); //dimensione calderone
		mCalderoneTextureRegion= BitmapTextureAtlasTextureRegionFactory.createFromAsset(mCalderoneTextureAtlas, SceneManager.core, BASE_PATH_IMMAGINI+"calderone.png", 0, 0); //parte il calderone dall'angolo alto sinistro [x,y,img]
		mCalderoneTextureAtlas.load();
		calderone=new Sprite(370, 485, mCalderoneTextureRegion, SceneManager.core.getVertexBufferObjectManager()); //posizione calderone
		calderone.setZIndex(5);
		scene.attachChild(calderone);

		/*devil*/
		devilTA=new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 512, 512, TextureOptions.BILINEAR);//dimensione di devil
		devilTR=BitmapTextureAtlasTextureRegionFactory.createFromAsset(devilTA, SceneManager.core, BASE_PATH_IMMAGINI+"devil.png",0,0);
		devilTA.load();
		devil=new Sprite(130, 100, devilTR, SceneManager.core.getVertexBufferObjectManager());
		final LoopEntityModifier loop=new LoopEntityModifier(new SequenceEntityModifier(
		new ParallelEntityModifier(
		new FadeInModifier(1),
		new ScaleModifier(1, 0.5f, 1.0f)),
		new RotationModifier(1, 0f, 360f),
		new ParallelEntityModifier(
		new FadeOutModifier(1),
		new ScaleModifier(1, 1f, 0.5f))));
		devil.registerEntityModifier(loop);
		devil.setZIndex(7);
		scene.attachChild(devil);

		/*Porta chiusa*/
		door1=new Sprite(170, 100, mDoor1TextureRegion, SceneManager.core.getVertexBufferObjectManager());
		door1.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		scene.attachChild(door1);
		scene.registerTouchArea(door1);
		door1.setZIndex(2);

		/* Inizializzo la particletexture region*/
		mParticleTextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 512, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		// The fire texture must be loaded before bigfire() runs, because the particle system is
		// built with this region.
		mParticleTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mParticleTextureAtlas, SceneManager.core, "particle/flame1.png", 0, 0);
		mParticleTextureAtlas.load();

		scene.setOnAreaTouchListener(this);
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");

		/* porta a rete per passare alla scena successiva*/
		mDoor2TextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 256, 512, TextureOptions.BILINEAR);
		// With the base path "gfx/", this loads gfx/portanera2.png, outside the scene9 folder.
		mDoor2TextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mDoor2TextureAtlas, SceneManager.core, "portanera2.png", 0, 0);
		mDoor2TextureAtlas.load(); //porta in secondo piano

		door2=new Sprite( 160, 110,  mDoor2TextureRegion,  SceneManager.core.getVertexBufferObjectManager());
		door2.setZIndex(1);
		scene.attachChild(door2);

		bigfire();

		// Every setZIndex above takes effect only on this sort.
		scene.sortChildren();

		/** sensori per scuotere **/
		/** Inizializzo il sensore **/
		mSensorManager = (SensorManager) SceneManager.core.getSystemService(Context.SENSOR_SERVICE);
		mSensorListener = new ShakeEventListener();
		// The listener unregisters itself on the first shake, so the fire goes out only once. The
		// devil becomes touchable at once, but hits count only after finefuoco sets scongelata, 2
		// s later.
		mSensorListener.setOnShakeListener(new ShakeEventListener.OnShakeListener() {
			public void onShake() {
	
				SuoniSingleton.getInstance().playTenda();
				finefuoco();
				scene.registerTouchArea(devil);
				mSensorManager.unregisterListener(mSensorListener);
	
			}
		});
		mSensorManager.registerListener(mSensorListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);

	}
	
	private void finefuoco(){
		// The timer unregisters itself, so it fires once: 2 s after the shake the fire is removed
		// and the key puzzle unlocks.
		scene.registerUpdateHandler(new TimerHandler(2, new ITimerCallback() {
		
			@Override
			public void onTimePassed(TimerHandler pTimerHandler) {
				particleSystem.detachSelf(); //il fuoco scompare e si attiva la possibilita' di prendere la chiave
				scene.unregisterUpdateHandler(pTimerHandler);
				scongelata=true;
			}
		}));
	}

	
	private void bigfire(){
		// The emitter is a 300 x 50 rectangle centred on (100, 390). It spans x -50 to 250 and y
		// 365 to 415.
		RectangleParticleEmitter particleEmitter = new RectangleParticleEmitter(100, 390, 300, 50); //prendo un rettangolo in corrispondenza della zona brace
		// Emission is 1 to 10 particles per second, with at most 15 alive at a time.
		particleSystem = new SpriteParticleSystem(particleEmitter, 1,10, 15, mParticleTextureRegion, SceneManager.core.getVertexBufferObjectManager());
		
		/**Attivo i modificatori della particle**/
		particleSystem.addParticleInitializer(new ColorParticleInitializer<Sprite>(0, 0.31f, 0));
		// Over the first 0.5 s, red goes 1 to 0.98, green 1 to 0.5 and blue 0.8 to 0.2.
		particleSystem.addParticleModifier(new ColorParticleModifier<Sprite>(0, 0.5f, 1, 0.98f, 1.0f, 0.5f, 0.80f, 0.2f));
		particleSystem.addParticleModifier(new AlphaParticleModifier<Sprite>(0, 2, 1f, 0));
		// A negative y velocity moves particles up the screen. Speeds range from -50 to 1, so
		// particles mostly rise.
		particleSystem.addParticleInitializer(new VelocityParticleInitializer<Sprite>(0, 1, -50, 1));
		particleSystem.addParticleInitializer(new AccelerationParticleInitializer<Sprite>(0, 1, -10, 1));
		// Particles expire after 2 s, so the scale only reaches 0.8 + 0.2 * 2/5 = 0.88 of this 5 s
		// ramp.
		particleSystem.addParticleModifier(new ScaleParticleModifier<Sprite>(0,5, 0.8f, 1));
		// The 2 s lifetime matches the 2 s alpha fade, so particles are fully transparent when
		// they are removed.
		particleSystem.addParticleInitializer(new ExpireParticleInitializer<Sprite>(2)); //creazione di un effetto particle sistem
		particleSystem.setZIndex(8);
		
		scene.attachChild(particleSystem); // fuoco ad effetto particle system
		scene.sortChildren();
	}


	/** Restituisco la scena alla main activity **/
	@Override
	public Scene run() {
		return scene;
	}


	/** Eseguo il dispose della scena **/
	@Override
	public void unload() {
		scene.unregisterTouchArea(door1);
		scene.unregisterTouchArea(door2);
		mSensorManager.unregisterListener(mSensorListener);
		mBackgroundTextureRegion.getTexture().unload();
		devil1TA.unload();
		mDoor1TextureAtlas.unload();
		mKeyTextureAtlas.unload();
		mFerroTextureAtlas.unload();
		mCalderoneTextureAtlas.unload();
		devilTA.unload();
		mParticleTextureAtlas.unload();
		mDoor2TextureAtlas.unload();
		// The isDisposed check stops a second dispose when unload runs more than once.
		if(!scene.isDisposed()){
			scene.dispose();
		}
	}

	@Override
	public boolean onAreaTouched(final TouchEvent pSceneTouchEvent,final ITouchArea pTouchArea, final float pTouchAreaLocalX,final float pTouchAreaLocalY) {

		// Only ACTION_DOWN is handled. Returning true consumes the event. In the else-if chain,
		// the first matching branch wins.
		boolean gestita = false;
		/* Se va a buon fine un touch non controllo altri casi */

		switch(pSceneTouchEvent.getAction()) {
		case TouchEvent.ACTION_DOWN:

			// The iron reacts only when getSelezionato(0) is 2. Moving it sets liberaferro, which
			// door1 needs before it will open.
			if(pTouchArea==ferro && (SaccaSingleton.getInstance().getSelezionato(0)==2)){
				SuoniSingleton.getInstance().playRuota();
				ferro.setCurrentTileIndex(1);
				// The slide starts at x 100, not at the sprite's x of 170, and ends one region
				// width to the left of 100.
				ferro.registerEntityModifier(new MoveXModifier(2f, 100, 100f-mFerroTextureRegion.getWidth()));
				liberaferro=true;
				SaccaSingleton.getInstance().removeOggetto(0); //viene prelevato il ferro rovente e spostato sul calderone per prendere la chiave
				gestita=true;
			}//eseguito se si tocca il ferro rovente

			else if(pTouchArea==calderone && scongelata){
				SuoniSingleton.getInstance().playClickMetallico2();
				// The cauldron rises to y 300 over 2 s and drops back to 485. The key becomes
				// touchable from the first tap.
				calderone.registerEntityModifier(new SequenceEntityModifier(new MoveYModifier(2f, 485, 300f),new MoveYModifier(2f, 300,485f))); //al tocco del calderone esso sale (con animazione) e permette di prendere la chiave
				scene.registerTouchArea(key);
				gestita=true;
			}//eseguito se si tocca il calderone dopo che il fuoco e' spento

			else if(pTouchArea==key && scongelata && (SaccaSingleton.getInstance().getSelezionato(0)==0)){
				SuoniSingleton.getInstance().playPrendi();
				SaccaSingleton.getInstance().inserisciOggetto(0, key);
				gestita=true;
			}// se si tocca la chiave se si ha la sacca vuota si aggiunge la chiave alla sacca
			
			else if(pTouchArea==key && (SaccaSingleton.getInstance().getSelezionato(0)==1)){
				SaccaSingleton.getInstance().selezionaOggetto(0);
				gestita=true;
			}//se si ha l'oggetto selezionabile

			else if(pTouchArea==key && (SaccaSingleton.getInstance().getSelezionato(0)==2)){
				SaccaSingleton.getInstance().deselezionaOggetto(0);
				scene.unregisterTouchArea(calderone);
				scene.sortChildren();
				gestita=true;
			}
	
			else if(pTouchArea==devil && scongelata && (colpita<3)){
				devil.setColor(Color.RED);
				colpita++;
				SuoniSingleton.getInstance().playViolini();
				scene.sortChildren();
				if(colpita==2){
					devil.setColor(Color.BLACK);
					scene.registerTouchArea(calderone);
					devil.registerEntityModifier(new FadeOutModifier(1));
					devil.setVisible(false);
					scene.unregisterTouchArea(devil);
					scene.sortChildren();
				}
				gestita=true;
			}//colpisco il diavolo quando e' congelato finche' non scompare e si puo' andare avanti
			
			else if(pTouchArea==door1 && liberaferro){
				SuoniSingleton.getInstance().playAperturaPorta();
				scene.registerTouchArea(door2);
				// door1 slides from x 150, not from its own x of 170, to one region width further
				// left, uncovering door2.
				door1.registerEntityModifier(new MoveXModifier(2f, 150, 150f-mDoor1TextureRegion.getWidth()));
				scene.unregisterTouchArea(door1);
				gestita=true;
			}//una volta levato il ferro si puo' andare avanti, altrimenti niente

			else if(pTouchArea==door2){
				SuoniSingleton.getInstance().playPassi();
				nextLevel();
				gestita=true;
			} //il livello si riavvia e si va nel livello successivo
			break;
		}
		return gestita;
	}
	private void nextLevel(){
		SceneManager.loadScene(NUM_SCENA);
		Utility.setNextLevel(NUM_SCENA);
		// unload runs last, so this scene is disposed only after SceneManager.loadScene and
		// Utility.setNextLevel have been called.
		unload();
	}//carica il livello successivo

}
