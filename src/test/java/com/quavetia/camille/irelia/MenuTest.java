/*
 * Drives MainSplashscreen2 through Giocatore as a player would: launch with a chosen saved level,
 * tap sprites at camera coordinates, let looper time pass, then read private fields by reflection
 * and inspect Robolectric shadows for intents, toasts, dialogs and the vibrator. Shared
 * preferences and static fields such as MainSplashscreen2.sottofondo, cb, tracker and
 * SceneManager.prossima carry over from one launch to the next within a test. That is how the
 * relaunch checks see the saved sound and vibration settings and the rating dialog's counters.
 * lancia keeps the last launch in the static ultimo and closes it before starting another.
 */
package com.quavetia.camille.irelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Vibrator;

import com.vallalor.darius.common.SceneManager;
import com.vallalor.darius.common.SuoniSingleton;
import com.vallalor.darius.scene.Giocatore;

import java.util.List;

import org.andengine.audio.sound.Sound;
import org.andengine.entity.IEntity;
import org.andengine.entity.particle.SpriteParticleSystem;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.shape.IShape;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The menu (MainSplashscreen2), driven as a player drives it. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	@Test
	public void laPartenzaCostruisceIlMenuEAvviaMusicaStatisticheEPubblicita() {
		Giocatore g = Giocatore.avvia(0);
		MainSplashscreen2 m = g.gioco;
		Scene scena = (Scene) Giocatore.campo(m, "mScene");
		assertSame(scena, m.getEngine().getScene());
		// The menu background holds three parallax layers.
		assertEquals(3, ((List<?>) Giocatore.campo(Giocatore.campo(scena, "mBackground"), "mParallaxEntities")).size());
		List<?> figli = (List<?>) Giocatore.campo(scena, "mChildren");
		for (String nome : new String[] { "title", "hint", "play" }) assertTrue(nome, figli.contains(Giocatore.campo(m, nome)));
		assertTrue(figli.contains(m.continuetx) && figli.contains(m.music) && figli.contains(m.vibra));
		int particelle = 0;
		AnimatedSprite fantasma = null;
		for (Object f : figli) {
			if (f instanceof SpriteParticleSystem) particelle++;
			// The ghost is taken to be the AnimatedSprite child that is none of the three buttons.
			// Its position is compared before and after one second to show that it moves.
			if (f instanceof AnimatedSprite && f != m.continuetx && f != m.music && f != m.vibra) fantasma = (AnimatedSprite) f;
		}
		assertEquals(2, particelle);
		float x = fantasma.getX(), y = fantasma.getY();
		g.gioca(1);
		assertTrue(x != fantasma.getX() || y != fantasma.getY());
		assertTrue(MainSplashscreen2.sottofondo.isPlaying());
		assertTrue(MainSplashscreen2.tracker.events.contains("100Gates/Start//0"));
		assertTrue(MainSplashscreen2.tracker.pageViews.contains("/100Gates"));
		assertTrue((Boolean) Giocatore.campo(m.adView, "loaded"));
		assertTrue((Boolean) Giocatore.campo(Giocatore.campo(m, "interstitial"), "loaded"));
		assertTrue((Boolean) Giocatore.campo(MainSplashscreen2.cb, "sessionStarted"));
		// The Chartboost interstitial is already on screen after launch. This is why the
		// back-button tests spend their first press closing it.
		assertTrue(MainSplashscreen2.cb.isShowingInterstitial());
	}

	@Test
	public void ilTastoMusicaCambiaSuonoSopravviveAlRiavvioEFermaGliEffetti() {
		Giocatore g = Giocatore.avvia(0);
		assertEquals(1, g.gioco.music.getCurrentTileIndex());
		g.tocca(g.gioco.music);
		g.gioca(0.5);
		// The default passed to getBoolean is the opposite of the expected value, so a key that
		// was never written fails the assertion instead of passing by accident. The same trick is
		// used for "vibrazione".
		assertFalse(dati(g).getBoolean("sound", true));
		assertEquals(0, g.gioco.music.getCurrentTileIndex());
		assertFalse(MainSplashscreen2.sottofondo.isPlaying());
		assertEquals(0, aperturaPortaInScene1(g));

		// A second launch in the same test reads the saved setting, so the tile and the music
		// start in the state the first launch left.
		g = Giocatore.avvia(0);
		assertEquals(0, g.gioco.music.getCurrentTileIndex());
		assertFalse(MainSplashscreen2.sottofondo.isPlaying());
		g.tocca(g.gioco.music);
		g.gioca(0.5);
		assertTrue(dati(g).getBoolean("sound", false));
		assertEquals(1, g.gioco.music.getCurrentTileIndex());
		assertTrue(MainSplashscreen2.sottofondo.isPlaying());
		assertEquals(1, aperturaPortaInScene1(g));
	}

	@Test
	public void ilTastoVibraCambiaVibrazioneSopravviveAlRiavvioEFermaIlVibratore() {
		Giocatore g = Giocatore.avvia(0);
		assertEquals(0, g.gioco.vibra.getCurrentTileIndex());
		g.tocca(g.gioco.vibra);
		g.gioca(0.5);
		assertFalse(dati(g).getBoolean("vibrazione", true));
		assertEquals(1, g.gioco.vibra.getCurrentTileIndex());
		aperturaPortaInScene1(g);
		Vibrator v = (Vibrator) g.gioco.getSystemService(Context.VIBRATOR_SERVICE);
		assertEquals(0, shadowOf(v).getMilliseconds());

		g = Giocatore.avvia(0);
		assertEquals(1, g.gioco.vibra.getCurrentTileIndex());
		g.tocca(g.gioco.vibra);
		g.gioca(0.5);
		assertTrue(dati(g).getBoolean("vibrazione", false));
		assertEquals(0, g.gioco.vibra.getCurrentTileIndex());
		aperturaPortaInScene1(g);
		// This reads the vibrator from SceneManager.core, not g.gioco. Both are used as a Context,
		// so either can supply the service.
		v = (Vibrator) SceneManager.core.getSystemService(Context.VIBRATOR_SERVICE);
		assertEquals(200, shadowOf(v).getMilliseconds());
	}

	@Test
	public void giocaSuonaLaCampanaEFaEntrareLaMappa() {
		// A saved level of 3 makes play open the level map, not a level. The bell sound has
		// already played on the tap, before any time passes.
		Giocatore g = Giocatore.avvia(3);
		g.tocca((IShape) Giocatore.campo(g.gioco, "play"));
		assertTrue(campana().getPlayCount() > 0);
		g.gioca(1.5);
		assertEquals("ContinueMenu", Giocatore.scenaMostrata());
		// scenaMostrata reports "ContinueMenu" when neither a level nor the menu is showing. The
		// engine's scene is then the map's own scene.
		assertSame(g.gioco.firstScreen.run(), g.gioco.getEngine().getScene());
	}

	@Test
	public void continuaSenzaSalvataggioMostraIlQuadro1ECaricaIlLivelloSalvato() {
		Giocatore g = Giocatore.avvia(0);
		// Tile 1 of the continue button is shown with nothing saved, and tile 0 with a saved
		// level. In both cases continue loads the level after the saved one: level 1, then Scene2.
		assertEquals(1, g.gioco.continuetx.getCurrentTileIndex());
		g.tocca(g.gioco.continuetx);
		g.gioca(1.5);
		assertFalse(MainSplashscreen2.sottofondo.isPlaying());
		assertEquals(1, Giocatore.livelloCorrente());
		assertSame(SceneManager.prossima.run(), g.gioco.getEngine().getScene());

		g = Giocatore.avvia(1);
		assertEquals(0, g.gioco.continuetx.getCurrentTileIndex());
		g.tocca(g.gioco.continuetx);
		g.gioca(1.5);
		assertEquals("Scene2", Giocatore.scenaMostrata());
	}

	@Test
	public void ilSuggerimentoApreLoStore() {
		Giocatore g = Giocatore.avvia(0);
		assertNull(Giocatore.campo(g.gioco, "callrid"));
		g.tocca((IShape) Giocatore.campo(g.gioco, "hint"));
		assertStore(g, "market://details?id=Lady Guru");
	}

	@Test
	@Config(qualifiers = "ja-rJP")
	public void inGiapponeCallridApreLoStore() {
		Giocatore g = Giocatore.avvia(0);
		g.tocca((IShape) Giocatore.campo(g.gioco, "callrid"));
		assertStore(g, "market://details?id=Lady Guru");
	}

	@Test
	public void ilDialogoDiVotoAppareUnaVoltaSuCinqueFinoANoGrazie() {
		// ultimo is static and may still hold a launch from an earlier test. Clearing it keeps
		// lancia from pausing and destroying a controller this test does not own.
		ultimo = null;
		Giocatore g = Giocatore.avvia(0);
		SharedPreferences p = g.gioco.getSharedPreferences("myAppPrefs", 0);
		assertFalse(p.getBoolean("firstRun", true));
		assertNull(ShadowDialog.getLatestDialog());

		// A one-element array lets lanciaFinoAlDialogo raise the launch count for this caller.
		int[] lanci = new int[1];
		Dialog d = lanciaFinoAlDialogo(lanci);
		assertEquals(g.gioco.getString(R.string.rate_title), shadowOf(d).getTitle());
		// Remind me later closes the dialog, keeps showDialog true and starts no activity. The
		// dialog must therefore come back on a later launch.
		d.findViewById(R.id.remindBtn).performClick();
		assertFalse(d.isShowing());
		assertTrue(p.getBoolean("showDialog", true));
		assertNull(shadowOf(SceneManager.core).getNextStartedActivity());

		d = lanciaFinoAlDialogo(lanci);
		d.findViewById(R.id.rateBtn).performClick();
		assertFalse(d.isShowing());
		// The rating dialog belongs to the latest launch, not to g. With null, assertStore reads
		// the started activity from SceneManager.core.
		assertStore(null, "market://details?id=" + com.vallalor.darius.common.Costanti.PACKAGE_NAME);

		d = lanciaFinoAlDialogo(lanci);
		d.findViewById(R.id.noThanksBtn).performClick();
		assertFalse(d.isShowing());
		assertFalse(p.getBoolean("showDialog", true));
		// Once refused it never shows again.
		int mostrati = ShadowDialog.getShownDialogs().size();
		// After no thanks has set showDialog to false, 25 more launches add no shown dialog.
		for (int i = 0; i < 25; i++) lancia();
		assertEquals(mostrati, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void indietroInUnLivelloTornaAlMenuConLaMusica() {
		Giocatore g = Giocatore.entraNelLivello(1);
		// The first press closes the interstitial shown at launch.
		g.gioco.onBackPressed();
		// This first press only closes the launch interstitial.
		assertFalse(MainSplashscreen2.cb.isShowingInterstitial());
		// The second press only shows a toast. Waiting 1.5 s keeps Scene1, so the toast alone does
		// not leave the level.
		g.gioco.onBackPressed();
		assertEquals("Press again to go back to menu", ShadowToast.getTextOfLatestToast());
		g.gioca(1.5);
		assertEquals("Scene1", Giocatore.scenaMostrata());
		// The level's scene is taken before the confirming press, so the test can later check that
		// leaving the level disposed of it.
		Scene livello = SceneManager.prossima.run();
		g.gioco.onBackPressed();
		g.gioca(1.2);
		assertEquals("menu", Giocatore.scenaMostrata());
		assertTrue(livello.isDisposed());
		assertSame(Giocatore.campo(g.gioco, "mScene"), g.gioco.getEngine().getScene());
		assertTrue(MainSplashscreen2.sottofondo.isPlaying());
	}

	@Test
	public void indietroSulMenuApreWallActivityEChiude() {
		Giocatore g = Giocatore.avvia(0);
		// The interstitial shown at launch takes the first press.
		assertTrue(MainSplashscreen2.cb.isShowingInterstitial());
		// Closing the interstitial shows no toast, and Chartboost has the next interstitial
		// cached.
		g.gioco.onBackPressed();
		assertFalse(MainSplashscreen2.cb.isShowingInterstitial());
		assertEquals(0, ShadowToast.shownToastCount());
		// Closing it caches the next one.
		assertTrue(MainSplashscreen2.cb.hasCachedInterstitial());

		g.gioco.onBackPressed();
		assertEquals("Press again to quit", ShadowToast.getTextOfLatestToast());
		assertFalse(g.gioco.isFinishing());
		// The third press confirms the quit. It starts WallActivity and finishes the menu
		// activity.
		g.gioco.onBackPressed();
		Intent i = shadowOf(g.gioco).getNextStartedActivity();
		assertEquals(WallActivity.class.getName(), i.getComponent().getClassName());
		assertTrue(g.gioco.isFinishing());
	}

	@Test
	public void pausaERipresaFermanoERiprendonoLaMusica() {
		Giocatore g = Giocatore.avvia(0);
		g.controller.pause();
		assertFalse(MainSplashscreen2.sottofondo.isPlaying());
		g.controller.resume();
		assertTrue(MainSplashscreen2.sottofondo.isPlaying());

		// Once continue has entered a level, pausing and resuming leaves the menu music off. With
		// sound muted, resume does not restart it either.
		g.tocca(g.gioco.continuetx);
		g.gioca(1.5);
		g.controller.pause().resume();
		assertFalse(MainSplashscreen2.sottofondo.isPlaying());

		g = Giocatore.avvia(0);
		g.tocca(g.gioco.music);
		g.gioca(0.5);
		g.controller.pause().resume();
		assertFalse(MainSplashscreen2.sottofondo.isPlaying());
	}

	// ---- helpers

	private static SharedPreferences dati(Giocatore g) {
		// "dati" holds the game's own settings and progress ("sound", "vibrazione", "livello",
		// "date"). The rating dialog's state is kept in "myAppPrefs".
		return g.gioco.getSharedPreferences("dati", 0);
	}

	private static Sound campana() {
		return (Sound) Giocatore.campo(SuoniSingleton.getInstance(), "campana");
	}

	/** Enters level 1 by the continue button, opens its door and returns how often the door sound played. */
	private static int aperturaPortaInScene1(Giocatore g) {
		g.tocca(g.gioco.continuetx);
		g.gioca(1.5);
		assertEquals("Scene1", Giocatore.scenaMostrata());
		// door1 is read from the level object itself. The sound count is cumulative for the shared
		// SuoniSingleton, so it includes every earlier play in the same test.
		g.tocca((IShape) Giocatore.campo(SceneManager.prossima, "door1"));
		return ((Sound) Giocatore.campo(SuoniSingleton.getInstance(), "aperturaPorta")).getPlayCount();
	}

	private static void assertStore(Giocatore g, String link) {
		// A null g means the intent was started by the latest launch, reached through
		// SceneManager.core.
		Intent i = shadowOf(g == null ? SceneManager.core : g.gioco).getNextStartedActivity();
		assertNotNull(i);
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals(link, i.getDataString());
	}

	private static Giocatore ultimo;

	/** A new launch of the game; the one before is closed. */
	private static void lancia() {
		// pause, stop, destroy replays Android's shutdown order, so each new launch starts after
		// the previous activity is gone.
		if (ultimo != null) ultimo.controller.pause().stop().destroy();
		ultimo = Giocatore.avvia(0);
	}

	/** Launches the game again and again (at most 80 times) until the rating dialog shows. */
	private static Dialog lanciaFinoAlDialogo(int[] lanci) {
		// A dialog counts as new only when the total number of shown dialogs grows past this
		// value. Dialogs from earlier rounds do not count.
		int prima = ShadowDialog.getShownDialogs().size();
		// The limit of 80 launches turns a dialog that never appears into an AssertionError
		// instead of an endless loop.
		for (int i = 0; i < 80; i++) {
			lancia();
			lanci[0]++;
			if (ShadowDialog.getShownDialogs().size() > prima) {
				Dialog d = ShadowDialog.getLatestDialog();
				assertTrue(d.isShowing());
				return d;
			}
		}
		throw new AssertionError("the rating dialog never showed");
	}
}
