/*
 * Switches between levels through static state: init stores the activity in core, which every
 * other method dereferences, so it has to run first. loadScene maps a zero-based level index to a
 * SaccaListener, keeps it in prossima, loads it and hands the scene from run to setScene. setScene
 * slides the current scene off before switching to the new one. The bar's reload and key buttons
 * call back into setScene and loadScene, and the remaining helpers forward textures, fonts and
 * child removal to the engine.
 */
package com.vallalor.darius.common;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.vallalor.darius.scene.Scene1;
import com.vallalor.darius.scene.Scene10;
import com.vallalor.darius.scene.Scene11;
import com.vallalor.darius.scene.Scene12;
import com.vallalor.darius.scene.Scene13;
import com.vallalor.darius.scene.Scene14;
import com.vallalor.darius.scene.Scene15;
import com.vallalor.darius.scene.Scene16;
import com.vallalor.darius.scene.Scene17;
import com.vallalor.darius.scene.Scene18;
import com.vallalor.darius.scene.Scene19;
import com.vallalor.darius.scene.Scene2;
import com.vallalor.darius.scene.Scene20;
import com.vallalor.darius.scene.Scene21;
import com.vallalor.darius.scene.Scene22;
import com.vallalor.darius.scene.Scene23;
import com.vallalor.darius.scene.Scene24;
import com.vallalor.darius.scene.Scene25;
import com.vallalor.darius.scene.Scene26;
import com.vallalor.darius.scene.Scene27;
import com.vallalor.darius.scene.Scene28;
import com.vallalor.darius.scene.Scene29;
import com.vallalor.darius.scene.Scene3;
import com.vallalor.darius.scene.Scene30;
import com.vallalor.darius.scene.Scene31;
import com.vallalor.darius.scene.Scene32;
import com.vallalor.darius.scene.Scene33;
import com.vallalor.darius.scene.Scene34;
import com.vallalor.darius.scene.Scene35;
import com.vallalor.darius.scene.Scene36;
import com.vallalor.darius.scene.Scene37;
import com.vallalor.darius.scene.Scene38;
import com.vallalor.darius.scene.Scene39;
import com.vallalor.darius.scene.Scene4;
import com.vallalor.darius.scene.Scene40;
import com.vallalor.darius.scene.Scene5;
import com.vallalor.darius.scene.Scene6;
import com.vallalor.darius.scene.Scene7;
import com.vallalor.darius.scene.Scene8;
import com.vallalor.darius.scene.Scene9;
import com.quavetia.camille.irelia.MainSplashscreen2;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.MoveXModifier;
import org.andengine.entity.scene.Scene;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.texture.Texture;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.util.modifier.IModifier;

public class SceneManager {
	public static MainSplashscreen2 core;
	
	/**
	 * Listener of the level most recently built by loadScene; it is replaced on every call.
	 */
	public static SaccaListener prossima;

	public static void init(MainSplashscreen2 base) {
		core = base;
		// The factory's asset base path is one static setting, so this value applies to every
		// later createFromAsset until something changes it.
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
	}

	/**
	 * Moves the scene currently shown from x 0 to x -500 over 1 s, and only when that modifier
	 * finishes makes scene the engine's scene.
	 */
	public static void setScene(final Scene scene) {
		
		core.getEngine().getScene().registerEntityModifier(new MoveXModifier(1f, 0 , -500,
				new IEntityModifier.IEntityModifierListener() {
			
			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier,
					IEntity pItem) {
			}
			
			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier,
					IEntity pItem) {
				core.getEngine().setScene(scene);
			}
		}));
	}

	/**
	 * Empties the scene on the update thread, outside the engine's walk over its children, which
	 * the reload button's modifier runs inside. The scene is the one passed now, not whatever a
	 * reload puts in its place before the runnable runs.
	 */
	public static void detachChildren(final Scene scene) {
		core.runOnUpdateThread(new Runnable() {
			public void run() {
				scene.detachChildren();
			}
		});
	}

	/**
	 * Forwards to the engine's texture manager; loadFont below does the same through the font
	 * manager.
	 */
	public static void loadTexture(Texture texture) {
		core.getEngine().getTextureManager().loadTexture(texture);
	}
	
	public static void loadFont(Font font) {
		core.getEngine().getFontManager().loadFont(font);
	}
	
	/**
	 * Set to true by every loadScene call and never reset in this class.
	 */
	public static boolean inGame = false;

	/**
	 * numScene is zero-based: case n builds Scene(n+1), so 0 gives Scene1 and 39 gives Scene40; 40
	 * and any other value, negatives included, also give Scene40. Some cases call showChartBoost
	 * before building the level.
	 */
	public static void loadScene(int numScene) {
		inGame = true;
		switch (numScene) {
		case 0:
			prossima = new Scene1();
			break;
		case 1:
			prossima = new Scene2();
			break;
		case 2:
			prossima = new Scene3();
			break;
		case 3:
			prossima = new Scene4();
			break;
		case 4:
			showChartBoost();
			prossima = new Scene5();
			break;
		case 5:
			prossima = new Scene6();
			break;
		case 6:
			prossima = new Scene7();
			break;
		case 7:
			showChartBoost();
			prossima = new Scene8();
			break;
		case 8:
			prossima = new Scene9();
			break;
		case 9:
			showChartBoost();
			prossima = new Scene10();
			break;
		case 10:
			prossima = new Scene11();
			break;
		case 11:
			showChartBoost();
			prossima = new Scene12();
			break;
		case 12:
			
			SensorManager mSensorManager;
			mSensorManager = (SensorManager) MainSplashscreen2.istanza.getSystemService(Context.SENSOR_SERVICE);
			Sensor mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			// Scene13 needs the accelerometer; skip it on devices without one
			if (mAccelerometer != null) 
				prossima = new Scene13();
			else 
				prossima = new Scene14();
			
			break;
		case 13:
			prossima = new Scene14();
			break;
		case 14:
			showChartBoost();
			prossima = new Scene15();
			break;
		case 15:
			prossima = new Scene16();
			break;
		case 16:
			showChartBoost();
			prossima = new Scene17();
			break;
		case 17:
			showChartBoost();
			prossima = new Scene18();
			break;
		case 18:
			showChartBoost();
			prossima = new Scene19();
			break;
		case 19:
			showChartBoost();
			prossima = new Scene20();
			break;
		case 20:
			prossima = new Scene21();
			break;
		case 21:
			showChartBoost();
			prossima = new Scene22();
			break;
		case 22:
			showChartBoost();
			prossima = new Scene23();
			break;
		case 23:
			prossima = new Scene24();
			break;
		case 24:
			prossima = new Scene25();
			break;
		case 25:
			showChartBoost();
			prossima = new Scene26();
			break;
		case 26:
			showChartBoost();
			prossima = new Scene27();
			break;
		case 27:
			prossima = new Scene28();
			break;
		case 28:
			prossima = new Scene29();
			break;
		case 29:
			showChartBoost();
			prossima = new Scene30();
			break;
		case 30:
			showChartBoost();
			prossima = new Scene31();
			break;
		case 31:
			showChartBoost();
			prossima = new Scene32();
			break;
		case 32:
			showChartBoost();
			prossima = new Scene33();
			break;
		case 33:
			showChartBoost();
			prossima = new Scene34();
			break;
		case 34:
			showChartBoost();
			prossima = new Scene35();
			break;
		case 35:
			showChartBoost();
			prossima = new Scene36();
			break;
		case 36:
			showChartBoost();
			prossima = new Scene37();
			break;
		case 37:
			showChartBoost();
			prossima = new Scene38();
			break;
		case 38:
			showChartBoost();
			prossima = new Scene39();
			break;
		case 39:
			showChartBoost();
			prossima = new Scene40();
			break;
		case 40:
			prossima = new Scene40();
			break;
		default:
			prossima = new Scene40();
			break;
		}
		
		// The tracked page name is one-based, so numScene 4 is tracked as Scene5; tracking happens
		// before the level is loaded.
		MainSplashscreen2.tracker.trackPageView("Scene"+(numScene+1));
		// load comes before run, the same order the reload button uses after unload.
		prossima.load();
		setScene(prossima.run());
	}
	
	private static void showChartBoost() {
		MainSplashscreen2.showChartBoost();
	}
}
