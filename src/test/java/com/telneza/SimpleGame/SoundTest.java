/*
 * Robolectric checks of GL2JNIActivity's sound calls, which are backed by SoundPlayer: loading raw
 * PCM in four formats, playing one-shot and looping effects by id, background music, and pausing
 * with the activity or on a ringing call. Results are read from return values, from isPlaying and
 * isBGMPlaying, and from SoundPlayer's log lines through logged, because computed lengths and
 * chosen sounds show up only there.
 */
package com.telneza.SimpleGame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.telneza.Kickoff.GameTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

public class SoundTest extends GameTest {
    @Before
    public void music() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
    }

    @Test
    public void eachFormatLoadsWithItsLength() {
        // 16000 bytes at 8000 Hz: mono8 uses 1 byte a frame, giving 16000 samples and 2000 ms;
        // mono16 and stereo8 use 2 bytes, giving 8000 samples and 1000 ms; stereo16 uses 4 bytes,
        // giving 4000 samples and 500 ms.
        byte[] pcm = new byte[16000];
        assertTrue(GL2JNIActivity.loadSound(1, 8000, SoundPlayer.SOUND_FORMAT_MONO8, pcm));
        assertTrue(GL2JNIActivity.loadSound(2, 8000, SoundPlayer.SOUND_FORMAT_MONO16, pcm));
        assertTrue(GL2JNIActivity.loadSound(3, 8000, SoundPlayer.SOUND_FORMAT_STEREO8, pcm));
        assertTrue(GL2JNIActivity.loadSound(4, 8000, SoundPlayer.SOUND_FORMAT_STEREO16, pcm));
        assertTrue(logged("SoundPlayer", "sample:16000 length:2000"));
        assertTrue(logged("SoundPlayer", "sample:8000 length:1000"));
        assertTrue(logged("SoundPlayer", "sample:4000 length:500"));
        // Format 7 is none of the four formats, so the load fails.
        assertFalse(GL2JNIActivity.loadSound(5, 8000, 7, pcm));
        // 44100 × 4 × 13 bytes of stereo16 at 44100 Hz is 13 seconds of sound, logged as length
        // 13000 ms.
        assertTrue(GL2JNIActivity.loadSound(6, 44100, SoundPlayer.SOUND_FORMAT_STEREO16, new byte[44100 * 4 * 13]));
        assertTrue(logged("SoundPlayer", "length:13000"));
    }

    @Test
    public void oneShotEndsAfterItsLengthAndLoopKeepsPlaying() throws Exception {
        // 1600 mono8 bytes at 8000 Hz last 200 ms.
        GL2JNIActivity.loadSound(1, 8000, SoundPlayer.SOUND_FORMAT_MONO8, new byte[1600]);
        GL2JNIActivity.loadSound(2, 8000, SoundPlayer.SOUND_FORMAT_MONO8, new byte[1600]);
        assertTrue(GL2JNIActivity.playSound(1, false));
        assertTrue(GL2JNIActivity.playSound(2, true));
        assertTrue(GL2JNIActivity.isPlaying(1));
        // This is a real sleep past the 200 ms: by its end the one-shot has finished while the
        // looping sound goes on.
        Thread.sleep(300);
        assertFalse(GL2JNIActivity.isPlaying(1));
        assertTrue(GL2JNIActivity.isPlaying(2));
        assertTrue(GL2JNIActivity.stopSound(2));
        assertFalse(GL2JNIActivity.isPlaying(2));
        assertTrue(GL2JNIActivity.releaseSound(2));
        // Unknown ids return false rather than throwing.
        assertFalse(GL2JNIActivity.playSound(99, false));
        assertFalse(GL2JNIActivity.stopSound(99));
    }

    @Test
    public void failedLoadReleasesLongestIdleSound() {
        // The three sounds last 100, 1000 and 500 ms.
        GL2JNIActivity.loadSound(1, 8000, SoundPlayer.SOUND_FORMAT_MONO8, new byte[800]);
        GL2JNIActivity.loadSound(2, 8000, SoundPlayer.SOUND_FORMAT_MONO8, new byte[8000]);
        GL2JNIActivity.loadSound(3, 8000, SoundPlayer.SOUND_FORMAT_MONO8, new byte[4000]);
        // The failed load releases sound 2, the 1000 ms one, and leaves sounds 1 and 3 playable.
        assertFalse(GL2JNIActivity.loadSound(4, 8000, 7, new byte[10]));
        assertTrue(logged("SoundPlayer", "the longest to removed is 2"));
        assertFalse(GL2JNIActivity.playSound(2, false));
        assertTrue(GL2JNIActivity.playSound(1, false));
        assertTrue(GL2JNIActivity.playSound(3, false));
    }

    @Test
    public void musicPlaysSplashAtVolume() {
        GL2JNIActivity.loadBGM();
        GL2JNIActivity.playBGM(40);
        assertTrue(GL2JNIActivity.isBGMPlaying());
        assertTrue(logged("SoundPlayer", "PlayBGM 2"));
        GL2JNIActivity.stopBGM();
        assertFalse(GL2JNIActivity.isBGMPlaying());
    }

    @Test
    public void pauseStopsSoundsAndResumeRestartsOnlyPlayingMusic() {
        GL2JNIActivity.loadSound(1, 8000, SoundPlayer.SOUND_FORMAT_MONO8, new byte[8000]);
        GL2JNIActivity.playBGM(40);
        // Pausing the activity stops the music; after that, effects still accept play but stay
        // silent.
        controller.pause();
        assertFalse(GL2JNIActivity.isBGMPlaying());
        assertTrue(GL2JNIActivity.playSound(1, false));
        assertFalse(GL2JNIActivity.isPlaying(1));
        // Resume restarts the music because it was playing at pause; once stopBGM has run, a pause
        // and resume leave it off.
        controller.resume();
        assertTrue(GL2JNIActivity.isBGMPlaying());
        GL2JNIActivity.stopBGM();
        controller.pause();
        controller.resume();
        assertFalse(GL2JNIActivity.isBGMPlaying());
    }

    @Test
    public void ringingCallPausesSound() {
        GL2JNIActivity.playBGM(40);
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // idle runs the main looper so the call-state listener sees RINGING, which is state 1, and
        // stops the music.
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
        idle();
        assertFalse(GL2JNIActivity.isBGMPlaying());
        assertTrue(logged("SoundPlayer", "onCallStateChanged 1"));
    }
}
