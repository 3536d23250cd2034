/*
 * Builds a drag-and-drop puzzle scene in which six pieces, s and s2 to s6, must be dropped in
 * order near their target spots, and each snap tints and pulses one of the markers m1 to m6. The
 * snap count spostamento, the flag finito and the tap count rotto are shared by the touch
 * handlers, and init resets them at the start of load. After the sixth snap, checkfinito fades the
 * pieces and shows ombra. Four taps on ombra fade it together with specchio and enable door1,
 * whose tap slides it aside and enables door2. Tapping door2 calls nextLevel.
 */
package com.vallalor.darius.scene;

import android.opengl.GLES20;

import com.quavetia.camille.irelia.MainSplashscreen2;
import com.vallalor.darius.common.ParticlesSingleton;
import com.vallalor.darius.common.SaccaListener;
import com.vallalor.darius.common.SaccaSingleton;
import com.vallalor.darius.common.SceneManager;
import com.vallalor.darius.common.SuoniSingleton;
import com.vallalor.darius.common.Utility;

import java.io.IOException;
import java.io.InputStream;

import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.ColorModifier;
import org.andengine.entity.modifier.FadeOutModifier;
import org.andengine.entity.modifier.MoveXModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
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

/**
 * Implements the SaccaListener callbacks load, run and unload. Every sprite and atlas field is
 * filled by load, so run and unload depend on load having been called first.
 */
public class Scene14 implements SaccaListener {
	// Variabili---------------------------------------------------------------------------------------------------------------
	private Scene scene;
	/**
	 * The scene number that is passed to initSacca, SceneManager.loadScene and
	 * Utility.setNextLevel.
	 */
	private static int NUM_SCENA = 14;
	int durataTimer = 5000;
	private ITextureRegion mDoor1TextureRegion, mAsciaTextureRegion, mAscia1TextureRegion, mScudoTextureRegion,mOmbraTR, mSTR,
	mSpecchioTR,mPaloTR,mS2TR,mS3TR,mS4TR,mS5TR,mS6TR,m1TR,m2TR,m3TR,m4TR,m5TR,m6TR,crackTR ;

	private BitmapTextureAtlas mDoor1TextureAtlas, mAsciaTextureAtlas, mAscia1TextureAtlas, mScudoTextureAtlas,mOmbraTA, mSTA,
	 mSpecchioTA, mpaloTA,mS2TA,mS3TA,mS4TA,mS5TA,mS6TA,m1TA,m2TA,m3TA,m4TA,m5TA,m6TA,crackTA;

	private Sprite  door1, ascia, ascia1, scudo, ombra,s,specchio,palo,s2,s3,s4,s5,s6,m1,m2,m3,m4,m5,m6,crack;

	/**
	 * The background region is kept in a field because unload reaches the background texture
	 * through it, and no other field holds that texture.
	 */
	private ITextureRegion mBackgroundTextureRegion,mdoor2TR;
	private BitmapTextureAtlas mdoor2TA;
	private Sprite door2;

	IUpdateHandler collisioneHandler;
	/**
	 * finito becomes true only inside checkfinito, after the sixth snap. The door1 tap handler and
	 * the first ombra tap branch both test it.
	 */
	boolean stoccato,s2toccato,s3toccato,s4toccato,s5toccato,finito;
	boolean s6toccato=false;
	//Numero di pezzi di scheletro gia' agganciati
	int spostamento=0;
	/**
	 * Counts taps on ombra after the puzzle is done. Values 1 and 2 raise crack to half and full
	 * opacity, value 3 only plays effects, and the tap that finds 3 finishes the sequence and
	 * moves the count to 4.
	 */
	int rotto=0;
	/**
	 * Target top-left corners, where RX[i] pairs with RY[i] for piece i in the order s, s2, s3,
	 * s4, s5, s6. For example, s must land near (220,146) and s2 near (265,220).
	 */
	int[] posizioneFinaleRX={220,265,260,295,112,345};
	int[] posizioneFinaleRY={146,220,276,277,161,170};
	//Delta di collisione
	int deltaX=15,deltaY=15;
	/**
	 * Scratch colour shared by changecolor and stars. It keeps its last value between calls, which
	 * changecolor relies on for unknown indexes.
	 */
	Color colore;
	//Metodi------------------------------------------------------------------------------------------------------------------
	//Init di eventuali variabili da resettare
	private void init(){
		// Puts every counter and flag back to its starting value, so loading the scene again
		// restarts the puzzle. load calls this before it builds anything.
		rotto=0;
		spostamento=0;
		finito=false;
		stoccato=false;
		s2toccato=false;
		s3toccato=false;
		s4toccato=false;
		s5toccato=false;
		s6toccato=false;
	}

	//Metodo di caricamento degli elementi della scena
	@Override
	public void load() {
		init();
		//inizializzo la scena
		scene = new Scene();
		//inizializzo la sacca, implemento un SaccaListener
		SaccaSingleton.getInstance().initSacca(scene,this, NUM_SCENA);

		// Imposto il percorso di base per risorse.
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/scene14/");
		// The background is opened from the assets by its full path, so the asset base path set
		// above does not apply to it. If opening fails, the stack trace is printed and loading
		// continues without a background sprite.
		try {
			// Creo la texture del background.
			ITexture backgroundTexture = new BitmapTexture(SceneManager.core.getTextureManager(),
					new IInputStreamOpener()
			{
				@Override
				public InputStream open() throws IOException {
					return SceneManager.core.getAssets().open(
							"gfx/scene14/bg.png");
				}
			});

			// Carico la texture
			backgroundTexture.load();

			// Estraggo la region texture.
			mBackgroundTextureRegion = TextureRegionFactory.extractFromTexture(backgroundTexture);
			// Aggiungo lo sprite del background alla scena.
			Sprite backgroundSprite = new Sprite(0, 0, mBackgroundTextureRegion, SceneManager.core.getVertexBufferObjectManager());
			scene.attachChild(backgroundSprite);
			// Z indices only take effect when sortChildren runs at the end of load. The background
			// sits at 3, above door1 at 2 and door2 at 1, and below the other sprites.
			backgroundSprite.setZIndex(3);
		} catch (IOException e) {
			e.printStackTrace();
		}

		//----------------------------------------------------------------------------------------------------------------
		// Inizializzo, carico, trovo e posizionoo tutti gli sprite. -----------------------------------------------------
		// PORTA----------------------------------------------------------------------------------------------------------
		mDoor1TextureAtlas = new BitmapTextureAtlas(
				SceneManager.core.getTextureManager(), 256, 512, TextureOptions.BILINEAR);
		// Estraggo texture
		mDoor1TextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
				mDoor1TextureAtlas, SceneManager.core, "door.png", 0, 0);
		// Every element below follows the same steps: its own atlas, one region created from an
		// asset at (0,0), an atlas load, then the sprite, blend mode, attach and z index.
		mDoor1TextureAtlas.load();
		//metto la texture alla posizione desiderata
		door1=new Sprite(150f, 125f, mDoor1TextureRegion, SceneManager.core.getVertexBufferObjectManager())
		{
			// mGrabbed records that this sprite received the ACTION_DOWN, so MOVE and UP events
			// are consumed only for a touch that began on it. Each touchable sprite below keeps
			// its own copy.
			boolean mGrabbed = false;
			@Override
			public boolean onAreaTouched(final TouchEvent pSceneTouchEvent,
					final float pTouchAreaLocalX, final float pTouchAreaLocalY)
			{
				switch (pSceneTouchEvent.getAction()) {
				case TouchEvent.ACTION_DOWN:
					mGrabbed = true;
					// door1 gets a touch area only after the fourth tap on ombra, when finito is
					// already true. Without finito, the press is consumed and nothing happens.
					if (finito) {
						SuoniSingleton.getInstance().playAperturaPorta();
						// The start X is the door centred on the camera, minus 5 px, and the door
						// then slides one full width to the left over 2 seconds. For example, with
						// a 480 px camera and a 180 px region, x = (480-180)/2-5 = 145, and the
						// door ends at -35.
						float x=(MainSplashscreen2.CAMERA_WIDTH-mDoor1TextureRegion.getWidth())/2-5;
						door1.registerEntityModifier(new MoveXModifier(2, x, x - mDoor1TextureRegion.getWidth()));
						// door2 becomes tappable and door1 stops taking touches, so the open door
						// cannot be slid a second time.
						scene.registerTouchArea(door2);
						scene.unregisterTouchArea(door1);
					}
					return true;
				case TouchEvent.ACTION_MOVE:
					if (mGrabbed) {
						return true;
					}
					break;
				case TouchEvent.ACTION_UP:
					if (mGrabbed) {
						mGrabbed = false;
						return true;
					}
				}
				// Reached by an UP or MOVE that did not start on this sprite, and by any other
				// action, so the event is left for other touch areas.
				return false;
			}
		};
		// Uses standard alpha blending so the transparent pixels of the PNG show what is behind.
		// All the other sprites below use the same setting.
		door1.setBlendFunction(GLES20.GL_SRC_ALPHA,GLES20.GL_ONE_MINUS_SRC_ALPHA);
		scene.attachChild(door1);
		door1.setZIndex(2);
		//----------------------------------------------------------------------------------------------------------------
		// ASCIA----------------------------------------------------------------------------------------------------------
		mAsciaTextureAtlas = new BitmapTextureAtlas(
				SceneManager.core.getTextureManager(), 128, 256, TextureOptions.BILINEAR);
		// Estraggo texture
		mAsciaTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
				mAsciaTextureAtlas, SceneManager.core, "ascia.png", 0, 0);
		mAsciaTextureAtlas.load();
		//metto la texture alla posizione desiderata
		ascia=new Sprite(20f, 20f, mAsciaTextureRegion, SceneManager.core.getVertexBufferObjectManager())
		{
			boolean mGrabbed = false;
			@Override
			public boolean onAreaTouched(final TouchEvent pSceneTouchEvent,
					final float pTouchAreaLocalX, final float pTouchAreaLocalY)
			{
				switch (pSceneTouchEvent.getAction()) {
				case TouchEvent.ACTION_DOWN:
					// The piece is shown at 1.5x while it is held and returns to 1x on release.
					setScale(1.5f);
					mGrabbed = true;
					return true;
				case TouchEvent.ACTION_MOVE:
					if (mGrabbed) {
						// Offsetting by half the size keeps the sprite centred under the finger.
						// For example, a touch at (200,300) on a 64x128 sprite puts its top-left
						// corner at (168,236).
						setPosition(pSceneTouchEvent.getX() - (getWidth() / 2),pSceneTouchEvent.getY() - (ascia.getHeight() / 2));
						return true;
					}
					break;
				case TouchEvent.ACTION_UP:
					if (mGrabbed) {
						mGrabbed = false;
						setScale(1f);
						return true;
					}
				}
				return false;
			}
		};
		ascia.setBlendFunction(GLES20.GL_SRC_ALPHA,GLES20.GL_ONE_MINUS_SRC_ALPHA);
		scene.attachChild(ascia);
		// ascia, ascia1 and scudo only move and scale themselves. No puzzle state reads their
		// positions.
		scene.registerTouchArea(ascia);
		ascia.setZIndex(8);

		//----------------------------------------------------------------------------------------------------------------
		// ASCIA1----------------------------------------------------------------------------------------------------------
		mAscia1TextureAtlas = new BitmapTextureAtlas(
				SceneManager.core.getTextureManager(), 256, 256, TextureOptions.BILINEAR);
		// Estraggo texture
		mAscia1TextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
				mAscia1TextureAtlas, SceneManager.core, "ascia1.png", 0, 0);
		mAscia1TextureAtlas.load();
		//metto la texture alla posizione desiderata
		ascia1=new Sprite(380f, 40f, mAscia1TextureRegion, SceneManager.core.getVertexBufferObjectManager())
		{
			boolean mGrabbed = false;
			@Override
			public boolean onAreaTouched(final TouchEvent pSceneTouchEvent,
					final float pTouchAreaLocalX, final float pTouchAreaLocalY)
			{
				switch (pSceneTouchEvent.getAction()) {
				case TouchEvent.ACTION_DOWN:
					setScale(1.5f);
					mGrabbed = true;
					return true;
				case TouchEvent.ACTION_MOVE:
					if (mGrabbed) {
						setPosition(pSceneTouchEvent.getX() - (getWidth() / 2),pSceneTouchEvent.getY() - (ascia1.getHeight() / 2));
						return true;
					}
					break;
				case TouchEvent.ACTION_UP:
					if (mGrabbed) {
						mGrabbed = false;
						setScale(1f);
						return true;
					}
				}
				return false;
			}
		};
		ascia1.setBlendFunction(GLES20.GL_SRC_ALPHA,GLES20.GL_ONE_MINUS_SRC_ALPHA);
		scene.attachChild(ascia1);
		scene.registerTouchArea(ascia1);
		ascia1.setZIndex(8);
		//----------------------------------------------------------------------------------------------------------------
		// SCUDO----------------------------------------------------------------------------------------------------------
		mScudoTextureAtlas = new BitmapTextureAtlas(
				SceneManager.core.getTextureManager(), 128, 128, TextureOptions.BILINEAR);
		// Estraggo texture
		mScudoTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
				mScudoTextureAtlas, SceneManager.core, "scudo.png", 0, 0);
		mScudoTextureAtlas.load();
		//metto la texture alla posizione desiderata
		scudo=new Sprite(380f, 420f, mScudoTextureRegion, SceneManager.core.getVertexBufferObjectManager())
		{
			boolean mGrabbed = false;
			@Override
			public boolean onAreaTouched(final TouchEvent pSceneTouchEvent,
					final float pTouchAreaLocalX, final float pTouchAreaLocalY)
			{
				switch (pSceneTouchEvent.getAction()) {
				case TouchEvent.ACTION_DOWN:
					setScale(1.5f);
					mGrabbed = true;
					return true;
				case TouchEvent.ACTION_MOVE:
					if (mGrabbed) {
						setPosition(pSceneTouchEvent.getX() - (getWidth() / 2),pSceneTouchEvent.getY() - (scudo.getHeight() / 2));
						return true;
					}
					break;
				case TouchEvent.ACTION_UP:
					if (mGrabbed) {
						mGrabbed = false;
						setScale(1f);
						return true;
					}
				}
				return false;
			}
		};
		scudo.setBlendFunction(GLES20.GL_SRC_ALPHA,GLES20.GL_ONE_MINUS_SRC_ALPHA);
		scene.attachChild(scudo);
		scene.registerTouchArea(scudo);
		scudo.setZIndex(8);
		//----------------------------------------------------------------------------------------------------------------
		// OMBRA----------------------------------------------------------------------------------------------------------
		mOmbraTA = new BitmapTextureAtlas(
				SceneManager.core.getTextureManager(), 256, 512, TextureOptions.BILINEAR);
		// Estraggo texture
		mOmbraTR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
				mOmbraTA, SceneManager.core, "ombra.png", 0, 0);
		mOmbraTA.load();
		//metto la texture alla posizione desiderata
		ombra=new Sprite(100f, 140f, mOmbraTR, SceneManager.core.getVertexBufferObjectManager())
		{
			boolean mGrabbed = false;
			@Override
			public boolean onAreaTouched(final TouchEvent pSceneTouchEvent,
					final float pTouchAreaLocalX, final float pTouchAreaLocalY)
			{
				switch (pSceneTouchEvent.getAction()) {
				case TouchEvent.ACTION_DOWN:
					// The grey tint is applied on every press and is never reset to white.
					setColor(0.5f, 0.5f, 0.5f);
					// ombra only becomes tappable inside checkfinito, so finito already holds
					// here. Each of the first three taps plays playVetro and sparkles centred on
					// ombra, coloured by rotto through changecolor: 0 is pink, 1 red and 2 yellow.
					if (finito && rotto<3) {
						SuoniSingleton.getInstance().playVetro();
						stars(ombra.getWidth()/2, ombra.getHeight()/2, ombra,rotto,8f,100f,300);
						rotto++;
						if (rotto==1) {
							crack.setAlpha(0.5f);
						}
						if (rotto==2){
							crack.setAlpha(1f);
						}
						return true;
					}else if(rotto==3){
						SuoniSingleton.getInstance().playCampanelle();
						specchio.registerEntityModifier(new FadeOutModifier(1f));
						ombra.registerEntityModifier(new FadeOutModifier(1f));
						// Index 6 selects the seventh colour in changecolor, which is different
						// from the six used for the pieces.
						stars(200, 200, ombra,6,8f,100f,300);
						crack.setAlpha(0f);
						rotto++;
						scene.unregisterTouchArea(ombra);
						scene.registerTouchArea(door1);
					}
					mGrabbed = true;
					return true;
				case TouchEvent.ACTION_UP:
					if (mGrabbed) {
						mGrabbed = false;
						return true;
					}
				}
				return false;
			}
		};
		ombra.setBlendFunction(GLES20.GL_SRC_ALPHA,GLES20.GL_ONE_MINUS_SRC_ALPHA);
		scene.attachChild(ombra);
		// ombra starts invisible. checkfinito sets its alpha to 1 and registers its touch area,
		// which load never does.
		ombra.setAlpha(0f);
		ombra.setZIndex(7);
		//----------------------------------------------------------------------------------------------------------------
		// S----------------------------------------------------------------------------------------------------------
		mSTA = new BitmapTextureAtlas(
				SceneManager.core.getTextureManager(), 128, 128, TextureOptions.BILINEAR);
		// Estraggo texture
		mSTR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
				mSTA, SceneManager.core, "s1.png", 0, 0);
		mSTA.load();
		//metto la texture alla posizione desiderata
		s=new Sprite(380f, 420f, mSTR, SceneManager.core.getVertexBufferObjectManager())
		{
			boolean mGrabbed = false;
			@Override
			public boolean onAreaTouched(final TouchEvent pSceneTouchEvent,
					final float pTouchAreaLocalX, final float pTouchAreaLocalY)
			{
				switch (pSceneTouchEvent.getAction()) {
				case TouchEvent.ACTION_DOWN:
					mGrabbed = true;
					return true;
				case TouchEvent.ACTION_MOVE:
					if (mGrabbed) {
						setPosition(pSceneTouchEvent.getX() - (getWidth() / 2),pSceneTouchEvent.getY() - (getHeight() / 2));
						return true;
					}
					break;
				case TouchEvent.ACTION_UP:
					if (mGrabbed) {
						// On release, every piece is checked, not only this one, and then the
						// completion test runs. The order matters because checkfinito reads the
						// spostamento that verificaCollisione has just raised.
						verificaCollisione();
						checkfinito();
						mGrabbed = false;
						return true;
					}
				}
				return false;
			}
		};
		s.setBlendFunction(GLES20.GL_SRC_ALPHA,GLES20.GL_ONE_MINUS_SRC_ALPHA);
		scene.attachChild(s);
		scene.registerTouchArea(s);
		s.setZIndex(7);
		//----------------------------------------------------------------------------------------------------------------
		// SPECCHIO----------------------------------------------------------------------------------------------------------
		mSpecchioTA = new BitmapTextureAtlas(
				SceneManager.core.getTextureManager(), 512, 512, TextureOptions.BILINEAR);
		// Estraggo texture
		mSpecchioTR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
				mSpecchioTA, SceneManager.core, "specchio.png", 0, 0);
		mSpecchioTA.load();
		//metto la texture alla posizione desiderata
		specchio=new Sprite(70f, 70f, mSpecchioTR, SceneManager.core.getVertexBufferObjectManager())
		{
			boolean mGrabbed = false;
			@Override
			public boolean onAreaTouched(final TouchEvent pSceneTouchEvent,
					final float pTouchAreaLocalX, final float pTouchAreaLocalY)
			{
				switch (pSceneTouchEvent.getAction()) {
				case TouchEvent.ACTION_DOWN:
					setColor(0.5f, 0.5f, 0.5f);
					mGrabbed = true;
					return true;
				case TouchEvent.ACTION_UP:
					if (mGrabbed) {
						mGrabbed = false;
						return true;
					}
				}
				return false;
			}
		};
		specchio.setBlendFunction(GLES20.GL_SRC_ALPHA,GLES20.GL_ONE_MINUS_SRC_ALPHA);
		scene.attachChild(specchio);
		specchio.setZIndex(5);
		//----------------------------------------------------------------------------------------------------------------
		// PALO----------------------------------------------------------------------------------------------------------
		mpaloTA = new BitmapTextureAtlas(
				SceneManager.core.getTextureManager(), 512, 512, TextureOptions.BILINEAR);
		// Estraggo texture
		mPaloTR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
				mpaloTA, SceneManager.core, "palo.png", 0, 0);
		mpaloTA.load();
		//metto la texture alla posizione desiderata
		palo=new Sprite(100f, 100f, mPaloTR, SceneManager.core.getVertexBufferObjectManager());
		palo.setBlendFunction(GLES20.GL_SRC_ALPHA,GLES20.GL_ONE_MINUS_SRC_ALPHA);
		scene.attachChild(palo);
		palo.setZIndex(6);
		//----------------------------------------------------------------------------------------------------------------
		// S2----------------------------------------------------------------------------------------------------------
		mS2TA = new BitmapTextureAtlas(
				SceneManager.core.getTextureManager(), 64, 64, TextureOptions.BILINEAR);
		// Estraggo texture
		mS2TR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
				mS2TA, SceneManager.core, "s2.png", 0, 0);
		mS2TA.load();
		//metto la texture alla posizione desiderata
		s2=new Sprite(20f, 20f, mS2TR, SceneManager.core.getVertexBufferObjectManager())
		{
			boolean mGrabbed = false;
			@Override
			public boolean onAreaTouched(final TouchEvent pSceneTouchEvent,
					final float pTouchAreaLocalX, final float pTouchAreaLocalY)
			{
				switch (pSceneTouchEvent.getAction()) {
				case TouchEvent.ACTION_DOWN:
					// Only s2 turns grey while held. s2 through s6 are set back to white on
					// release.
					setColor(0.5f, 0.5f, 0.5f);
					mGrabbed = true;
					return true;
				case TouchEvent.ACTION_MOVE:
					if (mGrabbed) {
						setPosition(pSceneTouchEvent.getX() - (getWidth() / 2),pSceneTouchEvent.getY() - (getHeight() / 2));
						return true;
					}
					break;
				case TouchEvent.ACTION_UP:
					if (mGrabbed) {
						verificaCollisione();
						checkfinito();
						setColor(1f, 1f, 1f);
						mGrabbed = false;
						return true;
					}
				}
				return false;
			}
		};
		s2.setBlendFunction(GLES20.GL_SRC_ALPHA,GLES20.GL_ONE_MINUS_SRC_ALPHA);
		scene.attachChild(s2);
		scene.registerTouchArea(s2);
		s2.setZIndex(7);
		//----------------------------------------------------------------------------------------------------------------
		// S3----------------------------------------------------------------------------------------------------------
		mS3TA = new BitmapTextureAtlas(
				SceneManager.core.getTextureManager(), 64, 256, TextureOptions.BILINEAR);
		// Estraggo texture
		mS3TR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
				mS3TA, SceneManager.core, "s3.png", 0, 0);
		mS3TA.load();
		//metto la texture alla posizione desiderata
		s3=new Sprite(20f, 220f, mS3TR, SceneManager.core.getVertexBufferObjectManager())
		{
			boolean mGrabbed = false;
			@Override
			public boolean onAreaTouched(final TouchEvent pSceneTouchEvent,
					final float pTouchAreaLocalX, final float pTouchAreaLocalY)
			{
				switch (pSceneTouchEvent.getAction()) {
				case TouchEvent.ACTION_DOWN:
					mGrabbed = true;
					return true;
				case TouchEvent.ACTION_MOVE:
					if (mGrabbed) {
						setPosition(pSceneTouchEvent.getX() - (getWidth() / 2),pSceneTouchEvent.getY() - (getHeight() / 2));
						return true;
					}
					break;
				case TouchEvent.ACTION_UP:
					if (mGrabbed) {
						verificaCollisione();
						checkfinito();
						setColor(1f, 1f, 1f);
						mGrabbed = false;
						return true;
					}
				}
				return false;
			}
		};
		s3.setBlendFunction(GLES20.GL_SRC_ALPHA,GLES20.GL_ONE_MINUS_SRC_ALPHA);
		scene.attachChild(s3);
		scene.registerTouchArea(s3);
		s3.setZIndex(7);
		//----------------------------------------------------------------------------------------------------------------
		// S4----------------------------------------------------------------------------------------------------------
		mS4TA = new BitmapTextureAtlas(
				SceneManager.core.getTextureManager(), 64, 256, TextureOptions.BILINEAR);
		// Estraggo texture
		mS4TR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
				mS4TA, SceneManager.core, "s4.png", 0, 0);
		mS4TA.load();
		//metto la texture alla posizione desiderata
		s4=new Sprite(370f, 40f, mS4TR, SceneManager.core.getVertexBufferObjectManager())
		{
			boolean mGrabbed = false;
			@Override
			public boolean onAreaTouched(final TouchEvent pSceneTouchEvent,
					final float pTouchAreaLocalX, final float pTouchAreaLocalY)
			{
				switch (pSceneTouchEvent.getAction()) {
				case TouchEvent.ACTION_DOWN:
					mGrabbed = true;
					return true;
				case TouchEvent.ACTION_MOVE:
					if (mGrabbed) {
						setPosition(pSceneTouchEvent.getX() - (getWidth() / 2),pSceneTouchEvent.getY() - (getHeight() / 2));
						return true;
					}
					break;
				case TouchEvent.ACTION_UP:
					if (mGrabbed) {
						verificaCollisione();
						checkfinito();
						setColor(1f, 1f, 1f);
						mGrabbed = false;
						return true;
					}
				}
				return false;
			}
		};
		s4.setBlendFunction(GLES20.GL_SRC_ALPHA,GLES20.GL_ONE_MINUS_SRC_ALPHA);
		scene.attachChild(s4);
		scene.registerTouchArea(s4);
		s4.setZIndex(7);

		//----------------------------------------------------------------------------------------------------------------
		// S5----------------------------------------------------------------------------------------------------------
		mS5TA = new BitmapTextureAtlas(
				SceneManager.core.getTextureManager(), 256, 64, TextureOptions.BILINEAR);
		// Estraggo texture
		mS5TR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
				mS5TA, SceneManager.core, "s5.png", 0, 0);
		mS5TA.load();
		//metto la texture alla posizione desiderata
		s5=new Sprite(350f, 420f, mS5TR, SceneManager.core.getVertexBufferObjectManager())
		{
			boolean mGrabbed = false;
			@Override
			public boolean onAreaTouched(final TouchEvent pSceneTouchEvent,
					final float pTouchAreaLocalX, final float pTouchAreaLocalY)
			{
				switch (pSceneTouchEvent.getAction()) {
				case TouchEvent.ACTION_DOWN:
					mGrabbed = true;
					return true;
				case TouchEvent.ACTION_MOVE:
					if (mGrabbed) {
						setPosition(pSceneTouchEvent.getX() - (getWidth()/2),pSceneTouchEvent.getY() - (getHeight()/2));
						return true;
					}
					break;
				case TouchEvent.ACTION_UP:
					if (mGrabbed) {
						verificaCollisione();
						checkfinito();
						setColor(1f, 1f, 1f);
						mGrabbed = false;
						return true;
					}
				}
				return false;
			}
		};
		s5.setBlendFunction(GLES20.GL_SRC_ALPHA,GLES20.GL_ONE_MINUS_SRC_ALPHA);
		scene.attachChild(s5);
		scene.registerTouchArea(s5);
		// s5 sits at z 6, so it draws under the other pieces, which are at 7.
		s5.setZIndex(6);

		//----------------------------------------------------------------------------------------------------------------
		// S6----------------------------------------------------------------------------------------------------------
		mS6TA = new BitmapTextureAtlas(
				SceneManager.core.getTextureManager(), 128, 64, TextureOptions.BILINEAR);
		// Estraggo texture
		mS6TR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
				mS6TA, SceneManager.core, "s6.png", 0, 0);
		mS6TA.load();
		//metto la texture alla posizione desiderata
		s6=new Sprite(30f, 420f, mS6TR, SceneManager.core.getVertexBufferObjectManager())
		{
			boolean mGrabbed = false;
			@Override
			public boolean onAreaTouched(final TouchEvent pSceneTouchEvent,
					final float pTouchAreaLocalX, final float pTouchAreaLocalY)
			{
				switch (pSceneTouchEvent.getAction()) {
				case TouchEvent.ACTION_DOWN:
					mGrabbed = true;
					return true;
				case TouchEvent.ACTION_MOVE:
					if (mGrabbed) {
						setPosition(pSceneTouchEvent.getX() - (getWidth()/2),pSceneTouchEvent.getY() - (getHeight()/2));
						return true;
					}
					break;
				case TouchEvent.ACTION_UP:
					if (mGrabbed) {
						verificaCollisione();
						checkfinito();
						setColor(1f, 1f, 1f);
						mGrabbed = false;
						return true;
					}
				}
				return false;
			}
		};
		s6.setBlendFunction(GLES20.GL_SRC_ALPHA,GLES20.GL_ONE_MINUS_SRC_ALPHA);
		scene.attachChild(s6);
		scene.registerTouchArea(s6);
		s6.setZIndex(7);


		//----------------------------------------------------------------------------------------------------------------
		// M1----------------------------------------------------------------------------------------------------------
		m1TA = new BitmapTextureAtlas(
				SceneManager.core.getTextureManager(), 32, 32, TextureOptions.BILINEAR);
		// Estraggo texture
		m1TR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
				m1TA, SceneManager.core, "1.png", 0, 0);
		m1TA.load();
		//metto la texture alla posizione desiderata
		m1=new Sprite(240f, 490f, m1TR, SceneManager.core.getVertexBufferObjectManager());
		m1.setBlendFunction(GLES20.GL_SRC_ALPHA,GLES20.GL_ONE_MINUS_SRC_ALPHA);
		scene.attachChild(m1);
		m1.setZIndex(7);
		//----------------------------------------------------------------------------------------------------------------
		// M2----------------------------------------------------------------------------------------------------------
		m2TA = new BitmapTextureAtlas(
				SceneManager.core.getTextureManager(), 32, 32, TextureOptions.BILINEAR);
		// Estraggo texture
		m2TR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
				m2TA, SceneManager.core, "2.png", 0, 0);
		m2TA.load();
		//metto la texture alla posizione desiderata
		m2=new Sprite(240f, 530f, m2TR, SceneManager.core.getVertexBufferObjectManager());
		m2.setBlendFunction(GLES20.GL_SRC_ALPHA,GLES20.GL_ONE_MINUS_SRC_ALPHA);
		scene.attachChild(m2);
		m2.setZIndex(7);
		//----------------------------------------------------------------------------------------------------------------
		// M3----------------------------------------------------------------------------------------------------------
		m3TA = new BitmapTextureAtlas(
				SceneManager.core.getTextureManager(), 32, 32, TextureOptions.BILINEAR);
		// Estraggo texture
		m3TR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
				m3TA, SceneManager.core, "3.png", 0, 0);
		m3TA.load();
		//metto la texture alla posizione desiderata
		m3=new Sprite(190f, 570f, m3TR, SceneManager.core.getVertexBufferObjectManager());
		m3.setBlendFunction(GLES20.GL_SRC_ALPHA,GLES20.GL_ONE_MINUS_SRC_ALPHA);
		scene.attachChild(m3);
		m3.setZIndex(7);
		//----------------------------------------------------------------------------------------------------------------
		// M4----------------------------------------------------------------------------------------------------------
		m4TA = new BitmapTextureAtlas(
				SceneManager.core.getTextureManager(), 32, 32, TextureOptions.BILINEAR);
		// Estraggo texture
		m4TR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
				m4TA, SceneManager.core, "4.png", 0, 0);
		m4TA.load();
		//metto la texture alla posizione desiderata
		m4=new Sprite(324f, 570f, m4TR, SceneManager.core.getVertexBufferObjectManager());
		m4.setBlendFunction(GLES20.GL_SRC_ALPHA,GLES20.GL_ONE_MINUS_SRC_ALPHA);
		scene.attachChild(m4);
		m4.setZIndex(7);
		//----------------------------------------------------------------------------------------------------------------
		// M5----------------------------------------------------------------------------------------------------------
		m5TA = new BitmapTextureAtlas(
				SceneManager.core.getTextureManager(), 32, 32, TextureOptions.BILINEAR);
		// Estraggo texture
		m5TR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
				m5TA, SceneManager.core, "5.png", 0, 0);
		m5TA.load();
		//metto la texture alla posizione desiderata
		m5=new Sprite(180f, 490f, m5TR, SceneManager.core.getVertexBufferObjectManager());
		m5.setBlendFunction(GLES20.GL_SRC_ALPHA,GLES20.GL_ONE_MINUS_SRC_ALPHA);
		scene.attachChild(m5);
		m5.setZIndex(7);
		//----------------------------------------------------------------------------------------------------------------
		// M6----------------------------------------------------------------------------------------------------------
		m6TA = new BitmapTextureAtlas(
				SceneManager.core.getTextureManager(), 32, 32, TextureOptions.BILINEAR);
		// Estraggo texture
		m6TR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
				m6TA, SceneManager.core, "6.png", 0, 0);
		m6TA.load();
		//metto la texture alla posizione desiderata
		m6=new Sprite(324f, 490f, m6TR, SceneManager.core.getVertexBufferObjectManager());
		m6.setBlendFunction(GLES20.GL_SRC_ALPHA,GLES20.GL_ONE_MINUS_SRC_ALPHA);
		scene.attachChild(m6);
		m6.setZIndex(7);
		//----------------------------------------------------------------------------------------------------------------
		// CRACK----------------------------------------------------------------------------------------------------------
		crackTA = new BitmapTextureAtlas(
				SceneManager.core.getTextureManager(), 512, 512, TextureOptions.BILINEAR);
		// Estraggo texture
		crackTR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
				crackTA, SceneManager.core, "crack.png", 0, 0);
		crackTA.load();
		//metto la texture alla posizione desiderata
		crack=new Sprite(70f, 70f, crackTR, SceneManager.core.getVertexBufferObjectManager());
		crack.setBlendFunction(GLES20.GL_SRC_ALPHA,GLES20.GL_ONE_MINUS_SRC_ALPHA);
		scene.attachChild(crack);
		crack.setZIndex(9);
		crack.setAlpha(0f);

		//----------------------------------------------------------------------------------------------------------------
		// Cambiamo il percorso di base per risorse.
		BitmapTextureAtlasTextureRegionFactory
		.setAssetBasePath("gfx/");
		//porta nera
		mdoor2TA= new BitmapTextureAtlas(SceneManager.core.getTextureManager(),
				216, 512, TextureOptions.BILINEAR);
		// The base path has just been changed to gfx/, and it stays that way after load because
		// the factory holds it as a static setting.
		mdoor2TR= BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(mdoor2TA, SceneManager.core,
						"portanera2.png", 0, 0);
		mdoor2TA.load();
		// door2 lies under door1 (z 1 against 2) and gets its touch area only when door1 is tapped
		// open.
		door2= new Sprite(155f, 120f, mdoor2TR,
				SceneManager.core.getVertexBufferObjectManager()) {
			boolean mGrabbed = false;
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {

				switch (pSceneTouchEvent.getAction()) {
				case TouchEvent.ACTION_DOWN:
					mGrabbed = true;

					SuoniSingleton.getInstance().playPassi();

					// nextLevel unloads this scene from inside this handler, so nothing after it
					// uses scene state.
					nextLevel();
					return true;
				case TouchEvent.ACTION_MOVE:
					if (mGrabbed) {
						return true;
					}
					break;
				case TouchEvent.ACTION_UP:
					if (mGrabbed) {
						mGrabbed = false;
						return true;
					}
				}
				return false;
			}
		};

		door2.setBlendFunction(GLES20.GL_SRC_ALPHA,
				GLES20.GL_ONE_MINUS_SRC_ALPHA);
		door2.setZIndex(1);
		scene.attachChild(door2);
		//-------------------------------------------------
		scene.setTouchAreaBindingOnActionDownEnabled(true);
		// Applies all the z indices set above. Without this call, children draw in the order they
		// were attached.
		scene.sortChildren();
		scene.setTouchAreaBindingOnActionMoveEnabled(true);
	}

	/**
	 * Runs after every piece drop but acts only when spostamento is 6. Each piece loses its touch
	 * area as it snaps, so after the sixth snap no drop handler is left to call this again.
	 */
	private void checkfinito() {
		if (spostamento==6) {
			finito=true;
			SuoniSingleton.getInstance().playCampanelle();
			ParticlesSingleton.getInstance().fineScheletro(130, 150, 80,palo,8);
			palo.registerEntityModifier(new FadeOutModifier(1f));
			// ombra appears at once while the pieces, markers and palo fade over 1 second. Opening
			// the ombra touch area starts the tap sequence.
			ombra.setAlpha(1f);
			s.registerEntityModifier(new FadeOutModifier(1f));
			s2.registerEntityModifier(new FadeOutModifier(1f));
			s3.registerEntityModifier(new FadeOutModifier(1f));
			s4.registerEntityModifier(new FadeOutModifier(1f));
			s5.registerEntityModifier(new FadeOutModifier(1f));
			s6.registerEntityModifier(new FadeOutModifier(1f));
			m1.registerEntityModifier(new FadeOutModifier(1f));
			m2.registerEntityModifier(new FadeOutModifier(1f));
			m3.registerEntityModifier(new FadeOutModifier(1f));
			m4.registerEntityModifier(new FadeOutModifier(1f));
			m5.registerEntityModifier(new FadeOutModifier(1f));
			m6.registerEntityModifier(new FadeOutModifier(1f));
			scene.registerTouchArea(ombra);
		}
	}

	/**
	 * Tests the pieces in order, and each test needs spostamento to equal that piece's index, so a
	 * piece snaps only after all earlier pieces have. Because the count rises during the same
	 * pass, one call can snap several pieces. For example, if s2 already rests near (265,220) when
	 * s snaps, s2 snaps in that call too.
	 */
	private void verificaCollisione() {
		if (checkOK(s,posizioneFinaleRX[0],posizioneFinaleRY[0])&&spostamento==0) {
			// stars and changecolor both get the count before it is incremented. So the piece at
			// index k sparkles in the same colour its marker turns: pink for s, red for s2, and so
			// on.
			stars(s.getX(), s.getY(), s.getParent(),spostamento,8f,30,30);
			SuoniSingleton.getInstance().playAggancio();
			// The marker animation lasts 6 seconds in total: 2 s going from white to the piece
			// colour, then 2 s growing to 2x and 2 s shrinking back to 1x.
			m1.registerEntityModifier(new SequenceEntityModifier(new ColorModifier(2, Color.WHITE, changecolor(spostamento)), new ScaleModifier(2, 1, 2), new ScaleModifier(2, 2, 1)));
			spostamento++;
			// Placing the piece exactly on its target and removing its touch area locks it in
			// place for the rest of the scene.
			s.setPosition(posizioneFinaleRX[0], posizioneFinaleRY[0]);
			scene.unregisterTouchArea(s);
		}
		if (checkOK(s2,posizioneFinaleRX[1],posizioneFinaleRY[1])&&spostamento==1) {
			stars(s2.getX(), s2.getY(), s2.getParent(),spostamento,8f,30,30);
			SuoniSingleton.getInstance().playAggancio();
			m2.registerEntityModifier(new SequenceEntityModifier(new ColorModifier(2, Color.WHITE, changecolor(spostamento)), new ScaleModifier(2, 1, 2), new ScaleModifier(2, 2, 1)));
			spostamento++;
			s2.setPosition(posizioneFinaleRX[1], posizioneFinaleRY[1]);
			scene.unregisterTouchArea(s2);
		}
		if (checkOK(s3,posizioneFinaleRX[2],posizioneFinaleRY[2])&&spostamento==2) {
			stars(s3.getX(), s3.getY(), s3.getParent(),spostamento,8f,30,30);
			SuoniSingleton.getInstance().playAggancio();
			m3.registerEntityModifier(new SequenceEntityModifier(new ColorModifier(2, Color.WHITE, changecolor(spostamento)), new ScaleModifier(2, 1, 2), new ScaleModifier(2, 2, 1)));
			spostamento++;
			s3.setPosition(posizioneFinaleRX[2], posizioneFinaleRY[2]);
			scene.unregisterTouchArea(s3);
		}
		if (checkOK(s4,posizioneFinaleRX[3],posizioneFinaleRY[3])&&spostamento==3) {
			stars(s4.getX(), s4.getY(), s4.getParent(),spostamento,8f,30,30);
			SuoniSingleton.getInstance().playAggancio();
			m4.registerEntityModifier(new SequenceEntityModifier(new ColorModifier(2, Color.WHITE, changecolor(spostamento)), new ScaleModifier(2, 1, 2), new ScaleModifier(2, 2, 1)));
			spostamento++;
			s4.setPosition(posizioneFinaleRX[3], posizioneFinaleRY[3]);
			scene.unregisterTouchArea(s4);
		}
		if (checkOK(s5,posizioneFinaleRX[4],posizioneFinaleRY[4])&&spostamento==4) {
			stars(s5.getX(), s5.getY(), s5.getParent(),spostamento,8f,30,30);
			SuoniSingleton.getInstance().playAggancio();
			m5.registerEntityModifier(new SequenceEntityModifier(new ColorModifier(2, Color.WHITE, changecolor(spostamento)), new ScaleModifier(2, 1, 2), new ScaleModifier(2, 2, 1)));
			spostamento++;
			s5.setPosition(posizioneFinaleRX[4], posizioneFinaleRY[4]);
			scene.unregisterTouchArea(s5);
		}
		if (checkOK(s6,posizioneFinaleRX[5],posizioneFinaleRY[5])&&spostamento==5) {
			stars(s6.getX(), s6.getY(), s6.getParent(),spostamento,8f,30,30);
			SuoniSingleton.getInstance().playAggancio();
			m6.registerEntityModifier(new SequenceEntityModifier(new ColorModifier(2, Color.WHITE, changecolor(spostamento)), new ScaleModifier(2, 1, 2), new ScaleModifier(2, 2, 1)));
			spostamento++;
			s6.setPosition(posizioneFinaleRX[5], posizioneFinaleRY[5]);
			scene.unregisterTouchArea(s6);
		}
	}
	/**
	 * The intervals are open on both axes. For target (220,146), a piece at (210,150) passes
	 * because 205<210<235 and 131<150<161, but a piece at exactly x 235 fails. The parameter s
	 * hides the field of the same name.
	 */
	private boolean checkOK(Sprite s, int x, int y) {
		return (s.getX()>x-deltaX&&s.getX()<x+deltaX&&s.getY()>y-deltaY&&s.getY()<y+deltaY);
	}

	/**
	 * Indexes 0 to 5 match the six pieces, and 6 is used for the last ombra tap. Any other index
	 * leaves colore unchanged, so the method returns the last colour chosen, or null if none has
	 * been chosen yet.
	 */
	private Color changecolor(int i) {
		switch (i) {
		case 0:colore=new Color(Color.PINK);		
		break;
		case 1:colore=new Color(Color.RED);		
		break;
		case 2:colore=new Color(Color.YELLOW);		
		break;
		case 3:colore=new Color(Color.GREEN);		
		break;
		case 4:colore=new Color(Color.CYAN);		
		break;
		case 5:colore=new Color(Color.WHITE);		
		break;
		case 6:colore=new Color(0.8039216f,0.84313726f,0.88235295f);		
		break;
		default:
			break;
		}
		return colore;
	}
	/**
	 * Overwrites the shared colore from index i. It then passes the position, target, that colour,
	 * min, max, pmax and this scene to ParticlesSingleton.stars2.
	 */
	private void stars(float posX,float posY,IEntity target, int i,float min, float max,int pmax){
		colore=changecolor(i);
		ParticlesSingleton.getInstance().stars2(posX, posY, target, colore, min, max, pmax, scene,8);
	}

	//Esecuzione
	@Override
	public Scene run() {
		// Returns the scene built by load. Before the first load it returns null.
		return scene;
	}

	//Unload della scena
	@Override
	public void unload() {
		// Needs load to have run, since every atlas field is dereferenced here. The background
		// texture is released through its stored region.
		scene.unregisterTouchArea(scudo);
		mBackgroundTextureRegion.getTexture().unload();
		mDoor1TextureAtlas.unload();
		mAsciaTextureAtlas.unload();
		mAscia1TextureAtlas.unload();
		mScudoTextureAtlas.unload();
		mOmbraTA.unload();
		mSTA.unload();
		mSpecchioTA.unload();
		mpaloTA.unload();
		mS2TA.unload();
		mS3TA.unload();
		mS4TA.unload();
		mS5TA.unload();
		mS6TA.unload();
		m1TA.unload();
		m2TA.unload();
		m3TA.unload();
		m4TA.unload();
		m5TA.unload();
		m6TA.unload();
		crackTA.unload();
		mdoor2TA.unload();
		// The isDisposed check lets unload run again on a scene that is already disposed without
		// disposing it twice.
		if (!scene.isDisposed())
			scene.dispose();
	}

	/**
	 * Runs in this order: ask SceneManager to load scene NUM_SCENA, record the level with
	 * Utility.setNextLevel, then release this scene's textures and dispose it.
	 */
	private void nextLevel(){
		SceneManager.loadScene(NUM_SCENA);
		Utility.setNextLevel(NUM_SCENA);
		unload();
	}
}
