/*
 * Plays the game's sound effects through one shared instance, and for most of them also triggers a
 * vibration of fixed length. getInstance creates the object on its first call and returns that
 * same object afterwards. init must run before the play methods, because only init fills the Sound
 * fields, using the engine's sound manager and SceneManager.core. Each play method checks the
 * sound setting in Utility and skips a sound that is still null. Where a method also calls
 * VibrationSingleton, that call sits outside the sound check, so the device still vibrates when
 * the sound is off or missing.
 */
package com.vallalor.darius.common;

import com.quavetia.camille.irelia.MainSplashscreen2;

import java.io.IOException;

import org.andengine.audio.sound.Sound;
import org.andengine.audio.sound.SoundFactory;

public class SuoniSingleton {
	/**
	 * Stays null until the first getInstance call, and holds the shared object after that.
	 */
	private static SuoniSingleton instance = null; 
	
	/**
	 * init fills these fields in its own order, which is not the order declared here
	 * (clickMetallico2 loads before ruota, and ruota2 loads last). A field left null, because init
	 * never ran or stopped early, is skipped by its play method.
	 */
	private Sound campana, aperturaPorta, passi, clickMetallico, ruota,
		violini, tenda, campanelle, schiaccia, prendi, dipingi, fire,
		vetro, aggancio, freccia, piatti, bomba, tickbomba, taglio, libro,
		pietre2, ingoia, clickMetallico2, ruota2;
	
	

	/**
	 * Loads nothing; sounds appear only after init is called.
	 */
	protected SuoniSingleton() {
		
   }
   public static SuoniSingleton getInstance() {
      // Creates the instance lazily on first use, so later calls get the same object and the same
      // loaded sounds.
      if(instance == null) {
         instance = new SuoniSingleton();
      }
      return instance;
   }
   
   public void init(){
	   // The asset names below are relative to this folder, so "campana.ogg" is read as
	   // mfx/campana.ogg. The base path is static on SoundFactory, so it stays in force for any
	   // later load until it is set again.
	   SoundFactory.setAssetBasePath("mfx/");
	// An IOException on one file ends the loading: that sound and every one after it stay null,
	// so the play methods skip them, and the failure is printed.
	try {
		//CARGO I SUONI DEL GIOCO
	    campana = SoundFactory.createSoundFromAsset(MainSplashscreen2.engine.getSoundManager(), SceneManager.core, "campana.ogg");
	    aperturaPorta = SoundFactory.createSoundFromAsset(MainSplashscreen2.engine.getSoundManager(), SceneManager.core, "aperturaporta.ogg");
	    passi = SoundFactory.createSoundFromAsset(MainSplashscreen2.engine.getSoundManager(), SceneManager.core, "passi.ogg");
	    clickMetallico = SoundFactory.createSoundFromAsset(MainSplashscreen2.engine.getSoundManager(), SceneManager.core, "clickmetallico.ogg");
	    clickMetallico2 = SoundFactory.createSoundFromAsset(MainSplashscreen2.engine.getSoundManager(), SceneManager.core, "clickmetallico2.ogg");
	    ruota = SoundFactory.createSoundFromAsset(MainSplashscreen2.engine.getSoundManager(), SceneManager.core, "ruota.ogg");
	    violini = SoundFactory.createSoundFromAsset(MainSplashscreen2.engine.getSoundManager(), SceneManager.core, "violini.ogg");
	    tenda = SoundFactory.createSoundFromAsset(MainSplashscreen2.engine.getSoundManager(), SceneManager.core, "tenda.ogg");
	    campanelle = SoundFactory.createSoundFromAsset(MainSplashscreen2.engine.getSoundManager(), SceneManager.core, "campanelle.ogg");
	    // The field is schiaccia, but the file it loads is schiaccia2.ogg.
	    schiaccia = SoundFactory.createSoundFromAsset(MainSplashscreen2.engine.getSoundManager(), SceneManager.core, "schiaccia2.ogg");
	    prendi = SoundFactory.createSoundFromAsset(MainSplashscreen2.engine.getSoundManager(), SceneManager.core, "prendi.ogg");
	    dipingi = SoundFactory.createSoundFromAsset(MainSplashscreen2.engine.getSoundManager(), SceneManager.core, "dipingi.ogg");
	    fire = SoundFactory.createSoundFromAsset(MainSplashscreen2.engine.getSoundManager(), SceneManager.core, "fire.ogg");
	    vetro = SoundFactory.createSoundFromAsset(MainSplashscreen2.engine.getSoundManager(), SceneManager.core, "vetro.ogg");
	    aggancio = SoundFactory.createSoundFromAsset(MainSplashscreen2.engine.getSoundManager(), SceneManager.core, "aggancio.ogg");
	    freccia = SoundFactory.createSoundFromAsset(MainSplashscreen2.engine.getSoundManager(), SceneManager.core, "freccia.ogg");
	    piatti = SoundFactory.createSoundFromAsset(MainSplashscreen2.engine.getSoundManager(), SceneManager.core, "piatti.ogg");
	    bomba = SoundFactory.createSoundFromAsset(MainSplashscreen2.engine.getSoundManager(), SceneManager.core, "bomba.ogg");
	    tickbomba = SoundFactory.createSoundFromAsset(MainSplashscreen2.engine.getSoundManager(), SceneManager.core, "tickbomba.ogg");
	    taglio = SoundFactory.createSoundFromAsset(MainSplashscreen2.engine.getSoundManager(), SceneManager.core, "taglio.ogg");
	    libro = SoundFactory.createSoundFromAsset(MainSplashscreen2.engine.getSoundManager(), SceneManager.core, "libro.ogg");
	    pietre2 = SoundFactory.createSoundFromAsset(MainSplashscreen2.engine.getSoundManager(), SceneManager.core, "pietre2.ogg");
	    ingoia = SoundFactory.createSoundFromAsset(MainSplashscreen2.engine.getSoundManager(), SceneManager.core, "ingoia.ogg");
	    ruota2 = SoundFactory.createSoundFromAsset(MainSplashscreen2.engine.getSoundManager(), SceneManager.core, "ruota2.ogg");
	    
	} catch (IOException e) {
		// init still returns normally after a failure, so callers cannot tell that some sounds are
		// missing.
		e.printStackTrace();
	}
   }
   
   
   public void playCampana(){
	   // The setting is read from preferences on every call, so toggling sound takes effect at
	   // once. The null check covers sounds that were never loaded. This method does not vibrate.
	   if(Utility.getSoundOn() && campana != null){
		   campana.play();
	   }
   }
   
   public void playAperturaPorta(){
	   if(Utility.getSoundOn() && aperturaPorta != null){
		   aperturaPorta.play();
	   }
	   // Placed outside the sound check, so with sound off the device still vibrates for 200 ms,
	   // as long as vibration is enabled.
	   VibrationSingleton.getInstance().vibra(200);
   }

   public void playPassi(){
	   if(Utility.getSoundOn() && passi != null){
		   passi.play();
	   }
   }
   
   public void playClickMetallico2(){
	   if(Utility.getSoundOn() && clickMetallico2 != null){
		   clickMetallico2.play();
	   }
	   VibrationSingleton.getInstance().vibra(100);
   }
   
   public void playClickMetallico(){
	   if(Utility.getSoundOn() && clickMetallico != null){
		   clickMetallico.play();
	   }
	   // At 50 ms, this is the shortest pulse used here, the same as the bomb tick.
	   VibrationSingleton.getInstance().vibra(50);
   }
   
   
   public void playRuota(){
	   if(Utility.getSoundOn() && ruota != null){
		   ruota.play();
	   }
   }
   public void playViolini(){
	   if(Utility.getSoundOn() && violini != null){
		   violini.play();
	   }
   }
   
   public void playTenda(){
	   if(Utility.getSoundOn() && tenda != null){
		   tenda.play();
	   }
	   VibrationSingleton.getInstance().vibra(200);
   }
   
   public void playCampanelle(){
	   if(Utility.getSoundOn() && campanelle != null){
		   campanelle.play();
	   }
   }
   
   public void playSchiaccia(){
	   if(Utility.getSoundOn() && schiaccia != null){
		   schiaccia.play();
	   }
	   VibrationSingleton.getInstance().vibra(100);
   }
   
   public void playPrendi(){
	   if(Utility.getSoundOn() && prendi != null){
		   prendi.play();
	   }
	   VibrationSingleton.getInstance().vibra(100);
   }
   
   public void playDipingi(){
	   if(Utility.getSoundOn() && dipingi != null){
		   dipingi.play();
	   }
	   VibrationSingleton.getInstance().vibra(200);
   }
   
   public void playFire(){
	   if(Utility.getSoundOn() && fire != null){
		   fire.play();
	   }
	   VibrationSingleton.getInstance().vibra(200);
   }
   
   public void playVetro(){
	   if(Utility.getSoundOn() && vetro != null){
		   vetro.play();
	   }
	   VibrationSingleton.getInstance().vibra(200);
   }
   
   
   public void playAggancio(){
	   // The no-argument form always vibrates, for 100 ms.
	   playAggancio(true);
   }
   
   public void playAggancio(boolean vibrate){
	   if(Utility.getSoundOn() && aggancio != null){
		   aggancio.play();
	   }
	   // Passing false plays only the sound, for callers that want no pulse.
	   if(vibrate)
	   VibrationSingleton.getInstance().vibra(100);
   }
   
   
   
   public void playFreccia(){
	   if(Utility.getSoundOn() && freccia != null){
		   freccia.play();
	   }
	   VibrationSingleton.getInstance().vibra(100);
   }
   
   public void playPiatti(){
	   if(Utility.getSoundOn() && piatti != null){
		   piatti.play();
	   }
	   VibrationSingleton.getInstance().vibra(100);
   }
   
   public void playBomba(){
	   if(Utility.getSoundOn() && bomba != null){
		   bomba.play();
	   }
	   // At 300 ms, this is the longest vibration in this class.
	   VibrationSingleton.getInstance().vibra(300);
   }
   
   public void playTickBomba(){
	   if(Utility.getSoundOn() && tickbomba != null){
		   tickbomba.play();
	   }
	   VibrationSingleton.getInstance().vibra(50);
   }
   
   
   public void playTaglio(){
	   if(Utility.getSoundOn() && taglio != null){
		   taglio.play();
	   }
	   VibrationSingleton.getInstance().vibra(200);
   }
   
   
   public void playLibro(){
	   if(Utility.getSoundOn() && libro != null){
		   libro.play();
	   }
	   VibrationSingleton.getInstance().vibra(100);
   }
   
   public void playPietre2(){
	   if(Utility.getSoundOn() && pietre2 != null){
		   pietre2.play();
	   }
	   VibrationSingleton.getInstance().vibra(100);
   }
   
   public void playIngoia(){
	   if(Utility.getSoundOn() && ingoia != null){
		   ingoia.play();
	   }
	   VibrationSingleton.getInstance().vibra(100);
   }
   
   public void playRuota2(){
	   if(Utility.getSoundOn() && ruota2 != null){
		   // Like playRuota, this plays the sound only, with no vibration.
		   ruota2.play();
	   }
   }
   

  
}
