/*
 * Loads the game's audio: a looping background track, which is not started here, and four short
 * effects whose SoundPool ids are kept for play calls.
 */
package com.solrania.platform.cityfire;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.solrania.platform.R;

public class LoadSound {
		
	MediaPlayer PlayBackGroundSound;
	SoundPool soundPool;
	int BulletBomSound;
	int BulletRewardSound;
	int GameSucceed;
	int GameOver;
	
	public LoadSound(Context context){
		PlayBackGroundSound = MediaPlayer.create(context, R.raw.play);
		PlayBackGroundSound.setLooping(true);
		
		// Up to four effects play at once; load is asynchronous, so an effect played too early may
		// stay silent.
		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
		BulletBomSound = soundPool.load(context, R.raw.bullet_bom, 1);
		BulletRewardSound = soundPool.load(context, R.raw.bullet_reward, 1);
		GameSucceed = soundPool.load(context, R.raw.game_succeed, 1);
		GameOver = soundPool.load(context, R.raw.game_over, 1);
	}
}
