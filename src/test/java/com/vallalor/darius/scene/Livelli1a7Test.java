package com.vallalor.darius.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import android.hardware.Sensor;

import com.vallalor.darius.common.SceneManager;
import com.vallalor.darius.common.SuoniSingleton;

import org.andengine.audio.sound.Sound;
import org.andengine.entity.shape.IShape;
import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.texture.ITexture;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Levels 1 to 7, each played from its entry to the next level as a player does, and the two
 * engine update handlers (Scene2, Scene6) that must go when their scene is reloaded.
 */
@RunWith(RobolectricTestRunner.class)
public class Livelli1a7Test {

	/** Tilts the device so that the engine's acceleration listener reads (ax, ay). */
	private static void inclina(Giocatore g, float ax, float ay) {
		g.sensore(Sensor.TYPE_ACCELEROMETER, -ax, ay, 9.8f);
	}

	/** A quick fling: finger down, a few fast moves, finger up. */
	private static void striscia(Giocatore g, float x1, float y1, float x2, float y2) {
		g.giu(x1, y1);
		for (int i = 1; i <= 4; i++) {
			g.muovi(x1 + (x2 - x1) * i / 5, y1 + (y2 - y1) * i / 5);
		}
		g.su(x2, y2);
		g.gioca(0.3);
	}

	/** Tilts the first ball right to x 222, then the second up to y 127, against it. */
	private static void accostaLePalle(Giocatore g, Sprite p1, Sprite p2) {
		inclina(g, 1.5f, 0);
		for (int i = 0; i < 300 && p1.getX() < 222; i++) g.gioca(0.02);
		inclina(g, 0, -2.5f);
		for (int i = 0; i < 300 && p2.getY() > 127; i++) g.gioca(0.02);
	}

	private static Object campo(String nome) {
		return Giocatore.campo(SceneManager.prossima, nome);
	}

	/** The textures the level now holds in its fields: atlases, and the textures of its regions. */
	private static List<ITexture> texture(Object livello) throws IllegalAccessException {
		List<ITexture> texture = new ArrayList<ITexture>();
		for (Field f : livello.getClass().getDeclaredFields()) {
			f.setAccessible(true);
			Object v = f.get(livello);
			if (v instanceof ITextureRegion) v = ((ITextureRegion) v).getTexture();
			if (v instanceof ITexture && !texture.contains(v)) texture.add((ITexture) v);
		}
		return texture;
	}

	/** Those of the given textures that the texture manager still keeps loaded. */
	private static List<ITexture> ancoraCaricate(Giocatore g, List<ITexture> texture) {
		List<ITexture> caricate = new ArrayList<ITexture>(texture);
		caricate.retainAll((List<?>) Giocatore.campo(g.gioco.getTextureManager(), "mTexturesLoaded"));
		return caricate;
	}

	@Test
	public void livello1SiApreATocchi() {
		Giocatore g = Giocatore.entraNelLivello(1);
		g.tocca((IShape) campo("door1"));
		g.tocca((IShape) campo("door2"));
		g.passato(1);
	}

	@Test
	public void livello1LasciatoNonTrattieneTexture() throws Exception {
		Giocatore g = Giocatore.entraNelLivello(1);
		Object livello = SceneManager.prossima;
		g.tocca((IShape) campo("door1"));
		List<ITexture> texture = texture(livello);
		g.tocca((IShape) campo("door2"));
		g.passato(1);
		assertEquals(4, texture.size());
		assertEquals("[]", ancoraCaricate(g, texture).toString());
	}

	@Test
	public void livello2AnelloSulLeone() {
		Giocatore g = Giocatore.entraNelLivello(2);
		float[] a = Giocatore.centro((IShape) campo("anello"));
		float[] l = Giocatore.centro((IShape) campo("leo"));
		g.trascina(a[0], a[1], l[0], l[1]);
		g.tocca(200, 300);
		g.tocca(200, 300);
		g.passato(2);
	}

	@Test
	public void livello2RicaricatoSuonaUnaVolta() {
		Giocatore g = Giocatore.entraNelLivello(2);
		g.ricarica();
		Sound click = (Sound) Giocatore.campo(SuoniSingleton.getInstance(), "clickMetallico2");
		int prima = click.getPlayCount();
		float[] a = Giocatore.centro((IShape) campo("anello"));
		float[] l = Giocatore.centro((IShape) campo("leo"));
		g.trascina(a[0], a[1], l[0], l[1]);
		g.gioca(1);
		// Only the handler of the showing scene sees the ring on the lion, and only once.
		assertEquals(prima + 1, click.getPlayCount());
	}

	@Test
	public void livello3ErbaEPulsanteTenuto() {
		Giocatore g = Giocatore.entraNelLivello(3);
		g.trascina(150, 570, 360, 420);
		g.giu(110, 570);
		g.gioca(5.3);
		g.su(110, 570);
		g.tocca(200, 300);
		g.passato(3);
	}

	@Test
	public void livello4Scossa() {
		Giocatore g = Giocatore.entraNelLivello(4);
		g.scuoti();
		g.tocca((IShape) campo("door2"));
		g.passato(4);
	}

	@Test
	public void livello5SeiStrisciate() {
		Giocatore g = Giocatore.entraNelLivello(5);
		striscia(g, 240, 550, 240, 250); // su
		striscia(g, 240, 250, 240, 550); // giu
		striscia(g, 100, 400, 380, 400); // destra
		striscia(g, 380, 400, 100, 400); // sinistra
		striscia(g, 240, 550, 240, 250); // su
		striscia(g, 240, 250, 240, 550); // giu
		g.tocca(250, 400);
		g.passato(5);
	}

	@Test
	public void livello6PalleInclinate() {
		Giocatore g = Giocatore.entraNelLivello(6);
		Sprite p1 = (Sprite) campo("palla1"), p2 = (Sprite) campo("palla2");
		accostaLePalle(g, p1, p2);
		inclina(g, 0.5f, 0.5f);
		assertTrue(p1.collidesWith(p2));
		g.gioca(10.5);
		g.tocca(238, 339);
		g.tocca(238, 339);
		g.passato(6);
	}

	@Test
	public void livello6RicaricatoPalleAllaStessaVelocita() {
		Giocatore g = Giocatore.entraNelLivello(6);
		Sprite p1 = (Sprite) campo("palla1");
		inclina(g, 1.5f, 0);
		g.gioca(0.5);
		float x0 = p1.getX();
		g.gioca(1);
		float prima = p1.getX() - x0;
		inclina(g, 0, 0);
		g.ricarica();
		p1 = (Sprite) campo("palla1");
		inclina(g, 1.5f, 0);
		g.gioca(0.5);
		x0 = p1.getX();
		g.gioca(1);
		float dopo = p1.getX() - x0;
		// A handler left over from the first load would move the ball twice as fast.
		assertTrue(prima > 20);
		assertTrue("prima " + prima + ", dopo " + dopo, Math.abs(dopo - prima) <= prima / 4);
	}

	@Test
	public void livello6RicaricatoDuranteIlContoRestaChiuso() {
		Giocatore g = Giocatore.entraNelLivello(6);
		Sprite p1 = (Sprite) campo("palla1"), p2 = (Sprite) campo("palla2");
		accostaLePalle(g, p1, p2);
		inclina(g, 0, 0);
		assertTrue(p1.collidesWith(p2));
		g.gioca(3);
		g.ricarica();
		g.gioca(8);
		// The countdown of the first load must not unlock the doors of the reloaded scene.
		g.tocca(238, 339);
		g.tocca(238, 339);
		g.gioca(1.5);
		assertEquals(6, Giocatore.livelloCorrente());
	}

	@Test
	public void livello7StelleEScossa() {
		Giocatore g = Giocatore.entraNelLivello(7);
		Sprite[] stella = (Sprite[]) campo("stella");
		int[] tocchi = { 0, 1, 2, 3, 1, 3, 0, 2, 1 };
		for (int i = 0; i < stella.length; i++) {
			for (int k = 0; k < tocchi[i]; k++) g.tocca(stella[i]);
		}
		g.scuoti();
		g.tocca(235, 420);
		g.tocca(240, 420);
		g.passato(7);
	}
}
