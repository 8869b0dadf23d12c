/*
 * Lets the native engine render into a GLSurfaceView and receive touches. The constructor installs
 * a config chooser, a context factory and a renderer, and GLSurfaceView calls them on its GL
 * thread: it picks a config from configSpec, creates the main context, then forwards surface and
 * frame callbacks to GL2JNILib. Creating the main context also creates the engine's requested
 * number of extra contexts that share it, each with a 1x1 pbuffer, and destroying it tears them
 * down. Those lists and the EGL handles are guarded by the mExtraContexts lock, which
 * setCurrentContext takes from other threads.
 */
package com.telneza.SampleApp;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

/**
 * The engine's GL view. Its renderer drives the engine through GL2JNILib (initGL, resize, step),
 * its EGL config follows the engine's view settings, and touches go to the engine on the GL
 * thread. The extra contexts share the main one, so the engine's other threads can make one
 * current through setCurrentContext.
 */
public class GL2JNIView extends GLSurfaceView {
    private static final String TAG = "GL2JNIView";
    private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
    private static final int EGL_OPENGL_ES2_BIT = 4;
    private static final int EGL_COVERAGE_BUFFERS_NV = 0x30E0;
    private static final int EGL_COVERAGE_SAMPLES_NV = 0x30E1;

    /**
     * Captured by createContext on the GL thread; setCurrentContext reads them only after the
     * non-empty size check, which the lists pass only once these are set.
     */
    private EGL10 mEgl;
    private EGLDisplay mDisplay;
    /**
     * Parallel lists: entry i of each belongs to extra context i, and both are filled and cleared
     * together under the lock.
     */
    private final List<EGLContext> mExtraContexts = new ArrayList<EGLContext>();
    private final List<EGLSurface> mExtraSurfaces = new ArrayList<EGLSurface>();

    public GL2JNIView(Context context, boolean translucent) {
        super(context);
        if (translucent) {
            getHolder().setFormat(PixelFormat.TRANSLUCENT);
        }
        // These must come before setRenderer, which starts the GL thread; GLSurfaceView rejects
        // these setters once that thread exists.
        setEGLContextFactory(new ContextFactory());
        setEGLConfigChooser(new ConfigChooser());
        setRenderer(new Renderer());
    }

    /**
     * The EGL attributes for the engine's view settings: 16-bit colour is RGB 565, 24 is RGB 888
     * and 32 adds 8 bits of alpha; a CSAA above 0 asks for that many coverage samples.
     */
    static int[] configSpec() {
        GL2JNILib.getViewSettings();
        // Any size up to 16 counts as 565: 16 gives 5/6/5 bits and no alpha, 24 gives 8/8/8 and no
        // alpha, and 32 gives 8/8/8/8.
        boolean rgb565 = GL2JNILib.mPixelSize <= 16;
        int[] spec = {
                EGL10.EGL_RED_SIZE, rgb565 ? 5 : 8,
                EGL10.EGL_GREEN_SIZE, rgb565 ? 6 : 8,
                EGL10.EGL_BLUE_SIZE, rgb565 ? 5 : 8,
                EGL10.EGL_ALPHA_SIZE, GL2JNILib.mPixelSize >= 32 ? 8 : 0,
                EGL10.EGL_DEPTH_SIZE, GL2JNILib.mDepthSize,
                EGL10.EGL_STENCIL_SIZE, GL2JNILib.mStencilSize,
                EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
                EGL_COVERAGE_BUFFERS_NV, 1,
                EGL_COVERAGE_SAMPLES_NV, GL2JNILib.mCSAA,
                EGL10.EGL_NONE };
        // Index 14 holds the EGL_COVERAGE_BUFFERS_NV key, after seven key-value pairs, so a CSAA
        // of 0 or less ends the list after the renderable type.
        if (GL2JNILib.mCSAA <= 0) {
            // EGL reads up to the first EGL_NONE, so this leaves the coverage attributes out.
            spec[14] = EGL10.EGL_NONE;
        }
        return spec;
    }

    /**
     * Makes extra context number context current on the calling thread; false when there is no
     * such context or EGL refuses.
     */
    public boolean setCurrentContext(int context) {
        synchronized (mExtraContexts) {
            // Also catches any call before createContext or after destroyContext, when the lists
            // are empty.
            if (context < 0 || context >= mExtraContexts.size()) {
                Log.e(TAG, "no extra context " + context);
                return false;
            }
            EGLSurface surface = mExtraSurfaces.get(context);
            // The context's own pbuffer serves as both draw and read surface, so the calling
            // thread needs no window surface.
            return mEgl.eglMakeCurrent(mDisplay, surface, surface, mExtraContexts.get(context));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getActionMasked();
        int actionIndex = event.getActionIndex();
        for (int i = 0; i < event.getPointerCount(); i++) {
            // A move reports every pointer; other actions only the pointer they belong to.
            if (action != MotionEvent.ACTION_MOVE && i != actionIndex) {
                continue;
            }
            // Copied into finals because the lambda runs later on the GL thread, by which time the
            // MotionEvent may have been recycled.
            final int id = event.getPointerId(i);
            final int x = (int) event.getX(i);
            final int y = (int) event.getY(i);
            // A two-finger move queues two calls with the same action; a second finger's
            // pointer-down queues one.
            queueEvent(() -> GL2JNILib.onTouchEvent(id, x, y, action));
        }
        return true;
    }

    private static class ConfigChooser implements GLSurfaceView.EGLConfigChooser {
        @Override
        public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
            EGLConfig[] configs = new EGLConfig[1];
            int[] count = new int[1];
            // Only one match is asked for, so EGL's top-ranked config is taken; finding no match
            // at all throws.
            if (!egl.eglChooseConfig(display, configSpec(), configs, 1, count) || count[0] == 0) {
                throw new IllegalArgumentException("no EGL config for the view settings");
            }
            return configs[0];
        }
    }

    private class ContextFactory implements GLSurfaceView.EGLContextFactory {
        @Override
        public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig config) {
            int[] attribs = { EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE };
            int[] pbuffer = { EGL10.EGL_WIDTH, 1, EGL10.EGL_HEIGHT, 1, EGL10.EGL_NONE };
            // Made with no share context; the extras below pass this one as their share context,
            // so they share its objects.
            EGLContext context = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, attribs);
            synchronized (mExtraContexts) {
                mEgl = egl;
                mDisplay = display;
                for (int i = 0; i < GL2JNILib.getNumExtraContext(); i++) {
                    mExtraContexts.add(egl.eglCreateContext(display, config, context, attribs));
                    mExtraSurfaces.add(egl.eglCreatePbufferSurface(display, config, pbuffer));
                }
            }
            return context;
        }

        @Override
        public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
            synchronized (mExtraContexts) {
                for (int i = 0; i < mExtraContexts.size(); i++) {
                    egl.eglDestroySurface(display, mExtraSurfaces.get(i));
                    egl.eglDestroyContext(display, mExtraContexts.get(i));
                }
                // Emptied so that a later createContext, such as after the surface is lost, starts
                // again from index 0 instead of keeping destroyed handles.
                mExtraContexts.clear();
                mExtraSurfaces.clear();
            }
            egl.eglDestroyContext(display, context);
        }
    }

    private static class Renderer implements GLSurfaceView.Renderer {
        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            // Runs each time GLSurfaceView creates a new EGL context, so initGL can run more than
            // once in a session.
            GL2JNILib.initGL();
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            GL2JNILib.resize(width, height);
        }

        @Override
        public void onDrawFrame(GL10 gl) {
            GL2JNILib.step();
        }
    }
}
