/*
 * Builds and runs a portrait game's main menu on AndEngine: the engine calls
 * onCreateEngineOptions, then onCreateResources to load textures, music and font, then
 * onCreateScene to assemble a parallax background, animated buttons and two particle systems.
 * onAreaTouched turns button taps into scene changes through SceneManager or into sound and
 * vibration toggles saved through Utility, while onBackPressed uses a two-press window to leave a
 * level or quit. Static fields (engine, istanza, tracker, sottofondo, cb, inMenu) share this
 * activity's state with other scenes. The banner, interstitial and Chartboost are set up in
 * onSetContentView, and cb must exist before onStart, onStop, onBackPressed and onDestroy use it.
 */
package com.quavetia.camille.irelia;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.vallalor.darius.common.Costanti;
import com.vallalor.darius.common.ParticlesSingleton;
import com.vallalor.darius.common.SceneManager;
import com.vallalor.darius.common.SuoniSingleton;
import com.vallalor.darius.common.Utility;
import com.vallalor.darius.scene.ContinueMenu;
import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.IOException;
import java.util.GregorianCalendar;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

import org.andengine.audio.music.Music;
import org.andengine.audio.music.MusicFactory;
import org.andengine.engine.Engine;
import org.andengine.engine.camera.Camera;
import org.andengine.engine.options.EngineOptions;
import org.andengine.engine.options.ScreenOrientation;
import org.andengine.engine.options.resolutionpolicy.FillResolutionPolicy;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.ParallelEntityModifier;
import org.andengine.entity.modifier.PathModifier;
import org.andengine.entity.modifier.RotationModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.particle.SpriteParticleSystem;
import org.andengine.entity.particle.emitter.CircleParticleEmitter;
import org.andengine.entity.particle.initializer.AccelerationParticleInitializer;
import org.andengine.entity.particle.initializer.ColorParticleInitializer;
import org.andengine.entity.particle.initializer.GravityParticleInitializer;
import org.andengine.entity.particle.initializer.VelocityParticleInitializer;
import org.andengine.entity.particle.modifier.AlphaParticleModifier;
import org.andengine.entity.particle.modifier.ColorParticleModifier;
import org.andengine.entity.particle.modifier.ExpireParticleInitializer;
import org.andengine.entity.particle.modifier.RotationParticleModifier;
import org.andengine.entity.particle.modifier.ScaleParticleModifier;
import org.andengine.entity.scene.IOnAreaTouchListener;
import org.andengine.entity.scene.ITouchArea;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.scene.background.AutoParallaxBackground;
import org.andengine.entity.scene.background.ParallaxBackground;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.input.sensor.acceleration.IAccelerationListener;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.font.FontFactory;
import org.andengine.opengl.texture.ITexture;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.opengl.view.RenderSurfaceView;
import org.andengine.ui.activity.SimpleLayoutGameActivity;
import org.andengine.util.modifier.IModifier;

/**
 * Activity hosting the menu scene; it also acts as the scene's area-touch listener, so every
 * sprite passed to registerTouchArea reports to onAreaTouched.
 */
public class MainSplashscreen2 extends SimpleLayoutGameActivity implements IOnAreaTouchListener {

	/**
	 * Fixed camera size in scene units; FillResolutionPolicy stretches it to the screen, and the
	 * layout coordinates below assume 480 by 800.
	 */
	public static final int CAMERA_WIDTH = 480;
	public static final int CAMERA_HEIGHT = 800;

	/**
	 * Static copy of mEngine, assigned in onCreateResources for code that has no reference to this
	 * activity.
	 */
	public static Engine engine;
	/**
	 * True while the menu scene is shown; cleared when play or continue finishes its press
	 * animation, and read by onBackPressed to pick between leaving a level and quitting.
	 */
	static public boolean inMenu = true;
	/**
	 * showChartBoost does nothing while this is false.
	 */
	static boolean mostraChartboost = true;

	/**
	 * Set at the start of onCreateResources; the static showChartBoost posts to the UI thread
	 * through it, so that method needs resources to have been created first.
	 */
	public static MainSplashscreen2 istanza;
	/**
	 * Started in onCreate and stopped in onDestroy; onCreateScene and onResume log to it, so those
	 * depend on onCreate having run.
	 */
	public static GoogleAnalyticsTracker tracker;
	/**
	 * Kept after onCreateEngineOptions so playMusic and the music toggle can change the
	 * needs-sound flag later.
	 */
	public EngineOptions engineOptions;
	private Scene mScene;

	// ---------------------------------------------
	// VARIABLES
	// ---------------------------------------------

	private BitmapTextureAtlas mPlayTextureAtlas;
	private BitmapTextureAtlas mContinueTextureAtlas;
	private BitmapTextureAtlas mTitleTextureAtlas;

	private ITextureRegion mPlayTextureRegion;
	/**
	 * Two tiles side by side taken from continuenew.png; onCreateScene shows tile 1 when
	 * Utility.getNextLevel() is 0 and tile 0 otherwise.
	 */
	TiledTextureRegion mContinueTextureRegion;
	private ITextureRegion mTitleTextureRegion;

	private Sprite play;
	private Sprite title;
	private Sprite hint;
	private Sprite callrid;
	private BitmapTextureAtlas callridTA;
	private ITextureRegion callridTR;
	private BitmapTextureAtlas hintTA;
	private ITextureRegion hintTR;
	/**
	 * Two-tile buttons; music shows tile 1 when sound is on, while vibra shows tile 0 when
	 * vibration is on, the reverse mapping.
	 */
	AnimatedSprite continuetx;
	AnimatedSprite music;
	AnimatedSprite vibra;
	/**
	 * Two animation frames of the ghost sprite, cut from one 256 by 128 atlas.
	 */
	private TiledTextureRegion ghostTextureRegion;
	private BitmapTextureAtlas mpipiTexture;
	private BitmapTextureAtlas mParticleTextureAtlas;
	private BitmapTextureAtlas mParticleTextureAtlas1;

	private ITextureRegion mParticleTextureRegion;
	private ITextureRegion mParticleTextureRegion1;
	public Font mFont;

	private BitmapTextureAtlas mbackTextureAtlas;
	private BitmapTextureAtlas mnebbiaTextureAtlas;
	private BitmapTextureAtlas mnuvoleTextureAtlas;
	private ITextureRegion mParallaxLayerBack;
	private ITextureRegion mParallaxLayerFront;
	private ITextureRegion mParallaxLayerMid;

	/**
	 * Set either by onCreateScene or by firstRunPreferences; the getters and setters below read
	 * it, so one of these must run first.
	 */
	SharedPreferences mPrefs;
	ContinueMenu firstScreen;
	/**
	 * AdMob interstitial, first loaded in onSetContentView and reloaded after every
	 * showFullPageAD2 call.
	 */
	private InterstitialAd interstitial;
	/**
	 * Built once for the banner and reused for each interstitial load.
	 */
	AdRequest adRequest;
	AdView adView;
	int numRetry = 0;
	boolean firstRun = true;

	// ---------------------------------------------
	// CONSTRUTORS
	// ---------------------------------------------

	public static Chartboost cb;

	public MainSplashscreen2() {
	}

	// ---------------------------------------------
	// GAME SETUP
	// ---------------------------------------------

	@Override
	protected int getLayoutID() {
		return R.layout.xmllayoutexample;
	}

	@Override
	protected int getRenderSurfaceViewID() {
		return R.id.xmllayoutexample_rendersurfaceview;
	}

	/**
	 * Replaces the XML layout with a FrameLayout that holds the full-size render surface with the
	 * banner over it, then starts Chartboost and the first interstitial load; adRequest must be
	 * built before the interstitial reuses it.
	 */
	@Override
	protected void onSetContentView() {

		final FrameLayout frameLayout = new FrameLayout(this);
		final FrameLayout.LayoutParams frameLayoutLayoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);

		adView = new com.google.android.gms.ads.AdView(this);
		adView.setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER);
		adView.setAdUnitId(com.vallalor.darius.common.Costanti.ADMOB_ID);
		adRequest = new AdRequest.Builder()
		.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
		.build();
		// Start loading the ad in the background.
		adView.loadAd(adRequest);

		FrameLayout.LayoutParams adViewLayoutParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM
						| Gravity.CENTER);
				
		// Converts 50 dp to pixels for the current density; at density 1.5 this gives 75 px, so
		// the top margin is 75/2 = 37 by integer division.
		int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
		adViewLayoutParams.topMargin = height/2;
		// create surface view and ad view
		mRenderSurfaceView = new RenderSurfaceView(this);
		// The surface view draws through mEngine, which already exists at this point, and calls
		// back into this activity for the game lifecycle.
		mRenderSurfaceView.setRenderer(mEngine, this);
		// Copies the engine's surface layout params, cast to margin params, into FrameLayout
		// params so the surface can be added to the frame.
		FrameLayout.LayoutParams surfaceViewLayoutParams = new FrameLayout.LayoutParams(
				(ViewGroup.MarginLayoutParams) createSurfaceViewLayoutParams());

		// add surface view and ad view to the frame layout
		frameLayout.addView(mRenderSurfaceView, surfaceViewLayoutParams);
		// Added after the surface, so the FrameLayout draws the banner on top of the game.
		frameLayout.addView(adView, adViewLayoutParams);

		setContentView(frameLayout, frameLayoutLayoutParams);
		
		// Assigns cb, which onStart, onStop, onBackPressed and onDestroy call without a null
		// check.
		initChartboost();
		

		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId(com.vallalor.darius.common.Costanti.ADMOB_INTERSTITIAL);
		interstitial.loadAd(adRequest);
	}

	/**
	 * Fullscreen, fixed portrait orientation and stretch-to-fill scaling; music must be enabled
	 * here for mEngine.getMusicManager() to be used in onCreateResources.
	 */
	@Override
	public EngineOptions onCreateEngineOptions() {

		Camera camera = new Camera(0, 0, CAMERA_WIDTH, CAMERA_HEIGHT);
		engineOptions = new EngineOptions(
				true,
				ScreenOrientation.PORTRAIT_FIXED,
				new FillResolutionPolicy(),
				camera);
		engineOptions.getAudioOptions().setNeedsSound(true);
		engineOptions.getAudioOptions().setNeedsMusic(true);

		return engineOptions;
	}

	@Override
	protected void onCreateResources() {
		// Set first so the static helpers can reach the activity as soon as resources exist.
		istanza = this;

		// Texture Load:
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
		mPlayTextureAtlas = new BitmapTextureAtlas(getTextureManager(), 512,
				256, TextureOptions.DEFAULT);
		mContinueTextureAtlas = new BitmapTextureAtlas(getTextureManager(), 1024,
				256, TextureOptions.BILINEAR);
		mTitleTextureAtlas = new BitmapTextureAtlas(getTextureManager(), 512,
				512, TextureOptions.BILINEAR);
		mpipiTexture = new BitmapTextureAtlas(getTextureManager(), 256, 128,
				TextureOptions.BILINEAR);
		hintTA = new BitmapTextureAtlas(getTextureManager(),128, 64,TextureOptions.DEFAULT);
		// hint_y.png is placed at the origin of its own 128 by 64 atlas.
		hintTR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(hintTA, this,"hint_y.png", 0, 0);

		mTitleTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(mTitleTextureAtlas, this, "title.png", 0, 0);

		mPlayTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(mPlayTextureAtlas, this, "play.png", 0, 0);

		// ghost.png is split into 2 columns and 1 row, giving the two frames that ghost.animate
		// alternates.
		ghostTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createTiledFromAsset(mpipiTexture, this, "ghost.png", 0, 0, 2,
						1);
		
		mContinueTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createTiledFromAsset(mContinueTextureAtlas, this, "continuenew.png", 0, 0, 2, 1);

		// Each atlas must be loaded to the GPU before sprites that use its regions are drawn.
		mPlayTextureAtlas.load();
		mContinueTextureAtlas.load();
		mTitleTextureAtlas.load();
		mpipiTexture.load();
		hintTA.load();

		// The back atlas is exactly the camera size, so main2.jpg can fill the screen.
		mbackTextureAtlas = new BitmapTextureAtlas(getTextureManager(), 480,
				800, TextureOptions.BILINEAR);
		mnebbiaTextureAtlas = new BitmapTextureAtlas(getTextureManager(), 512,
				256, TextureOptions.BILINEAR);
		mnuvoleTextureAtlas = new BitmapTextureAtlas(getTextureManager(), 512,
				256, TextureOptions.BILINEAR);
		mParallaxLayerFront = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(mnebbiaTextureAtlas, this, "nebbia.png", 0, 0);
		mParallaxLayerBack = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(mbackTextureAtlas, this, "main2.jpg", 0, 0);
		mParallaxLayerMid = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(mnuvoleTextureAtlas, this, "nuvole.png", 0, 0);

		mbackTextureAtlas.load();
		mnebbiaTextureAtlas.load();
		mnuvoleTextureAtlas.load();
		
		callridTA = new BitmapTextureAtlas(getTextureManager(), 256, 128,TextureOptions.BILINEAR);
		callridTR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(callridTA, this, "callrid.png",0, 0);		
		callridTA.load();


		// Music Load:
		MusicFactory.setAssetBasePath("mfx/");
		// An IOException is swallowed here, leaving sottofondo as it was; when the asset loads,
		// the track is set to loop so the menu music repeats.
		try {
			sottofondo = MusicFactory.createMusicFromAsset(
					mEngine.getMusicManager(), this, "2.ogg");
			sottofondo.setLooping(true);
		} catch (final IOException e) {
		}

		// Font:	
		try{
			// Loads ab.ttf at 32 px, antialiased and white, into a 256 by 256 texture; any
			// exception is swallowed and mFont keeps its previous value.
			FontFactory.setAssetBasePath("font/");
			final ITexture mFontImageTexture = new BitmapTextureAtlas(getTextureManager(), 256, 256, TextureOptions.BILINEAR);
			mFont = FontFactory.createFromAsset(getFontManager(), mFontImageTexture, getAssets(), "ab.ttf", 32, true, Color.WHITE);		
			mFont.load();
		} catch (Exception ex){	}
		// Others:
		engine = mEngine;		
		SceneManager.init(this);
		SuoniSingleton.getInstance().init();
	}

	@Override
	public Scene onCreateScene() {
		
		// onCreateScene also runs from onBackPressed to rebuild the menu. Each call resets these
		// flags, reruns the dialog logic and counter, and unloads the music, vibra and particle
		// atlases of the previous build before it loads them again.
		if (music != null) {
			music.getTextureRegion().getTexture().unload();
			vibra.getTextureRegion().getTexture().unload();
			mParticleTextureAtlas.unload();
			mParticleTextureAtlas1.unload();
		}
		// With inGame false, onResumeGame is allowed to resume the menu music.
		SceneManager.inGame = false;
		tracker.trackEvent("100Gates", "Start",	"", 0);
		
		inMenu = true;
		mScene = new Scene();
		
		// Compares the current time with a fixed cutoff: before it, a promotional dialog is shown;
		// after it, the rating prompt is used.
		GregorianCalendar g = new GregorianCalendar();		
		GregorianCalendar fine = new GregorianCalendar(2013, 11, 30);		
		if (g.before(fine)){
			mPrefs = getSharedPreferences("myAppPrefs", MODE_PRIVATE);
			// The numRun7 counter controls the promotion: at 0 the dialog always shows; later
			// nextInt(3) returns 0, 1 or 2, so it shows on about one build in three. The counter
			// grows on every build, including menu rebuilds from onBackPressed.
			int numRun = mPrefs.getInt("numRun7", 0);
			
			if (numRun == 0){
				showCryptsDialog(); //alla prima esecuzione, lo faccio vedere ...
			} else if (new Random().nextInt(3) == 0){
				showCryptsDialog(); //ma invece di dare il messaggio a tutti, lo da solo in un terzo dei casi
			}		
						
			numRun = numRun + 1;
			SharedPreferences.Editor prefsPrivateEditor = mPrefs.edit();
			prefsPrivateEditor.putInt("numRun7", numRun);
			prefsPrivateEditor.commit();
		} else {
			// After the cutoff the very first run only marks firstRun false; later runs show the
			// rating dialog when nextInt(5) is 0, about one in five, and only until "no thanks"
			// has stored showDialog as false.
			firstRunPreferences();
			if (!getFirstRun()){
				if (new Random().nextInt(5) == 0){
								if (getShowDialog()){
									// Dialogs must be created on the UI thread, not the engine
									// thread that builds the scene.
									runOnUiThread(new Runnable() {
										public void run() {
												showCommentDialog();
											}
										});
								}
				}
				
			} else {
					setRunned();
			}
		}
		
		// -------------Parallax Effect--------------------------------------
		final AutoParallaxBackground autoParallaxBackground = new AutoParallaxBackground(0, 0, 0, 5);
		final VertexBufferObjectManager vertexBufferObjectManager = this.getVertexBufferObjectManager();
		// The back layer sits with its bottom edge on the camera bottom: y = 800 minus the image
		// height, so an 800-tall image lands at y 0.
		autoParallaxBackground.attachParallaxEntity(new ParallaxBackground.ParallaxEntity(0.0f, new Sprite(0, CAMERA_HEIGHT - this.mParallaxLayerBack.getHeight(), this.mParallaxLayerBack, vertexBufferObjectManager)));
		autoParallaxBackground.attachParallaxEntity(new ParallaxBackground.ParallaxEntity(-1.0f, new Sprite(0, 0, this.mParallaxLayerMid, vertexBufferObjectManager)));
		// The front layer is placed 100 units above the bottom edge.
		autoParallaxBackground.attachParallaxEntity(new ParallaxBackground.ParallaxEntity(5.0f, new Sprite(0, CAMERA_HEIGHT - this.mParallaxLayerFront.getHeight() - 100, this.mParallaxLayerFront, vertexBufferObjectManager)));
		mScene.setBackground(autoParallaxBackground);

		// -----------------Title AND PLAY BUTTONS-----
		mScene.setOnAreaTouchListener(this);

		// Centers the title horizontally; a 400-wide region gives (480 - 400) / 2 = 40.
		final float centerTitle = (CAMERA_WIDTH - mTitleTextureRegion
				.getWidth()) / 2;


		final AnimatedSprite ghost = new AnimatedSprite(50, 0, ghostTextureRegion, this
				.getVertexBufferObjectManager());
		// Switches between the two ghost frames every 500 ms.
		ghost.animate(500);

		// The path runs through the nine X and Y points and both starts and ends at (10, 10), so
		// each 16-second lap joins the next without a jump.
		p = new PathModifier.Path(X, Y);
		final LoopEntityModifier modifiernew = new LoopEntityModifier(new SequenceEntityModifier(new ParallelEntityModifier(
						new PathModifier(16, p),
						new AlphaModifier(4, 0.2f, 0.6f),
						new AlphaModifier(4, 0.6f, 0.2f))));


		ghost.registerEntityModifier(modifiernew);

		// Decorations use z-index 3 and the buttons 4; the order takes effect only when
		// sortChildren runs at the end of the build.
		ghost.setZIndex(3);
		mScene.attachChild(ghost);

		hint = new Sprite(350, 10, hintTR,
				this.getVertexBufferObjectManager());
		// Pulses the scale between 0.8 and 1.0 over a 6-second cycle.
		hint.registerEntityModifier(new LoopEntityModifier(
				new SequenceEntityModifier(
						new ScaleModifier(3, 0.8f, 1.0f),
						new ScaleModifier(3, 1.0f, 0.8f))));
		hint.setZIndex(4);			
		mScene.attachChild(hint);
		mScene.registerTouchArea(hint);
	
		title = new Sprite(centerTitle, 10, mTitleTextureRegion,
				this.getVertexBufferObjectManager());
		title.registerEntityModifier(new LoopEntityModifier(
				new SequenceEntityModifier(
						new ScaleModifier(3, 0.8f, 1.0f),
						new ScaleModifier(3, 1.0f, 0.8f))));
		title.setZIndex(4);
		mScene.attachChild(title);

		final float centerX = (CAMERA_WIDTH - mPlayTextureRegion.getWidth()) / 2;

		play = new Sprite(centerX, 450, mPlayTextureRegion,
				this.getVertexBufferObjectManager());
		// Plain alpha blending, matching the DEFAULT texture option of the play atlas, which is
		// not premultiplied.
		play.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		// Rocks the button between -2 and 2 degrees over a 3-second cycle.
		play.registerEntityModifier(new LoopEntityModifier(
				new SequenceEntityModifier(
						new RotationModifier(1.5f, -2.0f, 2.0f),
						new RotationModifier(1.5f, 2.0f, -2.0f))));
		play.setZIndex(4);
		
		String country = getResources().getConfiguration().locale.getCountry();
		// callrid is created and registered only for this locale; elsewhere it stays null on the
		// first build, so its touch branch matches no registered area.
		if (country.equals("JP")) {
			callrid = new Sprite(100, 220, callridTR, this.getVertexBufferObjectManager());
			mScene.attachChild(callrid);
			callrid.setZIndex(4);
			callrid.registerEntityModifier(new LoopEntityModifier(
					new SequenceEntityModifier(
							new ScaleModifier(2, 0.8f, 1.0f),
							new ScaleModifier(2, 1.0f, 0.8f))));
			mScene.registerTouchArea(callrid);
		}
		
		// Reset because pipistrelli and smoke leave the base path at gfx/particle/, which would
		// break these loads when the menu is rebuilt.
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");//imposta il percorso delle immagini nella cartella assets
		// A new atlas is made on every build; the unload at the top of this method releases the
		// previous one.
		final BitmapTextureAtlas musicTA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(),512,128, TextureOptions.BILINEAR);		
		final TiledTextureRegion musicTR = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(musicTA, SceneManager.core,"musictxt1.png", 0, 0, 2, 1);
		musicTA.load();
		music = new AnimatedSprite (20,630,musicTR, SceneManager.core.getVertexBufferObjectManager());
		music.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		music.registerEntityModifier(new LoopEntityModifier(
				new SequenceEntityModifier(
						new RotationModifier(1.5f, -2.0f, 2.0f),
						new RotationModifier(1.5f, 2.0f, -2.0f))));
		music.setZIndex(4);
		music.setScale(0.9f);
		mScene.registerTouchArea(music);
		mScene.attachChild(music);
		

		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");//imposta il percorso delle immagini nella cartella assets
		final BitmapTextureAtlas vibraTA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(),512,128, TextureOptions.BILINEAR);		
		final TiledTextureRegion vibraTR = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(vibraTA, SceneManager.core,"vibra.png", 0, 0, 2, 1);
		vibraTA.load();
		vibra = new AnimatedSprite (250,630,vibraTR, SceneManager.core.getVertexBufferObjectManager());
		vibra.setScale(0.9f);
		vibra.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		vibra.registerEntityModifier(new LoopEntityModifier(
				new SequenceEntityModifier(
						new RotationModifier(1.5f, -2.0f, 2.0f),
						new RotationModifier(1.5f, 2.0f, -2.0f))));
		vibra.setZIndex(4);		
		mScene.registerTouchArea(vibra);
		mScene.attachChild(vibra);

		// Both particle systems attach to mScene at z-index 3 and load their own atlases on each
		// build.
		pipistrelli(mScene);
		smoke(mScene);
		mScene.registerTouchArea(play);
		mScene.attachChild(play);
		
		continuetx = new AnimatedSprite (centerX,300,
				mContinueTextureRegion, this.getVertexBufferObjectManager());
		continuetx.registerEntityModifier(new LoopEntityModifier(
				new SequenceEntityModifier(
						new RotationModifier(1.5f, -2.0f, 2.0f),
						new RotationModifier(1.5f, 2.0f, -2.0f))));
		continuetx.setZIndex(4);
		mScene.attachChild(continuetx);
		mScene.registerTouchArea(continuetx);
		
		// Picks the continue tile from the next saved level: 0 selects tile 1, any other value
		// tile 0.
		if (Utility.getNextLevel() == 0) {	
			continuetx.setCurrentTileIndex(1);						
		} else {
			continuetx.setCurrentTileIndex(0);
		}

		// Applies the z-indexes set above, so buttons draw over decorations.
		mScene.sortChildren();
		
		// Runs last because it needs the music and vibra sprites created above.
		playMusic();

		return mScene;
	}
	
	@Override
	public synchronized void onResumeGame() {
		// Resumes only when sound is enabled and no level is running, which leaves level audio to
		// the level scenes.
		if (Utility.getSoundOn() && !SceneManager.inGame){			
			sottofondo.resume();
		}
		super.onResumeGame();
	}
	
	@Override
	public synchronized void onPauseGame() {
		// Pauses only when the track is playing, so it can be resumed at the same point later.
		if (sottofondo.isPlaying()){			
			sottofondo.pause();
		}
		super.onPauseGame();
	}
	
	@Override
	protected synchronized void onResume() {
	    super.onResume();
	    tracker.trackPageView("/100Gates");
	}

	
	private void createExplosion() {
		// Passes the point (200, 300), the menu scene and 3 to ParticlesSingleton.stelle.
		ParticlesSingleton.getInstance().stelle(200, 300, mScene, 3);
	}
	
	/** A store link on a device with no app to open it does nothing, instead of ending the game. */
	@Override
	public void startActivity(Intent intent) {
		try {
			super.startActivity(intent);
		} catch (ActivityNotFoundException e) {
		}
	}

	@Override
	 protected void onDestroy() {
		super.onDestroy();
		// tracker is checked for null, while cb is expected to have been set in onSetContentView.
		if (tracker != null) tracker.stop();
		cb.onDestroy(this);
		if (adView != null) adView.destroy();
	  }	
	
	
	/**
	 * Brings the icons and music in line with the saved settings: sound on shows music tile 1 and
	 * starts the track, otherwise tile 0; vibration on shows vibra tile 0, otherwise tile 1.
	 */
	private void playMusic(){
		if (Utility.getSoundOn()) {
			music.setCurrentTileIndex(1);
			sottofondo.play();
			engineOptions.getAudioOptions().setNeedsSound(true);
		} else {
			music.setCurrentTileIndex(0);
			engineOptions.getAudioOptions().setNeedsSound(false);
		}
		if (Utility.getVibrazioneOn()) {
			vibra.setCurrentTileIndex(0);
		} else {
			vibra.setCurrentTileIndex(1);
		}
	}

	/**
	 * Buttons react on ACTION_UP by playing a 0.4-second squash from 1.0 to 0.7 and back; the work
	 * runs in the listener when that animation finishes, and handled taps return true to consume
	 * the event.
	 */
	@Override
	public boolean onAreaTouched(final TouchEvent pSceneTouchEvent,	final ITouchArea pTouchArea, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
		if (pTouchArea == play) {
			// This sits outside the switch, so the bell plays for every action on play, including
			// down and move, while continue plays it only on ACTION_UP.
			SuoniSingleton.getInstance().playCampana(); 
			switch (pSceneTouchEvent.getAction()) {
			case TouchEvent.ACTION_UP:
				play.registerEntityModifier(new SequenceEntityModifier(
						new IEntityModifier.IEntityModifierListener() {
							@Override
							public void onModifierStarted(
									final IModifier<IEntity> pModifier,
									final IEntity pItem) {
							}

							@Override
							public void onModifierFinished(
									final IModifier<IEntity> pEntityModifier,
									final IEntity pEntity) {
								// Loads a fresh ContinueMenu on each press and hands the scene it
								// returns to SceneManager.
								firstScreen = new ContinueMenu();
								firstScreen.load();		
								SceneManager.setScene(firstScreen.run());	
								inMenu = false;
								}
						}, new SequenceEntityModifier(
								new ScaleModifier(0.2f, 1.0f, 0.7f),
								new ScaleModifier(0.2f, 0.7f, 1.0f))));

				return true;
			default:
				break;
			}
		} else if (pTouchArea == continuetx) {
			switch (pSceneTouchEvent.getAction()) {
			case TouchEvent.ACTION_UP:
				SuoniSingleton.getInstance().playCampana(); 
				continuetx.registerEntityModifier(new SequenceEntityModifier(
						new IEntityModifier.IEntityModifierListener() {
							@Override
							public void onModifierStarted(
									final IModifier<IEntity> pModifier,
									final IEntity pItem) {
							}

							@Override
							public void onModifierFinished(
									final IModifier<IEntity> pEntityModifier,
									final IEntity pEntity) {
								// Stops the menu music before switching to a level.
								sottofondo.pause();

								// Reads the saved level from the "dati" preferences and loads it,
								// using 0 when none is stored.
								int ultimoLivello = SceneManager.core.getSharedPreferences(
										"dati", 0).getInt("livello", 0);									
								SceneManager.loadScene(ultimoLivello);
								inMenu = false;
							}
						}, new SequenceEntityModifier(
								new ScaleModifier(0.2f, 1.0f, 0.7f),
								new ScaleModifier(0.2f, 0.7f, 1.0f))));

				return true;
			default:
				break;
			}

		} else {
			if (pTouchArea == vibra && pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP) {
				vibra.registerEntityModifier(new SequenceEntityModifier(
						new IEntityModifier.IEntityModifierListener() {
							@Override
							public void onModifierStarted(
									final IModifier<IEntity> pModifier,
									final IEntity pItem) {
							}

							@Override
							public void onModifierFinished(
									final IModifier<IEntity> pEntityModifier,
									final IEntity pEntity) {
								// Flips the saved vibration flag and shows the matching tile: on
								// becomes off with tile 1, off becomes on with tile 0.
								if (Utility.getVibrazioneOn()) {
									vibra.setCurrentTileIndex(1);
									Utility.setVibrazione(false);
								} else {
									vibra.setCurrentTileIndex(0);
									Utility.setVibrazione(true);
								}

							}
						}, new SequenceEntityModifier(
								new ScaleModifier(0.2f, 1.0f, 0.7f),
								new ScaleModifier(0.2f, 0.7f, 1.0f))));

				return true;
			}
			if (pTouchArea == music && pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP) {
				music.registerEntityModifier(new SequenceEntityModifier(
						new IEntityModifier.IEntityModifierListener() {
							@Override
							public void onModifierStarted(
									final IModifier<IEntity> pModifier,
									final IEntity pItem) {
							}

							@Override
							public void onModifierFinished(
									final IModifier<IEntity> pEntityModifier,
									final IEntity pEntity) {
								// Flips sound: off pauses the track and shows tile 0, on plays it
								// and shows tile 1, and the engine's needs-sound flag follows in
								// both cases.
								if (Utility.getSoundOn()) {
									music.setCurrentTileIndex(0);
									sottofondo.pause();
									Utility.setSound(false);
									engineOptions.getAudioOptions().setNeedsSound(false);
								} else {
									music.setCurrentTileIndex(1);
									sottofondo.play();
									Utility.setSound(true);
									engineOptions.getAudioOptions().setNeedsSound(true);
								}
							}
						}, new SequenceEntityModifier(
								new ScaleModifier(0.2f, 1.0f, 0.7f),
								new ScaleModifier(0.2f, 0.7f, 1.0f))));

				return true;
			}
			if (pTouchArea == callrid && pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP) {
				// Opens a store page; the startActivity override keeps a device without a store
				// from crashing.
				Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=Lady Guru"));
		        startActivity(goToMarket);
			} else if (pTouchArea == hint && pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP) {
				Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=Lady Guru"));
		        startActivity(goToMarket);
			}
		}
		// Unmatched areas and non-up actions for the toggles fall through to here and are not
		// consumed.
		return false;
	}

	/**
	 * Background music, static so it can be reached without this instance; created in
	 * onCreateResources and paused or resumed here.
	 */
	public static Music sottofondo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	  tracker = GoogleAnalyticsTracker.getInstance();
	  // Starts analytics before the engine builds the scene, which logs an event, with automatic
	  // dispatch every 10 seconds.
	  tracker.start(com.vallalor.darius.common.Costanti.ANALYTICS_ID, 10, this);
	 }

	/**
	 * Emits particles from a circle of radius 200 centered at (200, 150), at 1 to 10 per second
	 * with at most 10 alive; each particle gets a random x speed between -100 and 100 and a fixed
	 * y speed of -150.
	 */
	private void pipistrelli (IEntity scene) {
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/particle/");
	    // Premultiplied-alpha atlas for the particle image; it is unloaded at the start of the
	    // next onCreateScene.
	    this.mParticleTextureAtlas = new BitmapTextureAtlas(this.getTextureManager(), 64, 64, TextureOptions.BILINEAR_PREMULTIPLYALPHA );
	    this.mParticleTextureRegion=  BitmapTextureAtlasTextureRegionFactory.createFromAsset( mParticleTextureAtlas, this, "pipiparticle.png", 0, 0 );
		this.mParticleTextureAtlas.load();		
		final int mTimePart =12;
		
		final CircleParticleEmitter particleEmitter = new CircleParticleEmitter(200, 150, 200);
		
		
	    final SpriteParticleSystem particleSystem = new SpriteParticleSystem( particleEmitter, 1, 10, 10, this.mParticleTextureRegion, this.getVertexBufferObjectManager()) ;
	    particleSystem.addParticleInitializer( new VelocityParticleInitializer<Sprite>(-100, 100, -150, -150) );
	    
	    final GravityParticleInitializer<Sprite> gravity = new GravityParticleInitializer<Sprite>(); 

	    gravity.setAccelerationY(-6, -60);
	    gravity.setAccelerationX(-45, 45);
	    particleSystem.addParticleModifier( new ScaleParticleModifier<Sprite>( 0, 5, 0.8f, 1) );
	    particleSystem.addParticleModifier( new AlphaParticleModifier<Sprite>( 0, 2, 1, 0.9f) );
	    // Particles expire after 1.5 s, so the 12-second rotation from 0 to 360 reaches only about
	    // 360 × 1.5 / 12 = 45 degrees.
	    particleSystem.addParticleInitializer( new ExpireParticleInitializer<Sprite>( 1.5f)); 
	    particleSystem.addParticleModifier( new RotationParticleModifier<Sprite>(0, mTimePart, 0, 360));
	    
		scene.attachChild(particleSystem);

		particleSystem.setZIndex(3);
		mScene.sortChildren();
		
	}

	
	
	PathModifier.Path p;

	float[] X = new float[] { 10, 10, 350, 350, 100, 10, 300,
			200, 10 };

	float[] Y = new float[] { 10, 300, 400, 0, 100, 200, 200,
			10, 10 };


	
	/**
	 * Smoke particles come from a circle of radius 150 centered at (200, 650), at 1 to 15 per
	 * second with at most 15 alive, and each lives 2 s.
	 */
	private void smoke(IEntity scene) {
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/particle/");
	    this.mParticleTextureAtlas1 = new BitmapTextureAtlas(this.getTextureManager(), 256, 256, TextureOptions.BILINEAR_PREMULTIPLYALPHA );
	    this.mParticleTextureRegion1=  BitmapTextureAtlasTextureRegionFactory.createFromAsset( mParticleTextureAtlas1, this, "smoke.png", 0, 0 );
		this.mParticleTextureAtlas1.load();	
		
		final CircleParticleEmitter particleEmitter = new CircleParticleEmitter(200, 650, 150); 
	    final SpriteParticleSystem  smokeP = new SpriteParticleSystem( particleEmitter, 1, 15, 15, this.mParticleTextureRegion1, this.getVertexBufferObjectManager() );
	    
	    // Sets a fixed start color; the modifier below then changes red, green and blue over the
	    // first half second of each particle's life.
	    smokeP.addParticleInitializer( new ColorParticleInitializer<Sprite>( 0.0f, 0.31f, 0.0f) );
	    smokeP.addParticleModifier( new ColorParticleModifier<Sprite>(0.0f, 0.5f, 1f, 0.98f, 1f, 0.5f, 0.8f, 0.2f) );
	    smokeP.addParticleModifier(new AlphaParticleModifier<Sprite>(0, 2, 1, 0.9f));
	    
	    // Random x speed 0 to 5 and y speed -50 to 5, with a small random acceleration, so most
	    // smoke drifts up slowly.
	    smokeP.addParticleInitializer( new VelocityParticleInitializer<Sprite>(0, 5, -50, 5));
	    
	    smokeP.addParticleInitializer( new AccelerationParticleInitializer<Sprite>( 0, 1, -10, 1) );
	    smokeP.addParticleModifier(new ScaleParticleModifier<Sprite>( 0, 5, 0.8f, 1) );
	    smokeP.addParticleInitializer( new ExpireParticleInitializer<Sprite>( 2) );		
		
		
		scene.attachChild(smokeP);
		
		smokeP.setZIndex(3);

		mScene.sortChildren();	
	    
	}
	
	
	
	
	/**
	 * Must run before the getters and setters below, which all read mPrefs.
	 */
	public void firstRunPreferences() {
		mPrefs = getSharedPreferences("myAppPrefs", MODE_PRIVATE);
	}

	public boolean getFirstRun() {
		// Defaults to true, so a fresh install counts as the first run until setRunned stores
		// false.
		return mPrefs.getBoolean("firstRun", true);
	}

	public void setRunned() {
		SharedPreferences.Editor prefsPrivateEditor = mPrefs.edit();
		prefsPrivateEditor.putBoolean("firstRun", false);
		prefsPrivateEditor.commit();
	}

	public boolean getShowDialog() {
		return mPrefs.getBoolean("showDialog", true);
	}

	/**
	 * Stores false, which stops the rating prompt for good through getShowDialog.
	 */
	public void setShowDialog() {
		SharedPreferences.Editor prefsPrivateEditor = mPrefs.edit();
		prefsPrivateEditor.putBoolean("showDialog", false);
		prefsPrivateEditor.commit();
	}

	/**
	 * Must be called on the UI thread; onCreateScene reaches it through runOnUiThread.
	 */
	private void showCommentDialog() {
		final Dialog dialog = new Dialog(this);
		dialog.setTitle(getString(R.string.rate_title));
		dialog.setContentView(R.layout.comment);
		Button rateBtn = (Button) dialog.findViewById(R.id.rateBtn);
		rateBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				// Opens this app's own store page, built from Costanti.PACKAGE_NAME.
				Intent goToMarket = new Intent(Intent.ACTION_VIEW)
						.setData(Uri.parse("market://details?id="
								+ com.vallalor.darius.common.Costanti.PACKAGE_NAME));
				startActivity(goToMarket);
			}
		});

		Button noThanksBtn = (Button) dialog.findViewById(R.id.noThanksBtn);
		noThanksBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Reloads mPrefs before writing, so this works whichever path set the field.
				firstRunPreferences();
				setShowDialog();
				dialog.dismiss();
			}
		});

		Button remindBtn = (Button) dialog.findViewById(R.id.remindBtn);
		remindBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Dismisses without saving anything, so the one-in-five chance stays active on
				// later launches.
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	/**
	 * Posts itself to the UI thread; the download button and the image both open the same store
	 * page, and no choice is saved.
	 */
	private void showNataleDialog() {
		runOnUiThread(new Runnable() {			
			@Override
			public void run() {
				final Dialog dialog = new Dialog(MainSplashscreen2.this);
				dialog.setTitle(getString(R.string.centoNatali));
				dialog.setContentView(R.layout.natale);
				Button downloadBtn = (Button) dialog.findViewById(R.id.downloadBtn);
				downloadBtn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();
						Intent goToMarket = new Intent(Intent.ACTION_VIEW)
								.setData(Uri.parse("market://details?id=Lady Guru"));
						startActivity(goToMarket);
					}
				});
				ImageView imageBabbo = (ImageView) dialog.findViewById(R.id.imageBabbo);
				imageBabbo.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();
						Intent goToMarket = new Intent(Intent.ACTION_VIEW)
								.setData(Uri.parse("market://details?id=Lady Guru"));
						startActivity(goToMarket);
					}
				});
				Button noThanksBtn = (Button) dialog.findViewById(R.id.noThanksBtn);
				noThanksBtn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.show();
			}
		});
	}
	
	/**
	 * Same pattern as showNataleDialog with the crypt layout; since nothing is saved, whether it
	 * shows again depends only on the numRun7 counter and the random draw in onCreateScene.
	 */
	private void showCryptsDialog() {
				runOnUiThread(new Runnable() {					
					@Override
					public void run() {
						final Dialog dialog = new Dialog(MainSplashscreen2.this);
						dialog.setTitle(getString(R.string.centoCrypts));
						dialog.setContentView(R.layout.crypt);
						Button downloadBtn = (Button) dialog.findViewById(R.id.downloadBtn);
						downloadBtn.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								dialog.dismiss();
								Intent goToMarket = new Intent(Intent.ACTION_VIEW)
										.setData(Uri.parse("market://details?id=Lady Guru"));
								startActivity(goToMarket);
							}
						});
					
						ImageView imageBabbo = (ImageView) dialog.findViewById(R.id.imageBabbo);
						imageBabbo.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								dialog.dismiss();
								Intent goToMarket = new Intent(Intent.ACTION_VIEW)
										.setData(Uri.parse("market://details?id=Lady Guru"));
								startActivity(goToMarket);
							}
						});
						Button noThanksBtn = (Button) dialog.findViewById(R.id.noThanksBtn);
						noThanksBtn.setOnClickListener(new View.OnClickListener() {					
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
						dialog.show();
					}			
				});
	}

		  @Override
		  protected void onStart() {
		    super.onStart();
		    // Forwards the activity lifecycle to cb, which onSetContentView has already set during
		    // onCreate.
		    cb.onStart(this);		    
		  }
		  
		  @Override
		  protected void onStop() {
		    super.onStop();
		    cb.onStop(this);
		  }

		  /**
		   * Time of the last back press that showed a toast; shared by both branches, so a press
		   * that rebuilds the menu leaves it unchanged.
		   */
		  long backPressedTime = 0;
		  @Override
		  public void onBackPressed() {
		    // If a Chartboost view exists, it consumes the back button
		    if (!cb.onBackPressed()) {
		      // In a level, the second press within 2000 ms returns to the menu: a press at 0 ms
		      // shows the toast, one at 1500 ms rebuilds the menu, and a press at 2500 ms would
		      // show the toast again instead.
		      if (!inMenu) {
		    	if(System.currentTimeMillis() - backPressedTime < 2 * 1000) {
		        	    // Destroy the level!
		    		try {
							// Any failure while unloading the level is ignored so the menu can
							// still be rebuilt.
							SceneManager.prossima.unload();
						} catch (Exception e) {					
						}
		    		
		    		SceneManager.setScene(this.onCreateScene());
		    		playMusic();
		    	} else {
		    		backPressedTime = System.currentTimeMillis();
		    		runOnUiThread(new Runnable() {					
						@Override
						public void run() {
			    			Toast.makeText(getBaseContext(),"Press again to go back to menu", Toast.LENGTH_SHORT).show();
			    		}
			    			});		    	
		    	}
		      } else if(System.currentTimeMillis() - backPressedTime < 2 * 1000) {
		    		// Starts WallActivity, then lets the default back handling finish this
		    		// activity.
		    		Intent intent = new Intent(this,
							WallActivity.class);
					this.startActivity(intent);
		    		super.onBackPressed();
		      } else {
		    		backPressedTime = System.currentTimeMillis();
	    			runOnUiThread(new Runnable() {					
							@Override
							public void run() {
				    			Toast.makeText(getBaseContext(),"Press again to quit", Toast.LENGTH_SHORT).show();
				    		}
				    			});	
		      }
		    }
		  }

		/**
		 * Lets other scenes start and stop accelerometer updates through this activity.
		 */
		public void enableSensoriAcc(IAccelerationListener pAccelerationListener) {
			this.enableAccelerationSensor(pAccelerationListener);
		}
		public void disableSensoriAcc() {
			this.disableAccelerationSensor();
		} 
		  
		  private void  initChartboost(){
			  cb =  Chartboost.sharedChartboost();		     
			  // The delegate allows every request, hides the more-apps screen, shows
			  // interstitials, and does not pause clicks for age confirmation.
			  cb.onCreate(this, Costanti.CHARTBOOST_APPID, Costanti.CHARTBOOST_APP_SIGNATURE,new ChartboostDelegate() {
					
					@Override
					public boolean shouldRequestMoreApps() {
						return true;
					}
					
					@Override
					public boolean shouldRequestInterstitialsInFirstSession() {
						return true;
					}
					
					@Override
					public boolean shouldRequestInterstitial(String location) {
						return true;
					}
					
					@Override
					public boolean shouldDisplayMoreApps() {
						return false;
					}
					
					@Override
					public boolean shouldDisplayLoadingViewForMoreApps() {
						return false;
					}
					
					@Override
					public boolean shouldDisplayInterstitial(String location) {
						return true;
					}
					
					@Override
					public boolean shouldPauseClickForConfirmation(
							Chartboost.CBAgeGateConfirmation confirmation) {
						return false;
					}
					
					@Override
					public void didShowMoreApps() {
						
					}
					
					@Override
					public void didShowInterstitial(String location) {
						
					}
					
					public void didFailToLoadMoreApps() {
						
					}
					
					public void didFailToLoadInterstitial(String location) {
						
					}
					
					@Override
					public void didFailToLoadMoreApps(CBError.CBImpressionError error) {
						
					}
					
					@Override
					public void didFailToLoadInterstitial(String location,
							CBError.CBImpressionError error) {
						
					}
					
					@Override
					public void didFailToRecordClick(String uri, CBError.CBClickError error) {
						
					}
					
					@Override
					public void didDismissMoreApps() {
						
					}
					
					@Override
					public void didDismissInterstitial(String location) {
						// Caches the next interstitial as soon as one is dismissed, so
						// showChartBoost can show it immediately next time.
						cb.cacheInterstitial();
					}
					
					@Override
					public void didCloseMoreApps() {
						
					}
					
					@Override
					public void didCloseInterstitial(String location) {
						
					}
					
					@Override
					public void didClickMoreApps() {
						
					}
					
					@Override
					public void didClickInterstitial(String location) {
						
					}
					
					@Override
					public void didCacheMoreApps() {
						
					}
					
					@Override
					public void didCacheInterstitial(String location) {
						
					}
				});
				// The session starts before the first interstitial is requested, right at launch.
				cb.startSession();	
				cb.showInterstitial();
			}
		 
		  
	/**
	 * Prefers the AdMob interstitial and falls back to Chartboost when none is loaded; either way
	 * a new load is started for the next call.
	 */
	public void showFullPageAD2() {
		runOnUiThread(new Runnable() {
			public void run() {
				if (interstitial.isLoaded()) {
					interstitial.show();
				} else {
					showChartBoost();
				}
				interstitial.loadAd(adRequest);
			}
		});
	}
	
	/**
	 * Needs istanza, which is set in onCreateResources; when no interstitial is cached it only
	 * starts caching one, so the first call may show nothing.
	 */
	public static void showChartBoost() {
		if (mostraChartboost){
			istanza.runOnUiThread(new Runnable() {					
					@Override
					public void run() {
						if (cb.hasCachedInterstitial()){
							cb.showInterstitial();
						} else {
							cb.cacheInterstitial();
						}
					}
				});
		}
		
	}
		  
}
