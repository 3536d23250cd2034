package com.vallalor.darius.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import com.vallalor.darius.common.SceneManager;

import java.util.List;

import org.andengine.entity.IEntity;
import org.andengine.entity.text.Text;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Levels 33 to 40 played through as a player does, each from its entry to the next level. */
@RunWith(RobolectricTestRunner.class)
public class Livelli33a40Test {

	private static void tocca(Giocatore g, float x, float y, int volte) {
		for (int i = 0; i < volte; i++) g.tocca(x, y);
	}

	@Test
	public void livello33RuoteDaPassiACaso() {
		Giocatore g = Giocatore.entraNelLivello(33);
		Scene33 s = (Scene33) SceneManager.prossima;
		// The button turns the wheel its colour names: tap while that wheel is off step 0
		// (or once, if all start at 0, since only a tap checks the solution).
		for (int n = 0; n < 400 && !s.finito; n++) {
			int[] r = s.rotazione;
			if (r[s.contatore] != 0 || r[0] + r[1] + r[2] + r[3] == 0) g.tocca(70, 520);
			else g.gioca(0.1);
		}
		g.tocca(232, 284);
		g.passato(33);
	}

	@Test
	public void livello34TessereSulleDiagonali() {
		Giocatore g = Giocatore.entraNelLivello(34);
		Scene34 s = (Scene34) SceneManager.prossima;
		int[] cella = { 0, 5, 10, 15, 1, 6, 11, 12, 2, 7, 8, 13, 3, 4, 9, 14 };
		for (int i = 0; i < 16; i++) {
			float[] c = Giocatore.centro(s.keys[i]);
			g.trascina(c[0], c[1], 90 + 100 * (cella[i] % 4), 135 + 100 * (cella[i] / 4));
		}
		g.gioca(5.5);
		g.tocca(235, 325);
		g.gioca(2.1);
		g.tocca(250, 370);
		g.passato(34);
	}

	@Test
	public void livello35ScossaETreRuote() {
		Giocatore g = Giocatore.entraNelLivello(35);
		g.scuoti();
		tocca(g, 75, 95, 8);
		tocca(g, 75, 448, 9);
		tocca(g, 405, 375, 3);
		g.gioca(4.2);
		g.tocca(235, 307);
		g.gioca(2.1);
		g.tocca(242, 244);
		g.passato(35);
	}

	@Test
	public void livello36PezziSullaPorta() {
		Giocatore g = Giocatore.entraNelLivello(36);
		Scene36 s = (Scene36) SceneManager.prossima;
		int[][] mosse = { { 2, 270, 201 }, { 0, 370, 201 }, { 6, 270, 294 }, { 4, 270, 387 }, { 3, 370, 387 },
				{ 7, 270, 480 }, { 5, 370, 480 } };
		for (int[] m : mosse) {
			float[] c = Giocatore.centro(s.keys[m[0]]);
			g.trascina(c[0], c[1], m[1], m[2]);
		}
		g.tocca(260, 250);
		g.gioca(2.1);
		g.tocca(315, 350);
		g.passato(36);
	}

	@Test
	public void livello37TreTraviInsieme() {
		Giocatore g = Giocatore.entraNelLivello(37);
		Scene37 s = (Scene37) SceneManager.prossima;
		// T: the next time beam 0 comes round to its obstacle (a 15 s turn), far enough ahead.
		float attesa = (360 - s.ruote[0].getRotation()) / 24f;
		if (attesa < 5.3f) attesa += 15;
		long t = SystemClock.uptimeMillis() + (long) (attesa * 1000);
		// Beam 2 turns 10 s from its tap (UP 50 ms after DOWN), beam 1 5 s from the shake (its
		// third strong reading, 140 ms in): both reach their obstacles around T.
		g.gioca((t - 4970 - 50 - SystemClock.uptimeMillis()) / 1000.0);
		g.tocca(357, 560);
		g.gioca((t - 2430 - 140 - SystemClock.uptimeMillis()) / 1000.0);
		g.scuoti();
		while (!s.corretto && SystemClock.uptimeMillis() < t + 1000) {
			if (s.fine) g.tocca(230, 300);
			else g.gioca(0.02);
		}
		g.tocca(230, 300);
		g.tocca(242, 284);
		g.passato(37);
	}

	@Test
	public void livello38PezziChiaveEPorte() {
		Giocatore g = Giocatore.entraNelLivello(38);
		tocca(g, 89, 149, 5);
		tocca(g, 391, 149, 7);
		tocca(g, 391, 352, 2);
		tocca(g, 89, 352, 4);
		g.tocca(90, 110);
		g.tocca(120, 665);
		g.tocca(175, 300);
		g.tocca(247, 214);
		g.passato(38);
	}

	@Test
	public void livello39BilanciaInEquilibrio() {
		Giocatore g = Giocatore.entraNelLivello(39);
		Scene39 s = (Scene39) SceneManager.prossima;
		// Pieces 0-5 (111 in all) to the left zone, 6-11 (111) to the right, two per row.
		for (int i = 0; i < 12; i++) {
			int j = i % 6;
			float[] c = Giocatore.centro(s.elementi[i]);
			g.trascina(c[0], c[1], (i < 6 ? 60 : 290) + 90 * (j % 2), 70 + 100 * (j / 2));
		}
		g.tocca(120, 200);
		g.tocca(233, 210);
		g.passato(39);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void livello40UltimoFinisceIlGioco() {
		Giocatore g = Giocatore.entraNelLivello(40);
		Scene40 s = (Scene40) SceneManager.prossima;
		int[] r = s.rotazione;
		int giri2 = (4 - r[2]) % 4, giri1 = (8 - r[1]) % 8, giri0 = (12 - r[0]) % 12;
		if (giri2 + giri1 + giri0 == 0) giri2 = 4;
		tocca(g, 240, 321, giri2);
		g.gioca(0.3);
		tocca(g, 240, 189, giri1);
		g.gioca(0.3);
		tocca(g, 80, 249, giri0);
		g.gioca(10.5);
		Text testo = null;
		for (IEntity e : (List<IEntity>) Giocatore.campo(s.scene, "mChildren")) {
			if (e instanceof Text) testo = (Text) e;
		}
		assertNotNull(testo);
		assertEquals("More Coming Soon!", Giocatore.campo(testo, "mText").toString());
		assertEquals(1f, (Float) Giocatore.campo(testo, "mAlpha"), 0.01f);
		assertEquals(40, g.livelloSalvato());
		assertSame(s, SceneManager.prossima);
	}
}
