/*
 * Builds and drives the bottom inventory bar of a level: a background strip, four pocket shields,
 * a reload button, a key button and the level number, all attached to the scene passed to
 * initSacca. One shared instance from getInstance holds the pocket state, so initSacca must run on
 * a scene before any pocket method is used, and each later call releases the previous bar's
 * textures first. The pocket methods keep selezionato and the shield tile in step. Reload rebuilds
 * the current level through the SaccaListener, and key either offers a skip to the next level or
 * shows how long to wait.
 */
package com.vallalor.darius.common;

import android.app.Dialog;
import android.graphics.Color;
import android.opengl.GLES20;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quavetia.camille.irelia.MainSplashscreen2;
import com.quavetia.camille.irelia.R;

import java.util.Calendar;
import java.util.Date;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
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
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.util.HorizontalAlign;
import org.andengine.util.modifier.IModifier;

public class SaccaSingleton {
	private static SaccaSingleton instance = null;

	protected SaccaSingleton(){}

	/**
	 * Returns the same instance for the life of the process, so the bar's sprites and pocket state
	 * carry over between levels until initSacca resets them.
	 */
	public static SaccaSingleton getInstance() {
		if(instance == null) {
			instance = new SaccaSingleton();
		}
		return instance;
	}

	/**
	 * Per-pocket state codes: initSacca sets 0, inserisciOggetto and deselezionaOggetto set 1,
	 * selezionaOggetto sets 2 on the chosen pocket, and removeOggetto sets 4. Valid pocket indices
	 * are 0 to 3, and any other index throws ArrayIndexOutOfBoundsException.
	 */
	int selezionato[] = new int[4];
	/**
	 * Shield sprite per pocket; tile 1 is shown only while the pocket is selected, tile 0 in every
	 * other state.
	 */
	AnimatedSprite scudo[] = new AnimatedSprite[4];
	/**
	 * Item sprite held in each pocket; this class resizes, moves and hides it but never attaches
	 * it to the scene.
	 */
	Sprite oggetti[] = new Sprite[4];
	private Sprite reload;
	private Sprite key;

	/**
	 * Returns the raw state code of pocket indice, as listed on selezionato.
	 */
	public int getSelezionato(int indice){
		return selezionato[indice];
	}

	private BitmapTextureAtlas saccaTextureAtlas;
	private TextureRegion saccaTextureRegion;
	private Sprite sacca;

	private Font mFont; 
	
	private SaccaListener saccaListener;

	/**
	 * Level number shown on the bar and passed by the key dialog to setNextLevel and loadScene;
	 * loadScene(n) builds Scene(n+1), so a bar set up with 3 sends the key to Scene4.
	 */
	int numScena = 1;
	
	/**
	 * Builds the bar on the given scene and resets every pocket to 0. Each call allocates new
	 * atlases and sprites, after unloading those of the previous bar. numScene is both the label
	 * shown and the index the key dialog passes to loadScene.
	 */
	public void initSacca(Scene scene, SaccaListener saccaListener, int numScene){
		this.numScena = numScene;
		this.saccaListener = saccaListener;
		// sacca is null only before the first build, so a non-null value means the previous bar's
		// atlases and font are still loaded and are released here; scudo[0] stands for the one
		// atlas that all four shields share.
		if (sacca != null) {
			saccaTextureAtlas.unload();
			scudo[0].getTextureRegion().getTexture().unload();
			reload.getTextureRegion().getTexture().unload();
			key.getTextureRegion().getTexture().unload();
			mFont.unload();
		}

		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
		
		saccaTextureAtlas = new BitmapTextureAtlas(
				SceneManager.core.getTextureManager(), 512, 512, TextureOptions.BILINEAR);
		saccaTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(saccaTextureAtlas, 
				SceneManager.core, "sacca.png", 0, 0);
		saccaTextureAtlas.load();

		sacca = new Sprite(0, 620, saccaTextureRegion, SceneManager.core.getVertexBufferObjectManager());
		sacca.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		// The strip uses z-index 1, below the shields (2) and the buttons and level label (99999).
		sacca.setZIndex(1);
		scene.attachChild(sacca);

		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");

		BitmapTextureAtlas scudoTA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 256, 128, 
				TextureOptions.BILINEAR);
		// One row of two tiles, 0 for an unselected pocket and 1 for the selected one; all four
		// shields share this region and sit 80 px apart from x 85 (85, 165, 245, 325).
		TiledTextureRegion scudoTR = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(scudoTA, 
				SceneManager.core, "scudo.png", 0, 0, 2, 1);
		scudoTA.load();

		for (int i = 0; i < scudo.length; i++) {
			scudo[i] = new AnimatedSprite(85 + i*80, 630, scudoTR, SceneManager.core.getVertexBufferObjectManager());
			scudo[i].setZIndex(2);
			scudo[i].setCurrentTileIndex(0);
			selezionato[i] = 0;
			scene.attachChild(scudo[i]);
		}

		BitmapTextureAtlas reloadTA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 128, 128, 
				TextureOptions.BILINEAR);
		ITextureRegion reloadTR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(reloadTA, 
				SceneManager.core, "reload.png", 0, 0);
		reloadTA.load();

		// Reload plays a 0.2 s shrink to 0.7 and a 0.2 s grow back, and only when that finishes
		// does it unload and reload the current level and slide to the scene that run returns, so
		// the press animation is seen before the swap.
		reload = new Sprite(400, 625, reloadTR, SceneManager.core.getVertexBufferObjectManager()){
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				switch(pSceneTouchEvent.getAction()) {
				case TouchEvent.ACTION_UP:
					this.registerEntityModifier(new SequenceEntityModifier(
							new IEntityModifier.IEntityModifierListener() {
								@Override
								public void onModifierStarted(
										IModifier<IEntity> pModifier,
										IEntity pItem) {}

								@Override
								public void onModifierFinished(
										IModifier<IEntity> pEntityModifier,
										IEntity pEntity) {
									saccaListener.unload();
									saccaListener.load();
									SceneManager.setScene(saccaListener.run());
								}
							}, new SequenceEntityModifier(new ScaleModifier(0.2f, 1, 0.7f), new ScaleModifier(0.2f, 0.7f, 1))
							));
					// ACTION_UP is reported as handled; every other action returns false and does
					// nothing.
					return true;
				}
				return false;
			}

		};
		reload.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		reload.setZIndex(99999);
		// Without registering as a touch area, the overridden onAreaTouched is never called.
		scene.registerTouchArea(reload);
		scene.attachChild(reload);

		BitmapTextureAtlas keyTA = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 128, 128,
				TextureOptions.BILINEAR);
		ITextureRegion keyTR = BitmapTextureAtlasTextureRegionFactory.createFromAsset(keyTA, 
				SceneManager.core, "key.png", 0, 0);
		keyTA.load();

		// Unlike reload, the key acts in onModifierStarted, at the start of its press animation,
		// and only when CoolDown reports the cooldown valid.
		key = new Sprite(335, 625, keyTR, SceneManager.core.getVertexBufferObjectManager()){
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				switch(pSceneTouchEvent.getAction()) {
				case TouchEvent.ACTION_UP:
					this.registerEntityModifier(new SequenceEntityModifier(
							new IEntityModifier.IEntityModifierListener() {
								@Override
								public void onModifierStarted(
										IModifier<IEntity> pModifier,
										IEntity pItem) {
									if(CoolDown.getSharedInstance().checkValidity()) {
										boolean mostraDialogo = false;
										// data1 is the date stored by Utility.setDate when the
										// skip was last accepted; when it is null the offer dialog
										// is shown straight away.
										Date data1 = Utility.getDate();
										Date data2 = new Date();
										long dminutes = 0;
										if(data1 != null) {
											Calendar calendar1 = Calendar.getInstance();

											Calendar calendar2 = Calendar.getInstance();

											calendar1.setTime(data1);
											calendar2.setTime(data2);

											long milsecs1 = calendar1.getTimeInMillis();
											long milsecs2 = calendar2.getTimeInMillis();

											// Whole minutes elapsed, truncated by integer
											// division, so 90 s gives 1. The offer appears only
											// when this is strictly greater than
											// MINUTI_ATTESA_CHIAVE; an equal value still shows the
											// wait dialog.
											dminutes = (milsecs2-milsecs1)/(60*1000);

											if(dminutes > Costanti.MINUTI_ATTESA_CHIAVE)
												mostraDialogo = true;
										} else {
											mostraDialogo = true;	
										}
										if(mostraDialogo) {
											// The engine calls modifier listeners on its update
											// thread, and an Android Dialog has to be built on the
											// UI thread, hence runOnUiThread.
											MainSplashscreen2.istanza.runOnUiThread(new Runnable(){
												public void run() {
													// custom dialog
													final Dialog dialog = new Dialog(MainSplashscreen2.istanza);
													dialog.setTitle(MainSplashscreen2.istanza.getString(R.string.magic_coins));
													dialog.setContentView(R.layout.coin);

													Button rateBtn = (Button) dialog.findViewById(R.id.rateBtn);
													rateBtn.setOnClickListener(new View.OnClickListener() {
														public void onClick(View v) {
															// Stores now as the start of the next wait, then
															// unloads the current level and records numScena
															// with setNextLevel before loading the next scene.
															Utility.setDate();
															SuoniSingleton.getInstance().playPassi();
															saccaListener.unload();
															Utility.setNextLevel(numScena);

															SceneManager.loadScene(numScena);
															dialog.dismiss();
														}
													});
													Button noThanksBtn = (Button) dialog.findViewById(R.id.noThanksBtn);
													noThanksBtn.setOnClickListener(new View.OnClickListener() {
														public void onClick(View v) {
															dialog.dismiss();
														}
													});

													dialog.show();
												}});
										} else {
											// Copied into a final local so the anonymous Runnable
											// can capture it.
											final long dminutes2 = dminutes;
											MainSplashscreen2.istanza.runOnUiThread(new Runnable(){
												public void run() {
													// Remaining minutes as the limit minus the elapsed
													// whole minutes; at elapsed equal to the limit this
													// shows 0.
													String mess = ""+(Costanti.MINUTI_ATTESA_CHIAVE-dminutes2);

													final Dialog dialog = new Dialog(MainSplashscreen2.istanza);
													String titleFormat = MainSplashscreen2.istanza.getResources().getString(R.string.time_title);
													String titleMsg = String.format(titleFormat,""+Costanti.MINUTI_ATTESA_CHIAVE);
													dialog.setTitle(titleMsg);

													dialog.setContentView(R.layout.time);

													TextView text = (TextView) dialog.findViewById(R.id.textview);
													String waitFormat =  MainSplashscreen2.istanza.getResources().getString(R.string.wait_text);
													String waitMsg = String.format(waitFormat,mess);

													text.setText(waitMsg);

													Button okBtn = (Button) dialog.findViewById(R.id.okBtn);
													okBtn.setOnClickListener(new View.OnClickListener() {
														public void onClick(View v) {
															dialog.dismiss();
															// Closing the wait dialog also calls showFullPageAD2
															// on the activity.
															MainSplashscreen2.istanza.showFullPageAD2();
														}
													});

													dialog.show();
												}});
										}
									}
								}

								@Override
								public void onModifierFinished(
										IModifier<IEntity> pEntityModifier,
										IEntity pEntity) {}
							}, new SequenceEntityModifier(new ScaleModifier(0.2f, 1, 0.7f), new ScaleModifier(0.2f, 0.7f, 1))
							));
					return true;
				}
				return false;
			}

		};
		key.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		key.setZIndex(99999);
		scene.registerTouchArea(key);
		scene.attachChild(key);

		// Glyphs are rendered into their own 256x256 atlas, and mFont is unloaded at the start of
		// the next initSacca.
		final ITexture fontTexture = new BitmapTextureAtlas(SceneManager.core.getTextureManager(), 256, 256, TextureOptions.BILINEAR);
		mFont = FontFactory.createFromAsset(SceneManager.core.getFontManager(), fontTexture, SceneManager.core.getAssets(), "U.TTF", 26, true, Color.WHITE);
		mFont.load();
		
		int posizioneX = 30;
		// The label starts at x 30, or at x 20 for levels above 10; level 10 itself keeps x 30.
		if(numScena > 10) {
			posizioneX = 20;
		}
		
		final Text numero = new Text(posizioneX, 650, this.mFont, ""+numScena, new TextOptions(HorizontalAlign.CENTER), SceneManager.core.getVertexBufferObjectManager());
		numero.setZIndex(99999);
		numero.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		scene.attachChild(numero);
	}

	/**
	 * Marks pocket tasca as 1, shrinks the sprite to 50x50 and moves it to x tasca*85+95, y 640,
	 * so pocket 2 lands at x 265; the sprite is not attached here.
	 */
	public void inserisciOggetto(int tasca, Sprite sprite){
		selezionato[tasca]=1;
		oggetti[tasca] = sprite;
		oggetti[tasca].setSize(50, 50);
		oggetti[tasca].setPosition(tasca*85+95, 640);
		scudo[tasca].setCurrentTileIndex(0);
	}

	/**
	 * Marks the pocket 4 and hides its sprite, which stays in the scene; inserisciOggetto must
	 * have filled the pocket first, or oggetti[tasca] is null.
	 */
	public void removeOggetto(int tasca){
		selezionato[tasca]=4;
		oggetti[tasca].setVisible(false);
		scudo[tasca].setCurrentTileIndex(0);
	}

	/**
	 * Sets the pocket back to 1 whatever its previous state, including 0 or 4.
	 */
	public void deselezionaOggetto(int tasca){
		selezionato[tasca]=1;
		scudo[tasca].setCurrentTileIndex(0);
	}

	/**
	 * Marks pocket tasca as 2 and drops any other pocket in state 2 back to 1, so at most one
	 * pocket is selected afterwards; pockets in 0, 1 or 4 are left alone. With tasca 1 while
	 * pocket 3 is selected, pocket 1 becomes 2 with tile 1 and pocket 3 becomes 1 with tile 0.
	 */
	public void selezionaOggetto(int tasca){
		for (int i = 0; i < selezionato.length; i++) {
			if(i==tasca){
				selezionato[tasca]=2;
				scudo[tasca].setCurrentTileIndex(1);
			}else if(selezionato[i]==2){
				selezionato[i]=1;
				scudo[i].setCurrentTileIndex(0);
			}
		}
	}
}
