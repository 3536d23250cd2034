package com.vallalor.darius.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.location.LocationListener;
import android.location.LocationManager;

import com.vallalor.darius.common.SceneManager;
import com.vallalor.darius.common.SuoniSingleton;

import org.andengine.audio.sound.Sound;
import org.andengine.entity.sprite.Sprite;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

/** Levels 13 to 16 played from their entry to the next level, as a player does. */
@RunWith(RobolectricTestRunner.class)
public class Livelli13a16Test {

	/** With the location permission and a gps provider, as on a phone, the compass levels ask for gps updates. */
	private static Giocatore entraColGps(int n) {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Giocatore g = Giocatore.entraNelLivello(n);
		assertTrue(shadowOf(lm).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).contains(SceneManager.prossima));
		return g;
	}

	/** Holds the device flat with its top toward the given magnetic azimuth, long enough for the filter. */
	private static void punta(Giocatore g, double gradi) {
		double a = Math.toRadians(gradi);
		for (int i = 0; i < 30; i++) {
			g.sensore(Sensor.TYPE_ACCELEROMETER, 0, 0, 9.81f);
			g.sensore(Sensor.TYPE_MAGNETIC_FIELD, (float) (-22 * Math.sin(a)), (float) (22 * Math.cos(a)), -42);
		}
	}

	@Test
	public void livello13TieniLaBussolaANordEst() {
		Giocatore g = entraColGps(13);
		punta(g, 45);
		g.tocca(260, 355);
		punta(g, 45);
		g.gioca(4.2);
		g.tocca(235, 300);
		g.tocca(260, 310);
		g.passato(13);
	}

	/** As on a phone, asking for location updates without the location permission throws. */
	@Implements(LocationManager.class)
	public static class PosizioneSoloColPermesso extends ShadowLocationManager {
		@Implementation
		@Override
		protected void requestLocationUpdates(String provider, long minTime, float minDistance, LocationListener listener) {
			if (RuntimeEnvironment.getApplication().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				throw new SecurityException("no location permission");
			}
			super.requestLocationUpdates(provider, minTime, minDistance, listener);
		}
	}

	@Test
	@Config(shadows = PosizioneSoloColPermesso.class)
	public void livello13SenzaPermessoDiPosizioneLaBussolaGiraLoStesso() {
		Giocatore g = Giocatore.entraNelLivello(13);
		punta(g, 45);
		g.tocca(260, 355);
		punta(g, 45);
		g.gioca(4.2);
		g.tocca(235, 300);
		g.tocca(260, 310);
		g.passato(13);
	}

	/** One DOWN, one MOVE and one UP, apart as a finger is, carrying a piece from (x1,y1) to (x2,y2). */
	private static void sposta(Giocatore g, float x1, float y1, float x2, float y2) {
		g.giu(x1, y1);
		g.gioca(0.1);
		g.muovi(x2, y2);
		g.gioca(0.1);
		g.su(x2, y2);
	}

	@Test
	public void livello14RicomponiLoScheletroERompiLoSpecchio() {
		Giocatore g = Giocatore.entraNelLivello(14);
		sposta(g, 425, 465, 65, 545);
		sposta(g, 410, 450, 250, 176);
		sposta(g, 50, 100, 150, 535);
		sposta(g, 45, 45, 290, 245);
		sposta(g, 35, 275, 275, 331);
		sposta(g, 410, 120, 440, 535);
		sposta(g, 385, 95, 310, 332);
		sposta(g, 400, 435, 162, 176);
		sposta(g, 80, 435, 395, 185);
		for (int i = 0; i < 4; i++) g.tocca(240, 300);
		g.tocca(240, 300);
		g.tocca(240, 300);
		g.passato(14);
	}

	@Test
	public void livello15IlSoleEISegniDelloZodiaco() {
		Giocatore g = Giocatore.entraNelLivello(15);
		Scene15 s = (Scene15) SceneManager.prossima;
		Sprite[] segni = (Sprite[]) Giocatore.campo(s, "segni");
		g.tocca((Sprite) Giocatore.campo(s, "sole"));
		g.tocca(120, 665);
		g.tocca(275, 290);
		for (int k : new int[] { 11, 2, 6, 3, 8, 0 }) g.tocca(segni[k]);
		g.gioca(0.3);
		g.tocca(255, 400);
		g.passato(15);
	}

	@Test
	public void livello16LeFrecceNellOrdineDellaBussola() {
		Giocatore g = entraColGps(16);
		accendiLeFrecce(g, (Scene16) SceneManager.prossima);
		g.tocca(235, 300);
		g.gioca(3);
		g.tocca(270, 400);
		g.passato(16);
	}

	@Test
	@Config(shadows = PosizioneSoloColPermesso.class)
	public void livello16SenzaPermessoDiPosizioneLaBussolaGiraLoStesso() {
		Giocatore g = Giocatore.entraNelLivello(16);
		accendiLeFrecce(g, (Scene16) SceneManager.prossima);
		g.tocca(235, 300);
		g.gioca(3);
		g.tocca(270, 400);
		g.passato(16);
	}

	@Test
	public void livello16LaPortaApertaNonSiRiapre() {
		Giocatore g = entraColGps(16);
		accendiLeFrecce(g, (Scene16) SceneManager.prossima);
		Sound apertura = (Sound) Giocatore.campo(SuoniSingleton.getInstance(), "aperturaPorta");
		int suonate = apertura.getPlayCount();
		// Twice on the first door, left of the second one that it uncovers.
		g.tocca(185, 230);
		g.tocca(185, 230);
		assertEquals(suonate + 1, apertura.getPlayCount());
		g.gioca(3);
		g.tocca(270, 400);
		g.passato(16);
	}

	/** Lights the four arrows in the compass order NE, SE, N, S, each while pointing that way. */
	private static void accendiLeFrecce(Giocatore g, Scene16 s) {
		punta(g, 45);
		g.tocca(s.ne);
		punta(g, 135);
		g.tocca(s.se);
		punta(g, 0);
		g.tocca(s.n);
		punta(g, 180);
		g.tocca(s.s);
	}
}
