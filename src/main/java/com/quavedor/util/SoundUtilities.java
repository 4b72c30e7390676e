/*
 * Singleton around a SoundPool with up to five streams on the music stream. load must run before
 * play: it stores the pool's sound IDs in the static tone fields and sets the loaded flag, and
 * play before that only logs an error.
 */
package com.quavedor.util;

import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

import com.quavedor.gtaxialpha.GTaxiApp;
import com.quavedor.gtaxialpha.R;

public class SoundUtilities
{
  public static SoundUtilities _instance = new SoundUtilities();
  public static int LOGIN_TONE, NEW_SERVICE_TONE, MESSAGE_TONE;
  private boolean soundLoaded = false;
  private SoundPool soundPool;
  
  private SoundUtilities(){
    this.soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
  }
  public void play(int soundID){
    if(!isSoundLoaded()){
      Log.e("SoundUtilities", "call load method first");
    }else{
      this.soundPool.play(soundID, 1, 1, 0, 0, 1f);
    }
  }  
  public void load(){
	    // SoundPool loads asynchronously, but the flag is set at once, so a tone played right away
	    // may not be ready yet.
	    LOGIN_TONE = this.soundPool.load(GTaxiApp._instance.getApplicationContext(),R.raw.login, 0);              
	    NEW_SERVICE_TONE = this.soundPool.load(GTaxiApp._instance.getApplicationContext(),R.raw.oferta_servicio, 0);
	    MESSAGE_TONE = this.soundPool.load(GTaxiApp._instance.getApplicationContext(), R.raw.message_tone, 0); 
	    setSoundLoaded(true);
  }

  public boolean isSoundLoaded() {
    return soundLoaded;
  }

  public void setSoundLoaded(boolean soundLoaded) {
    this.soundLoaded = soundLoaded;
  }
}
