package com.vallalor.darius.common;

/**
 * The compass bearing (degrees from north, 0..359) that Scene13 and Scene16 store and read.
 */
public class GlobalData {

	private static int bearing = 0;

	public static void setBearing(int valore) {
		bearing = valore;
	}

	public static int getBearing() {
		return bearing;
	}
}
