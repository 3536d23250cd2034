package com.vallalor.darius.scene;

import android.hardware.Sensor;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.vallalor.darius.common.SceneManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.andengine.entity.sprite.Sprite;
import org.andengine.extension.physics.box2d.PhysicsWorld;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Levels 25 to 32 played from their entry to the next level. */
@RunWith(RobolectricTestRunner.class)
public class Livelli25a32Test {

	@Test
	public void livello25CinqueOstacoliAlloStatoGiusto() {
		Giocatore g = Giocatore.entraNelLivello(25);
		Scene25 s = (Scene25) SceneManager.prossima;
		// The ball falls on obstacle 1 at the start and sets it spinning: one more touch stops it.
		// Then over the top to obstacle 0's right end, down the right side to obstacle 3's left end
		// and obstacle 2's right end; the ball waits between these two while one spins.
		vai(g, s.pallaBody, 78, 195, 3, 6);
		for (int k = 0; k < 8 && s.rotazione[1] % 2 == 1; k++) {
			colpisci(g, s.pallaBody, s.ostacoliBody[1], 3);
			vai(g, s.pallaBody, 78, 195, 3, 6);
		}
		int[][] giro = { { 115, 40 }, { 340, 40 }, { 345, 96 } };
		for (int[] p : giro) vai(g, s.pallaBody, p[0], p[1], 3, 6);
		for (int k = 0; k < 8 && s.rotazione[0] != 1; k++) {
			colpisci(g, s.pallaBody, s.ostacoliBody[0], 3);
			vai(g, s.pallaBody, 345, 96, 3, 6);
		}
		giro = new int[][] { { 340, 200 }, { 340, 390 }, { 262, 430 } };
		for (int[] p : giro) vai(g, s.pallaBody, p[0], p[1], 3, 6);
		for (int k = 0; k < 20 && !s.finito; k++) {
			int i = s.rotazione[3] != 1 ? 3 : 2;
			vai(g, s.pallaBody, 262 - i, 490, 3, 6);
			colpisci(g, s.pallaBody, s.ostacoliBody[i], 3);
			vai(g, s.pallaBody, 262 - i, 490, 3, 6);
		}
		g.gioca(0.5);
		g.giu(235, 358);
		g.su(235, 358);
		g.gioca(0.5);
		g.giu(230, 320);
		g.su(230, 320);
		g.passato(25);
	}

	/** Tilts so that the ball goes to (x, y) px and stops there (a damped spring), within secondi. */
	private static void vai(Giocatore g, Body b, float x, float y, float scala, double secondi) {
		for (int t = 0; t < secondi / 0.04; t++) {
			Vector2 p = b.getPosition().cpy().scl(32), v = b.getLinearVelocity().cpy().scl(32);
			if (p.dst(x, y) < 4 && v.len() < 15) return;
			inclina(g, b, x, y, scala);
		}
	}

	/** One tilt toward (x, y) px, damped by the body's speed, then 40 ms of play. */
	private static void inclina(Giocatore g, Body b, float x, float y, float scala) {
		Vector2 p = b.getPosition(), v = b.getLinearVelocity();
		Vector2 a = new Vector2(x / 32 - p.x, y / 32 - p.y).scl(8).mulAdd(v, -5).limit(14);
		g.sensore(Sensor.TYPE_ACCELEROMETER, -a.x / scala, a.y / scala, 9.8f);
		g.gioca(0.02);
	}

	/** Drives the ball against the box (80x40 px) until it touches it. */
	private static void colpisci(Giocatore g, Body b, Body ostacolo, float scala) {
		for (int t = 0; t < 50; t++) {
			Vector2 c = ostacolo.getPosition().cpy().scl(32);
			Vector2 l = b.getPosition().cpy().scl(32).sub(c).rotateRad(-ostacolo.getAngle());
			if (Math.hypot(Math.max(Math.abs(l.x) - 40, 0), Math.max(Math.abs(l.y) - 20, 0)) < 16.5) return;
			inclina(g, b, c.x, c.y, scala);
		}
	}

	@Test
	public void livello28OggettiNelleBuche() {
		Giocatore g = Giocatore.entraNelLivello(28);
		Scene28 s = (Scene28) SceneManager.prossima;
		PhysicsWorld mondo = (PhysicsWorld) Giocatore.campo(s, "mPhysicsWorld");
		// The loose objects settle in a row on the floor, against the left wall. The top one at the
		// wall rises to the armature, or the star, moved off the wall, rises to the roof and goes
		// left into the moon, or the rightmost goes into the skull rock; each is swallowed as it
		// falls or slides back out. When the rightmost is not the rock's, it goes in all the same:
		// once all five are in, the set comes back anew.
		for (int mossa = 0; mossa < 30 && !s.finito; mossa++) {
			finche(g, s, 0, 9.8f, null, 4);
			finche(g, s, -7, 9.8f, null, 4);
			List<Integer> riga = sciolti(s);
			if (riga.isEmpty()) continue;
			int n = riga.size(), primo = riga.get(0), ultimo = riga.get(n - 1), alto = -1;
			for (int i : riga) {
				if (Giocatore.centro(s.oggetti[i])[0] < 48 && (alto < 0 || s.oggetti[i].getY() < s.oggetti[alto].getY())) alto = i;
			}
			float p = Giocatore.centro(s.oggetti[primo])[0], u[] = Giocatore.centro(s.oggetti[ultimo]);
			float p2 = n > 1 ? Giocatore.centro(s.oggetti[riga.get(1)])[0] : 999;
			int[][] giro;
			int o = ultimo;
			float via = 0;
			if (alto == 3 || alto == 4) {
				o = alto;
				giro = new int[][] { { 22, 505 } };
			} else if (primo == 0 && p2 - p > 30 && !coperto(s, riga, 0) && u[0] - p < 240) {
				o = 0;
				giro = new int[][] { { 80, 598 }, { 80, 50 }, { 28, 28 } };
			} else {
				giro = new int[][] { { 392, (int) u[1] } };
				via = -7;
			}
			Body b = mondo.getPhysicsConnectorManager().findBodyByShape(s.oggetti[o]);
			for (int[] q : giro) vai(g, b, q[0], q[1], 1, 3);
			Sprite preso = s.oggetti[o];
			finche(g, s, via, 9.8f, () -> preso.getParent() == null, 0.5);
		}
		g.giu(250, 380);
		g.su(250, 380);
		g.gioca(2.5);
		g.giu(250, 380);
		g.su(250, 380);
		g.passato(28);
	}

	/** Whether another loose object lies on object i. */
	private static boolean coperto(Scene28 s, List<Integer> riga, int i) {
		float[] c = Giocatore.centro(s.oggetti[i]);
		for (int j : riga) {
			float[] d = Giocatore.centro(s.oggetti[j]);
			if (j != i && Math.abs(d[0] - c[0]) < 45 && d[1] < c[1] - 20) return true;
		}
		return false;
	}

	/** The objects still loose, from left to right. */
	private static List<Integer> sciolti(Scene28 s) {
		List<Integer> riga = new ArrayList<>();
		for (int i = 0; i < 5; i++) {
			if (s.inserito[i] == -1 && s.oggetti[i].getParent() != null) riga.add(i);
		}
		riga.sort((a, b) -> Float.compare(s.oggetti[a].getX(), s.oggetti[b].getX()));
		return riga;
	}

	/**
	 * Tilts to gravity (gx, gy) and plays, at most secondi, until the condition holds (null: until
	 * the objects lie still).
	 */
	private static void finche(Giocatore g, Scene28 s, float gx, float gy, BooleanSupplier fatto, double secondi) {
		g.sensore(Sensor.TYPE_ACCELEROMETER, -gx, gy, 9.8f);
		float[] prima = new float[10];
		for (int t = 0; t < secondi / 0.05 && !s.finito; t++) {
			float moto = 0;
			for (int i = 0; i < 5; i++) {
				moto = Math.max(moto, Math.abs(s.oggetti[i].getX() - prima[2 * i]) + Math.abs(s.oggetti[i].getY() - prima[2 * i + 1]));
				prima[2 * i] = s.oggetti[i].getX();
				prima[2 * i + 1] = s.oggetti[i].getY();
			}
			if (fatto != null ? fatto.getAsBoolean() : t >= 8 && moto < 0.25f) return;
			g.gioca(0.05);
		}
	}

	@Test
	public void livello29PianetiSulleLune() {
		Giocatore g = Giocatore.entraNelLivello(29);
		Scene29 s = (Scene29) SceneManager.prossima;
		// The planets are lifted one by one to a row on the roof, then put in the order terra, sole,
		// giove by taking the left one or two down to the floor and back up at an end of the row.
		// The row is dropped on crescent 1 and slid: terra tips off onto crescent 0 and drifts to
		// the wall, then giove tips off onto crescent 2 (a counter-tilt stops the others each time).
		// When a step goes astray, the planets are gathered on the roof again.
		int[] o = null;
		for (int n = 0; n < 20 && !s.finito; n++) {
			if (o == null) o = raccogli(g, s);
			else if (!giusti(o)) {
				cambia(g, s, o);
				o = fila(s);
			} else {
				sposta(g, s, -1, 225, -9.8f);
				assenta(g, s, 0, 9.8f);
				scivola(g, s, 0, -1);
				// giove's slide moves terra as far as giove: it needs terra near the wall
				if (s.inserito[0] == 0 && cx(s, 2) - cx(s, 0) > 160) scivola(g, s, 2, 1);
				o = null;
			}
		}
		g.giu(235, 285);
		g.su(235, 285);
		g.gioca(0.5);
		g.giu(230, 290);
		g.su(230, 290);
		g.passato(29);
	}

	private static float cx(Scene29 s, int p) {
		return s.oggetti[p].getX() + 15;
	}

	private static void inclina(Giocatore g, float gx, float gy, double secondi) {
		g.sensore(Sensor.TYPE_ACCELEROMETER, -gx, gy, 9.8f);
		g.gioca(secondi);
	}

	private static boolean giusti(int[] o) {
		return o != null && o[0] == 0 && o[1] == 1 && o[2] == 2;
	}

	/** The planets from left to right when all three lie on the roof, else null. */
	private static int[] fila(Scene29 s) {
		Integer[] o = { 0, 1, 2 };
		Arrays.sort(o, (a, b) -> Float.compare(s.oggetti[a].getX(), s.oggetti[b].getX()));
		for (Sprite p : s.oggetti) if (p.getY() > 10) return null;
		return new int[] { o[0], o[1], o[2] };
	}

	/** Lifts the lowest planet to the roof until all are there, then lines them up in the right corner. */
	private static int[] raccogli(Giocatore g, Scene29 s) {
		for (int n = 0; n < 10; n++) {
			assenta(g, s, 0, -9.8f);
			int p = -1;
			for (int i = 0; i < 3; i++) if (s.oggetti[i].getY() > 10 && (p < 0 || s.oggetti[i].getY() > s.oggetti[p].getY())) p = i;
			if (p < 0) break;
			float c = cx(s, p), y = s.oggetti[p].getY();
			if (c < 300 && y > 240) sali(g, s, p, 1);
			else if (c > 331 && y > 480) sali(g, s, p, -1);
			else {
				// hanging under another planet: drop them and spread them on the crescents
				assenta(g, s, 0, 9.8f);
				assenta(g, s, c < 240 ? 6 : -6, 9.8f);
			}
		}
		assenta(g, s, 6.5f, -9.8f);
		return fila(s);
	}

	/** Under gravity up, slides planet p off its crescent's end (lato -1: left) and lets it rise to the roof. */
	private static void sali(Giocatore g, Scene29 s, int p, int lato) {
		for (int t = 0; t < 400 && (lato > 0 ? cx(s, p) < 318 : cx(s, p) > 132); t++) inclina(g, lato * 7.35f, -9.8f, 0.02);
		assenta(g, s, -lato * 3f, -9.8f);
	}

	/** Slides the crescent-2 shelf left until planet p tips off it onto the floor. */
	private static void giu(Giocatore g, Scene29 s, int p) {
		for (int t = 0; t < 300 && cx(s, p) > 327; t++) inclina(g, -7.84f, 9.8f, 0.02);
		assenta(g, s, 0, 9.8f);
	}

	/**
	 * Reorders the roof row o (in the right corner) toward terra, sole, giove: drops it on crescent
	 * 2, takes the left planet (or two) down to the floor, then back up at an end of the row, giving
	 * [b c a], [c a b] or [a c b].
	 */
	private static void cambia(Giocatore g, Scene29 s, int[] o) {
		int tipo = o[0] == 2 && o[1] == 0 ? 0 : o[0] == 1 && o[1] == 2 ? 1 : 2;
		assenta(g, s, 0, 9.8f);
		giu(g, s, o[0]);
		if (tipo > 0) {
			sposta(g, s, o[0], 16, 9.8f);
			giu(g, s, o[1]);
		}
		// o[0] under crescent 1, o[1] (if down) under crescent 2 against the right wall
		sposta(g, s, o[0], 205, 9.8f);
		assenta(g, s, 0, -9.8f);
		if (tipo == 2) {
			sali(g, s, o[0], 1);
			assenta(g, s, 6, -9.8f);
		}
		assenta(g, s, -6, -9.8f);
		if (tipo < 2) {
			sali(g, s, o[0], -1);
			assenta(g, s, -6, -9.8f);
		}
		if (tipo > 0) {
			sali(g, s, o[1], -1);
			assenta(g, s, -6, -9.8f);
		}
		assenta(g, s, 6.5f, -9.8f);
	}

	/**
	 * Tilts by 0.6 (which the crescents hold, the walls not) so that planet p (-1: the row's
	 * middle) goes to x along the roof (gy < 0) or the floor, braking in time.
	 */
	private static void sposta(Giocatore g, Scene29 s, int p, float x, float gy) {
		float prima = 0;
		for (int t = 0; t < 400; t++) {
			float c = p >= 0 ? cx(s, p) : (cx(s, 0) + cx(s, 1) + cx(s, 2)) / 3, v = t == 0 ? 0 : (c - prima) / 0.04f;
			prima = c;
			if (Math.abs(c - x) < 5 && Math.abs(v) < 4) break;
			inclina(g, Math.abs(c - x) > v * v / 300 + 3 || v * (c - x) > 0 ? Math.signum(x - c) * 6.2f : 0, gy, 0.02);
		}
		inclina(g, 0, gy, 0.3);
	}

	/**
	 * Slides crescent 1 toward lato (-1: left) until planet p tips off its end, stops the others
	 * with a counter-tilt and lets p drift onto its crescent and on toward the wall.
	 */
	private static void scivola(Giocatore g, Scene29 s, int p, int lato) {
		for (int t = 0; t < 300 && (lato < 0 ? cx(s, p) > 148 : cx(s, p) < 300); t++) inclina(g, lato * 8f, 9.8f, 0.02);
		inclina(g, -lato * 3f, 9.8f, 0.2);
		inclina(g, lato * 4.5f, 9.8f, 0);
		for (int t = 0; t < 30 && s.inserito[p] != 1 + lato; t++) g.gioca(0.05);
		inclina(g, lato * 6.5f, 9.8f, 0);
		for (int t = 0; t < 80 && !s.finito && (lato < 0 ? cx(s, p) > 25 : cx(s, p) < 455); t++) g.gioca(0.05);
		assenta(g, s, -lato * 5f, 9.8f);
		assenta(g, s, 0, 9.8f);
	}

	/** Tilts to gravity (gx, gy) and plays until the planets lie still (at most 8 s) or it is solved. */
	private static void assenta(Giocatore g, Scene29 s, float gx, float gy) {
		g.sensore(Sensor.TYPE_ACCELEROMETER, -gx, gy, 9.8f);
		float[] prima = new float[6];
		for (int t = 0; t < 160 && !s.finito; t++) {
			float moto = 0;
			for (int i = 0; i < 3; i++) {
				moto = Math.max(moto, Math.abs(s.oggetti[i].getX() - prima[2 * i]) + Math.abs(s.oggetti[i].getY() - prima[2 * i + 1]));
				prima[2 * i] = s.oggetti[i].getX();
				prima[2 * i + 1] = s.oggetti[i].getY();
			}
			if (t >= 8 && moto < 0.1f) return;
			g.gioca(0.05);
		}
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
		g.passato(26);
	}

	@Test
	public void livello26SecondoToccoMentreLaTesseraGiraNonLeAccavalla() {
		Giocatore g = Giocatore.entraNelLivello(26);
		Scene26 s = (Scene26) SceneManager.prossima;
		// The first tile is tapped again while it rises: it makes one move, and each tile ends in
		// its slot.
		g.tocca(88, 114);
		g.tocca(88, 114);
		g.gioca(2);
		for (int k = 0; k < 5; k++) {
			assertEquals(s.xPosizioni[k], s.parole[s.situazioneAttuale[k]].getX(), 0.5f);
			assertEquals(s.yPosizioni[k], s.parole[s.situazioneAttuale[k]].getY(), 0.5f);
		}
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
		g.passato(27);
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
		g.passato(30);
	}

	/** Sets the four digits of level 31 to the objects' turns: 6, 4, 9, 3. */
	private static void codice31(Giocatore g) {
		int[][] tasti = { { 291, 233, 6 }, { 112, 242, 4 }, { 390, 335, 9 }, { 210, 343, 3 } };
		for (int[] t : tasti) {
			for (int k = 0; k < t[2]; k++) g.tocca(t[0], t[1]);
		}
	}

	@Test
	public void livello31CodiceDeiGiriPoiLaBomba() {
		Giocatore g = Giocatore.entraNelLivello(31);
		codice31(g);
		g.gioca(2.5);
		g.tocca(250, 400);
		g.passato(31);
	}

	@Test
	public void livello31LoScoppioMostraLaMaschera() {
		Giocatore g = Giocatore.entraNelLivello(31);
		Scene31 s = (Scene31) SceneManager.prossima;
		codice31(g);
		g.gioca(2.5);
		assertTrue((Boolean) Giocatore.campo(s.bg1, "mVisible"));
		assertEquals(1f, (Float) Giocatore.campo(s.bg1, "mAlpha"), 0.01f);
	}

	@Test
	public void livello31RicaricatoDuranteIlContoNonScoppia() {
		Giocatore g = Giocatore.entraNelLivello(31);
		codice31(g);
		g.ricarica();
		g.gioca(4.4);
		// The reloaded level keeps its objects: the bomb of before does not go off in it.
		assertEquals(1f, (Float) Giocatore.campo(((Scene31) SceneManager.prossima).oggetti[0], "mAlpha"), 0.01f);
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
		g.passato(32);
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
