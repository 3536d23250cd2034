package com.vallalor.darius.common;

import android.os.SystemClock;

/**
 * Lets something happen at most once per DELAY. checkValidity is true on the first call, then
 * false until DELAY ms have passed since the last true. It only reads the clock, so Scene37 can
 * call it on every frame.
 */
public class CoolDown {

	/**
	 * 2 s. Scene37 asks on every frame while a beam touches its obstacle, and such an overlap
	 * lasts at most about 1.6 s (beam 0 turns in 15 s), so each pass gives one explosion instead
	 * of one per frame, and the next pass, seconds later, gets its own. For the key button it
	 * swallows a second tap, so only one dialog opens.
	 */
	private static final long DELAY = 2000;

	private static CoolDown sharedInstance = null;

	private boolean primaVolta = true;
	private long ultimoValido = 0;

	public static CoolDown getSharedInstance() {
		if (sharedInstance == null) {
			sharedInstance = new CoolDown();
		}
		return sharedInstance;
	}

	public boolean checkValidity() {
		long adesso = SystemClock.elapsedRealtime();
		if (primaVolta || adesso - ultimoValido >= DELAY) {
			primaVolta = false;
			ultimoValido = adesso;
			return true;
		}
		return false;
	}
}
