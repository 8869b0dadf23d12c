/*
 * Checks what launching U8Start sets up: the GL view as the first content child, the package name,
 * an inited UC SDK, portrait orientation, and the engine's first calls for paths, the asset
 * manager and a billing state of 0.
 */
package com.telneza.Kickoff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.view.ViewGroup;

import com.telneza.SampleApp.GL2JNIView;
import com.u8.sdk.UCSDK;

import org.junit.Test;

public class StartTest extends GameTest {
    @Test
    public void launchStartsEngineViewAndChannelSdk() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof GL2JNIView);
        assertEquals("com.telneza.fm", activity.getPackageName());
        assertTrue(UCSDK.getInstance().isInited());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        String lines = engineLines();
        assertTrue(lines.contains("setPaths("));
        assertTrue(lines.contains("setAssetManager(AssetManager)"));
        assertTrue(lines.contains("setBillingCenterConnected(0)"));
    }
}
