package com.vallalor.darius.scene;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.quavetia.camille.irelia.MainSplashscreen2;
import com.vallalor.darius.common.SceneManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import org.andengine.entity.shape.IShape;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/**
 * Plays the game as a player does: starts the activity, touches the render view at camera
 * coordinates (480x800), feeds the sensors and lets game time run on the main looper.
 */
public class Giocatore {

	public ActivityController<MainSplashscreen2> controller;
	public MainSplashscreen2 gioco;
	View vista;

	/** Starts the game with the given level saved (0: none), as Android does, and plays 1 s. */
	public static Giocatore avvia(int livelloSalvato) {
		Context c = org.robolectric.RuntimeEnvironment.getApplication();
		if (livelloSalvato > 0) {
			c.getSharedPreferences("dati", 0).edit().putInt("livello", livelloSalvato).commit();
		}
		SensorManager sm = (SensorManager) c.getSystemService(Context.SENSOR_SERVICE);
		for (int tipo : new int[] { Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD, Sensor.TYPE_ORIENTATION }) {
			if (sm.getDefaultSensor(tipo) == null) shadowOf(sm).addSensor(ShadowSensor.newInstance(tipo));
		}
		SceneManager.prossima = null;
		Giocatore g = new Giocatore();
		g.controller = Robolectric.buildActivity(MainSplashscreen2.class).setup();
		g.gioco = g.controller.get();
		g.vista = (View) campo(g.gioco, "mRenderSurfaceView");
		g.gioca(1);
		return g;
	}

	/** Starts the game with level n-1 saved and enters level n through the continue button. */
	public static Giocatore entraNelLivello(int n) {
		Giocatore g = avvia(n - 1);
		g.tocca((IShape) campo(g.gioco, "continuetx"));
		g.gioca(2);
		return g;
	}

	/** Lets the given seconds of game time pass. */
	public void gioca(double secondi) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (secondi * 1000)));
	}

	void evento(int azione, float x, float y) {
		float px = x * larghezza() / 480f, py = y * altezza() / 800f;
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, azione, px, py, 0);
		vista.dispatchTouchEvent(e);
		e.recycle();
		gioca(0.05);
	}

	int larghezza() { return vista.getWidth() > 0 ? vista.getWidth() : 480; }
	int altezza() { return vista.getHeight() > 0 ? vista.getHeight() : 800; }

	public void giu(float x, float y) { evento(MotionEvent.ACTION_DOWN, x, y); }
	public void muovi(float x, float y) { evento(MotionEvent.ACTION_MOVE, x, y); }
	public void su(float x, float y) { evento(MotionEvent.ACTION_UP, x, y); }

	/** A tap: finger down and up at one point of the camera. */
	public void tocca(float x, float y) {
		giu(x, y);
		su(x, y);
		gioca(0.1);
	}

	/** Taps the bar's reload button and waits for the reloaded scene to be showing. */
	public void ricarica() {
		tocca(432, 657);
		gioca(1.6);
	}

	/** A tap on the centre of a sprite. */
	public void tocca(IShape s) {
		float[] c = centro(s);
		tocca(c[0], c[1]);
	}

	/** A drag in small steps, so that each move stays on the dragged sprite. */
	public void trascina(float x1, float y1, float x2, float y2) {
		giu(x1, y1);
		int passi = (int) Math.max(1, Math.hypot(x2 - x1, y2 - y1) / 8);
		for (int i = 1; i <= passi; i++) {
			muovi(x1 + (x2 - x1) * i / passi, y1 + (y2 - y1) * i / passi);
		}
		su(x2, y2);
		gioca(0.1);
	}

	public static float[] centro(IShape s) {
		float x = s.getX() + s.getWidth() / 2, y = s.getY() + s.getHeight() / 2;
		for (org.andengine.entity.IEntity p = s.getParent(); p instanceof IShape; p = p.getParent()) {
			x += ((IShape) p).getX();
			y += ((IShape) p).getY();
		}
		return new float[] { x, y };
	}

	/** Sends one reading of the given sensor to the listeners registered for it. */
	public void sensore(int tipo, float... valori) {
		SensorManager sm = (SensorManager) gioco.getSystemService(Context.SENSOR_SERVICE);
		Sensor s = sm.getDefaultSensor(tipo);
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(s).setValues(valori)
				.setTimestamp(SystemClock.elapsedRealtimeNanos()).build(), s);
		gioca(0.02);
	}

	/** Shakes the device: strong accelerations back and forth, then rest. */
	public void scuoti() {
		for (int i = 0; i < 6; i++) {
			sensore(Sensor.TYPE_ACCELEROMETER, i % 2 == 0 ? 30 : -30, 25, 9.8f);
			gioca(0.05);
		}
		sensore(Sensor.TYPE_ACCELEROMETER, 0, 0, 9.8f);
		gioca(1);
	}

	/** The level saved as reached ("dati"/"livello"). */
	public int livelloSalvato() {
		return gioco.getSharedPreferences("dati", 0).getInt("livello", 0);
	}

	/** Level n led on: after the slide, level n+1 is loaded and n saved. */
	public void passato(int n) {
		gioca(1.5);
		assertEquals(n + 1, livelloCorrente());
		assertEquals(n, livelloSalvato());
	}

	/** How many textures and fonts the game now keeps loaded. */
	public int caricati() {
		return ((List<?>) campo(gioco.getTextureManager(), "mTexturesLoaded")).size()
				+ ((List<?>) campo(gioco.getFontManager(), "mFontsLoaded")).size();
	}

	/** The level that SceneManager loaded last, 0 for none. */
	public static int livelloCorrente() {
		return SceneManager.prossima == null ? 0
				: Integer.parseInt(SceneManager.prossima.getClass().getSimpleName().substring(5));
	}

	/** The scene now showing: the menu, the level map or the level's class name. */
	public static String scenaMostrata() {
		if (SceneManager.inGame) return SceneManager.prossima.getClass().getSimpleName();
		return MainSplashscreen2.inMenu ? "menu" : "ContinueMenu";
	}

	/** Reads a field, declared private or not, of the object or its superclasses. */
	public static Object campo(Object o, String nome) {
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(nome);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
		throw new IllegalArgumentException(nome);
	}
}
