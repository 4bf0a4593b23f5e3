/*
 * Loads the game's audio once per instance. Short effects go into a SoundPool and are played by
 * their returned IDs, while the looping background track and the shut effect are MediaPlayers. The
 * fields are public so other code can play and release them.
 */
package com.solrania.platform.rocket.until;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.solrania.platform.R;

public class LoadSound
{
	public SoundPool soundPool;
	public MediaPlayer GameBackGroundSound;
	public MediaPlayer ShutSound;
	public int ActionDownSound;
	public int DaoShuSound;
	public int ResolveSound;

	@SuppressWarnings("deprecation")
	public LoadSound(Context cxt)
	{
		// At most 20 effect streams play at once.
		soundPool = new SoundPool(20, AudioManager.STREAM_MUSIC, 100);
		ActionDownSound = soundPool.load(cxt, R.raw.button, 1);
		DaoShuSound = soundPool.load(cxt, R.raw.doushu, 1);
		ResolveSound = soundPool.load(cxt, R.raw.resolve, 1);
		GameBackGroundSound = MediaPlayer.create(cxt, R.raw.background);
		GameBackGroundSound.setLooping(true);
		GameBackGroundSound.setVolume(0.6f, 0.6f);
		
		ShutSound = MediaPlayer.create(cxt, R.raw.shut);
		ShutSound.setLooping(false);
	}
	
	public void playButtonSound(){
		// Plays at 40% on both channels, with priority 0, no repeat and normal rate.
		soundPool.play(ActionDownSound, 0.4f, 0.4f, 0, 0, 1);
	}
	
}
