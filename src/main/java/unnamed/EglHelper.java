/*
 * Sets up EGL10 for an OpenGL ES 2.0 rendering context. initialize picks an 8-bit RGBA config with
 * 8-bit depth and stencil and creates a context, optionally sharing GL objects with another
 * context. initFromShared takes the context of the SharedEglContext singleton, creating it first
 * if missing, so that contexts made this way share objects with it. The surface, makeCurrent,
 * swapBuffers and destroySurface helpers all use the display, config and context stored by
 * initialize, so initialize must run first. terminate unbinds, destroys the context, terminates
 * the display and leaves egl null.
 */
package unnamed;

import android.opengl.EGL14;
import android.view.Surface;

import com.pelveren.android.base.logger.Logger;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public final class EglHelper {

    public EGLConfig config;
    public EGL10 egl = null;
    public EGLDisplay display = EGL10.EGL_NO_DISPLAY;
    public EGLContext context = EGL10.EGL_NO_CONTEXT;

    public EglHelper() {
    }

    private void initialize() {
        initialize(EGL10.EGL_NO_CONTEXT);
    }

    /**
     * Each failed step logs and returns early, so config and context are assigned only when every
     * step succeeds; on failure they keep their previous values.
     */
    public final void initialize(EGLContext sharedContext) {
        egl = (EGL10) EGLContext.getEGL();
        display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        if (display == EGL10.EGL_NO_DISPLAY) {
            Logger.t("Media2").e("get null egl display");
            return;
        }

        int[] versions = new int[2];
        if (!egl.eglInitialize(display, versions)) {
            Logger.t("Media2").e("egl initialize failed");
            return;
        }

        // The renderable type value 4 is the OpenGL ES 2 bit, matching the client version 2
        // requested for the context below.
        int[] configAttributes = new int[]{EGL10.EGL_RED_SIZE, 8, EGL10.EGL_GREEN_SIZE, 8,
                EGL10.EGL_BLUE_SIZE, 8, EGL10.EGL_ALPHA_SIZE, 8,
                EGL10.EGL_DEPTH_SIZE, 8, EGL10.EGL_STENCIL_SIZE, 8,
                EGL10.EGL_RENDERABLE_TYPE, 4, EGL10.EGL_NONE};

        int[] configNum = new int[1];
        // The first call passes no array and only learns how many configs match. The second call
        // fills an array of that size; for example, 3 matches give a 3-element array, and only
        // configs[0] is kept.
        if (!egl.eglChooseConfig(display, configAttributes, null, 1, configNum)) {
            Logger.t("Media2").e("egl first choose config failed");
            return;
        }
        if (configNum[0] <= 0) {
            Logger.t("Media2").e("egl check config failed");
            return;
        }
        EGLConfig[] configs = new EGLConfig[configNum[0]];
        if (!egl.eglChooseConfig(display, configAttributes, configs, configNum[0], configNum)) {
            Logger.t("Media2").e("egl second choose config failed");
            return;
        }
        config = configs[0];
        int[] contextAttributes = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
        // With EGL_NO_CONTEXT as sharedContext, the new context shares objects with no other
        // context.
        context = egl.eglCreateContext(display, config, sharedContext, contextAttributes);
    }

    private void initFromShared() {
        SharedEglContext shared = SharedEglContext.getInstance();
        if (shared.context == EGL10.EGL_NO_CONTEXT) {
            shared.initEgl();
        }
        initialize(shared.context);
    }

    private EGLSurface createWindowSurface(Surface surface) {
        return egl.eglCreateWindowSurface(display, config, surface, null);
    }

    /**
     * Creates an offscreen surface of width by height pixels, so rendering needs no window.
     */
    private EGLSurface createPbufferSurface(int width, int height) {
        int[] surfaceAttributes = {EGL10.EGL_WIDTH, width, EGL10.EGL_HEIGHT, height, EGL10.EGL_NONE};
        return egl.eglCreatePbufferSurface(display, config, surfaceAttributes);
    }

    private boolean makeCurrent(EGLSurface aSurface) {
        return egl.eglMakeCurrent(display, aSurface, aSurface, context);
    }

    private boolean releaseCurrent() {
        return egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
    }

    private boolean swapBuffers(EGLSurface surface) {
        return egl.eglSwapBuffers(display, surface);
    }

    private void destroySurface(EGLSurface surface) {
        egl.eglDestroySurface(display, surface);
    }

    /**
     * The egl null check makes a second call do nothing. Afterwards display and context are plain
     * null rather than the EGL_NO_* values the fields start with.
     */
    private void terminate() {
        if (null != egl) {
            egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
            egl.eglDestroyContext(display, context);
            context = null;
            egl.eglTerminate(display);
            display = null;
            egl = null;
        }
    }

}
