/*
 * Plays levels 17 to 24 through Giocatore as a player would: each test enters a level, sends taps,
 * drags, shakes and sensor readings, advances game time with gioca, and most end with passato for
 * the move to the next level. Private scene fields are read by reflection through Giocatore.campo.
 * Several tests reload the scene, or count loaded atlases and particle systems, to check that
 * hints, effects and doors do not run twice or linger after their time.
 */
package com.vallalor.darius.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.hardware.Sensor;

import com.vallalor.darius.common.ParticlesSingleton;
import com.vallalor.darius.common.SceneManager;

import java.util.List;

import org.andengine.entity.particle.ParticleSystem;
import org.andengine.entity.particle.SpriteParticleSystem;
import org.andengine.entity.shape.IShape;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Levels 17 to 24, each played from its entry to the next level as a player does. */
@RunWith(RobolectricTestRunner.class)
public class Livelli17a24Test {

	@Test
	public void livello17PiattiInOrdine() {
		Giocatore g = Giocatore.entraNelLivello(17);
		Scene17 s = (Scene17) SceneManager.prossima;
		// Taps the buttons in the order the scene's own array holds them.
		for (IShape b : s.bottoni) g.tocca(b);
		g.tocca(235, 385);
		g.tocca(240, 400);
		g.passato(17);
	}

	@Test
	public void livello17RicaricatoIlSuggerimentoNonCorreDoppio() {
		Giocatore g = Giocatore.entraNelLivello(17);
		Scene17 s = (Scene17) SceneManager.prossima;
		g.ricarica();
		// The counter is sampled after the reload, so only steps taken from then on are counted.
		int prima = s.contatore;
		g.gioca(5);
		// The assertion allows at most 6 hint steps in 5 s; a second hint still running from the
		// first load would push the count above that.
		assertTrue("passi del suggerimento in 5 s: " + (s.contatore - prima), s.contatore - prima <= 6);
	}

	@Test
	public void livello18NumeriEBomba() {
		Giocatore g = Giocatore.entraNelLivello(18);
		Scene18 s = (Scene18) SceneManager.prossima;
		IShape[] numeri = (IShape[]) Giocatore.campo(s, "numeri");
		for (int i : new int[] { 2, 4, 8, 6, 0 }) g.tocca(numeri[i]);
		g.gioca(3.5);
		g.tocca(255, 400);
		g.passato(18);
	}

	@Test
	public void livello19Petali() {
		Giocatore g = Giocatore.entraNelLivello(19);
		for (int i : new int[] { 0, 2, 7 }) {
			// Petals lie every 40 degrees on a circle of radius 130 around (240, 318), with 0
			// degrees at the top; y subtracts the cosine because screen y grows downward. For i =
			// 2, a = 80 degrees gives about (368, 295).
			double a = Math.toRadians(40 * i);
			g.tocca((float) (240 + 130 * Math.sin(a)), (float) (318 - 130 * Math.cos(a)));
		}
		g.gioca(0.3);
		g.tocca(235, 370);
		g.gioca(2.1);
		g.tocca(235, 370);
		g.passato(19);
	}

	@Test
	public void livello20ScudiESpada() {
		Giocatore g = Giocatore.entraNelLivello(20);
		g.tocca(150, 530);
		g.tocca(120, 665);
		g.tocca(310, 210);
		g.tocca(30, 480);
		for (int i = 0; i < 3; i++) g.tocca(440, 60);
		for (int i = 0; i < 2; i++) g.tocca(440, 480);
		g.gioca(4.5);
		// The press is held 3.3 s between down and up, unlike a tap.
		g.giu(240, 300);
		g.gioca(3.3);
		g.su(240, 300);
		g.tocca(150, 310);
		g.tocca(260, 270);
		g.passato(20);
	}

	@Test
	public void livello21ScossaPezziEDrago() {
		Giocatore g = Giocatore.entraNelLivello(21);
		Scene21 s = (Scene21) SceneManager.prossima;
		g.scuoti();
		g.gioca(3.5);
		for (int i = 0; i < 8; i++) {
			// Both ends of each drag are offset by 50 px on each axis from the scene's stored
			// start and final positions.
			g.trascina(s.posizioneInizialeRX[i] + 50, s.posizioneInizialeRY[i] + 50,
					s.posizioneFinaleRX[i] + 50, s.posizioneFinaleRY[i] + 50);
		}
		// The fire leaves 5 s after the last piece, and its atlas is unloaded with it.
		int atlanti = g.caricati();
		g.gioca(5.1);
		assertEquals(null, ((ParticleSystem<?>) Giocatore.campo(s, "particleSystem")).getParent());
		assertEquals(atlanti - 1, g.caricati());
		// The fountain, already on the scene, can be handed to detach: it leaves 4 s later.
		ParticlesSingleton.getInstance().detach(s.run(), (SpriteParticleSystem) Giocatore.campo(s, "fontanella"));
		g.gioca(4.1);
		assertEquals(atlanti - 2, g.caricati());
		g.tocca(120, 665);
		for (int i = 0; i < 3; i++) g.tocca(s.drago);
		// The dragon's three explosions remove themselves after 2 s.
		assertEquals(3, sistemi(s));
		g.gioca(2.1);
		assertEquals(0, sistemi(s));
		g.tocca(235, 420);
		g.tocca(255, 380);
		g.passato(21);
	}

	@Test
	public void livello22Pergamene() {
		Giocatore g = Giocatore.entraNelLivello(22);
		Scene22 s = (Scene22) SceneManager.prossima;
		apriLaPorta22(g, s);
		g.tocca(255, 380);
		g.passato(22);
	}

	@Test
	public void livello22PortaApertaNonSiRiapre() {
		Giocatore g = Giocatore.entraNelLivello(22);
		Scene22 s = (Scene22) SceneManager.prossima;
		apriLaPorta22(g, s);
		// The door's x is recorded once it has slid open, so a second tap can be checked against
		// it.
		IShape porta = (IShape) Giocatore.campo(s, "door1");
		float aperta = porta.getX();
		g.tocca(60, 380);
		g.gioca(0.5);
		// A tap on the open door must leave it still within 0.01 px after 0.5 s.
		assertEquals(aperta, porta.getX(), 0.01f);
	}

	@Test
	public void livello23PalleScorrevoli() {
		Giocatore g = Giocatore.entraNelLivello(23);
		Scene23 s = (Scene23) SceneManager.prossima;
		// Each index names a ball position, offset 30 px into it; the 0.5 s pause lets each move
		// finish before the next tap.
		for (int k : new int[] { 0, 1, 2, 5, 3, 4, 0, 1, 5, 3, 4, 0, 5 }) {
			g.tocca(s.xPosizioni[k] + 30, s.yPosizioni[k] + 30);
			g.gioca(0.5);
		}
		g.tocca(235, 350);
		g.tocca(255, 380);
		g.passato(23);
	}

	@Test
	public void livello24TeschiInclinando() {
		Giocatore g = Giocatore.entraNelLivello(24);
		IShape[] teschi = (IShape[]) Giocatore.campo(SceneManager.prossima, "skull");
		// Row i is the orientation reading sent just before skull i is tapped.
		float[][] inclinazioni = { { 0, -90, 0 }, { 0, 0, -90 }, { 0, 0, 90 }, { 0, -90, 0 } };
		for (int i = 0; i < 4; i++) {
			g.sensore(Sensor.TYPE_ORIENTATION, inclinazioni[i]);
			g.tocca(teschi[i]);
		}
		g.tocca(235, 300);
		g.gioca(2.1);
		g.tocca(255, 380);
		g.passato(24);
	}

	/** The particle systems on the level's scene. */
	private static int sistemi(Scene21 s) {
		int n = 0;
		// Counts only direct children of the scene, read through the engine's private mChildren
		// list; systems nested deeper are not counted.
		for (Object o : (List<?>) Giocatore.campo(s.run(), "mChildren")) if (o instanceof ParticleSystem) n++;
		return n;
	}

	/** Turns the scrolls of the solution and taps the first door, which slides open. */
	private static void apriLaPorta22(Giocatore g, Scene22 s) {
		for (int i = 0; i < 10; i++) {
			// Only scrolls whose solution entry is 1 are tapped; the other entries are left
			// untouched.
			if (s.soluzione[i] == 1) g.tocca(s.scroll[i]);
		}
		g.tocca(230, 380);
		// The 2.1 s lets the door finish sliding before the caller goes on.
		g.gioca(2.1);
	}
}
