/*
 * Static bridge between the activity and the native library. setupPaths resolves the resource,
 * files and cache directories, creates them and passes them to native setPaths. copyResourceFiles
 * reads a newline-separated list from copylist.txt on the class path and copies each listed asset
 * into the resource directory. Most helpers read GL2JNIActivity.s_activity, so they need startGame
 * to have run. Surface settings live in static fields that setViewSettings overwrites, and the
 * native methods come from the library the activity loads.
 */
package com.telneza.SampleApp;

import android.os.Environment;
import android.util.Log;

import com.telneza.Kickoff.TASDK;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

public class GL2JNILib {
    /**
     * When null, getResourcePath falls back to a directory under internal storage.
     */
    static String s_resourcePath;
    static String TAG = "GL2JNILib";
    /**
     * Defaults, kept until setViewSettings overwrites all five.
     */
    static public int mPixelSize = 16;
    static public int mDepthSize = 16;
    static public int mStencilSize = 0;
    static public int mCSAA = 0;
    static public int mDepthNonLinear = 0;

    private static void ensurePathExists(String path)
    {
        try {
            // mkdirs creates any missing parents and leaves an existing directory as it is.
            File dir = new File(path);
            dir.mkdirs();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    public static void setupPaths()
    {
        Log.d("TFM", "TimeTrack: setup paths");
        String resourcePath = getResourcePath();
        String filesPath = GL2JNIActivity.s_activity.getFilesDir().getAbsolutePath();
        String cachePath = GL2JNIActivity.s_activity.getCacheDir().getAbsolutePath();

        ensurePathExists(resourcePath);
        ensurePathExists(filesPath);
        ensurePathExists(cachePath);
        // make sure to have an 'other_res' folder at least
        ensurePathExists(resourcePath + "/other_res");

        // The files directory is passed as the native preferences path.
        setPaths(resourcePath, filesPath, cachePath);
    }
    public static void copyResourceFiles()
    {
        String resourcePath = getResourcePath();
        // A null list copies nothing, but the timing step is still recorded below.
        String[] copyList = getCopyFileList();

        if (copyList != null)
        {
            for (String copy : copyList)
            {
                copyFileFromResource(resourcePath, copy);
            }
        }
        Log.d("TFM", "TimeTrack: copy files end");
        TASDK.trackStartStep("copy_files");
    }
    private static void copyFileFromResource(String basePath, String filename)
    {
        // Trimming also removes a trailing '\r' left when CRLF lines are split on '\n', so asset
        // names still match.
        filename = filename.trim();
        String outputFilename = filename;
        // strip mp3 extension if necessary
        if (filename.endsWith(".mp3"))
        {
            // Example: the asset "music/theme.mp3" is written as "music/theme" under basePath.
            outputFilename = filename.substring(0, filename.length()-4);
        }
        // Blank list lines become empty after trimming and are skipped.
        if (!filename.isEmpty()) {
            InputStream input = null;
            OutputStream output = null;
            try {
                input = GL2JNIActivity.s_activity.getAssets().open(filename);
                File outputFile = new File(basePath, outputFilename);
                // Compare file sizes of existing outputFile and inputfile
                // if the output file already exists but is different size (or) doesn't exist, then copy data to it
                if (!outputFile.exists() || outputFile.length() != input.available())
                {
                    // FileOutputStream truncates an existing file before the copy writes into it.
                    output = new FileOutputStream(outputFile);
                    copyFile(input, output);
                }
                else
                {
                    Log.i(TAG, "skip copy " + outputFilename);
                }
            } catch(IOException error) {
                // A failed file is logged and the caller moves on to the next entry.
                Log.e("tag", "Failed to copy asset file: " + filename, error);
            } finally {
                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (output != null) {
                    try {
                        output.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

    }
    private static void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[40960];
        int read;
        // Writes only the count just read, since the last read usually fills only part of the
        // 40960-byte buffer.
        while((read = in.read(buffer)) != -1){
            out.write(buffer, 0, read);
        }
    }

    private static String[] getCopyFileList()
    {
        // The leading '/' resolves the name from the class path root, not from this class's
        // package.
        byte[] fbuf = getResource("/assets/copylist.txt");
        if (fbuf != null)
        {
            try {
                String buf = new String(fbuf, "UTF-8");
                // split drops trailing empty strings, so a final newline adds no extra entry.
                return buf.split("\n");

            } catch (UnsupportedEncodingException e) {
                Log.e(TAG, "failed to parse copylist");
            }
        }
        else
        {
            Log.e(TAG, "failed to open copylist");
        }
        return null;
    }

    /**
     * A path given to setResourcePath wins. Otherwise the path is <filesDir>/telneza/ followed by
     * the activity's local class name.
     */
    public static String getResourcePath() {
        Environment.getExternalStorageDirectory();
        String resourcePath = GL2JNILib.s_resourcePath;
        if (resourcePath == null)
        {
            // fall back to internal storage
            Log.i(TAG, "fall back sdcard path to internal storage");
            // Example: a files dir of /data/x/files and a local class name GL2JNIActivity give
            // /data/x/files/telneza/GL2JNIActivity.
            resourcePath =  GL2JNIActivity.s_activity.getFilesDir().getAbsolutePath() + "/telneza/"
                    + GL2JNIActivity.s_activity.getLocalClassName();
        }
        Log.i(TAG, "resourcePath: " + resourcePath);

        return resourcePath;
    }

    public static void createView() {
        GL2JNIView view = new GL2JNIView(GL2JNIActivity.s_activity.getApplication(), false);
        // Replaces the activity's content with the new GL view and publishes it in m_view, after
        // which pause, resume and queued events reach it.
        GL2JNIActivity.s_activity.setContentView(view);
        GL2JNIActivity.s_activity.m_view = view;
    }

    // reads the whole file through the Class resource loader
    public static byte[] getResource(String relPath)
    {
        try
        {
            // "./data.bin" becomes "/data.bin", which is then resolved from the class path root.
            if (relPath.startsWith("."))
                relPath = relPath.substring(1);    // strip leading '.'
            InputStream is = GL2JNILib.class.getResourceAsStream(relPath);
            if (is == null)
            {
                Log.e(TAG, "FAILED to open file " + relPath);
                return null;
            }
            DataInputStream dis = new DataInputStream(is);

            System.out.print("getResource " + relPath + ": " + dis.available() + " bytes");
            // The buffer is sized by available(); if fewer bytes arrive, readFully throws
            // EOFException, which the catch turns into null.
            byte []buf = new byte[dis.available()];
            dis.readFully(buf);
            dis.close();
            return buf;
        }
        catch (IOException ioe)
        {
            ioe.printStackTrace(); return null;
        }
    }

    public static boolean setCurrentContext(int context)
    {
        // Requires createView to have run, since m_view is dereferenced without a check.
        return GL2JNIActivity.s_activity.m_view.setCurrentContext(context);
    }

    public static void setViewSettings(int pixel, int depth, int stencil, int csaa, int exp)
    {
        mPixelSize = pixel;
        mDepthSize = depth;
        mStencilSize = stencil;
        mCSAA = csaa;
        // The fifth argument, exp, is stored as the depth non-linear flag.
        mDepthNonLinear = exp;
    }

    public static void onTouchEvent(int aPointerID, int aX, int aY, int aActionType)
    {
        // Delegates to com.telneza.SimpleGame.GL2JNILib, not to the native touchEvent declared
        // here.
        com.telneza.SimpleGame.GL2JNILib.onTouchEvent(aPointerID, aActionType, aX, aY);
    }


    public static native void init();
    public static native void destroy();
    public static native void initGL();
    public static native void setPaths(String s_resource, String s_preferences, String s_cachepath);
    public static native void step();
    public static native void touchEvent(int actionType, int pointerID, int x, int y);
    public static native void accelerometerEvent(float x, float y, float z);
    public static native void resize(int width, int height);
    public static native void stateChanged(boolean pause);
    public static native void orientationChanged(int orientation);

    public static native void getViewSettings();

    public native static void setNumExtraContext(int count);
    public native static int getNumExtraContext();
    public native static int getDriverType();
    public native static void setRendererType(int index);

    public static void enableAccelerometer(boolean enabled, float sampleRate)
    {
    }

    public static void setResourcePath(String path)
    {
        // Must be set before setupPaths or copyResourceFiles call getResourcePath, or the
        // internal-storage fallback is used.
        s_resourcePath = path;
    }

}
