package com.quavetia.camille.irelia;

import com.vallalor.darius.scene.Giocatore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: launches the game under Robolectric as Android would (create, start, resume), plays a
 * few seconds of game time and prints the scene that is showing. Run on request only:
 * mvn test -Dtest=Avvio
 */
@RunWith(RobolectricTestRunner.class)
public class Avvio {

	@Test
	public void avvia() {
		Giocatore g = Giocatore.avvia(0);
		g.gioca(3);
		System.out.println("Scena mostrata: " + Giocatore.scenaMostrata());
	}
}
