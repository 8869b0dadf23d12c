/*
 * Game activity that publishes itself through a static getter as soon as it is created, and lets
 * the game check a set of runtime permissions and ask Android only for those not yet granted.
 */
package com.telneza.Kickoff;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.telneza.SimpleGame.GL2JNIActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The game activity of this shell. getInstance() is set in onCreate, before the game starts.
 */
public class Kickoff extends GL2JNIActivity
{
	private static final String TAG = "Kickoff";
	/**
	 * The phone-state request code that U8Start.onRequestPermissionsResult handles.
	 */
	static final int PERMISSIONS_REQUEST_CODE = 1;
	private static Kickoff s_kickoff;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Assigned before super.onCreate, so a getInstance call made while the parent class sets
		// up already returns this activity.
		s_kickoff = this;
		super.onCreate(savedInstanceState);
	}

	public static Kickoff getInstance()
	{
		return s_kickoff;
	}

	/**
	 * Returns true when every permission is granted; otherwise requests the missing ones under
	 * request code 1 and returns false.
	 */
	public boolean checkPermissionAndRequest(String[] permissions)
	{
		List<String> missing = new ArrayList<String>();
		for (String p : permissions) {
			if (ContextCompat.checkSelfPermission(this, p) != PackageManager.PERMISSION_GRANTED) {
				missing.add(p);
			}
		}
		// An empty permissions array also returns true here, without any request being made.
		if (missing.isEmpty()) {
			return true;
		}
		Log.i(TAG, "request permissions " + missing);
		// The answer arrives later in onRequestPermissionsResult, so false means the permissions
		// were asked for, not refused.
		ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), PERMISSIONS_REQUEST_CODE);
		return false;
	}
}
