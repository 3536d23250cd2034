/*
 * Enters levels through Giocatore and checks the inventory bar, the reload and key buttons, saved
 * progress, interstitial counts, shake detection and texture release after a reload. Each check
 * reads private fields by reflection and inspects Robolectric shadows. Slots sit in a row from x
 * 85, 80 px apart. The key is tapped at (365, 655) and reload at (432, 657).
 */
package com.vallalor.darius.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.TextView;

import com.chartboost.sdk.Chartboost;
import com.quavetia.camille.irelia.R;
import com.vallalor.darius.scene.Giocatore;

import java.lang.reflect.Field;
import java.util.List;

import org.andengine.audio.sound.Sound;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.shape.IShape;
import org.andengine.entity.sprite.Sprite;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The inventory bar (SaccaSingleton), the progress (Utility) and the key, in a running level. */
@RunWith(RobolectricTestRunner.class)
public class SaccaTest {

	/** A new process starts with no shared CoolDown; Robolectric keeps statics but restarts its clock per test. */
	@Before
	public void nuovoProcesso() throws Exception {
		// The shared CoolDown would keep ultimoValido from an earlier test while the clock starts
		// again. For example, ultimoValido 40000 against a clock of 10000 gives -30000, which is
		// below DELAY, so checkValidity would return false and swallow the first key tap.
		Field f = CoolDown.class.getDeclaredField("sharedInstance");
		f.setAccessible(true);
		f.set(null, null);
	}

	@Test
	public void laSaccaHaQuattroTascheCheTengonoSelezionanoUnOggettoAllaVolta() {
		Giocatore g = Giocatore.entraNelLivello(12);
		SaccaSingleton s = SaccaSingleton.getInstance();
		Scene scena = SceneManager.prossima.run();
		List<?> figli = (List<?>) Giocatore.campo(scena, "mChildren");
		// Slot i sits at x 85 + 80i, that is 85, 165, 245 and 325.
		for (int i = 0; i < 4; i++) assertTrue(figli.contains(s.scudo[i]) && s.scudo[i].getX() == 85 + i * 80);
		List<?> aree = (List<?>) Giocatore.campo(scena, "mTouchAreas");
		// Reload is registered first among the touch areas and the key second.
		assertSame(Giocatore.campo(s, "reload"), aree.get(0));
		assertSame(Giocatore.campo(s, "key"), aree.get(1));
		boolean numero = false;
		for (Object f : figli) numero |= f instanceof org.andengine.entity.text.Text && "12".equals(Giocatore.campo(f, "mText").toString());
		assertTrue(numero);

		Sprite martello = (Sprite) Giocatore.campo(SceneManager.prossima, "martello");
		// The tapped item goes into slot 0 with state 1: it moves to x 95, 10 px inside the slot
		// at 85, and shrinks to a width of 50.
		g.tocca(martello);
		assertEquals(1, s.getSelezionato(0));
		assertEquals(95, martello.getX(), 0);
		assertEquals(50, martello.getWidth(), 0);
		// The point (120, 665) falls in slot 0. Tapping it sets state 2 (selected) and switches
		// the slot's shield to tile 1.
		g.tocca(120, 665);
		assertEquals(2, s.getSelezionato(0));
		assertEquals(1, s.scudo[0].getCurrentTileIndex());
		for (Object b : (Object[]) Giocatore.campo(SceneManager.prossima, "bottle")) g.tocca((IShape) b);
		g.gioca(5.2);
		g.tocca((IShape) Giocatore.campo(SceneManager.prossima, "coltello"));
		// The knife goes into the next slot, 1.
		assertEquals(1, s.getSelezionato(1));
		g.tocca(120, 665);
		assertEquals(2, s.getSelezionato(0));
		// Selecting slot 1 drops slot 0 back to state 1 and tile 0, so only one item is selected
		// at a time.
		g.tocca(205, 665);
		assertEquals(2, s.getSelezionato(1));
		assertEquals(1, s.getSelezionato(0));
		assertEquals(0, s.scudo[0].getCurrentTileIndex());
		assertEquals(1, s.scudo[1].getCurrentTileIndex());
		// Tapping the selected slot again deselects it.
		g.tocca(205, 665);
		assertEquals(1, s.getSelezionato(1));
		assertEquals(0, s.scudo[1].getCurrentTileIndex());
	}

	@Test
	public void ricaricaRiportaIlLivelloComeNuovo() {
		Giocatore g = Giocatore.entraNelLivello(1);
		Scene vecchia = SceneManager.prossima.run();
		IShape porta = (IShape) Giocatore.campo(SceneManager.prossima, "door1");
		float x = porta.getX();
		g.tocca(porta);
		// After 2.1 s the opened door has moved more than 100 px to the left. This is what the
		// reload must undo.
		g.gioca(2.1);
		assertTrue(porta.getX() < x - 100);
		g.ricarica();
		Scene nuova = SceneManager.prossima.run();
		assertNotSame(vecchia, nuova);
		assertSame(nuova, g.gioco.getEngine().getScene());
		porta = (IShape) Giocatore.campo(SceneManager.prossima, "door1");
		// After reload the level is a new scene object. The door is back at its starting x and is
		// registered again as a touch area.
		assertEquals(x, porta.getX(), 0);
		assertTrue(((List<?>) Giocatore.campo(nuova, "mTouchAreas")).contains(porta));
		assertEquals("Scene1", Giocatore.scenaMostrata());
	}

	@Test
	public void laChiaveSaltaIlLivelloPoiFaAspettare() {
		Giocatore g = Giocatore.entraNelLivello(1);
		int dialoghi = ShadowDialog.getShownDialogs().size();
		// A double press opens one dialog only (the shared CoolDown).
		g.tocca(365, 655);
		g.tocca(365, 655);
		assertEquals(dialoghi + 1, ShadowDialog.getShownDialogs().size());
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals(g.gioco.getString(R.string.magic_coins), shadowOf(d).getTitle());
		d.findViewById(R.id.noThanksBtn).performClick();
		assertFalse(d.isShowing());
		// Two seconds pass so that CoolDown accepts the next key tap.
		g.gioca(2);
		assertEquals("Scene1", Giocatore.scenaMostrata());

		g.tocca(365, 655);
		d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		Sound passi = (Sound) Giocatore.campo(SuoniSingleton.getInstance(), "passi");
		d.findViewById(R.id.rateBtn).performClick();
		assertFalse(d.isShowing());
		// Accepting the skip plays the footsteps once and stores the time of use under "date". The
		// next level then shows, with level 1 saved.
		assertEquals(1, passi.getPlayCount());
		assertTrue(g.gioco.getSharedPreferences("dati", 0).getLong("date", 0) > 0);
		g.gioca(1.2);
		assertEquals("Scene2", Giocatore.scenaMostrata());
		assertEquals(1, g.livelloSalvato());

		// After 1.2 + 1 s the cooldown has passed again. Within the waiting time the key shows a
		// dialog instead, and closing it shows one interstitial.
		int pubblicita = annunci(g);
		g.gioca(1);
		g.tocca(365, 655);
		d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertEquals("The key works once every " + Costanti.MINUTI_ATTESA_CHIAVE + " minutes", shadowOf(d).getTitle());
		assertEquals("Wait " + Costanti.MINUTI_ATTESA_CHIAVE + " more minutes for the key.",
				((TextView) d.findViewById(R.id.textview)).getText().toString());
		d.findViewById(R.id.okBtn).performClick();
		assertFalse(d.isShowing());
		assertEquals(pubblicita + 1, annunci(g));
		assertEquals("Scene2", Giocatore.scenaMostrata());
	}

	@Test
	public void ilLivelloSalvatoSaleSoltantoELaPubblicitaOltreIlDue() {
		Giocatore g = Giocatore.entraNelLivello(1);
		int pubblicita = annunci(g);
		g.tocca((IShape) Giocatore.campo(SceneManager.prossima, "door1"));
		g.tocca((IShape) Giocatore.campo(SceneManager.prossima, "door2"));
		// Passing level 1 through its two doors saves level 1 and shows no interstitial.
		g.gioca(1.2);
		assertEquals("Scene2", Giocatore.scenaMostrata());
		assertEquals(1, g.livelloSalvato());
		assertEquals(pubblicita, annunci(g));

		// Level 3 replayed from the map with 5 reached, skipped by the key: the save stays, the full-page ad shows.
		g = Giocatore.avvia(5);
		// The map takes 1.4 + 3.2 s before its entries can be tapped. stend[2] is the entry for
		// level 3.
		g.tocca((IShape) Giocatore.campo(g.gioco, "play"));
		g.gioca(1.4 + 3.2);
		g.tocca((IShape) ((Object[]) Giocatore.campo(Giocatore.campo(g.gioco, "firstScreen"), "stend"))[2]);
		g.gioca(1.2);
		assertEquals("Scene3", Giocatore.scenaMostrata());
		pubblicita = annunci(g);
		g.tocca(365, 655);
		ShadowDialog.getLatestDialog().findViewById(R.id.rateBtn).performClick();
		g.gioca(1.2);
		assertEquals("Scene4", Giocatore.scenaMostrata());
		// Skipping level 3 does not lower the saved level 5, and the interstitial counter rises by
		// one.
		assertEquals(5, g.livelloSalvato());
		assertEquals(pubblicita + 1, annunci(g));
	}

	@Test
	public void entrareNelLivello5MostraLInterstitialDiChartboostPronto() {
		Giocatore g = Giocatore.avvia(4);
		Chartboost cb = Chartboost.sharedChartboost();
		// Closing the interstitial shown at launch caches the next.
		g.gioco.onBackPressed();
		// After the back press has cached a new interstitial, entering level 5 shows it.
		g.tocca((IShape) Giocatore.campo(g.gioco, "continuetx"));
		g.gioca(2);
		assertEquals("Scene5", Giocatore.scenaMostrata());
		assertTrue(cb.isShowingInterstitial());
		g.gioco.onBackPressed();
	}

	@Test
	public void loScuotimentoChiamaOnShakeUnaVoltaPerScossa() {
		Giocatore g = Giocatore.avvia(0);
		final int[] scosse = new int[1];
		ShakeEventListener l = new ShakeEventListener();
		l.setOnShakeListener(new ShakeEventListener.OnShakeListener() {
			public void onShake() { scosse[0]++; }
		});
		SensorManager sm = (SensorManager) g.gioco.getSystemService(Context.SENSOR_SERVICE);
		sm.registerListener(l, sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
		// Each reading is about sqrt(30² + 25² + 9.8²) ≈ 40.3, above twice gravity (about 19.6).
		// The first three, 70 ms apart, trigger the shake, and the next three fall within the 1 s
		// pause.
		g.scuoti();
		assertEquals(1, scosse[0]);
		// The rest reading and the 1 s wait put the second series past the pause, so it counts as
		// one more shake.
		g.scuoti();
		assertEquals(2, scosse[0]);
	}

	/** Reloading a level (unload, then load, then a frame) gives back every texture and font the visit took. */
	@Test
	public void ricaricareOgniLivelloNonTrattieneTextureNeFont() {
		Giocatore g = Giocatore.avvia(0);
		List<Integer> trattenute = new java.util.ArrayList<Integer>();
		// For level n, loadScene is passed n - 1. The count is taken with the level loaded, then
		// compared after an unload, a load and one frame.
		for (int n = 1; n <= 40; n++) {
			SceneManager.loadScene(n - 1);
			int prima = g.caricati();
			SceneManager.prossima.unload();
			SceneManager.prossima.load();
			g.gioca(0.05);
			// Any level whose count differs is recorded, so a failure names every level that kept
			// textures or fonts.
			if (g.caricati() != prima) trattenute.add(n);
			SceneManager.prossima.unload();
			g.gioca(0.05);
		}
		assertEquals("[]", trattenute.toString());
	}

	/**
	 * The number of times the activity's interstitial has been shown. Tests compare it before and
	 * after an action.
	 */
	private static int annunci(Giocatore g) {
		return ((com.google.android.gms.ads.InterstitialAd) Giocatore.campo(g.gioco, "interstitial")).getTimesShown();
	}
}
