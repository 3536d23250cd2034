/*
 * Builds one-off particle effects on demand. Each texture method loads a gfx/particle/ image into
 * a fresh atlas, configures a particle system and attaches it to a scene or entity. The explosion
 * methods build red rectangles instead of a texture. Initializers act once when a particle spawns,
 * and modifiers act over the particle's age. Every method except fuoco either returns the system
 * or registers a TimerHandler that detaches it later. Wrapping an atlas in SistemaConAtlante ties
 * texture release to that detach.
 */
package com.vallalor.darius.common;

import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.IEntity;
import org.andengine.entity.IEntityFactory;
import org.andengine.entity.particle.ParticleSystem;
import org.andengine.entity.particle.SpriteParticleSystem;
import org.andengine.entity.particle.emitter.CircleOutlineParticleEmitter;
import org.andengine.entity.particle.emitter.IParticleEmitter;
import org.andengine.entity.particle.emitter.PointParticleEmitter;
import org.andengine.entity.particle.emitter.RectangleParticleEmitter;
import org.andengine.entity.particle.initializer.AccelerationParticleInitializer;
import org.andengine.entity.particle.initializer.AlphaParticleInitializer;
import org.andengine.entity.particle.initializer.BlendFunctionParticleInitializer;
import org.andengine.entity.particle.initializer.ColorParticleInitializer;
import org.andengine.entity.particle.initializer.GravityParticleInitializer;
import org.andengine.entity.particle.initializer.RotationParticleInitializer;
import org.andengine.entity.particle.initializer.ScaleParticleInitializer;
import org.andengine.entity.particle.initializer.VelocityParticleInitializer;
import org.andengine.entity.particle.modifier.AlphaParticleModifier;
import org.andengine.entity.particle.modifier.ColorParticleModifier;
import org.andengine.entity.particle.modifier.ExpireParticleInitializer;
import org.andengine.entity.particle.modifier.RotationParticleModifier;
import org.andengine.entity.particle.modifier.ScaleParticleModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.util.color.Color;

import android.opengl.GLES20;

/**
 * Stateless factory for the game's particle effects. Each method loads its own texture, builds a
 * particle system, and attaches it to the given parent. A system unloads its texture once it is
 * detached.
 */
public class ParticlesSingleton {
	/**
	 * Created on the first getInstance call and reused afterwards; no effect keeps any data here.
	 */
	private static ParticlesSingleton instance = null;
	
	/**
	 * Protected, so callers outside the package or a subclass reach the methods through
	 * getInstance.
	 */
	protected ParticlesSingleton() {}

	/** A sprite particle system that gives its atlas back once it is detached. */
	private static class SistemaConAtlante extends SpriteParticleSystem {
		/**
		 * The atlas holding this system's texture region, unloaded in onDetached.
		 */
		private final BitmapTextureAtlas atlante;

		/**
		 * The vertex buffer manager comes from SceneManager.core, so that field must be non-null
		 * before any effect is built.
		 */
		SistemaConAtlante(IParticleEmitter pEmitter, float pRateMinimum, float pRateMaximum, int pParticlesMaximum, ITextureRegion pTextureRegion, BitmapTextureAtlas pAtlante) {
			// The rates are particles per second between the minimum and maximum, and
			// pParticlesMaximum caps how many are alive at once.
			super(pEmitter, pRateMinimum, pRateMaximum, pParticlesMaximum, pTextureRegion, SceneManager.core.getVertexBufferObjectManager());
			atlante = pAtlante;
		}

		/**
		 * Runs when the system leaves its parent, whether through detachSelf in a timer or
		 * otherwise, so the texture is released exactly at removal.
		 */
		@Override
		public void onDetached() {
			// Later effects get their own freshly loaded atlas, so unloading here affects only
			// this system's texture.
			atlante.unload();
		}
	}

	/**
	 * Lazy creation with a plain null check; the first call builds the instance and every later
	 * call returns the same one.
	 */
	public static ParticlesSingleton getInstance() {
	      if(instance == null) {
	         instance = new ParticlesSingleton();
	      }
	      return instance;
	}
	
	/**
	 * Unlike the other scene methods, nothing is returned and no timer is registered, so this fire
	 * stays on the scene until removed from it some other way.
	 */
	public void fuoco(int x, int y, final Scene scene, int zIndex) {
		
		// The base path is static factory state, so it also applies to every later createFromAsset
		// call made anywhere until it is changed.
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/particle/");
        // The atlas must be at least as large as f4.png, because createFromAsset places the image
        // at 0,0 inside this 64 by 64 atlas.
        BitmapTextureAtlas mParticle2TextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 64, 64, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        // The region's bitmap reaches the GPU only after load on the next line, so the atlas is
        // loaded before any particle can draw.
        ITextureRegion mParticle2TextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mParticle2TextureAtlas, SceneManager.core, "f4.png", 0, 0);
	    mParticle2TextureAtlas.load();
	    
	    // All particles spawn at the single point x,y.
	    PointParticleEmitter particleEmitter = new PointParticleEmitter(x, y);
        
        // Emits 8 to 12 particles per second, capped at 70. With a 2 second life, at most about 24
        // are alive, well under the cap.
        final SpriteParticleSystem particleSystem = new SistemaConAtlante(particleEmitter, 8, 12, 70, mParticle2TextureRegion, mParticle2TextureAtlas);
        //Fuoco
        particleSystem.addParticleInitializer(new BlendFunctionParticleInitializer<Sprite>(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE));
        // Sets a green spawn tint. The colour modifier below also acts from time 0, across the
        // first half second.
        particleSystem.addParticleInitializer(new ColorParticleInitializer<Sprite>(0, 0.31f, 0));
        // Together with the additive blend above, the half alpha makes overlapping particles
        // brighten each other instead of hiding each other.
        particleSystem.addParticleInitializer(new AlphaParticleInitializer<Sprite>(0.5f));
        // Horizontal speed is 0 to 5 and vertical speed -50 to 5, so most particles move mainly
        // along the y axis.
        particleSystem.addParticleInitializer(new VelocityParticleInitializer<Sprite>(0, 5, -50, 5));
        particleSystem.addParticleInitializer(new AccelerationParticleInitializer<Sprite>(0, 1, -10, 1));
        // Each particle is removed 2 seconds after it spawns.
        particleSystem.addParticleInitializer(new ExpireParticleInitializer<Sprite>(2));
        // Arguments are fromTime, toTime, then red, green and blue as from/to pairs. Over 0 to 0.5
        // s, red goes 1 to 0.98, green 1 to 0.5 and blue 0.8 to 0.2.
        particleSystem.addParticleModifier(new ColorParticleModifier<Sprite>(0, 0.5f, 1f, 0.98f, 1, 0.5f, 0.8f, 0.2f));
        
        // zIndex affects draw order only when the parent sorts its children; this method does not
        // call sortChildren itself.
        particleSystem.setZIndex(zIndex);
        scene.attachChild(particleSystem);
	}
	
	/**
	 * Emits from anywhere inside the w by h rectangle at x,y and returns the attached system so
	 * the caller can later detach it, for instance through detach.
	 */
	public SpriteParticleSystem bigfire(int x, int y, int w, int h, final Scene scene, int zIndex) {
		
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/particle/");
        // flame1.png needs the larger 512 by 512 atlas; the other effects use atlases of 64 or
        // less.
        BitmapTextureAtlas mParticle2TextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 512, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        ITextureRegion mParticle2TextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mParticle2TextureAtlas, SceneManager.core, "flame1.png", 0, 0);
	    mParticle2TextureAtlas.load();
	    
	    RectangleParticleEmitter particleEmitter = new RectangleParticleEmitter(x, y, w, h);
        
        // Spawns 1 to 10 particles per second, capped at 15 alive at once.
        final SpriteParticleSystem particleSystem = new SistemaConAtlante(particleEmitter, 1, 10, 15, mParticle2TextureRegion, mParticle2TextureAtlas);
        //Fuoco
        particleSystem.addParticleInitializer(new ColorParticleInitializer<Sprite>(0, 0.31f, 0));
        particleSystem.addParticleModifier(new ColorParticleModifier<Sprite>(0, 0.5f, 1f, 0.98f, 1, 0.5f, 0.8f, 0.2f));
        // Alpha falls from 1 to 0 over 0 to 2 s, the same span as the 2 second expiry below, so
        // each flame fades out just as it is removed.
        particleSystem.addParticleModifier(new AlphaParticleModifier<Sprite>(0, 2, 1, 0));
        particleSystem.addParticleInitializer(new VelocityParticleInitializer<Sprite>(0, 1, -50, 1));
        particleSystem.addParticleInitializer(new AccelerationParticleInitializer<Sprite>(0, 1, -10, 1));
        // Scale runs from 0.8 to 1 over 5 s, but particles expire at 2 s. They reach only 0.8 +
        // 0.2 × 2/5 = 0.88.
        particleSystem.addParticleModifier(new ScaleParticleModifier<Sprite>(0,5,0.8f,1f));
        particleSystem.addParticleInitializer(new ExpireParticleInitializer<Sprite>(2));
        
        particleSystem.setZIndex(zIndex);
        scene.attachChild(particleSystem);
        return particleSystem;
	}
	
	/**
	 * A point fountain that is returned attached and has no removal timer of its own.
	 */
	public SpriteParticleSystem fontanella(int x, int y, final Scene scene, int zIndex) {
		
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/particle/");
        // The 16 by 16 atlas fits water2.png only if that image is no larger.
        BitmapTextureAtlas fontanellaTA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 16, 16, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        ITextureRegion fontanellaTR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(fontanellaTA, SceneManager.core, "water2.png", 0, 0);
	    fontanellaTA.load();
	    
	    PointParticleEmitter particleEmitter = new PointParticleEmitter(x, y);
        
        // With 20 to 40 particles per second and a 4 second life, up to 160 could be alive at the
        // top rate. The cap of 100 limits this.
        final SpriteParticleSystem fontanella = new SistemaConAtlante(particleEmitter, 20, 40, 100, fontanellaTR, fontanellaTA);
        // Additive blending, so overlapping drops add their colour and the fountain looks brighter
        // where it is dense.
        fontanella.addParticleInitializer(new BlendFunctionParticleInitializer<Sprite>(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE)); // Fondamentale per infondere luce
        // Horizontal speed starts between -5 and 5 and vertical speed between 0 and 50.
        fontanella.addParticleInitializer(new VelocityParticleInitializer<Sprite>(-5, 5, 0, 50));
        fontanella.addParticleInitializer(new ColorParticleInitializer<Sprite>(0, 0.6f, 0.8f));
        fontanella.addParticleInitializer(new ScaleParticleInitializer<Sprite>(1));
        fontanella.addParticleInitializer(new AlphaParticleInitializer<Sprite>(0.8f));
        // Each drop starts at a random angle between -20 and 20 degrees.
        fontanella.addParticleInitializer(new RotationParticleInitializer<Sprite>(-20, 20));
        // The gravity initializer is built first and configured before it is added, because its
        // accelerations are set through setters rather than the constructor.
        GravityParticleInitializer<Sprite> gravity = new GravityParticleInitializer<Sprite>();
        // Vertical acceleration is a fixed 60 for every drop, while horizontal acceleration is
        // drawn from -25 to 25, which spreads the stream sideways.
        gravity.setAccelerationY(60);
        gravity.setAccelerationX(-25,25);
        fontanella.addParticleInitializer(gravity);
        fontanella.addParticleInitializer(new ExpireParticleInitializer<Sprite>(4));
        // Scale shrinks from 2 to 1 over 6 s. At the 4 second expiry a drop is at 2 - 4/6 ≈ 1.33.
        fontanella.addParticleModifier(new ScaleParticleModifier<Sprite>(0, 6, 2, 1));
        fontanella.addParticleModifier(new AlphaParticleModifier<Sprite>(6, 7, 0.8f, 1));
        
        fontanella.setZIndex(zIndex);
        scene.attachChild(fontanella);
        return fontanella;
	}
	
	/**
	 * Same texture and tints as fuoco but much denser and shorter-lived, and the system is both
	 * sorted into the scene and returned.
	 */
	public SpriteParticleSystem fuocoCamino(int x, int y, final Scene scene, int zIndex) {
		
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/particle/");
        BitmapTextureAtlas mParticleTextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 64, 64, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        ITextureRegion mParticleTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mParticleTextureAtlas, SceneManager.core, "f4.png", 0, 0);
	    mParticleTextureAtlas.load();
	    
	    PointParticleEmitter particleEmitter = new PointParticleEmitter(x, y);
        
        // The rate varies from 8 to 120 per second, capped at 140. With a 1 second life, the cap
        // is not reached even at the top rate.
        final SpriteParticleSystem particleSystem = new SistemaConAtlante(particleEmitter, 8, 120, 140, mParticleTextureRegion, mParticleTextureAtlas);
        //Fuoco
        particleSystem.addParticleInitializer(new BlendFunctionParticleInitializer<Sprite>(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE));
        particleSystem.addParticleInitializer(new ColorParticleInitializer<Sprite>(0, 0.31f, 0));
        // A lower alpha than fuoco's 0.5, which offsets the far denser emission under additive
        // blending.
        particleSystem.addParticleInitializer(new AlphaParticleInitializer<Sprite>(0.4f));
        // Vertical speed is the same -50 to 1 range as in fuoco, but horizontal spread stays 0 to
        // 5.
        particleSystem.addParticleInitializer(new VelocityParticleInitializer<Sprite>(0, 5, -50, 1));
        particleSystem.addParticleInitializer(new AccelerationParticleInitializer<Sprite>(0, 1, -10, 1));
        // A 1 second life keeps the fire short, so its visible height is roughly the distance
        // covered in one second.
        particleSystem.addParticleInitializer(new ExpireParticleInitializer<Sprite>(1));
        particleSystem.addParticleModifier(new ColorParticleModifier<Sprite>(0, 0.5f, 1f, 0.98f, 1, 0.5f, 0.8f, 0.2f));
        
        particleSystem.setZIndex(zIndex);
        scene.attachChild(particleSystem);
        // Sorting right after attaching makes the zIndex set above take effect in this frame's
        // draw order.
        scene.sortChildren();
        return particleSystem;
	}
	
	/**
	 * A short burst at posX,posY in the given colour, attached to target and removed after
	 * mTimePart seconds.
	 */
	public void createExplosionPoint(final float posX, final float posY, final Color colore, final IEntity target) {

		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/particle/");
	    BitmapTextureAtlas mParticleTextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 32, 32, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
	    ITextureRegion mParticleTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mParticleTextureAtlas, SceneManager.core, "particle_point.png", 0, 0);
	    mParticleTextureAtlas.load();
		
		// One value drives both the rotation span and the removal timer, so both change together.
		int mTimePart = 2;
		
		
		PointParticleEmitter particleEmitter = new PointParticleEmitter(posX, posY);

	    // Emits 10 to 30 particles per second, capped at 30.
	    final SpriteParticleSystem particleSystem = new SistemaConAtlante(particleEmitter, 10, 30, 30,
	        mParticleTextureRegion, mParticleTextureAtlas);
	    // Speeds range from -50 to 50 on both axes, so particles scatter in every direction from
	    // the point.
	    particleSystem.addParticleInitializer(new VelocityParticleInitializer<Sprite>(-50,50,-50,50));
	    particleSystem.addParticleModifier(new ScaleParticleModifier<Sprite>(0,5,1,0.1f));
	    // Alpha falls from 0.5 to 0 over 2 s. When a particle expires at 1.5 s it is at 0.5 × (1 -
	    // 1.5/2) = 0.125.
	    particleSystem.addParticleModifier(new AlphaParticleModifier<Sprite>(0,2,0.5f,0.f));
	    particleSystem.addParticleInitializer(new ExpireParticleInitializer<Sprite>(1.5f));
	    // Rotation reaches 360 only at 2 s. A particle expiring at 1.5 s has turned 1.5/2 × 360 =
	    // 270 degrees.
	    particleSystem.addParticleModifier(new RotationParticleModifier<Sprite>(0,mTimePart, 0, 360));
	    // The caller's Color is the particles' starting tint.
	    particleSystem.addParticleInitializer(new ColorParticleInitializer<Sprite>(colore));


        // The draw order is fixed at 5 here; this method takes no zIndex parameter.
        particleSystem.setZIndex(5);
        target.attachChild(particleSystem);

        // After 2 s the timer detaches the system, which unloads its atlas, re-sorts target and
        // unregisters itself so the handler leaves target's update list.
        target.registerUpdateHandler(new TimerHandler(mTimePart,new ITimerCallback() {
            public void onTimePassed(TimerHandler pTimerHandler) {
                particleSystem.detachSelf();
                target.sortChildren();
                target.unregisterUpdateHandler(pTimerHandler);
            }
        }));
	  
	}
	
	/**
	 * Builds a rectangle burst, so no texture or atlas is involved and nothing needs unloading on
	 * removal.
	 */
	public void createBigExplosion(final float posX, final float posY, final IEntity target, int zIndex) {
		
		int mNumPart = 100;
		int mTimePart = 2;
		
		PointParticleEmitter particleEmitter = new PointParticleEmitter(posX,posY);
		
		// The factory creates each particle as a 5 by 5 red Rectangle.
		IEntityFactory<Rectangle> recFact = new IEntityFactory<Rectangle>(){
			@Override
			public Rectangle create(float pX, float pY) {
				Rectangle rect = new Rectangle(posX, posY, 5, 5, SceneManager.core.getVertexBufferObjectManager());
				rect.setColor(Color.RED);
				return rect;
			}
		};

		// Rate minimum and maximum are both 500 per second, so all 100 particles exist after
		// 100/500 = 0.2 s and the burst is almost instant.
		final ParticleSystem<Rectangle> particleSystem = new ParticleSystem<Rectangle>(recFact, particleEmitter, 500, 500, mNumPart);

		particleSystem.addParticleInitializer(new VelocityParticleInitializer<Rectangle>(-50,50,-50,50));
		// Alpha fades from 1 to 0 over 0 to 0.6 × 2 = 1.2 s. No expiry is set, so the now
		// invisible particles stay until the timer removes the system at 2 s.
		particleSystem.addParticleModifier(new AlphaParticleModifier<Rectangle>(0, 0.6f*mTimePart, 1, 0));
		// One full turn over the same 2 seconds the system lives.
		particleSystem.addParticleModifier(new RotationParticleModifier<Rectangle>(0,mTimePart, 0, 360));
		
		// The zIndex takes effect in target's draw order only when target sorts its children,
		// which the timer callback does after detaching.
		particleSystem.setZIndex(zIndex);
		
		target.attachChild(particleSystem);
		
        // Same one-shot removal as the other timed effects: detach, re-sort and unregister.
        target.registerUpdateHandler(new TimerHandler(mTimePart,new ITimerCallback() {
			public void onTimePassed(TimerHandler pTimerHandler) {
                particleSystem.detachSelf();
                target.sortChildren();
                target.unregisterUpdateHandler(pTimerHandler);
            }
        }));
	}
	
	/**
	 * Smaller red burst of at most 15 rectangles, removed from target after mTimePart seconds.
	 */
	public void createExplosion(final float posX, final float posY, final IEntity target, int zIndex) {
		
		// The smaller burst: at 500 particles per second, all 15 are spawned within 15/500 = 0.03
		// s.
		int mNumPart = 15;
		int mTimePart = 2;
		
		// Every particle starts at the same point, so the spread comes entirely from the random
		// velocities below.
		PointParticleEmitter particleEmitter = new PointParticleEmitter(posX,posY);
		
		IEntityFactory<Rectangle> recFact = new IEntityFactory<Rectangle>(){
			@Override
			public Rectangle create(float pX, float pY) {
				Rectangle rect = new Rectangle(posX, posY, 5, 5, SceneManager.core.getVertexBufferObjectManager());
				rect.setColor(Color.RED);
				return rect;
			}
		};

		// The system is not wrapped in SistemaConAtlante because the rectangles use no texture.
		final ParticleSystem<Rectangle> particleSystem = new ParticleSystem<Rectangle>(recFact, particleEmitter, 500, 500, mNumPart);

		particleSystem.addParticleInitializer(new VelocityParticleInitializer<Rectangle>(-50,50,-50,50));
		// Alpha fades from 1 to 0 by 1.2 s, which leaves the burst invisible for its last 0.8 s
		// before removal.
		particleSystem.addParticleModifier(new AlphaParticleModifier<Rectangle>(0, 0.6f*mTimePart, 1, 0));
		particleSystem.addParticleModifier(new RotationParticleModifier<Rectangle>(0,mTimePart, 0, 360));
		
		// No zIndex is set, so the system keeps the entity default.
		target.attachChild(particleSystem);
		
        // Removal runs at 2 s, the same as mTimePart.
        target.registerUpdateHandler(new TimerHandler(mTimePart,new ITimerCallback() {
			public void onTimePassed(TimerHandler pTimerHandler) {
                particleSystem.detachSelf();
                target.sortChildren();
                target.unregisterUpdateHandler(pTimerHandler);
            }
        }));
	}
	
	/**
	 * A returned star fountain that the caller owns. Passing it to detach removes it and, through
	 * SistemaConAtlante, unloads star.png.
	 */
	public SpriteParticleSystem stelle(int x, int y, final Scene scene, int zIndex) {
		
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/particle/");
        BitmapTextureAtlas mPart1TextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 64, 64, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        ITextureRegion mPart1TextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mPart1TextureAtlas, SceneManager.core, "star.png", 0, 0);
	    mPart1TextureAtlas.load();

	    PointParticleEmitter particleEmitter = new PointParticleEmitter(x, y);

	    final SpriteParticleSystem particleSystem1;
	    // Emits 8 to 40 per second, capped at 50. With a 4 second life, the cap is reached once
	    // the rate stays above 12.5 per second.
	    particleSystem1 = new SistemaConAtlante(particleEmitter, 8, 40, 50,
	     mPart1TextureRegion, mPart1TextureAtlas);
	    particleSystem1.addParticleInitializer(new BlendFunctionParticleInitializer<Sprite>(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE));
	    particleSystem1.addParticleInitializer(new ColorParticleInitializer<Sprite>(1,1,1));
	    // Horizontal speed is 0 to 20, and vertical speed ranges between -100 and 60.
	    particleSystem1.addParticleInitializer(new VelocityParticleInitializer<Sprite>(0, 20, 60, -100));
	    particleSystem1.addParticleInitializer(new ExpireParticleInitializer<Sprite>(4)); // numero di secondi a
	                                                                              // cui il particle
	                                                                              // scompare
	    particleSystem1.addParticleInitializer(new AlphaParticleInitializer<Sprite>(0.4f));
	    // Acceleration is 0 to 1 horizontally and -10 to 1 vertically, the same as the fire
	    // effects.
	    particleSystem1.addParticleInitializer(new AccelerationParticleInitializer<Sprite>(0, 1, -10, 1));
	    // Scale grows from 0.5 to 1 over 5 s. At the 4 second expiry a star is at 0.5 + 0.5 × 4/5
	    // = 0.9.
	    particleSystem1.addParticleModifier(new ScaleParticleModifier<Sprite>(0,5,0.5f,1f));
	    particleSystem1.setZIndex(zIndex);
	    scene.attachChild(particleSystem1);
	    // Sorting the scene after attaching applies the zIndex immediately.
	    scene.sortChildren();
	    return particleSystem1;
	}

	/**
	 * The caller chooses the spawn rates (min, max per second) and the cap pmax. The system
	 * attaches to target but the scene is sorted.
	 */
	public void stars2(final float posX, final float posY, final IEntity target, final Color colore, float min, float max, int pmax, final Scene scene, int zIndex) {
		
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/particle/");
        BitmapTextureAtlas mPart1TextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 64, 64, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        ITextureRegion mPart1TextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mPart1TextureAtlas, SceneManager.core, "star.png", 0, 0);
	    mPart1TextureAtlas.load();
		
		// Drives only the removal timer here; no modifier uses it.
		int mTimePart = 2;
		
		
		
		PointParticleEmitter particleEmitter = new PointParticleEmitter(posX, posY);

	    final SpriteParticleSystem particleSystem1;
	    particleSystem1 = new SistemaConAtlante(particleEmitter, min, max, pmax,
	        mPart1TextureRegion, mPart1TextureAtlas);

	    particleSystem1.addParticleInitializer(new BlendFunctionParticleInitializer<Sprite>(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE));
	    particleSystem1.addParticleInitializer(new ColorParticleInitializer<Sprite>(1,1,1));
	    // Initializers run in the order added, so the caller's colore is what remains after the
	    // white set just above.
	    particleSystem1.addParticleInitializer(new ColorParticleInitializer<Sprite>(colore));
	    particleSystem1.addParticleInitializer(new VelocityParticleInitializer<Sprite>(0, 20, 60, -100));
	    // The 4 second life outlasts the 2 second removal timer, so every star disappears with the
	    // system at 2 s.
	    particleSystem1.addParticleInitializer(new ExpireParticleInitializer<Sprite>(4)); // numero di secondi a
	                                                                              // cui il particle
	                                                                              // scompare
	    particleSystem1.addParticleInitializer(new AccelerationParticleInitializer<Sprite>(0, 1, -10, 1));
	    // By the 2 second removal, scale has gone from 0.8 to 0.8 + 0.4 × 2/5 = 0.96.
	    particleSystem1.addParticleModifier(new ScaleParticleModifier<Sprite>(0,5,0.8f,1.2f));

	    particleSystem1.setZIndex(zIndex);
	    target.attachChild(particleSystem1);
	    // The timer belongs to target, so target must keep receiving updates for the removal and
	    // atlas unload to happen.
	    target.registerUpdateHandler(new TimerHandler(mTimePart,new ITimerCallback() {
            public void onTimePassed(TimerHandler pTimerHandler) {
                particleSystem1.detachSelf();
                target.sortChildren();
                target.unregisterUpdateHandler(pTimerHandler);
            }
        }));
	    
	    
	    // Sorts the scene passed in, not target, which is where the system was attached.
	    scene.sortChildren();
	}
	
	/**
	 * This method does not set the asset base path, so star.png resolves against whatever path the
	 * factory last received.
	 */
	public void fineScheletro(float pCenterX, float pCenterY, float pRadius, final Sprite target, int zIndex) {
		BitmapTextureAtlas mPart1TextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 64, 64, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        ITextureRegion mPart1TextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mPart1TextureAtlas, SceneManager.core, "star.png", 0, 0);
	    mPart1TextureAtlas.load();
		
		// Particles spawn on the outline of the circle with centre pCenterX,pCenterY and radius
		// pRadius. The rate is 1 to 50 per second, capped at 160.
		final SpriteParticleSystem particleSystem = new SistemaConAtlante(new CircleOutlineParticleEmitter(pCenterX,pCenterY,pRadius), 1,50,160, mPart1TextureRegion, mPart1TextureAtlas);
	    
	    particleSystem.addParticleInitializer(new BlendFunctionParticleInitializer<Sprite>(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE));
	    // Sets a light blue-grey tint with red, green and blue given as 0 to 1 fractions.
	    particleSystem.addParticleInitializer(new ColorParticleInitializer<Sprite>(0.8039216f,0.84313726f,0.88235295f));
	    particleSystem.addParticleInitializer(new VelocityParticleInitializer<Sprite>(0, 20, 60, -100));
	    // With two-argument initializers the acceleration is fixed per axis rather than a random
	    // range.
	    particleSystem.addParticleInitializer(new AccelerationParticleInitializer<Sprite>(-5,4));
	    particleSystem.addParticleInitializer(new AccelerationParticleInitializer<Sprite>(5,-11));
	    // No expiry initializer is added, so particles live until the whole system is removed at 2
	    // s. They reach 0.5 + 0.5 × 2/5 = 0.7 scale by then.
	    particleSystem.addParticleModifier(new ScaleParticleModifier<Sprite>(0,5,0.5f,1f));
	    
	    particleSystem.setZIndex(zIndex);
	    target.attachChild(particleSystem);
	    // A Sprite target runs this 2 second timer, so the effect appears over that sprite and is
	    // cleared with a sort of its children.
	    target.registerUpdateHandler(new TimerHandler(2,new ITimerCallback() {
            public void onTimePassed(TimerHandler pTimerHandler) {
                particleSystem.detachSelf();
                target.sortChildren();
                target.unregisterUpdateHandler(pTimerHandler);
            }
        }));
	}
	
	/**
	 * Four emitters at fixed corner coordinates share one texture region. Each removes itself
	 * after 7 s; the texture goes with the last.
	 */
	public void nexus(final Scene scene, int zIndex) {
		
		// The same base path is set here as in the other texture methods, before particle_fire.png
		// is loaded.
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/particle/");
        BitmapTextureAtlas mPart1TextureAtlas = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 32, 32, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        ITextureRegion mPart1TextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mPart1TextureAtlas, SceneManager.core, "particle_fire.png", 0, 0);
	    mPart1TextureAtlas.load();
	    
		// The first system starts at 30,460 and is a plain SpriteParticleSystem, so detaching it
		// leaves the shared atlas loaded.
		final SpriteParticleSystem particleSystem = new SpriteParticleSystem(new PointParticleEmitter(30, 460), 8,12,200, mPart1TextureRegion, SceneManager.core.getVertexBufferObjectManager());

		particleSystem.addParticleInitializer(new BlendFunctionParticleInitializer<Sprite>(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE));
		// Horizontal speed is 35 to 45 and vertical speed 0 to -10.
		particleSystem.addParticleInitializer(new VelocityParticleInitializer<Sprite>(35,45,0,-10));
		// A fixed acceleration of 5 horizontally and -11 vertically pulls particles further out
		// along both axes.
		particleSystem.addParticleInitializer(new AccelerationParticleInitializer<Sprite>(5,-11));
		particleSystem.addParticleInitializer(new RotationParticleInitializer<Sprite>(0.0f, 360.0f));
		particleSystem.addParticleInitializer(new ColorParticleInitializer<Sprite>(1,1,0));
		// The 6.5 second life matches the end of the alpha fade below, so particles vanish just as
		// they become transparent.
		particleSystem.addParticleInitializer(new ExpireParticleInitializer<Sprite>(6.5f));
		particleSystem.addParticleModifier(new ScaleParticleModifier<Sprite>(0,5,0.5f,2f));
		// Between 2.5 and 5.5 s, red and green stay at 1 while blue goes from 0 to 1, so the
		// yellow particles turn white.
		particleSystem.addParticleModifier(new ColorParticleModifier<Sprite>(2.5f,5.5f, 1,1,1, 1,0,1));
		particleSystem.addParticleModifier(new AlphaParticleModifier<Sprite>(2.5f,6.5f,1f,0f));

		// No zIndex is set and the scene is not sorted, so these systems keep the default draw
		// order.
		scene.attachChild(particleSystem);
		
		// After 7 s the system is detached. Particles emitted in the last 6.5 s are cut off before
		// they fully fade.
		scene.registerUpdateHandler(new TimerHandler(7,new ITimerCallback() {
            public void onTimePassed(TimerHandler pTimerHandler) {
                particleSystem.detachSelf();
                scene.unregisterUpdateHandler(pTimerHandler);
            }
        }));
		
		final SpriteParticleSystem particleSystem1;
	    // The second emitter, at 430,460, mirrors the first: horizontal speed -45 to -35 and
	    // acceleration -5 horizontally.
	    particleSystem1 = new SpriteParticleSystem(new PointParticleEmitter(430, 460), 8,12,200, mPart1TextureRegion, SceneManager.core.getVertexBufferObjectManager());     

	    particleSystem1.addParticleInitializer(new BlendFunctionParticleInitializer<Sprite>(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE));
	    particleSystem1.addParticleInitializer(new VelocityParticleInitializer<Sprite>(-35,-45,0, -10));
	    particleSystem1.addParticleInitializer(new AccelerationParticleInitializer<Sprite>(-5,-11));
	    particleSystem1.addParticleInitializer(new RotationParticleInitializer<Sprite>(0.0f, 360.0f));
	    particleSystem1.addParticleInitializer(new ColorParticleInitializer<Sprite>(0,1,0));
	    particleSystem1.addParticleInitializer(new ExpireParticleInitializer<Sprite>(6.5f));
	    particleSystem1.addParticleModifier(new ScaleParticleModifier<Sprite>(0,5,0.5f,2f));
	    // Red goes 0 to 1 and blue 0 to 1 while green stays at 1, so these particles go from green
	    // to white.
	    particleSystem1.addParticleModifier(new ColorParticleModifier<Sprite>(2.5f,5.5f, 0,1,1, 1,0,1));
	    particleSystem1.addParticleModifier(new AlphaParticleModifier<Sprite>(2.5f,6.5f,1f,0f));
	    scene.attachChild(particleSystem1);
	    scene.registerUpdateHandler(new TimerHandler(7,new ITimerCallback() {
            public void onTimePassed(TimerHandler pTimerHandler) {
                particleSystem1.detachSelf();
                scene.unregisterUpdateHandler(pTimerHandler);
            }
        }));
	    
	    // The third emitter, at 30,30, moves right like the first, but its vertical speed and
	    // acceleration have the opposite sign.
	    final SpriteParticleSystem particleSystem2 = new SpriteParticleSystem(new PointParticleEmitter(30, 30), 8,12,200, mPart1TextureRegion, SceneManager.core.getVertexBufferObjectManager());     

	    particleSystem2.addParticleInitializer(new BlendFunctionParticleInitializer<Sprite>(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE));
	    particleSystem2.addParticleInitializer(new VelocityParticleInitializer<Sprite>(35,45,0,10));
	    particleSystem2.addParticleInitializer(new AccelerationParticleInitializer<Sprite>(5,11));
	    particleSystem2.addParticleInitializer(new RotationParticleInitializer<Sprite>(0.0f, 360.0f));
	    particleSystem2.addParticleInitializer(new ColorParticleInitializer<Sprite>(0,0,1));
	    particleSystem2.addParticleInitializer(new ExpireParticleInitializer<Sprite>(6.5f));
	    particleSystem2.addParticleModifier(new ScaleParticleModifier<Sprite>(0,5,0.5f,2f));
	    // Red and green go 0 to 1 while blue stays at 1, so these particles go from blue to white.
	    particleSystem2.addParticleModifier(new ColorParticleModifier<Sprite>(2.5f,5.5f, 0,1,0, 1,1,1));
	    particleSystem2.addParticleModifier(new AlphaParticleModifier<Sprite>(2.5f,6.5f,1f,0f));
	    scene.attachChild(particleSystem2);
	    scene.registerUpdateHandler(new TimerHandler(7,new ITimerCallback() {
            public void onTimePassed(TimerHandler pTimerHandler) {
                particleSystem2.detachSelf();
                scene.unregisterUpdateHandler(pTimerHandler);
            }
        }));
	    
	    // The fourth emitter, at 430,30, is the only one wrapped in SistemaConAtlante, so its
	    // detach is what unloads the atlas all four share.
	    final SpriteParticleSystem particleSystem3 = new SistemaConAtlante(new PointParticleEmitter(430,30), 8,12,200, mPart1TextureRegion, mPart1TextureAtlas);

	    particleSystem3.addParticleInitializer(new BlendFunctionParticleInitializer<Sprite>(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE));
	    particleSystem3.addParticleInitializer(new VelocityParticleInitializer<Sprite>(-35,-45,0, 10));
	    particleSystem3.addParticleInitializer(new AccelerationParticleInitializer<Sprite>(-5,11));
	    particleSystem3.addParticleInitializer(new RotationParticleInitializer<Sprite>(0.0f, 360.0f));
	    particleSystem3.addParticleInitializer(new ColorParticleInitializer<Sprite>(1,0,0));
	    particleSystem3.addParticleInitializer(new ExpireParticleInitializer<Sprite>(6.5f));
	    particleSystem3.addParticleModifier(new ScaleParticleModifier<Sprite>(0,5,0.5f,2f));
	    // Green and blue go 0 to 1 while red stays at 1, so these particles go from red to white.
	    particleSystem3.addParticleModifier(new ColorParticleModifier<Sprite>(2.5f,5.5f, 1,1,0, 1,0,1));
	    particleSystem3.addParticleModifier(new AlphaParticleModifier<Sprite>(2.5f,6.5f,1f,0f));
	    scene.attachChild(particleSystem3);
	    // Removal uses the same 7 second one-shot timer as the other three.
	    scene.registerUpdateHandler(new TimerHandler(7,new ITimerCallback() {
            public void onTimePassed(TimerHandler pTimerHandler) {
                particleSystem3.detachSelf();
                scene.unregisterUpdateHandler(pTimerHandler);
            }
        }));

	    
	}
	
	/**
	 * Attaches the system to the scene, unless it already has a parent, and removes it 4 seconds
	 * later.
	 */
	public void detach(final Scene scene, final SpriteParticleSystem particleSystem) {
		
		// The systems that bigfire, fontanella, fuocoCamino and stelle return are already on the
		// scene, and Entity.attachChild throws for an entity that has a parent.
		if (particleSystem.getParent() == null) {
			// A system detached earlier has no parent, so it is reattached here before its removal
			// is scheduled.
			scene.attachChild(particleSystem);
		}
		// Each call registers its own timer. Every system returned in this class is a
		// SistemaConAtlante, so the detach after 4 s also unloads that system's texture.
		scene.registerUpdateHandler(new TimerHandler(4,new ITimerCallback() {
            public void onTimePassed(TimerHandler pTimerHandler) {
                particleSystem.detachSelf();
                // Re-sorting keeps the remaining children ordered by zIndex once this system has
                // gone.
                scene.sortChildren();
                scene.unregisterUpdateHandler(pTimerHandler);
            }
        }));
	}
}
