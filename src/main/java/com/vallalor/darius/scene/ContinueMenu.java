/*
 * Builds a level-selection scene. load() loads the textures, sets up a background of glow,
 * animated orb, star particles and a store hint, and starts an intro in which a closed scroll
 * fades in, spins and fades out. When that intro ends, its listener attaches the open map and
 * calls initText. initText reads the highest reached level from shared preferences and lays out a
 * 4-by-5 grid of 20 level buttons plus two page arrows. changePage relabels the same 20 buttons
 * for the current page, and onAreaTouched turns arrow, hint and button touches into page changes
 * or a SceneManager.loadScene call.
 */
package com.vallalor.darius.scene;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.opengl.GLES20;

import com.vallalor.darius.common.SaccaListener;
import com.vallalor.darius.common.SceneManager;
import com.vallalor.darius.common.SuoniSingleton;
import com.quavetia.camille.irelia.MainSplashscreen2;

import java.io.IOException;
import java.io.InputStream;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.FadeInModifier;
import org.andengine.entity.modifier.FadeOutModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.RotationModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.particle.SpriteParticleSystem;
import org.andengine.entity.particle.emitter.CircleOutlineParticleEmitter;
import org.andengine.entity.particle.initializer.AccelerationParticleInitializer;
import org.andengine.entity.particle.initializer.BlendFunctionParticleInitializer;
import org.andengine.entity.particle.initializer.ColorParticleInitializer;
import org.andengine.entity.particle.initializer.VelocityParticleInitializer;
import org.andengine.entity.particle.modifier.ScaleParticleModifier;
import org.andengine.entity.scene.IOnAreaTouchListener;
import org.andengine.entity.scene.ITouchArea;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.font.FontFactory;
import org.andengine.opengl.texture.ITexture;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.bitmap.BitmapTexture;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.TextureRegionFactory;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.util.HorizontalAlign;
import org.andengine.util.adt.io.in.IInputStreamOpener;
import org.andengine.util.color.Color;
import org.andengine.util.modifier.IModifier;

public class ContinueMenu implements IOnAreaTouchListener {

	private ITextureRegion mBackgroundTextureRegion;

	private Scene mScene;

	private BitmapTextureAtlas mParticleTextureAtlas;

	private ITextureRegion mParticleTextureRegion;

	private BitmapTextureAtlas mLuceTextureAtlas;

	private ITextureRegion mLuceTextureRegion;

	SaccaListener prossima;

	private BitmapTextureAtlas mPergamenaApertaTextureAtlas;

	private ITextureRegion mPergamenaApertaTextureRegion;

	private BitmapTextureAtlas mPergamenaChiusaTextureAtlas;

	private ITextureRegion mPergamenaChiusaTextureRegion;

	private BitmapTextureAtlas mSferaTexture;

	private TiledTextureRegion mSferaTextureRegion;

	private Font mFont;

	/**
	 * Number labels for the 20 grid slots; the same objects serve every page, and changePage only
	 * rewrites their text.
	 */
	private Text[] livello = new Text[20];

	/**
	 * Zero-based index of the highest reached level, read in initText; it decides which slots are
	 * open and how many pages exist (ultimoLivello / 20 + 1).
	 */
	int ultimoLivello = 0;

	private BitmapTextureAtlas mFlagTextureAtlas;

	Sprite freccia1;

	Sprite freccia2;

	Sprite hint;

	/**
	 * Plank sprites behind each label, indexed like livello; tile 1 marks an open level, tile 0 a
	 * locked one.
	 */
	AnimatedSprite[] stend = new AnimatedSprite[20];

	/**
	 * Zero-based page on screen; -1 means not yet chosen, so initText opens on the page holding
	 * ultimoLivello.
	 */
	int numeroPagina = -1;

	private BitmapTextureAtlas stendTA;

	private TiledTextureRegion stendTR;

	private Sprite pergamenaChiusa;

	private Sprite pergamenaAperta;

	private ITextureRegion hintTR;

	private BitmapTextureAtlas hintTA;

	private ITextureRegion freccia1TR;

	private BitmapTextureAtlas freccia1TA;

	private ITextureRegion freccia2TR;

	private BitmapTextureAtlas freccia2TA;

	private Sprite luce;

	/**
	 * Must run after initText has created freccia1, freccia2, livello and stend, since it uses
	 * them all.
	 */
	private void changePage() {

		if (numeroPagina > 0) {

			freccia1.setVisible(true);

		} else {

			freccia1.setVisible(false);

		}
		// The forward arrow shows while a later page exists: with ultimoLivello 25 the last page
		// is 25 / 20 = 1, so it shows on page 0 and hides on page 1.
		if (ultimoLivello / 20 > numeroPagina) {

			freccia2.setVisible(true);

		} else {

			freccia2.setVisible(false);

		}
		for (int i = 0; i < livello.length; i++) {
			// Slot i on page p shows the 1-based level p*20+i+1, e.g. page 1, slot 3 shows 24.
			int numLivello = numeroPagina * 20 + i + 1;
			livello[i].setText(numLivello + "");

			// A level is open when its zero-based index is at most ultimoLivello: with
			// ultimoLivello 5 on page 0, slots 0 to 5 (levels 1 to 6) open and the rest lock.
			// Unregistering a locked plank keeps its touches out of the level-start branch of
			// onAreaTouched.
			if (numLivello - 1 <= ultimoLivello) {
				stend[i].setCurrentTileIndex(1);
				mScene.registerTouchArea(stend[i]);
			} else {
				stend[i].setCurrentTileIndex(0);
				mScene.unregisterTouchArea(stend[i]);
			}

		}
	}

	private void initText() {

		// Mode 0 opens the "dati" file privately; a missing "livello" key yields 0, so a fresh
		// install has only level 1 open.
		SharedPreferences dati = SceneManager.core.getSharedPreferences(
				"dati", 0);

		// caricare da preferences (o passare per classe)
		ultimoLivello = dati.getInt("livello", 0);

		// the last page holds levels up to 40
		if (ultimoLivello == 40) {
			// Clamping 40 to 39 keeps ultimoLivello / 20 at 1, so there are two pages rather than
			// an empty third one.
			ultimoLivello = 39;
		}
		ITexture fontTexture = new BitmapTextureAtlas(
				SceneManager.core.getTextureManager(), 256, 256,
				TextureOptions.BILINEAR);

		// Loads the P.TTF asset at size 48 with antialiasing into the 256x256 atlas; it must be
		// loaded before the labels draw with it.
		mFont = FontFactory.createFromAsset(SceneManager.core.getFontManager(),
				fontTexture, SceneManager.core.getAssets(), "P.TTF", 48,
				true, -1);
		// Only the first call picks the starting page; e.g. ultimoLivello 25 gives page 1, showing
		// levels 21 to 40.
		if (numeroPagina == -1) {

			numeroPagina = ultimoLivello / 20;

		}
		mFont.load();

		for (int i = 0; i < livello.length; i++) {

			int numLivello = numeroPagina * 20 + i + 1;

			// Places the 20 slots in 4 columns and 5 rows, 100 px apart, starting at (70, 200):
			// slot 6 lands in column 2, row 1, at (270, 300).
			int x = i % 4, y = i / 4;

			int px = x * 100 + 70, py = y * 100 + 200;
			livello[i] = new Text(px, py, mFont, numLivello + "",
					new TextOptions(HorizontalAlign.CENTER),
					SceneManager.core.getVertexBufferObjectManager());
			livello[i].setZIndex(100);
			livello[i].setColor(Color.WHITE);
			// The plank sits 25 px left and 40 px above its label, one z step below it (99 vs
			// 100), so the number draws on top.
			stend[i] = new AnimatedSprite(px - 25, py - 40, stendTR,
					SceneManager.core.getVertexBufferObjectManager());
			// Endless wobble between -1 and 1 degrees, half a second each way.
			stend[i].registerEntityModifier(new LoopEntityModifier(
					new SequenceEntityModifier(new RotationModifier(0.5f, -1,
							1), new RotationModifier(0.5f, 1, -1))));

			stend[i].setZIndex(99);
			mScene.attachChild(stend[i]);
			// Applies the z-indices to draw order; each label is attached after the sort and so
			// ends up after its plank.
			mScene.sortChildren();
			mScene.attachChild(livello[i]);

		}
		// Both arrows stay registered as touch areas; changePage only toggles their visibility,
		// and onAreaTouched bounds the page itself.
		freccia1 = new Sprite(30, 680, freccia1TR,
				SceneManager.core.getVertexBufferObjectManager());
		freccia1.setZIndex(100);

		mScene.registerTouchArea(freccia1);
		mScene.attachChild(freccia1);

		freccia2 = new Sprite(300, 680, freccia2TR,
				SceneManager.core.getVertexBufferObjectManager());
		freccia2.setZIndex(100);

		mScene.registerTouchArea(freccia2);
		mScene.attachChild(freccia2);
		// Sets labels, lock states and arrow visibility for the starting page.
		changePage();

	}

	/**
	 * Must be called before run(); the level grid appears only once the intro animation has
	 * finished.
	 */
	public void load() {
		// Relative asset names resolve under gfx/ until the base path switches to gfx/particle/
		// for the star texture.
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");

		mScene = new Scene();

		try {

			// The background is read from an asset stream as its own texture; if opening it fails,
			// the stack trace is printed and the scene goes on without a background.
			final ITexture backgroundTexture = new BitmapTexture(
					SceneManager.core.getTextureManager(),
					new IInputStreamOpener() {
						@Override
						public InputStream open() throws IOException {
							return SceneManager.core.getAssets().open(
									"gfx/continue2.jpg");
						}
					});

			backgroundTexture.load();
			this.mBackgroundTextureRegion = TextureRegionFactory
					.extractFromTexture(backgroundTexture);

			Sprite backgroundSprite = new Sprite(0, 0,
					this.mBackgroundTextureRegion,
					SceneManager.core.getVertexBufferObjectManager());
			mScene.attachChild(backgroundSprite);
			backgroundSprite.setZIndex(1);
		} catch (final IOException e) {
			e.printStackTrace();
		}
		freccia1TA = new BitmapTextureAtlas(
				SceneManager.core.getTextureManager(), 256, 256,
				TextureOptions.BILINEAR);
		freccia1TR = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(freccia1TA, SceneManager.core, "freccia1.png",
						0, 0);
		freccia1TA.load();

		freccia2TA = new BitmapTextureAtlas(
				SceneManager.core.getTextureManager(), 256, 256,
				TextureOptions.BILINEAR);
		freccia2TR = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(freccia2TA, SceneManager.core, "freccia2.png",
						0, 0);
		freccia2TA.load();

		hintTA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(),
				128, 64, TextureOptions.DEFAULT);
		hintTR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(hintTA,
				SceneManager.core, "hint_y.png", 0, 0);
		hintTA.load();

		stendTA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(),
				256, 128, TextureOptions.BILINEAR);
		mLuceTextureAtlas = new BitmapTextureAtlas(
				SceneManager.core.getTextureManager(), 512, 512,
				TextureOptions.BILINEAR);

		mPergamenaApertaTextureAtlas = new BitmapTextureAtlas(
				SceneManager.core.getTextureManager(), 512, 1024,
				TextureOptions.BILINEAR);

		mPergamenaChiusaTextureAtlas = new BitmapTextureAtlas(
				SceneManager.core.getTextureManager(), 512, 256,
				TextureOptions.BILINEAR);

		mSferaTexture = new BitmapTextureAtlas(
				SceneManager.core.getTextureManager(), 128, 64,
				TextureOptions.BILINEAR);

		mFlagTextureAtlas = new BitmapTextureAtlas(
				SceneManager.core.getTextureManager(), 64, 64,
				TextureOptions.BILINEAR);

		mLuceTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(mLuceTextureAtlas, SceneManager.core,
						"luce.png", 0, 0);

		mPergamenaApertaTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(mPergamenaApertaTextureAtlas,
						SceneManager.core, "mappa.png", 0, 0);

		mPergamenaChiusaTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(mPergamenaChiusaTextureAtlas,
						SceneManager.core, "perga_chiusa.png", 0, 0);

		// Both tiled regions split their image into 2 columns by 1 row: the orb animates across
		// the two frames, and the plank uses frame 0 for locked and frame 1 for open.
		mSferaTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createTiledFromAsset(mSferaTexture, SceneManager.core,
						"sfera2.png", 0, 0, 2, 1);
		stendTR = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(
				stendTA, SceneManager.core, "stend.png", 0, 0, 2, 1);

		stendTA.load();

		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/particle/");

		mParticleTextureAtlas = new BitmapTextureAtlas(
				SceneManager.core.getTextureManager(), 64, 64,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);

		mParticleTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(mParticleTextureAtlas, SceneManager.core,
						"star.png", 0, 0);

		mParticleTextureAtlas.load();

		mLuceTextureAtlas.load();

		mPergamenaChiusaTextureAtlas.load();
		mPergamenaApertaTextureAtlas.load();
		mSferaTexture.load();
		mFlagTextureAtlas.load();
		mScene.setOnAreaTouchListener(this);
		// Centres the orb horizontally, nudged 5 px right; the same x is the centre of the
		// particle ring.
		final float centerSfera = (MainSplashscreen2.CAMERA_WIDTH - mSferaTextureRegion.getWidth()) / 2
				+ 5;
		AnimatedSprite sfera = new AnimatedSprite(centerSfera, 505,
				mSferaTextureRegion,
				SceneManager.core.getVertexBufferObjectManager());
		// Switches between the orb's two frames every 500 ms.
		sfera.animate(500);
		sfera.setZIndex(3);
		mScene.attachChild(sfera);
		hint = new Sprite(200, 10, hintTR,
				SceneManager.core.getVertexBufferObjectManager());

		// Pulses the hint between 80% and 100% scale, 3 s each way, forever.
		hint.registerEntityModifier(new LoopEntityModifier(
				new SequenceEntityModifier(new ScaleModifier(3.f, 0.8f, 1),
						new ScaleModifier(3, 1, 0.8f))));

		hint.setZIndex(4);
		mScene.attachChild(hint);
		mScene.registerTouchArea(hint);
		// Stars spawn on a circle of radius 80 around (centerSfera, 500), at 1 to 50 per second,
		// with at most 160 alive at once.
		final SpriteParticleSystem particleSystem = new SpriteParticleSystem(
				new CircleOutlineParticleEmitter(centerSfera, 500, 80), 1, 50,
				160, mParticleTextureRegion,
				SceneManager.core.getVertexBufferObjectManager());

		// Additive blending (source alpha, one) makes overlapping stars add up in brightness.
		particleSystem
				.addParticleInitializer(new BlendFunctionParticleInitializer<Sprite>(
						GLES20.GL_SRC_ALPHA, GLES20.GL_ONE));
		particleSystem
				.addParticleInitializer(new ColorParticleInitializer<Sprite>(1,
						1, 1));

		// Starting velocity is drawn between 0 and 20 in x and between 60 and -100 in y.
		particleSystem
				.addParticleInitializer(new VelocityParticleInitializer<Sprite>(
						0, 20, 60, -100));

		particleSystem
				.addParticleInitializer(new AccelerationParticleInitializer<Sprite>(
						-5, 4));
		particleSystem
				.addParticleInitializer(new AccelerationParticleInitializer<Sprite>(
						5, -11));
		// Each star grows from half to full size over its first 5 seconds.
		particleSystem
				.addParticleModifier(new ScaleParticleModifier<Sprite>(0, 5,
						0.5f, 1.0f));

		particleSystem.setZIndex(2);
		mScene.attachChild(particleSystem);
		// The glow's y centres on a 480 px height, not on the camera height, and then drops 100
		// px.
		final float centerluceX = (MainSplashscreen2.CAMERA_WIDTH - mLuceTextureRegion.getWidth()) / 2 + 15;
		final float centerluceY = (480 - mLuceTextureRegion.getHeight()) / 2 + 100;
		luce = new Sprite(centerluceX, centerluceY, mLuceTextureRegion,
				SceneManager.core.getVertexBufferObjectManager());

		luce.registerEntityModifier(new LoopEntityModifier(
				new SequenceEntityModifier(new ScaleModifier(3.f, 0.8f, 1),
						new ScaleModifier(3, 1, 0.8f))));
		luce.setZIndex(2);
		mScene.attachChild(luce);

		final float centerContinue = (MainSplashscreen2.CAMERA_WIDTH - mPergamenaApertaTextureRegion
				.getWidth()) / 2;

		// Bottom-aligns the open map 50 px above the lower edge of the screen.
		final float centerYContinue = MainSplashscreen2.CAMERA_HEIGHT
				- mPergamenaApertaTextureRegion.getHeight() - 50;

		pergamenaAperta = new Sprite(centerContinue, centerYContinue,
				mPergamenaApertaTextureRegion,
				SceneManager.core.getVertexBufferObjectManager());

		// Closed scroll: centred, then shifted 10 px right and, below, 100 px down.
		final float centerX = (MainSplashscreen2.CAMERA_WIDTH - mPergamenaChiusaTextureRegion.getWidth())
				/ 2 + 10;
		final float centerY = (MainSplashscreen2.CAMERA_HEIGHT - mPergamenaChiusaTextureRegion.getHeight()) / 2;
		pergamenaChiusa = new Sprite(centerX, centerY + 100,
				mPergamenaChiusaTextureRegion,
				SceneManager.core.getVertexBufferObjectManager());

		pergamenaChiusa.setBlendFunction(GLES20.GL_SRC_ALPHA,
				GLES20.GL_ONE_MINUS_SRC_ALPHA);
		// once the closed scroll has spun and faded, show the open map and the level list
		IEntityModifier.IEntityModifierListener listener = new IEntityModifier.IEntityModifierListener() {

			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier,
					IEntity pItem) {

			}

			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier,
					IEntity pItem) {

				// Attached here rather than in load() so the open map appears only after the
				// closed scroll has faded out. It is a touch area, but onAreaTouched has no branch
				// for it and returns false.
				mScene.attachChild(pergamenaAperta);
				mScene.registerTouchArea(pergamenaAperta);
				pergamenaAperta.setZIndex(5);
				initText();

			}

		};
		// The intro lasts three seconds: fade in for 1 s, one full turn in 1 s, fade out for 1 s.
		// The listener fires when the whole sequence ends.
		pergamenaChiusa.registerEntityModifier(new SequenceEntityModifier(
				listener, new FadeInModifier(1),
				new RotationModifier(1, 0, 360), new FadeOutModifier(1)));

		pergamenaChiusa.setZIndex(4);
		mScene.attachChild(pergamenaChiusa);

		// Puts scroll, orb, glow, particles and hint into z-index order before the first frame.
		mScene.sortChildren();

	}

	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
			ITouchArea pTouchArea, float pTouchAreaLocalX, float pTouchAreaLocalY) {
		// The arrow branches act only on ACTION_UP, but they consume every ACTION_UP on an arrow,
		// even when the page cannot move.
		if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP
				&& pTouchArea == freccia1) {

			// Keeps numeroPagina at 0 or above, because the hidden back arrow still receives
			// touches.
			if (numeroPagina > 0) {
				numeroPagina--;
				changePage();
			}
			return true;
		}
		if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP
				&& pTouchArea == freccia2) {

			// Uses the same upper bound that changePage uses for the forward arrow's visibility.
			if (ultimoLivello / 20 > numeroPagina) {
				numeroPagina++;
				changePage();
			}
			return true;
		}

		// After starting the store intent the hint branch falls through; no plank matches, so the
		// method returns false.
		if (pTouchArea == hint) {

			if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP) {

				final String link = "market://details?id=Example Maker";
				// Sends a generic VIEW intent for the market: URI and leaves it to Android to
				// resolve.
				final Intent i = new Intent("android.intent.action.VIEW",
						Uri.parse(link));
				SceneManager.core.startActivity(i);
			}

		}
		boolean testoToccato = false;
		int indice = 0;
		// Any event on a plank (down, move or up) plays a 0.2 s squash to 70% and back; only open
		// planks are registered, so locked ones never reach here.
		for (int i = 0; i < stend.length; i++) {

			if (pTouchArea == stend[i]) {
				testoToccato = true;
				indice = i;
				stend[i].registerEntityModifier(new SequenceEntityModifier(
						new ScaleModifier(0.1F, 1, 0.7F), new ScaleModifier(
								0.1F, 0.7F, 1)));
				break;
			}

		}
		// Only lifting the finger starts a level: the music pauses, a bell plays, and SceneManager
		// gets the zero-based index page*20+slot, e.g. 23 for the label 24 on page 1.
		if (testoToccato && pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP) {
			MainSplashscreen2.sottofondo.pause();
			SuoniSingleton.getInstance().playCampana();
			SceneManager.loadScene(numeroPagina * 20 + indice);
			return true;
		}
		return false;
	}

	/**
	 * Returns the scene built by load(); it is null if load() has not run.
	 */
	public Scene run() {
		return mScene;
	}

}
