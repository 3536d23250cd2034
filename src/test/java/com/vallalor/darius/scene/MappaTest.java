/*
 * Each test starts the game with a saved level through Giocatore.avvia, opens the map with mappa,
 * then reads private fields of ContinueMenu and its entities through Giocatore.campo (mAlpha,
 * mVisible, mText, mTouchAreas). The map holds twenty signs per page: it opens on the page of the
 * saved level, and the signs it opens show tile 1 and are touch areas. The taps check arrows, the
 * loading of a level with the bell and music, and the store link.
 */
package com.vallalor.darius.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.quavetia.camille.irelia.MainSplashscreen2;
import com.vallalor.darius.common.SuoniSingleton;

import java.util.List;

import org.andengine.audio.sound.Sound;
import org.andengine.entity.shape.IShape;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The level map (ContinueMenu), reached from the menu's play button. */
@RunWith(RobolectricTestRunner.class)
public class MappaTest {

	@Test
	public void laPergamenaSiAprePoiICartelliDellaPaginaDelLivelloSalvato() {
		// Saved level 25 is on page 1 (levels 21 to 40), where i <= 5 covers levels 21 to 26, one
		// past the saved level.
		Giocatore g = Giocatore.avvia(25);
		ContinueMenu m = mappa(g);
		IShape chiusa = (IShape) Giocatore.campo(m, "pergamenaChiusa");
		// At 1.5 s the closed scroll is still fully shown and turned, and no sign exists yet; at
		// 3.1 s in all it has faded out.
		g.gioca(1.5);
		assertEquals(1f, (Float) Giocatore.campo(chiusa, "mAlpha"), 0.01f);
		assertTrue(chiusa.getRotation() > 0 && chiusa.getRotation() < 360);
		assertNull(m.stend[0]);
		g.gioca(1.6);
		assertEquals(0f, (Float) Giocatore.campo(chiusa, "mAlpha"), 0.01f);
		List<?> aree = aree(m);
		assertTrue(aree.contains(Giocatore.campo(m, "pergamenaAperta")));
		assertEquals(1, m.numeroPagina);
		for (int i = 0; i < 20; i++) {
			assertEquals("" + (21 + i), testo(m, i));
			assertEquals(i <= 5 ? 1 : 0, m.stend[i].getCurrentTileIndex());
			assertEquals(i <= 5, aree.contains(m.stend[i]));
		}

		// Level 40 is the last sign of page 1, so there is no next-page arrow to show.
		g = Giocatore.avvia(40);
		m = mappa(g);
		g.gioca(3.1);
		assertEquals(1, m.numeroPagina);
		assertEquals("40", testo(m, 19));
		assertEquals(1, m.stend[19].getCurrentTileIndex());
		assertFalse(visibile(m.freccia2));
	}

	@Test
	public void leFrecceGiranoPaginaSoloQuandoSiVedono() {
		Giocatore g = Giocatore.avvia(25);
		ContinueMenu m = mappa(g);
		g.gioca(3.1);
		assertTrue(visibile(m.freccia1));
		assertFalse(visibile(m.freccia2));
		// The arrow is hidden, and the page and sign text stay as they were.
		g.tocca(m.freccia2);
		assertEquals(1, m.numeroPagina);
		assertEquals("21", testo(m, 0));

		g.tocca(m.freccia1);
		assertEquals(0, m.numeroPagina);
		assertFalse(visibile(m.freccia1));
		assertTrue(visibile(m.freccia2));
		assertEquals("1", testo(m, 0));
		// On page 0 the last sign (level 20) is open, since the saved level 25 is past it.
		assertEquals(1, m.stend[19].getCurrentTileIndex());
		g.tocca(m.freccia1);
		assertEquals(0, m.numeroPagina);

		g.tocca(m.freccia2);
		assertEquals(1, m.numeroPagina);
		assertEquals("40", testo(m, 19));
		// Back on page 1 the sign for level 40 is closed.
		assertEquals(0, m.stend[19].getCurrentTileIndex());
	}

	@Test
	public void unCartelloApertoCaricaIlSuoLivelloUnoChiusoNo() {
		Giocatore g = Giocatore.avvia(25);
		ContinueMenu m = mappa(g);
		g.gioca(3.1);
		Sound campana = (Sound) Giocatore.campo(SuoniSingleton.getInstance(), "campana");
		// The bell's play count is read first so that only the plays caused by the taps below are
		// counted.
		int suonate = campana.getPlayCount();
		// Sign 10 is level 31, closed for saved level 25: the map stays and the music keeps
		// playing.
		g.tocca(m.stend[10]);
		g.gioca(1.2);
		assertEquals("ContinueMenu", Giocatore.scenaMostrata());
		assertTrue(MainSplashscreen2.sottofondo.isPlaying());

		// Sign 4 is level 25, the saved one, so it loads.
		g.tocca(m.stend[4]);
		assertFalse(MainSplashscreen2.sottofondo.isPlaying());
		assertEquals(suonate + 1, campana.getPlayCount());
		g.gioca(1.2);
		assertEquals(25, Giocatore.livelloCorrente());
		assertEquals("Scene25", Giocatore.scenaMostrata());
		assertSame(com.vallalor.darius.common.SceneManager.prossima.run(), g.gioco.getEngine().getScene());
	}

	@Test
	public void ilSuggerimentoApreLoStore() {
		Giocatore g = Giocatore.avvia(0);
		ContinueMenu m = mappa(g);
		g.gioca(3.1);
		g.tocca(m.hint);
		Intent i = shadowOf(g.gioco).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("market://details?id=Example Maker", i.getDataString());
		// With no app for the store link the tap does nothing and the map stays.
		shadowOf(g.gioco.getApplication()).checkActivities(true);
		g.tocca(m.hint);
		assertSame(m.run(), g.gioco.getEngine().getScene());
	}

	// ---- helpers

	/** Taps play on the menu and waits until the level map is the current scene. */
	private static ContinueMenu mappa(Giocatore g) {
		g.tocca((IShape) Giocatore.campo(g.gioco, "play"));
		// The wait lets the menu hand over to the map before firstScreen is read and compared with
		// the engine's scene.
		g.gioca(1.4);
		ContinueMenu m = (ContinueMenu) Giocatore.campo(g.gioco, "firstScreen");
		assertSame(m.run(), g.gioco.getEngine().getScene());
		return m;
	}

	private static List<?> aree(ContinueMenu m) {
		// The scene's registered touch areas; a sign listed here is one the player can tap.
		return (List<?>) Giocatore.campo(m.run(), "mTouchAreas");
	}

	private static String testo(ContinueMenu m, int i) {
		// One text entity per sign, indexed like stend.
		Object[] livello = (Object[]) Giocatore.campo(m, "livello");
		return Giocatore.campo(livello[i], "mText").toString();
	}

	private static boolean visibile(Object o) {
		return (Boolean) Giocatore.campo(o, "mVisible");
	}
}
