/*
 * Tests the Java side of the engine bridge on a launched U8Start. It covers GL thread use,
 * renderer order and touch forwarding, the EGL spec built from view settings, lifecycle and
 * repeat-activity callbacks, back key and orientation, the game files set up in internal storage,
 * and ResourceAgent's numbered read streams. Private fields are reached by reflection.
 */
package com.telneza.SampleApp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.ViewGroup;

import com.telneza.Kickoff.GameTest;
import com.telneza.Kickoff.U8Start;
import com.telneza.SimpleGame.TextEditAgent;
import com.u8.sdk.UCSDK;

import cn.uc.gamesdk.UCGameSdk;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

public class EngineBridgeTest extends GameTest {
    /**
     * cls must be the declaring class, since getDeclaredField does not search superclasses; that
     * is why GLSurfaceView and GL2JNIActivity are passed below.
     */
    private static Object field(Class<?> cls, Object target, String name) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    @Test
    public void glViewRunsEventsRendererAndTouchesOnGlThread() throws Exception {
        GL2JNIView view = activity.m_view;
        assertTrue(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0) == view);
        AtomicReference<String> thread = new AtomicReference<>();
        activity.queueGLViewEvent(() -> thread.set(Thread.currentThread().getName()));
        // The task runs on GLSurfaceView's own thread, outside the main looper, so the test can
        // only sleep while it waits.
        for (int i = 0; i < 500 && thread.get() == null; i++)
            Thread.sleep(10);
        assertTrue(thread.get().startsWith("GLThread"));

        GLSurfaceView.Renderer renderer = (GLSurfaceView.Renderer) field(GLSurfaceView.class, view, "mRenderer");
        // Null GL is enough because each callback only forwards to GL2JNILib; the lines must
        // appear in call order.
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 320, 480);
        renderer.onDrawFrame(null);
        assertTrue(engineLines().contains("initGL()\nresize(320, 480)\nstep()"));

        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 20, 0));
        // Awaited because the touch is queued to the GL thread.
        assertTrue(awaitEngine("onTouchEvent(0, 0, 10, 20)"));
        // The view has no extra context 0 to make current here.
        assertFalse(GL2JNILib.setCurrentContext(0));
    }

    @Test
    public void eglConfigFollowsViewSettings() {
        // Restored in finally so later tests see the 16-bit defaults.
        GL2JNILib.setViewSettings(32, 24, 8, 4, 0);
        try {
            int[] spec = GL2JNIView.configSpec();
            assertTrue(engineLines().contains("getViewSettings()"));
            // 32-bit pixels give 8 bits for every channel including alpha, followed by depth 24,
            // stencil 8, renderable type 4 and four coverage samples.
            assertArrayEquals(new int[]{0x3024, 8, 0x3023, 8, 0x3022, 8, 0x3021, 8, 0x3025, 24, 0x3026, 8,
                    0x3040, 4, 0x30E0, 1, 0x30E1, 4, 0x3038}, spec);
        } finally {
            GL2JNILib.setViewSettings(16, 16, 0, 0, 0);
        }
        // Back at 16 bits, red is 5, and with a CSAA of 0 index 14 is the end marker.
        assertEquals(5, GL2JNIView.configSpec()[1]);
        assertEquals(0x3038, GL2JNIView.configSpec()[14]);
    }

    @Test
    public void lifecycleReachesEngineAndSdk() throws Exception {
        controller.pause();
        assertTrue(awaitEngine("onActivityPause()"));
        controller.resume();
        assertTrue(awaitEngine("onActivityResume()"));
        U8Start.initSDK(6);
        // Idled before reading, so any work the call posted to the main thread has already run.
        int box = TextEditAgent.createText(0, 0, 100, 40, 0, false, "typed", false, 0, false, 0, false);
        idle();
        assertEquals("typed", TextEditAgent.getTextFromHandle(box));
        com.telneza.SimpleGame.GL2JNIActivity.startVibrate();
        controller.stop();
        assertFalse(shadowOf(activity.getSystemService(android.os.Vibrator.class)).isVibrating());
        controller.destroy();
        // After destroy, UC callbacks no longer reach the engine and text handles read as empty.
        UCGameSdk.defaultSdk().dispatch(5, "after destroy");
        idle();
        assertFalse(engineLines().contains("onLoginFailed(after destroy)"));
        assertEquals("", TextEditAgent.getTextFromHandle(box));
    }

    @Test
    public void repeatActivityCallbacksComeThroughU8Sdk() throws Exception {
        Intent front = new Intent(Intent.ACTION_MAIN).addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        // A second launch brought to the front finishes itself at once, and UCSDK treats it as a
        // repeat, which it logs for each later callback.
        ActivityController<U8Start> again = Robolectric.buildActivity(U8Start.class, front).setup();
        Field repeat = UCSDK.class.getDeclaredField("mRepeatCreate");
        repeat.setAccessible(true);
        try {
            assertTrue(again.get().isFinishing());
            assertTrue(UCSDK.getInstance().isInited());
            again.pause().stop().restart();
            again.newIntent(new Intent());
            again.get().onActivityResult(1, 0, null);
            assertTrue(logged("UCSDK", "onRestart is repeat activity!"));
            assertTrue(logged("UCSDK", "onNewIntent is repeat activity!"));
            assertTrue(logged("UCSDK", "onActivityResult is repeat activity!"));
        } finally {
            // mRepeatCreate lives on the shared UCSDK singleton, so it is reset for the tests that
            // follow.
            repeat.set(UCSDK.getInstance(), false);
        }
    }

    @Test
    public void backKeyAndOrientationGoToEngine() throws Exception {
        activity.onBackPressed();
        assertTrue(awaitEngine("onBackPressed()"));
        OrientationEventListener listener = (OrientationEventListener) field(GL2JNIActivity.class, activity, "m_orientationListener");
        listener.onOrientationChanged(10);
        assertTrue(awaitEngine("orientationChanged(10)"));
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        listener.onOrientationChanged(300);
        // After the landscape request the raw angle is not passed through unchanged: 300 is
        // expected to arrive as 30.
        assertTrue(awaitEngine("orientationChanged(30)"));
    }

    @Test
    public void gameFilesAreSetUpAndCopied() throws Exception {
        String path = GL2JNILib.getResourcePath();
        // The default resource path is the files directory plus telneza and the activity's class
        // name.
        assertEquals(activity.getFilesDir().getAbsolutePath() + "/telneza/com.telneza.Kickoff.U8Start", path);
        assertTrue(new File(path, "other_res").isDirectory());
        assertEquals(1668, new File(path, "theme").length());
        assertFalse(new File(path, "theme.mp3").exists());
        assertEquals("level=1\nmode=story\n", new String(Files.readAllBytes(new File(path, "gamedata.txt").toPath()), StandardCharsets.UTF_8));
        assertFalse(logged("tag", "Failed to copy"));
        GL2JNILib.copyResourceFiles();
        // A second copy skips theme, which already exists.
        assertTrue(logged("GL2JNILib", "skip copy theme"));

        GL2JNILib.setResourcePath("/sdcard/game");
        assertEquals("/sdcard/game", GL2JNILib.getResourcePath());
        // Null drops the override and returns to the default path.
        GL2JNILib.setResourcePath(null);
        assertEquals(path, GL2JNILib.getResourcePath());

        // A ./assets/ path returns the file's bytes, and a missing file gives null.
        assertArrayEquals("level=1\nmode=story\n".getBytes(StandardCharsets.UTF_8), GL2JNILib.getResource("./assets/gamedata.txt"));
        assertNull(GL2JNILib.getResource("/assets/missing.txt"));
    }

    @Test
    public void resourceStreamsReadSeekTellAndClose() {
        int id = ResourceAgent.open("/assets/gamedata.txt");
        assertTrue(id > 0);
        byte[] buf = new byte[32];
        // read takes an element size and a count, here 1 and 5, and returns the count read; the
        // file holds 19 bytes.
        assertEquals(5, ResourceAgent.read(buf, 1, 5, id));
        assertEquals("level", new String(buf, 0, 5, StandardCharsets.UTF_8));
        assertEquals(5, ResourceAgent.tell(id));
        // Whence 0 seeks from the start and 1 from the current position, so 2 followed by +3 gives
        // 5.
        ResourceAgent.seek(id, 2, 0);
        ResourceAgent.seek(id, 3, 1);
        assertEquals(5, ResourceAgent.tell(id));
        // Whence 2 counts back from the end, so offset 4 gives 19 - 4 = 15, leaving "ory\n" to
        // read.
        ResourceAgent.seek(id, 4, 2);
        assertEquals(19 - 4, ResourceAgent.tell(id));
        assertEquals(4, ResourceAgent.read(buf, 1, 4, id));
        assertEquals("ory\n", new String(buf, 0, 4, StandardCharsets.UTF_8));
        assertEquals(19, ResourceAgent.tell(id));
        // Offset 6 is the '1' in "level=1".
        ResourceAgent.seek(id, 6, 0);
        assertEquals(1, ResourceAgent.read(buf, 1, 1, id));
        assertEquals('1', buf[0]);
        int other = ResourceAgent.open("/assets/copylist.txt");
        assertEquals(id + 1, other);
        ResourceAgent.close(other);
        ResourceAgent.close(id);
        // A closed id reads nothing and reports position 0, and so does the id of a file that
        // failed to open.
        assertEquals(0, ResourceAgent.read(buf, 1, 5, id));
        assertEquals(0, ResourceAgent.tell(id));

        int missing = ResourceAgent.open("/assets/missing.txt");
        assertEquals(0, ResourceAgent.read(buf, 1, 5, missing));
        assertEquals(0, ResourceAgent.tell(missing));
    }
}
