/*
 * Plays game audio: one SoundPlayer acts as a manager that owns a looping background-music
 * MediaPlayer and maps integer ids to other SoundPlayer instances, each wrapping one static
 * AudioTrack clip built from raw PCM bytes. Callers load clips with loadSound, then play, stop,
 * query or release them by id. If a load fails, the longest clip not currently playing is evicted
 * and the load is tried once more. A telephony listener calls pause when the phone rings, which
 * stops the music and all clips and makes playSound do nothing until resume. Music fields are
 * guarded by the class lock and the map by its own lock.
 */
package com.telneza.SimpleGame;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyCallback;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.telneza.fm.R;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class SoundPlayer {
	private static final String TAG = "SoundPlayer";

	/**
	 * Format codes accepted by createInstance; each picks a channel layout and a PCM encoding, and
	 * any other value makes the load fail.
	 */
	static final int SOUND_FORMAT_MONO8 = 0;
	static final int SOUND_FORMAT_MONO16 = 1;
	static final int SOUND_FORMAT_STEREO8 = 2;
	static final int SOUND_FORMAT_STEREO16 = 3;

	/**
	 * The m_ fields are only set on clip instances; m_startTime is 0 while idle and the wall-clock
	 * start in ms while playing, m_Length is the clip duration in ms, and m_sampleCount is the
	 * frame count used as the loop end.
	 */
	AudioTrack m_track;
	long m_startTime;
	long m_Length;
	boolean m_loop;
	int m_sampleCount;

	private MediaPlayer mediaPlayer;

	private boolean paused = false;
	private boolean bgmOn = false;
	private int bgmVolume = 20;

	/**
	 * Only used on the manager instance; loading an id that is already present replaces the
	 * earlier entry.
	 */
	private Map<Integer,SoundPlayer> containers = new LinkedHashMap();


	/**
	 * On API 31 and later a TelephonyCallback runs on the main executor; older releases use
	 * PhoneStateListener. Any exception is logged and no listener is registered.
	 */
	public void initListener(GL2JNIActivity activity) {

		try {

			TelephonyManager manager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {

				Log.i(TAG, "register CallState");
				manager.registerTelephonyCallback(activity.getMainExecutor(), new MyCallStateListener());

			} else {

				Log.i(TAG, "listen PhoneState");
                manager.listen(new MyPhoneStateListener(),PhoneStateListener.LISTEN_CALL_STATE);
			}

		} catch (Exception ex) {

		    Log.i(TAG, "register listener exception " + ex.toString());
        }
	}

	public void loadBGM(GL2JNIActivity activity) {

		try {
			Log.i(TAG,"LoadBGM");

			// The player is created outside the lock and may come back null, in which case playBGM
			// returns without playing.
			MediaPlayer player = MediaPlayer.create(activity.getApplicationContext(), R.raw.splash_test);

			synchronized (SoundPlayer.class) {

				// Only the first player is kept, so a concurrent load cannot overwrite one already
				// in use.
				if (mediaPlayer == null)
				    mediaPlayer = player;
			}

		} catch (Exception ex) {
			Log.e(TAG,"LoadBGM exception " + ex.toString());
		}

	}

	public void playBGM(GL2JNIActivity activity, int volume) {
		try {

			synchronized (SoundPlayer.class) {

				// Stored even when the music is already playing so that resume can restart at this
				// level.
				bgmVolume = volume;

				if (mediaPlayer == null)
                    loadBGM(activity);

				Log.i(TAG, "PlayBGM 1");

				if (mediaPlayer == null)
					return ;

				if (!mediaPlayer.isPlaying()) {

					Log.i(TAG, "PlayBGM 2");

                    // Volume is a percentage, e.g. 20 becomes 0.2f on both channels; it is only
                    // applied when playback starts.
                    mediaPlayer.setVolume(1.0f * volume / 100, 1.0f * volume / 100);

					mediaPlayer.setLooping(true);
					mediaPlayer.start();
				}
			}

			Log.i(TAG, "PlayBGM 3");

		} catch (Exception ex) {

			Log.e(TAG,"PlayBGM exception " + ex.toString());
		}
	}

	public boolean isBGMPlaying() {

		try{

			synchronized (SoundPlayer.class) {

				return (mediaPlayer != null) && mediaPlayer.isPlaying();
			}
		}
		catch (Exception ex) {

			Log.e(TAG,"check BGM exception  " + ex.toString());
		}

		return false;
	}

	/**
	 * Stop is followed in finally by release and nulling, so the next playBGM has to create a new
	 * player through loadBGM.
	 */
	public void stopBGM() {
		try{

            Log.i(TAG, "StopBGM 1");

            synchronized (SoundPlayer.class) {

            	if(mediaPlayer != null) {

            		Log.i(TAG, "StopBGM 2");
                    mediaPlayer.stop();
                }
            }
		}
		catch (Exception ex) {

		    Log.e(TAG,"stop BGM exception  " + ex.toString());
		}
		finally {

		    try {

                synchronized (SoundPlayer.class) {

                    if (mediaPlayer != null) {

                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                }
            }
            catch (Exception ex) {

		        Log.e(TAG,"release BGM exception  " + ex.toString());
            }

            Log.i(TAG, "StopBGM 3");
		}
	}

    public void pause() {

        Log.i(TAG, "stopAll");

        // Must be read before stopBGM, because stopBGM releases the player and isBGMPlaying would
        // then always be false.
        bgmOn = isBGMPlaying();

        stopBGM();

        synchronized (containers) {

            for (int key : containers.keySet()) {

                SoundPlayer item = containers.get(key);
                if (item != null)
                    item.doStop();
            }
        }

        paused = true;
    }

    public void resume(GL2JNIActivity activity) {

	    if (bgmOn)
	        playBGM(activity, bgmVolume);

	    paused = false;
    }

	public boolean playSound(int id, boolean loop) {

	    // Reports success while paused, so callers do not treat the skipped sound as an error.
	    if (paused)
	        return true;

		Log.i(TAG, "play sound " + id + " loop " + loop);

		SoundPlayer sound = findInstance(id);

		if (sound != null)
			return sound.startPlay(loop);

		Log.e(TAG, "play sound " + id + " failed");

		return false;
	}

	public boolean stopSound(int id) {

		Log.i(TAG, "stop sound " + id);

		SoundPlayer sound = findInstance(id);

		if (sound != null)
		    return sound.doStop();

		return false;
	}

	public boolean loadSound(int id, int samplerate, int format, byte[] data) {

		Log.i(TAG, "try to load sound " + id);

		//首次尝试添加，失败则释放出最长的音轨再添加，这样如果允许的话比较有机会添加成功
        boolean success = doLoad(id, samplerate, format, data);
        // Only one retry is made, after evicting at most one clip.
        if (!success) {

            Log.e(TAG, "loadSound " + id + " failed and try again");

            releaseLongest();

			success = doLoad(id, samplerate, format, data);
        }

        return success;
	}

	public boolean doLoad(int id, int samplerate, int format, byte[] data) {

        SoundPlayer sound = createInstance(samplerate, format, data);
        if (sound != null) {

            synchronized (containers) {

                containers.put(id, sound);
            }

            Log.i(TAG, "load sound " + id + " success");

            return true;
        }

        return false;
    }

	/**
	 * Picks the clip with the greatest getLength; playing clips report 0 and are never chosen.
	 * Example: lengths 300, 1200 (playing) and 800 ms evict the 800 ms clip; if every clip is
	 * playing, nothing is released and false is returned.
	 */
	public boolean releaseLongest() {

		Log.i(TAG, "try to release longest");

		SoundPlayer target = null;
		int id = -1;
		long maxLength = 0;
		long total = 0;

		synchronized (containers) {

			for(int key : containers.keySet()) {

				//先尝试在容器里找到最长的音频
				SoundPlayer item = containers.get(key);
                if (item != null) {

					total++;
					long length = item.getLength();
					if (length > maxLength) {

						maxLength = length;
						id = key;
						target = item;
					}
                }
			}

			//移出容器
			if (id >= 0 && target != null)
			    containers.remove(id);
		}

		//释放
		if (target != null) {

			Log.i(TAG, "totally " + total + " sound effects and the longest to removed is " + id);

            target.release();

            return true;
		}

		return false;
	}

	public boolean releaseSound(int id) {

		Log.i(TAG, "try to release sound " + id);

        SoundPlayer sound = findInstance(id);

        if (sound != null) {

            return sound.release();
        }

        return false;
	}

	public boolean isPlaying(int id) {

		SoundPlayer sound = findInstance(id);

		if (sound != null)
		    return sound.isPlaying();

		return false;
	}

	private SoundPlayer findInstance(int id) {

		synchronized (containers) {

			return containers.get(id);
        }
	}

	private long getCurrentTime() {

		return new Date().getTime();
	}

	/**
	 * sampleCount counts frames, not bytes: 4000 bytes of 16-bit stereo hold 4 bytes per frame,
	 * giving 1000.
	 */
	private SoundPlayer createInstance(int samplerate, int format, byte[] data) {

		int sampleCount = 0;
		int channel = AudioFormat.CHANNEL_OUT_MONO;
		int pcm = AudioFormat.ENCODING_PCM_8BIT;

		switch (format) {
			case SOUND_FORMAT_MONO8: {

				sampleCount = data.length;
				channel = AudioFormat.CHANNEL_OUT_MONO;
				pcm = AudioFormat.ENCODING_PCM_8BIT;
			}
			break;

			case SOUND_FORMAT_MONO16: {

				sampleCount = data.length / 2;
				channel = AudioFormat.CHANNEL_OUT_MONO;
				pcm = AudioFormat.ENCODING_PCM_16BIT;
			}
			break;

			case SOUND_FORMAT_STEREO8: {

				sampleCount = data.length / 2;
				channel = AudioFormat.CHANNEL_OUT_STEREO;
				pcm = AudioFormat.ENCODING_PCM_8BIT;
			}
			break;

			case SOUND_FORMAT_STEREO16: {

				sampleCount = data.length / 4;
				channel = AudioFormat.CHANNEL_OUT_STEREO;
				pcm = AudioFormat.ENCODING_PCM_16BIT;
			}
			break;

			default:
				Log.e(TAG, "PlaySound Unknown format");
				return null;
		}

		// The buffer is sized to the whole clip, which must be written before play().
		AudioTrack audio = new AudioTrack(AudioManager.STREAM_MUSIC,
				samplerate,
				channel,
				pcm,
				data.length,
				AudioTrack.MODE_STATIC);

		audio.write(data, 0, data.length);

		int state = audio.getState();
		// The state is checked after the write; a failed track is released and null is returned.
		if (AudioTrack.STATE_INITIALIZED == state) {

			SoundPlayer instance = new SoundPlayer();
			instance.m_startTime = 0;
			instance.m_track = audio;
			instance.m_sampleCount = sampleCount;

			int samplesize = 1;
			
			switch(pcm){
				case AudioFormat.ENCODING_PCM_8BIT:{
					samplesize = 1;
				}break;
				case AudioFormat.ENCODING_PCM_16BIT:{
					samplesize = 2;
				}break;
				default:
				break;
			}
			
			int channelcount = 1;
			switch(channel){
				case AudioFormat.CHANNEL_OUT_MONO:{
					channelcount = 1;
				}break;
				case AudioFormat.CHANNEL_OUT_STEREO:{
					channelcount = 2;
				}break;
				default:
				break;
			}
			
			// Duration in ms uses long math so bytes times 1000 cannot overflow int. Example:
			// 88200 bytes, 16-bit mono at 44100 Hz gives 88200*1000/2/1/44100 = 1000 ms.
			instance.m_Length = data.length * 1000L / samplesize / channelcount / samplerate;

			Log.v(TAG, "Sound Track initialize success rate : " + samplerate
					+ " sample:" + sampleCount + " length:" + instance.m_Length);
			return instance;

		} else {
			Log.e(TAG, "sound track create err " + state);
			audio.release();
			return null;
		}
	}

	private boolean startPlay(boolean loop) {
		try
		{
			// Loop count -1 repeats without end and 0 plays once, from frame 0 to m_sampleCount.
			int setloop = m_track.setLoopPoints(0, m_sampleCount, loop ? -1: 0);
			Log.v(TAG, "do player setLoopPoinst:" + setloop);

			if (setloop == AudioTrack.SUCCESS) {

				doPlay(loop);

			} else {

				// If setting loop points fails, a one-shot clip is stopped and played again, while
				// a looped request is not played; both paths return true.
				if (!loop) {

				    doStop(); //一次性播放if no loop

					doPlay(loop);
				}
			}

			return true;
		}
		catch (Exception ex)
		{
			Log.e(TAG, "startPlay" + ex.toString());
		}

		return false;
	}

	private void doPlay(boolean loop) {

		try {
			// Setting the start time is what makes isPlaying report this clip as active.
			m_startTime = getCurrentTime();
			m_loop = loop;

			m_track.setVolume(1.0f);
			m_track.play();
		}
		catch (Exception ex) {

			Log.e(TAG, "doPlay" + ex.toString());
		}
	}

	/**
	 * Playback is judged by elapsed wall-clock time, not by the track state. Example: a 1000 ms
	 * one-shot clip started 1200 ms ago is stopped here and reports false, while a looping clip
	 * stays true until doStop resets the start time.
	 */
	private boolean isPlaying() {

		try
		{
			if (m_startTime > 0) {

				long lastTime = getCurrentTime() - m_startTime;
				boolean isFinish = lastTime > m_Length;
				if (isFinish && !m_loop) {

					Log.e(TAG, "do stop for last " + lastTime + " while length " + m_Length);

					doStop();
				}

				return isFinish && !m_loop ? false : true;
			}
		}
		catch (Exception ex) {

			Log.e(TAG, "isPlaying " + ex.toString());
		}

		return false;
	}

	private boolean doStop() {

		try
		{
			if (m_track != null)
				m_track.stop();

			// Zero marks the clip idle for isPlaying and getLength.
			m_startTime = 0;

			return true;
		}
		catch (Exception ex)
		{
			Log.e(TAG, "doStop " + ex.toString());
		}

		return false;
	}

	/**
	 * Returning 0 for a playing clip keeps it out of releaseLongest; calling isPlaying here may
	 * also stop a finished one-shot clip.
	 */
	private long getLength() {

		if ((m_track != null) && !isPlaying())
			return m_Length;

		return 0;
	}

	/**
	 * After this the clip holds no track; the caller is responsible for any map entry.
	 */
	private boolean release() {

		try
		{
			if (m_track != null) {

				m_track.stop();
				m_track.release();
			}

			m_track = null;

			return true;
		}
		catch (Exception ex)
		{
			Log.e(TAG, "release " + ex.toString());
		}

		return false;
	}
	
	/**
	 * Listener for API 31 and later; only the ringing state pauses, and nothing here resumes when
	 * the call ends.
	 */
	private class MyCallStateListener extends TelephonyCallback implements TelephonyCallback.CallStateListener {
		
		@Override
        public void onCallStateChanged(int state)
        {
			Log.i(TAG, "onCallStateChanged " + state);

            if (state == TelephonyManager.CALL_STATE_RINGING) {

				pause();
            }
        }
    }
    
    /**
     * Listener for releases before API 31, with the same ringing-only pause.
     */
    private class MyPhoneStateListener extends PhoneStateListener {
    	
    	@Override
    	public void onCallStateChanged(int state, String incomingNumber)
    	{
    		Log.i(TAG, "onCallStateChanged " + state + " " + incomingNumber);

    		if (state == TelephonyManager.CALL_STATE_RINGING) {

				pause();
			}

    		super.onCallStateChanged(state, incomingNumber);
    	}
    }
}
