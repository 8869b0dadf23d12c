/*
 * Hosts the native game library inside an Android activity. onCreate runs startGame, which stores
 * this instance in the static s_activity, loads the native library named by m_libName, can start
 * an orientation listener, and runs native init once. GL2JNILib reads s_activity to find storage
 * and assets, and assigns m_view when it builds the GL view. Until then, pause, resume and event
 * queuing skip the view. Orientation readings go onto the GL view's queue instead of being called
 * directly, and destroying the activity ends the whole process.
 */
package com.telneza.SampleApp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.os.Trace;
import android.util.Log;
import android.view.OrientationEventListener;

import com.telneza.Kickoff.TASDK;

import java.lang.reflect.Field;

public class GL2JNIActivity extends Activity {
    protected GL2JNIView m_view;
    /**
     * Set by startGame; the static helpers in GL2JNILib dereference it, so they need startGame to
     * have run first.
     */
    static GL2JNIActivity s_activity;
    /**
     * Guards GL2JNILib.init so it runs once per activity instance, whether it is reached from
     * startGame or from onConfigurationChanged.
     */
    boolean m_isInitialized = false;
    /**
     * Only takes effect if it is changed through setLibName before startGame, because
     * System.loadLibrary reads it there.
     */
    String m_libName="gl2jni";
    private OrientationEventListener m_orientationListener;

    public void setResourcePath(String path) {
        GL2JNILib.setResourcePath(path);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Trace.beginSection("startGame");
        startGame();
        Trace.endSection();
    }

    /**
     * Returns true only when it launched the installer activity named
     * <package>.installer.GameInstaller. If that class has a public static boolean sbStarted that
     * is true, nothing is launched. A missing or unreadable field is ignored and the launch goes
     * ahead. A missing class or any other failure returns false.
     */
    boolean startInstallerIfPresent()
    {
        try {
            String clsName = getPackageName() + ".installer.GameInstaller";
            Class cls = Class.forName(clsName);
            try {
                Field sbstartedField = cls.getField("sbStarted");
                boolean sbStarted = sbstartedField.getBoolean(null);
                if (sbStarted) {
                    // installer already started
                    return false;
                }
            }
            catch (Exception e)
            {
            }
            Intent intent = new Intent();
            intent.setClassName(getPackageName(), clsName);
            Log.d("GL2JNIActivity", "startActivity: " + clsName);
            startActivityForResult(intent, 0);
        }
        catch (ClassNotFoundException ce)
        {
            return false;
        }
        catch (Throwable t)
        {
            t.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Runs the runnable on the GL view's thread through queueEvent, and drops it silently when no
     * view exists yet.
     */
    public void queueGLViewEvent(java.lang.Runnable runnable)
    {
        if (null != m_view)
        {
            m_view.queueEvent(runnable);
        }
    }

    class MyOrientationEventListener extends OrientationEventListener {
        /**
         * enable() in the constructor means readings begin as soon as startGame creates the
         * listener.
         */
        MyOrientationEventListener(Context context) {
            super(context);
            enable();
        }

        @Override
        public void onOrientationChanged(int orientation) {
            // Example: with landscape requested, a raw 300 becomes 390 and then 30 after the
            // modulo. ORIENTATION_UNKNOWN (-1) is forwarded unchanged.
            if (orientation != ORIENTATION_UNKNOWN && GL2JNIActivity.this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                // For landscape, offset a known orientation by 90 degrees
                orientation += 90;
                orientation %= 360;
            }
            // Copied into a final local because the lambda captures it and orientation may be
            // reassigned above.
            final int finalOrientation = orientation;
            queueGLViewEvent(() -> GL2JNILib.orientationChanged(finalOrientation));
        }
    }

    protected void startGame()
    {
        startGame(true);
    }

    /**
     * When monitorOrientation is false, m_orientationListener stays null, which onPause and
     * onResume check for. The library must be loaded before the native init call, or that call
     * fails with UnsatisfiedLinkError.
     */
    protected void startGame(boolean monitorOrientation)
    {
        Log.d("TFM", "TimeTrack: startGame");
        s_activity = this;

        System.loadLibrary(m_libName);
        Log.d("TFM", "TimeTrack: load library end");
        TASDK.trackStartStep("load_lib");
        if (monitorOrientation)
        {
            m_orientationListener = new MyOrientationEventListener(this);
        }
        if (!m_isInitialized) {
            GL2JNILib.init();
            m_isInitialized = true;
        }
        Log.d("TFM", "TimeTrack: startGame end");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The same once-only guard as in startGame, so repeated configuration changes never re-run
        // native init.
        if (!m_isInitialized) {
            GL2JNILib.init();
            m_isInitialized = true;
        }
    }

    @Override protected void onPause() {
        // m_view stays null until GL2JNILib.createView runs. The view and the orientation
        // listener are paused before super.onPause and resumed after super.onResume.
        if (null != m_view)
        {
            m_view.onPause();
        }
        if (null != m_orientationListener)
        {
            m_orientationListener.disable();
        }
        super.onPause();
    }

    @Override protected void onResume() {
        super.onResume();
        if (null != m_view)
        {
            m_view.onResume();
        }
        if (null != m_orientationListener)
        {
            m_orientationListener.enable();
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        try
        {
            // Killing the process means a later launch starts over with a fresh library load and
            // native init.
            Process.killProcess(Process.myPid());
        }
        catch(Exception ex)
        {
            Log.i("TFM", ex.toString());
        }
    }

    public static String getDeviceModel()
    {
        return Build.MODEL;
    }

    public void setLibName(String libName) { m_libName = libName; }
}
