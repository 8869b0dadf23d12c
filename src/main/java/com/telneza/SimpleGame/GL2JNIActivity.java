/*
 * Extends the shared game activity with static helpers that native game code calls. They cover
 * locale, device identity and version, links, wake lock, vibration, memory tiers, measuring and
 * rasterising text into pixel buffers, and sound. onCreate stores the instance in activityInst and
 * builds the SoundPlayer, vibrator and content resolver that these helpers use. Most helpers
 * dereference those fields, so they need onCreate to have run first; the sound helpers instead
 * return false or do nothing while soundPlayer is null. Lifecycle and back-key events reach native
 * code through GL2JNILib via queueGLViewEvent, and sound is paused and resumed alongside them.
 */
package com.telneza.SimpleGame;

import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.Enumeration;
import java.util.Locale;

public class GL2JNIActivity extends com.telneza.SampleApp.GL2JNIActivity {
	final static String TAG = "kickoff";
	
	/**
	 * Set in onCreate and read by each static helper below that needs a Context.
	 */
	static GL2JNIActivity activityInst;
	/**
	 * Non-null only while setLockPatternEnabled(true) holds a wake lock that a later false call
	 * has not yet released.
	 */
	static PowerManager.WakeLock mWakeLock;
    static SoundPlayer soundPlayer;
    static ContentResolver mContentResolver;
    private static Vibrator vibrator;
    /**
     * Set to "." on the first call to ellipsize and reused after that.
     */
    private static String sEllipsis = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "TimeTracker: onCreate");

		super.onCreate(savedInstanceState);
		activityInst = this;

		mContentResolver = getContentResolver();
		vibrator =(Vibrator)getSystemService(
				Context.VIBRATOR_SERVICE);
		
        soundPlayer = new SoundPlayer();
        soundPlayer.initListener(this);
	}

	// android back key call
	@Override
	public void onBackPressed() {
		// super.onBackPressed is not called, so the back key goes only to native code and does not
		// finish the activity.
		queueGLViewEvent(GL2JNILib::onBackPressed);
	}

	@Override
	protected void onPause() {
		if (soundPlayer != null) {
			soundPlayer.pause();
		}
		queueGLViewEvent(GL2JNILib::onActivityPause);
		super.onPause();
		Log.d(TAG, "android2 onPause");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// While the activity is resumed, the hardware volume keys adjust the music stream; onStop
		// restores the default stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		queueGLViewEvent(GL2JNILib::onActivityResume);
		if (soundPlayer != null) {
			soundPlayer.resume(activityInst);
		}
		Log.d(TAG, "android2 onResume");
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		setVolumeControlStream(AudioManager.USE_DEFAULT_STREAM_TYPE);
		// Stops any vibration from startVibrate that is still running once the activity is no
		// longer visible.
		vibrator.cancel();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the keyboard listener and edit views that setupTextEditor and later text input
		// registered.
		TextEditAgent.removeKeyBoardListener();		
		TextEditAgent.clearEditTextContainer();
	}

	public static void setupTextEditor() {
		// ADJUST_NOTHING keeps the window from resizing or panning when the soft keyboard opens.
		activityInst.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
		TextEditAgent.setActivityInstance(activityInst);
		TextEditAgent.addKeyBoardListener();
	}

	public static void quitGame() {
		// Because the work is posted with runOnUiThread, native code can call quitGame from any
		// thread.
		Runnable quit_game = new Runnable() { // this will be run in the main
			// thread
			@Override
			public void run() {
				try {
					// back to home screen
					if (!activityInst.moveTaskToBack(true)) {
						Log.d(TAG, "moveTaskToBack failed");
						// move to home
						Intent startMain = new Intent(Intent.ACTION_MAIN);
						startMain.addCategory(Intent.CATEGORY_HOME);
						startMain
						.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						activityInst.startActivity(startMain);
					}

					Log.d(TAG, "quit game end");

				} catch (Exception e) {
					Log.e(TAG, "quit game exception " + e.toString());
				}

			}
		};
		activityInst.runOnUiThread(quit_game);
	}

	
	/**
	 * Returns the default locale's country code, which can be an empty string.
	 */
	public static String getLocalCotry() {
		String country = Locale.getDefault().getCountry();
        Log.w("country",country);
        return country;
	}
	
	private static boolean isZhRCN() {
		return Locale.getDefault().getLanguage()
				.equalsIgnoreCase("zh")
				&& Locale.getDefault().getCountry()
				.equalsIgnoreCase("CN");
	}
	
	/**
	 * Matching is case-insensitive. zh_CN gives "zh-Hans", zh_HK gives "zh-HK", and any other zh
	 * locale, such as zh_TW, gives "zh-Hant". Every other locale returns Locale.toString, for
	 * example "en_US".
	 */
	public static String getSystemLanguage() {
		String lan = Locale.getDefault().toString();
        Log.w("syslan",lan);
		if (isZhRCN()) {
			return "zh-Hans";
		} else if (Locale.getDefault().getLanguage().equalsIgnoreCase("zh")
				&& Locale.getDefault().getCountry().equalsIgnoreCase("hk")) {
			return "zh-HK";
		} else if (Locale.getDefault().getLanguage().equalsIgnoreCase("zh")) {
			return "zh-Hant";
		} else {
			return lan;
		}
	}

	/**
	 * Scans interfaces in enumeration order and returns the first address that is not loopback and
	 * has no colon, which is the first IPv4 address. ip is reset to null after each rejected
	 * candidate, so it is null when nothing qualifies.
	 */
	private static InetAddress getLocalInetAddress() {
		InetAddress ip = null;
		try {
			Enumeration<NetworkInterface> en_netInterface = NetworkInterface
					.getNetworkInterfaces();
			while (en_netInterface.hasMoreElements()) {
				NetworkInterface ni = en_netInterface.nextElement();
				Enumeration<InetAddress> en_ip = ni.getInetAddresses();
				while (en_ip.hasMoreElements()) {
					ip = en_ip.nextElement();
					if (!ip.isLoopbackAddress()
							&& ip.getHostAddress().indexOf(":") == -1)
						break;
					else
						ip = null;
				}

				if (ip != null) {
					break;
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		return ip;
	}

	/**
	 * Formats the hardware address of the interface that owns that IPv4 address as upper-case hex
	 * pairs joined by colons; bytes 0x0a and 0xff give "0A:FF". Any exception, including a null
	 * address or a missing hardware address, is swallowed and yields null.
	 */
	public static String getLocalMac() throws SocketException,
	UnknownHostException {
		String mac = null;
		try {
			InetAddress ia = GL2JNIActivity.getLocalInetAddress();

			// 获取网卡，获取地址
			byte[] mac_bytes = NetworkInterface.getByInetAddress(ia)
					.getHardwareAddress();
			StringBuffer sb = new StringBuffer("");
			for (int i = 0; i < mac_bytes.length; i++) {
				if (i != 0) {
					sb.append(':');
				}
				// 字节转换为整数
				String str = Integer.toHexString(mac_bytes[i] & 0xff);
				// Single digits get a leading zero so that each byte takes exactly two characters.
				if (str.length() == 1) {
					sb.append("0" + str);
				} else {
					sb.append(str);
				}
			}
			mac = sb.toString().toUpperCase();
		} catch (Exception e) {
		}
		return mac;
	}

	public static String getDeviceMac() {
		String mac = null;

		InetAddress wlan_ip = GL2JNIActivity.getLocalInetAddress();
		Log.i(TAG, "ip hot address: " + wlan_ip);
		if (wlan_ip != null) {
			wlan_ip.getHostAddress();
		}

		try {
			mac = GL2JNIActivity.getLocalMac();
		} catch (SocketException e) {
			e.printStackTrace();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}

		return mac;
	}
	
    /**
     * Tries three sources in turn. The first is ANDROID_ID, unless it is null, empty or one of the
     * four listed values. The second is the telephony device id, unless it is null or empty. The
     * last is the random bytes stored by Installation. The string sources are returned as bytes in
     * the platform default charset.
     */
    public static byte[] getDeviceToken() {
        byte[] deviceToken = null;
        String android_id = Settings.Secure.getString(activityInst.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (android_id != null && !android_id.isEmpty()
                && !android_id.equals("9774d56d682e549c")
                && !android_id.equals("754d1a720b957ce6")
                && !android_id.equals("15742e48457c04d4")
                && !android_id.equals("b68276f4353a908f")) {
            deviceToken = android_id.getBytes();
        }

        if (deviceToken == null) {
            String deviceid = ((TelephonyManager)activityInst.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            if (deviceid != null && !deviceid.isEmpty()) {
                deviceToken = deviceid.getBytes();
            }
        }
        if (deviceToken == null) {
            deviceToken = Installation.id(activityInst);
        }
        return deviceToken;
    }

    public static String getDeviceADID() {
	    return "";
    }

    public static String getVersionString() {
        Log.d("u8sdk", "getVersionString");
        String versionName = null;
        try {
            versionName =  activityInst.getPackageManager()
                    .getPackageInfo(activityInst.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "failed to get version number");
            versionName = null;
        }
        // Null when the package manager cannot find this package.
        return versionName;
    }

    public static String getAndroidPackageName()
    {
        String packageName = activityInst.getPackageName();
        Log.d("u8sdk", "getAndroidPackageName: " + packageName);
        return packageName;
    }

    public static String getDeviceModel()
    {
        return android.os.Build.MODEL;
    }

    public static String GetDeviceType() {
        String model = android.os.Build.MODEL;
        String release = android.os.Build.VERSION.RELEASE;

        // Model and OS release joined by one space; a release of "11" gives "<model> 11".
        return model + " " + release;
    }

	static boolean isSupportHighGraphicNone() {
		return false;
	}
	
	public static void openLink(String url) {
		if (url == null) {
			return;
		}
		
		// Only http and https links are opened, with a VIEW intent; other schemes are ignored. The
		// prefix check is case-sensitive.
		if (url.startsWith("http://") || url.startsWith("https://")) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			activityInst.startActivity(intent);
		}
	}
	
    public static void setLockPatternEnabled(boolean enabled) {
        setBoolean(android.provider.Settings.System.LOCK_PATTERN_ENABLED, enabled);
    }

    /**
     * Besides writing key as 1 or 0 to system settings, this ties a screen-bright wake lock to the
     * value: true acquires it and false releases it.
     */
    private static void setBoolean(String key, boolean value)
    {
    	PowerManager powerManager = (PowerManager)activityInst.getSystemService( Context.POWER_SERVICE );
        if (value)
        {
            // A true call acquires a lock unless one is held, and keeps it in mWakeLock so that a
            // false call can release it.
            if (mWakeLock == null)
            {
                mWakeLock = powerManager.newWakeLock(PowerManager.ON_AFTER_RELEASE | PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "kickoff");
                mWakeLock.acquire();
            }
        }
        else
        {
            if (mWakeLock != null)
            {
                Log.v(TAG, "Releasing wakelock");
                try
                {
                    mWakeLock.release();
                    // The field is cleared only after release returns normally; if release throws,
                    // mWakeLock keeps its old value.
                    mWakeLock = null;
                }
                catch (Throwable th)
                {
                    // ignoring this exception, probably wakeLock was already released
                }
            }
        }
        Settings.System.putInt(mContentResolver, key, value ? 1 : 0);
    }
    
    public static void startVibrate( )
    {
        // A repeat index of -1 runs the pattern once: wait 50 ms, then vibrate 50 ms.
        long [] pattern = {50,50}; // OFF/ON/OFF/ON...
        vibrator.vibrate(pattern, -1);
    }
    
    static boolean memoryMoreThanMega(long mega) {
		ActivityManager am = (ActivityManager) activityInst
				.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(memInfo);

		Log.i(TAG, "total Memory: " + memInfo.totalMem);
		// mega is in mebibytes and the product uses long arithmetic, so 1536 compares totalMem
		// against 1536 * 1048576 bytes.
		return memInfo.totalMem > mega * 1024 * 1024;
	}

	static boolean isSupportHighGraphicByMemory() {
		return memoryMoreThanMega(2596);
	}

	static boolean isSupportMiddleGraphicByMemory() {
		return memoryMoreThanMega(1536);
	}
	
	/**
	 * Returns the laid-out size through the one-element arrays width and height. A positive
	 * width[0] on input is a limit. With width_fixed, the layout width becomes the smaller of the
	 * text's natural width and that limit, so the text may wrap. Otherwise the text is ellipsized
	 * to fit the limit, and its measured width is used. A width[0] of zero or less uses the
	 * natural single-line width.
	 */
	static public void getStringSizeWithSystemFont(String text, float fontSize, boolean width_fixed, int[] width,
			int[] height) {
		TextPaint textPaint = new TextPaint();
		textPaint.setTextSize(fontSize);
		textPaint.setAntiAlias(true);

		// text width fixed paragraph.
        if (width[0] > 0) {
            if (width_fixed) {
                // ceil stops a fractional measured width, such as 100.3, from being truncated to
                // 100, which would push the last glyph onto a new line.
                int layoutWidth = (int) Math.ceil(textPaint.measureText(text, 0,
                        text.length()));
                width[0] = Math.min(layoutWidth, width[0]);
            } else {
                text = ellipsize(text, textPaint, width[0], TextUtils.TruncateAt.END, false);
                width[0] = (int) textPaint.measureText(text);
            }
        } else {
            width[0] = (int) Math.ceil(textPaint.measureText(text, 0, text.length()));
        }
		StaticLayout layoutText = new StaticLayout(text, textPaint, width[0],
				Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);

		// Both reported dimensions are capped at 1024 pixels.
		width[0] = Math.min(layoutText.getWidth(), 1024);
		height[0] = Math.min(layoutText.getHeight(), 1024);
	}

	/**
	 * text:content need show
	 * size:font size
	 * w:width of the text area
	 * h:height of the text area
	 * color:color of the font 
	 * cap_start:when content is long, it is cut with an ellipsis(false) or kept whole(true)
	 * cap_center: text is at left(false)  or center(true) 
	 */
	static public void getStringTextureWithSystemFont(String text, float size, int w, int h,int [] rw, int[] rh, int color, boolean cap_start,boolean cap_center, byte[] buffer) {
		// The bitmap sides are rounded up to powers of two, so w 300 gives 512 and h 64 stays 64.
		// The text is still laid out at width w in the top-left of that bitmap.
		rw[0] = ccNextPOT(w);
		rh[0] = ccNextPOT(h);

		// paint
		TextPaint paint = new TextPaint();
		paint.setTextSize(size);
		paint.setAntiAlias(true);   

		// compute the color
		int r = (color>>16)&0xff;
		int g = (color>>8)&0xff;
		int b = color&0xff;
		paint.setARGB(255, r, g, b);

		String newText;
		if (cap_start) {
			newText = text;
		} else {
			newText = ellipsize(text, paint, w, TextUtils.TruncateAt.END, false);
		}

		// layout
		StaticLayout layoutText = new StaticLayout(newText, paint, w,cap_center?Layout.Alignment.ALIGN_CENTER:Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);

		// create bitmap
		Bitmap bmp = Bitmap.createBitmap(rw[0], rh[0], Bitmap.Config.ARGB_8888);

		// hold the bitmap pixels
		Canvas c = new Canvas(bmp);
		bmp.eraseColor(Color.TRANSPARENT);

		layoutText.draw(c);

		// copy pixels from the bitmap to the byte array pointer
		ByteBuffer byteBuf = ByteBuffer.allocate(rw[0] * rh[0] * 4);
		bmp.copyPixelsToBuffer(byteBuf);
		// copyPixelsToBuffer leaves the position at the end, so the buffer is rewound before the
		// pixels are read out.
		byteBuf.rewind();
		byteBuf.get(buffer);
	}

	/**
	 * Newlines become spaces. Text that fits avail is returned whole; otherwise a span is cut out
	 * and replaced by sEllipsis. For END, breakText counts how many leading characters fit in
	 * avail minus the ellipsis width, so 20 characters of which 12 fit give those 12 plus ".".
	 * With preserveLength, the cut span is instead overwritten in place, so the length does not
	 * change.
	 */
	private static String ellipsize(String text, TextPaint paint,
			float avail, TextUtils.TruncateAt where,
			boolean preserveLength) {
		final String ellipsis;
		if (sEllipsis == null) {
			sEllipsis = ".";
		}
		ellipsis = sEllipsis;

		String text2 = text.replace('\n', ' ');
		final int len = text2.length();
		float ellipsisWidth = paint.measureText(ellipsis);
		float width = avail - ellipsisWidth;
		if (width < 0) {
			width = 0;
		}
		final TextUtils.TruncateAt method = width < 0 ? TextUtils.TruncateAt.END : where;

		// XXX assumes tabs and multiple styles aren't significant
		// not considered: fallback strategy; start/middle chooser

		float textWidth = paint.measureText(text2);
		// The test uses the full avail rather than avail minus the ellipsis, because text that
		// fits needs no ellipsis.
		if (textWidth <= avail)
			return text2;

		int right = len, left = 0;

		switch (method) {
		case START:
			right = len - paint.breakText(text2, 0, len, false, width, null);
			break;

		case END:
			left = paint.breakText(text2, 0, len, true, width, null);
			break;

		case MIDDLE:
			right = len - paint.breakText(text2, 0, len, false, width / 2, null);
			left = paint.breakText(text2, 0, right, true, width
					- paint.measureText(text2, right, len), null);
			break;
		}

		char[] buf = text2.toCharArray();
		// remaining counts the characters kept outside the range [left, right). Zero means nothing
		// fits beside the ellipsis, so an empty string is returned, or under preserveLength no
		// ellipsis is written.
		final int remaining = len - (right - left);
		if (preserveLength) {
			if (remaining > 0) { // else eliminate the ellipsis, too
				buf[left++] = '\u2026';
			}
			for (int i = left; i < right; i++) {
				// U+FEFF is zero-width, so the cut characters take up no space while the string
				// keeps its length.
				buf[i] = '\uFEFF';
			}
			return new String(buf, 0, len);
		}
		if (remaining == 0) {
			return "";
		}

		StringBuilder sb = new StringBuilder(remaining
				+ ellipsis.length());
		sb.append(buf, 0, left);
		sb.append(ellipsis);
		sb.append(buf, right, len - right);
		return sb.toString();
	}
    
	/**
	 * This wrapper and the other sound wrappers below forward to SoundPlayer. While soundPlayer is
	 * null, they return false or do nothing.
	 */
	public static boolean loadSound(int index, int samplerate, int format, byte[] data)
	{
        if(soundPlayer != null) {
            return soundPlayer.loadSound(index, samplerate, format, data);
        }
        return false;
	}

    public static boolean playSound(int index, boolean loop)
    {
        if(soundPlayer != null) {
            return soundPlayer.playSound(index, loop);
        }
        return false;
	}
    
	public static boolean releaseSound(int index)
	{
        if(soundPlayer != null) {
            return soundPlayer.releaseSound(index);
        }
        return false;
	}
    
	public static boolean isPlaying(int index)
	{
        if(soundPlayer != null) {
            return soundPlayer.isPlaying(index);
        }
        return false;
	}
	
	public static boolean stopSound(int index)
	{
        if(soundPlayer != null) {
            return soundPlayer.stopSound(index);
        }
        return false;
	}

    public static void loadBGM()
    {
        if (activityInst != null && soundPlayer != null) {
            soundPlayer.loadBGM(activityInst);
        }
	}
	
	public static void playBGM(int volume)
	{
		if (activityInst != null && soundPlayer != null) {
			soundPlayer.playBGM(activityInst, volume);
		}
	}
	
	public static void stopBGM()
	{
        if(soundPlayer != null) {
            soundPlayer.stopBGM();
        }
	}
	
	public static boolean isBGMPlaying()
	{
        if(soundPlayer != null) {
            return soundPlayer.isBGMPlaying();
        }
        return false;
	}

	/**
	 * Gives the smallest power of two not below x, for x from 1 to 2^30. Subtracting 1 and OR-ing
	 * in the shifted copies sets every bit below the highest one, so adding 1 carries up to the
	 * next power. For example, 300 becomes 299, then 511, then 512, and 256 stays 256. An x of 0
	 * gives 0.
	 */
	static int ccNextPOT(int x)
	{
		x = x - 1;
		x = x | (x >> 1);
		x = x | (x >> 2);
		x = x | (x >> 4);
		x = x | (x >> 8);
		x = x | (x >> 16);
		return x + 1;
	}
}
