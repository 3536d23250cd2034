package com.vallalor.darius.scene;

import static org.junit.Assert.assertEquals;

import com.vallalor.darius.common.SceneManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Levels 25 to 32 played from their entry to the next level. */
@RunWith(RobolectricTestRunner.class)
public class Livelli25a32Test {

	private static void superato(Giocatore g, int n) {
		assertEquals(n + 1, Giocatore.livelloCorrente());
		assertEquals(n, g.livelloSalvato());
	}

	@Test
	public void livello26CinqueTessereInOrdineInverso() {
		Giocatore g = Giocatore.entraNelLivello(26);
		// A: the tile in the first slot goes to the fourth; B: the last tile goes to the second.
		for (char mossa : "AABBAA".toCharArray()) {
			g.tocca(mossa == 'A' ? 88 : 368, 114);
			g.gioca(1.6);
		}
		g.giu(235, 380);
		g.su(235, 380);
		g.gioca(0.5);
		g.giu(240, 400);
		g.su(240, 400);
		g.gioca(1.2);
		superato(g, 26);
	}

	@Test
	public void livello27SediciPezziDritti() {
		Giocatore g = Giocatore.entraNelLivello(27);
		int[] posizione = ((Scene27) SceneManager.prossima).posizione.clone();
		for (int i = 0; i < 16; i++) {
			for (int k = (4 - posizione[i]) % 4; k > 0; k--) {
				g.tocca(i % 4 * 100 + 86, i / 4 * 100 + 175);
			}
			g.gioca(0.5);
		}
		g.gioca(2);
		g.tocca(207, 395);
		g.gioca(0.5);
		g.tocca(253, 425);
		g.gioca(1.2);
		superato(g, 27);
	}

	@Test
	public void livello30ChiaviAiPassiDellaPorta() {
		Giocatore g = Giocatore.entraNelLivello(30);
		// key: door taps before it, start centre, target centre (k0, k2, k3, k1)
		int[][] chiavi = { { 1, 80, 487, 438, 118 }, { 2, 143, 527, 442, 452 }, { 2, 420, 530, 41, 452 },
				{ 2, 358, 510, 50, 118 } };
		for (int[] c : chiavi) {
			for (int k = 0; k < c[0]; k++) {
				g.tocca(240, 268);
				g.gioca(0.5);
			}
			g.trascina(c[1], c[2], c[3], c[4]);
			g.gioca(0.6);
		}
		g.tocca(240, 268);
		g.gioca(0.5);
		g.tocca(242, 244);
		g.gioca(1.2);
		superato(g, 30);
	}

	@Test
	public void livello31CodiceDeiGiriPoiLaBomba() {
		Giocatore g = Giocatore.entraNelLivello(31);
		int[][] tasti = { { 291, 233, 6 }, { 112, 242, 4 }, { 390, 335, 9 }, { 210, 343, 3 } };
		for (int[] t : tasti) {
			for (int k = 0; k < t[2]; k++) g.tocca(t[0], t[1]);
		}
		g.gioca(2.5);
		g.tocca(250, 400);
		g.gioca(1.2);
		superato(g, 31);
	}

	@Test
	public void livello32GiocoDelQuindici() {
		Giocatore g = Giocatore.entraNelLivello(32);
		int[] tavola = ((Scene32) SceneManager.prossima).posizione.clone();
		List<Integer> celle = risolvi15(tavola);
		for (int c : celle) {
			g.tocca(89 + 100 * (c % 4), 170 + 100 * (c / 4));
			g.gioca(0.45);
		}
		g.tocca(235, 300);
		g.gioca(2.5);
		g.tocca(250, 350);
		g.gioca(1.2);
		superato(g, 32);
	}

	/** The cells to tap, in order, to solve the 15-puzzle (IDA* on the Manhattan distance). */
	private static List<Integer> risolvi15(int[] tavola) {
		List<Integer> mosse = new ArrayList<>();
		int vuota = 0;
		while (tavola[vuota] != -1) vuota++;
		for (int limite = distanza(tavola); limite < 80; limite += 2) {
			if (cerca(tavola, vuota, -1, 0, limite, mosse)) return mosse;
		}
		throw new AssertionError("15-puzzle not solved within 80 moves");
	}

	private static int distanza(int[] t) {
		int d = 0;
		for (int c = 0; c < 16; c++) {
			if (t[c] >= 0) d += Math.abs(c % 4 - t[c] % 4) + Math.abs(c / 4 - t[c] / 4);
		}
		return d;
	}

	private static boolean cerca(int[] t, int vuota, int prima, int g, int limite, List<Integer> mosse) {
		int h = distanza(t);
		if (h == 0) return true;
		if (g + h > limite) return false;
		int[] passi = { -4, 4, -1, 1 };
		for (int p : passi) {
			int c = vuota + p;
			if (c < 0 || c > 15 || c == prima || (p == -1 && vuota % 4 == 0) || (p == 1 && vuota % 4 == 3)) continue;
			t[vuota] = t[c];
			t[c] = -1;
			mosse.add(c);
			if (cerca(t, c, vuota, g + 1, limite, mosse)) return true;
			mosse.remove(mosse.size() - 1);
			t[c] = t[vuota];
			t[vuota] = -1;
		}
		return false;
	}
}
