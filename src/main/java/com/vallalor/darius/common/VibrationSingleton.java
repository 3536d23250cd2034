/*
 * Turns a duration in milliseconds into a device vibration through one shared instance, and does
 * nothing when the vibrazione setting in Utility is off.
 */
package com.vallalor.darius.common;

import android.content.Context;
import android.os.Vibrator;

public class VibrationSingleton {
	private static VibrationSingleton instance = null; 

	protected VibrationSingleton() {
      
   }
   public static VibrationSingleton getInstance() {
      if(instance == null) {
         instance = new VibrationSingleton();
      }
      return instance;
   }
   
   public void vibra(long mills){
	   if(Utility.getVibrazioneOn()){
	      // Reads the setting and fetches the Vibrator service from SceneManager.core on every
	      // call.
	      Vibrator v = (Vibrator) SceneManager.core.getSystemService(Context.VIBRATOR_SERVICE);		                
	      v.vibrate(mills);
	   }
   }

}
