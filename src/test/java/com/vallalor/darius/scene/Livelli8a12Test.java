/*
 * Each test enters a level through Giocatore, then sends taps, drags, shakes and waits at fixed
 * screen points in the order that level needs, and ends with passato on the level number, so any
 * change to a scene's layout or timers needs the matching points and waits changed here. The level
 * 8 test and the reload tests also read the scene's public fields (bugs, toccato, devil1) to aim
 * taps or compare state.
 */
package com.vallalor.darius.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.vallalor.darius.common.SaccaSingleton;
import com.vallalor.darius.common.SceneManager;

import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Levels 8 to 12 played from their entry to the next level, as a player does. */
@RunWith(RobolectricTestRunner.class)
public class Livelli8a12Test {

	@Test
	public void livello8SchiacciaGliInsettiColMartello() {
		Giocatore g = Giocatore.entraNelLivello(8);
		// The cast holds only while SceneManager.prossima is the scene of the level just entered.
		Scene8 s = (Scene8) SceneManager.prossima;
		g.tocca(350, 450);
		g.tocca(120, 665);
		// The bugs wander: tap each where it is now, once it is clear of the bar and of the others.
		for (int giri = 0; giri < 400 && !tuttiSchiacciati(s); giri++) {
			for (int i = 0; i < s.bugs.length; i++) {
				if (s.toccato[i]) continue;
				// Taps and the distance check in solo both use this point, 16 units right of and
				// below each bug's top-left corner.
				float x = s.bugs[i].getX() + 16, y = s.bugs[i].getY() + 16;
				// A bug whose point is at (30, 610) is skipped this round and tried again after
				// the next 0.1 s of play.
				if (x > 20 && x < 460 && y > 20 && y < 600 && solo(s, i, x, y)) {
					g.giu(x, y);
					g.su(x, y);
				}
			}
			g.gioca(0.1);
		}
		assertTrue(tuttiSchiacciati(s));
		g.gioca(0.2);
		g.tocca(120, 665);
		g.tocca(240, 400);
		g.passato(8);
	}

	/** The bar's reload in level 8, whose fires stay on the scene: a fresh level, and the old fires' atlases go. */
	@Test
	public void livello8RicaricatoTornaNuovoELasciaIFuochi() {
		Giocatore g = Giocatore.entraNelLivello(8);
		Scene vecchia = SceneManager.prossima.run();
		// Read before the reload, so that the equality below shows caricati is back to the same
		// count once the reload is done.
		int caricati = g.caricati();
		g.ricarica();
		assertNotSame(vecchia, SceneManager.prossima.run());
		// The new scene must also be the one the engine is showing, not only the one SceneManager
		// holds.
		assertSame(SceneManager.prossima.run(), g.gioco.getEngine().getScene());
		assertEquals(caricati, g.caricati());
	}

	private static boolean tuttiSchiacciati(Scene8 s) {
		// With an empty toccato array this gives true at once.
		for (boolean t : s.toccato) if (!t) return false;
		return true;
	}

	private static boolean solo(Scene8 s, int i, float x, float y) {
		for (AnimatedSprite b : s.bugs) {
			// Another bug blocks the tap when it is under 40 units away on both axes, e.g. bug i
			// at (100, 100) and another at (130, 120): 30 < 40 and 20 < 40, so false.
			if (b != s.bugs[i] && Math.abs(b.getX() + 16 - x) < 40 && Math.abs(b.getY() + 16 - y) < 40) return false;
		}
		return true;
	}

	@Test
	public void livello9ScuotiColpisciIlDiavoloEPrendiLaChiave() {
		Giocatore g = Giocatore.entraNelLivello(9);
		g.scuoti();
		g.gioca(1.5);
		g.tocca(230, 200);
		g.tocca(230, 200);
		g.tocca(420, 505);
		g.gioca(1.8);
		g.tocca(414, 564);
		g.tocca(120, 665);
		// Before the tap at (250, 160) the first selected slot holds 2, and the assertion after it
		// shows that tap changed the slot.
		assertEquals(2, SaccaSingleton.getInstance().getSelezionato(0));
		g.tocca(250, 160);
		// The iron is used up: its pocket is emptied.
		assertEquals(4, SaccaSingleton.getInstance().getSelezionato(0));
		g.tocca(300, 400);
		g.tocca(250, 400);
		g.passato(9);
	}

	@Test
	public void livello9IDiavolettiGiranoInsieme() {
		Giocatore g = Giocatore.entraNelLivello(9);
		Scene9 s = (Scene9) SceneManager.prossima;
		g.gioca(0.5);
		for (Sprite d : s.devil1) {
			// Each devil, the first one included, is compared with the first after 0.5 s, and a
			// rotation tolerance of 0 demands exactly equal angles.
			assertEquals(Giocatore.campo(s.devil1[0], "mScale"), Giocatore.campo(d, "mScale"));
			assertEquals(Giocatore.campo(s.devil1[0], "mAlpha"), Giocatore.campo(d, "mAlpha"));
			assertEquals(s.devil1[0].getRotation(), d.getRotation(), 0);
		}
	}

	@Test
	public void livello10DipingiIPannelli() {
		Giocatore g = Giocatore.entraNelLivello(10);
		g.tocca(104, 504);
		g.tocca(120, 665);
		g.tocca(281, 262);
		g.tocca(194, 342);
		g.tocca(281, 432);
		g.gioca(0.2);
		g.tocca(200, 250);
		g.tocca(200, 250);
		g.passato(10);
	}

	@Test
	public void livello11AccendiIlCaminoEMettiLeForme() {
		Giocatore g = Giocatore.entraNelLivello(11);
		g.trascina(60, 592, 250, 490);
		g.scuoti();
		g.tocca(400, 530);
		g.gioca(1.2);
		g.trascina(404, 294, 85, 85);
		g.trascina(412, 452, 400, 100);
		g.trascina(404, 224, 149, 384);
		g.trascina(404, 374, 240, 260);
		g.gioca(0.2);
		g.tocca(200, 300);
		g.tocca(200, 300);
		g.passato(11);
	}

	@Test
	public void livello12SiFinisceAncheDopoUnaRicaricaColLaRagnatelaTagliata() {
		Giocatore g = Giocatore.entraNelLivello(12);
		// The whole sequence runs before and after ricarica, so the reloaded level has to be
		// finished from its starting state.
		tagliaLaRagnatela(g);
		g.ricarica();
		tagliaLaRagnatela(g);
		g.tocca(250, 300);
		g.tocca(250, 300);
		g.passato(12);
	}

	/** Hammer, the five bottles, the falling knife, then three cuts of the web. */
	private static void tagliaLaRagnatela(Giocatore g) {
		g.tocca(130, 420);
		g.tocca(120, 665);
		// Five taps along y 115, at x 135, 195, 255, 315 and 375.
		for (int x = 135; x <= 375; x += 60) g.tocca(x, 115);
		g.gioca(5.1);
		g.tocca(330, 570);
		g.tocca(205, 665);
		for (int i = 0; i < 3; i++) g.tocca(250, 300);
	}
}
