package com.vallalor.darius.common;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

/**
 * Tells a shake from the accelerometer: SCOSSE strong readings (at least twice gravity) within
 * FINESTRA ms make one shake, and onShake is called once. Readings in the PAUSA ms after it are
 * ignored, then it is ready for the next shake. The listener may unregister itself inside onShake.
 */
public class ShakeEventListener implements SensorEventListener {

	private static final float SOGLIA = 2 * SensorManager.GRAVITY_EARTH;
	private static final int SCOSSE = 3;
	private static final long FINESTRA = 1000;
	private static final long PAUSA = 1000;

	public interface OnShakeListener {
		public void onShake();
	}

	private OnShakeListener mShakeListener;
	private int conteggio = 0;
	private long inizioFinestra = 0;
	private boolean scosso = false;
	private long ultimaScossa = 0;

	public void setOnShakeListener(OnShakeListener listener) {
		mShakeListener = listener;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() != Sensor.TYPE_ACCELEROMETER)
			return;
		long adesso = SystemClock.elapsedRealtime();
		if (scosso && adesso - ultimaScossa < PAUSA)
			return;

		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		// The raw values include gravity, so a device at rest reads about 9.81 and never counts.
		if (Math.sqrt(x * x + y * y + z * z) < SOGLIA)
			return;

		if (conteggio == 0 || adesso - inizioFinestra > FINESTRA) {
			conteggio = 0;
			inizioFinestra = adesso;
		}
		conteggio++;
		if (conteggio >= SCOSSE) {
			conteggio = 0;
			scosso = true;
			ultimaScossa = adesso;
			if (mShakeListener != null)
				mShakeListener.onShake();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
