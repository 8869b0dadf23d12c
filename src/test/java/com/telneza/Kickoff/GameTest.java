/*
 * Base class for the Robolectric tests. Before each test it routes System.out through a buffer, so
 * lines the engine prints are kept for assertions and still echoed to the real console. It then
 * takes U8Start through create, start and resume and drains the main looper. Helpers read or clear
 * the buffer, poll it while running the looper, and search Robolectric's log by tag.
 */
package com.telneza.Kickoff;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/**
 * Launches U8Start as Android does and records the lines the native engine stand-in prints.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
    protected ActivityController<U8Start> controller;
    protected U8Start activity;
    private PrintStream console;
    private final ByteArrayOutputStream engine = new ByteArrayOutputStream();

    @Before
    public void launch() {
        console = System.out;
        // Only println(String) is echoed; other print calls are buffered but not shown, and
        // autoflush keeps the buffer current.
        System.setOut(new PrintStream(engine, true) {
            @Override
            public void println(String line) {
                super.println(line);
                console.println(line);
            }
        });
        controller = Robolectric.buildActivity(U8Start.class).setup();
        activity = controller.get();
        idle();
    }

    @After
    public void restoreOut() {
        System.setOut(console);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected String engineLines() {
        return engine.toString();
    }

    protected void clearEngineLines() {
        engine.reset();
    }

    /** Waits up to 5 s, running the main looper, for the engine to print line. */
    protected boolean awaitEngine(String line) throws InterruptedException {
        // Checks before each sleep, so a line already printed returns at once; the check after the
        // loop gives the result on timeout.
        for (int i = 0; i < 500 && !engineLines().contains(line); i++) {
            Thread.sleep(10);
            idle();
        }
        return engineLines().contains(line);
    }

    protected static boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.contains(text));
    }
}
