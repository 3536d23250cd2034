/*
 * Builds a balance puzzle scene: twelve draggable tiles start below two rectangular zones, and
 * each release of a dragged tile checks whether all tiles sit in a zone with equal value totals on
 * each side. When the totals match, the tiles spin and fade, and the two tree halves covering the
 * zones become touchable. Releasing a touch on either half slides both apart and exposes door2,
 * and touching door2 moves to the next level. The finito flag and the touch-area registrations
 * gate each stage in turn: tiles, then trees, then door2. load must run before run returns a
 * usable scene, and unload frees the textures load created.
 */
package com.vallalor.darius.scene;

import android.view.MotionEvent;

import com.vallalor.darius.common.SaccaListener;
import com.vallalor.darius.common.SaccaSingleton;
import com.vallalor.darius.common.SceneManager;
import com.vallalor.darius.common.SuoniSingleton;
import com.vallalor.darius.common.Utility;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.khronos.opengles.GL10;

import org.andengine.entity.modifier.FadeOutModifier;
import org.andengine.entity.modifier.MoveXModifier;
import org.andengine.entity.modifier.RotationModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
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

public class Scene39 implements SaccaListener, IOnAreaTouchListener
{
	/**
	 * Scene number passed to SaccaSingleton, SceneManager.loadScene and Utility.setNextLevel.
	 */
	private static int NUM_SCENA = 39;
	
	private ITextureRegion mBackgroundTextureRegion;

	Scene scene;
	
	/**
	 * Starting top-left positions of the twelve tiles, paired by index with yElementi; every start
	 * y (406 or more) lies below the zones, which end at y 375, so no tile counts as placed until
	 * it is dragged.
	 */
	int[] xElementi = new int[] { 20, 385, 385, 20, 100, 170, 100, 242, 314,314, 20, 385};
	int[] yElementi = new int[] { 406, 406, 475, 475, 475, 540, 540, 540, 475,540, 540, 540};
	
	/**
	 * Set once the sums balance; onAreaTouched ignores releases on the tree halves until then.
	 */
	boolean finito = false;
	
	AnimatedSprite scale;	
	private BitmapTextureAtlas scaleTA;
	TiledTextureRegion scaleTR;
	private BitmapTextureAtlas mDoor1STA;
	private ITextureRegion mDoor1STR;
	private BitmapTextureAtlas mDoor1DTA;
	private ITextureRegion mDoor1DTR;
	private Sprite door1S;
	private Sprite door1D;
	private Sprite door2;
	private BitmapTextureAtlas mdoor2TA;
	private ITextureRegion mdoor2TR;
	
	/**
	 * Tile sprites, atlases and regions, indexed 0 to 11 to match the position and value arrays
	 * and the asset names 0.png to 11.png.
	 */
	Sprite[] elementi = new Sprite[12];
	BitmapTextureAtlas[] elementiTA = new BitmapTextureAtlas[12];
	ITextureRegion[] elementiTR = new ITextureRegion[12];
	public Scene39()
	{
	// Weight of each tile; index 5 is never assigned and keeps Java's default 0. The total is 222,
	// so a balance needs 111 per side, for example tiles 0 to 4 (9+16+25+32+29) on one side and
	// tiles 5 to 11 (0+17+26+27+28+3+10) on the other.
	valoreElementi = new int[12];
	valoreElementi[0]=9;
	valoreElementi[1]=16;
	valoreElementi[2]=25;
	valoreElementi[3]=32;
	valoreElementi[4]=29;
	valoreElementi[6]=17;
	valoreElementi[7]=26;
	valoreElementi[8]=27;
	valoreElementi[9]=28;
	valoreElementi[10]=3;
	valoreElementi[11]=10;
	
	// Two drop zones given as x, y, width and height: zone 0 spans x 15 to 230, zone 1 spans x 237
	// to 452, and both span y 15 to 375. They sit where door1S and door1D are placed and do not
	// overlap.
	xGriglia = new int[]
	{ 15,237};
	
	yGriglia = new int[]
	{ 15,15};
	
	larghezzaGriglia= new int[]
	{ 215, 215};
	
	altezzaGriglia = new int[]
	{ 360, 360};
	
	}

	
private void init()
 {
	// Reset so that a reloaded scene starts unsolved.
	finito = false;
 }
	
	@Override
	public void load()
	{
		init();
	scene = new Scene();
   SaccaSingleton.getInstance().initSacca(scene,this, NUM_SCENA);
	// The base path is global to the factory; it stays on gfx/scene39/ for the tree, scale and
	// tile assets and is switched to gfx/ only before the door asset.
	BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/scene39/");
	try
		{
		// The background is opened by its full asset path, so it does not depend on the factory
		// base path; if opening fails, the stack trace is printed and the scene continues without
		// a background.
		final ITexture backgroundTexture = new BitmapTexture(SceneManager.core.getTextureManager(), new IInputStreamOpener() {
		
		@Override
		public InputStream open() throws IOException
		 {
			return SceneManager.core.getAssets().open("gfx/scene39/bg.jpg");
		 }
	});
		backgroundTexture.load(); 
		mBackgroundTextureRegion = TextureRegionFactory.extractFromTexture(backgroundTexture);
		Sprite backgroundSprite = new Sprite(0, 0, mBackgroundTextureRegion, SceneManager.core.getVertexBufferObjectManager());
		scene.attachChild(backgroundSprite);
		backgroundSprite.setZIndex(1);
	}
	catch (final IOException e) 
      {
	     e.printStackTrace();
      }
	
	mDoor1STA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 256, 512, TextureOptions.BILINEAR);
	mDoor1STR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mDoor1STA, SceneManager.core, "treeS.png", 0, 0);
	mDoor1STA.load();
	
	door1S = new Sprite(15,15,mDoor1STR,SceneManager.core.getVertexBufferObjectManager());		
	door1S.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
	scene.attachChild(door1S);
	// Z 3 draws the tree halves over door2 (z 2), so the door stays hidden until they slide away.
	door1S.setZIndex(3);
	
	mDoor1DTA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 256, 512, TextureOptions.BILINEAR);
	mDoor1DTR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mDoor1DTA, SceneManager.core, "treeD.png", 0, 0);
	mDoor1DTA.load();
	
	door1D = new Sprite(237,15,mDoor1DTR,SceneManager.core.getVertexBufferObjectManager());		
	door1D.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
	scene.attachChild(door1D);
	door1D.setZIndex(3);

	
	scaleTA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 1000, 256, TextureOptions.BILINEAR);
	// Four frames in a single row, which animate cycles every 500 ms.
	scaleTR = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(scaleTA, SceneManager.core, "scale.png", 0, 0, 4, 1);
	scaleTA.load();
	
	scale = new AnimatedSprite(130,350,scaleTR,SceneManager.core.getVertexBufferObjectManager());
	scale.animate(500);
	
	scale.setZIndex(6);
	scale.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
	scene.attachChild(scale);
	

	for(int i=0;i<elementi.length;i++)
	  {
		elementiTA[i] = new BitmapTextureAtlas(SceneManager.core.getTextureManager(),512,512, TextureOptions.BILINEAR);
		elementiTR[i] = BitmapTextureAtlasTextureRegionFactory.createFromAsset(elementiTA[i], SceneManager.core, i+".png",0, 0);
		elementiTA[i].load();
		// Each tile is its own touch area. ACTION_DOWN marks it grabbed, ACTION_MOVE while grabbed
		// centres it on the finger, and ACTION_UP while grabbed plays the click and runs
		// checkFinito. Events on a tile that is not grabbed return false.
		elementi[i] = new Sprite(xElementi[i],yElementi[i],elementiTR[i],SceneManager.core.getVertexBufferObjectManager()){
  		boolean mGrabbed = false;
  			 @Override public boolean onAreaTouched(final TouchEvent pSceneTouchEvent,final float pTouchAreaLocalX,final float pTouchAreaLocalY) 
  			 {
  				boolean consumeEvent = true;
  			   switch (pSceneTouchEvent.getAction())
  			    {
	  			   case MotionEvent.ACTION_DOWN:
	  			   this.mGrabbed = true;
	  			   break;
	  			   case MotionEvent.ACTION_UP:
	  				 if (this.mGrabbed) 
	  				    {
	  				   SuoniSingleton.getInstance().playAggancio();
	  				   checkFinito();
	  				   this.mGrabbed = false;
	  				   break;
				    	} 
	  				 consumeEvent = false;
        		break;
          	 // A move on a tile that is not grabbed falls through to default and is not consumed.
          	 case MotionEvent.ACTION_MOVE:
          		if (this.mGrabbed) 
    			    {
          		 this.setPosition(pSceneTouchEvent.getX()-this.getWidth()/2, pSceneTouchEvent.getY()-this.getHeight()/2);
          		 break;
  				   }
  	         default:
          	consumeEvent = false;
  	          break;
  			    }
  			   return consumeEvent;
  		   }	 
           };
       
		elementi[i].setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		scene.attachChild(elementi[i]);		
		// Z 7 keeps the tiles above the scale (6) and the trees (3) while they are dragged.
		elementi[i].setZIndex(7);
	   scene.registerTouchArea(elementi[i]);
	  }
	
	

	BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
	mdoor2TA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(),
			  216, 512, TextureOptions.BILINEAR);
	mdoor2TR = BitmapTextureAtlasTextureRegionFactory
			    .createFromAsset(mdoor2TA, SceneManager.core, "portanera2.png",
			      0, 0);
	mdoor2TA.load();
	door2 = new Sprite(160,40,mdoor2TR,SceneManager.core.getVertexBufferObjectManager());		
	door2.setZIndex(2);
	scene.attachChild(door2);
	
	// Must set up Z order
	scene.sortChildren();
	// The scene listener handles touches on the trees and on door2 once they are registered as
	// touch areas; none of them is registered here.
	scene.setOnAreaTouchListener(this);
	 }

	
	@Override
	public Scene run()
	{
		return scene;
	}

	@Override
	public void unload()
	{
		// Frees each texture loaded in load, including all twelve tile atlases.
		mBackgroundTextureRegion.getTexture().unload();
		mDoor1STA.unload();
		mDoor1DTA.unload();
		scaleTA.unload();
		for(int i=0;i<elementiTA.length;i++)
			elementiTA[i].unload();
		mdoor2TA.unload();
	}
	
	int[] valoreElementi;
	int[] xGriglia;int[] yGriglia;int[] larghezzaGriglia;int[] altezzaGriglia;  
	/**
	 * Returns at the first tile outside both zones, so nothing happens until all twelve are
	 * placed; it then compares the two side totals. On success the tiles stop taking touches, each
	 * spins once over 2 s and then fades over 2.5 s, and the trees are registered so that
	 * onAreaTouched can open them.
	 */
	void checkFinito( )
	{
		boolean esito=true;
		int somma1=0;int somma2=0;
	     for(int i=0;i<elementi.length;i++)
	      {
	       switch(checkElementoInserito(i))
	    	  {
	    	  case -1 : return;
	    	  case 0 : somma1 += valoreElementi[i];break;
	    	  case 1 : somma2 += valoreElementi[i];break;
	    	  default : break;
	         }	    	 
	     }   	 
	     if(somma1!=somma2)
	     {
	    	 esito = false;
	     }
	     
	     if(esito)
	     {
	      for(int i=0;i<elementi.length;i++)
	       {
		    scene.unregisterTouchArea(elementi[i]);
		    elementi[i].registerEntityModifier(new SequenceEntityModifier(new RotationModifier(2,0,360),new FadeOutModifier(2.5f)));
	       }
	      SuoniSingleton.getInstance().playCampanelle();
	      scene.registerTouchArea(door1D);
   	      scene.registerTouchArea(door1S);
   	      finito = true;     
	     }       	       	            	
	}
	
	/**
	 * Returns 0 or 1 for the zone that holds the tile's position, or -1 otherwise. The bounds are
	 * strict, so a tile at x 15 or x 230 is outside zone 0. The position is the one the drag sets,
	 * the finger minus half the tile size. Example: a tile at (100, 200) is in zone 0, while a
	 * tile at (233, 200) is in neither zone.
	 */
	private int checkElementoInserito(int elemento)
	 {
	  int risultato = -1;
	  float x = elementi[elemento].getX();
      float y = elementi[elemento].getY();
      if((x>xGriglia[0] && x<xGriglia[0]+larghezzaGriglia[0]) && (y>yGriglia[0] && y<yGriglia[0]+altezzaGriglia[0]))
       {
       risultato = 0;
       }
      else if((x>xGriglia[1] && x<xGriglia[1]+larghezzaGriglia[1]) && (y>yGriglia[1] && y<yGriglia[1]+altezzaGriglia[1]))
       {
       risultato = 1;
       }
      return risultato;
	 }
	
	
	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
			ITouchArea pTouchArea, float pTouchAreaLocalX,
			float pTouchAreaLocalY)
	{
	boolean esito = false;
	switch (pSceneTouchEvent.getAction())
	 {
	  case MotionEvent.ACTION_UP:
		// Either tree half opens both, but only once finito is set; before that the release is
		// ignored and false is returned.
		if(pTouchArea==door1S || pTouchArea==door1D)
	      {
			if(!finito)
			 break;
	       // Over 2 s the left half slides 75 px left (15 to -60) and the right half 75 px right
	       // (237 to 312). The trees are then unregistered so a second release cannot restart the
	       // slide, and door2 becomes touchable.
	       door1S.registerEntityModifier(new MoveXModifier(2, 15, -60));
	       door1D.registerEntityModifier(new MoveXModifier(2, 237, 312));
	       scene.unregisterTouchArea(door1D);
	       scene.unregisterTouchArea(door1S);
	       SuoniSingleton.getInstance().playAperturaPorta();
	       scene.registerTouchArea(door2);
	       esito = true;
	      }
		else if(pTouchArea==door2)
		 {
		 // door2 is registered only after the trees open, so this branch can run only after that.
		 SuoniSingleton.getInstance().playPassi();
		 nextLevel();
		 esito = true;
		 }
		
		 break;
      }
		return esito;
	}
	

	// attiva la scena successiva
	private void nextLevel()
	{
		// Hands NUM_SCENA to the scene manager and to Utility, then frees this scene's textures
		// last.
		SceneManager.loadScene(NUM_SCENA);
		Utility.setNextLevel(NUM_SCENA);
		unload();
	}
	
}
