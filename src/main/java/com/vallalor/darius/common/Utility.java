/*
 * Static helpers that read and write the game's progress and settings in the private
 * SharedPreferences file "dati", taken from SceneManager.core, which must be set before any call.
 * Each method opens the preferences anew, so nothing is cached and a change shows up on the next
 * read. The setters save with commit, which writes synchronously. When a key is absent, the
 * getters fall back to 0 for livello, true for sound and vibrazione, and time 0 for date.
 */
package com.vallalor.darius.common;

import android.app.Activity;
import android.content.SharedPreferences;

import com.quavetia.camille.irelia.MainSplashscreen2;

import java.util.Calendar;
import java.util.Date;

public class Utility {

	
	public static void setNextLevel(int numLivello){
		SharedPreferences myPrefs = SceneManager.core.getSharedPreferences("dati", Activity.MODE_PRIVATE);		
		int ultimoLivello = myPrefs.getInt("livello", 0);
		// The stored level can only rise. For example, with 4 stored, a call with 3 keeps 4, while
		// a call with 6 stores 6.
		if(numLivello > ultimoLivello){
			SharedPreferences.Editor prefsEditor = myPrefs.edit();
			prefsEditor.putInt("livello", numLivello);
			prefsEditor.commit();
		}
		
		//VISUALIZZO LA PUBBLICITA' A PAGINA INTERA PER I LIVELLI OLTRE IL 2
		if (numLivello>2){			
			// This runs whether or not the stored level changed, so replaying level 3 still shows
			// the ad.
			MainSplashscreen2.istanza.showFullPageAD2();
		}		
	}
	
	public static int getNextLevel(){
		SharedPreferences myPrefs = SceneManager.core.getSharedPreferences("dati", Activity.MODE_PRIVATE);		
		// Returns 0 until some level has been saved.
		int ultimoLivello = myPrefs.getInt("livello", 0);		
		return ultimoLivello;		
	}

	public static boolean getSoundOn(){
		SharedPreferences myPrefs = SceneManager.core.getSharedPreferences("dati", Activity.MODE_PRIVATE);		
		return myPrefs.getBoolean("sound", true);
	}
	
	public static void setSound(boolean stato){
		SharedPreferences myPrefs = SceneManager.core.getSharedPreferences("dati", Activity.MODE_PRIVATE);				
		SharedPreferences.Editor prefsEditor = myPrefs.edit();
		prefsEditor.putBoolean("sound", stato);
		prefsEditor.commit();
	}
	
	public static Date getDate(){
		SharedPreferences myPrefs = SceneManager.core.getSharedPreferences("dati", Activity.MODE_PRIVATE);		
		// If setDate never ran, the default of 0 gives a Date at the start of the epoch.
		long milliseconds = myPrefs.getLong("date", 0);
		Date d = new Date(milliseconds);
		return d;
	}
	
	
	public static void setDate(){
		SharedPreferences myPrefs = SceneManager.core.getSharedPreferences("dati", Activity.MODE_PRIVATE);				
		SharedPreferences.Editor prefsEditor = myPrefs.edit();
		Date d = new Date();
		Calendar c = Calendar.getInstance();
		
		c.setTime(d);
		// The Calendar is set from d, so the millis stored are the current time, the same value as
		// d.getTime().
		prefsEditor.putLong("date", c.getTimeInMillis());
		prefsEditor.commit();
	}

	public static boolean getVibrazioneOn(){
		SharedPreferences myPrefs = SceneManager.core.getSharedPreferences("dati", Activity.MODE_PRIVATE);		
		return myPrefs.getBoolean("vibrazione", true);
	}
	
	public static void setVibrazione(boolean stato){
		SharedPreferences myPrefs = SceneManager.core.getSharedPreferences("dati", Activity.MODE_PRIVATE);				
		SharedPreferences.Editor prefsEditor = myPrefs.edit();
		prefsEditor.putBoolean("vibrazione", stato);
		prefsEditor.commit();
	}
	
}
