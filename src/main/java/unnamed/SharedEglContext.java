package unnamed;

import android.opengl.EGL14;

import com.pelveren.android.base.logger.Logger;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * A single process-wide root context that EglHelper contexts can share with.
 */
public final class SharedEglContext {
    private static SharedEglContext instance;
    private EGL10 egl = null;
    private EGLDisplay display = EGL10.EGL_NO_DISPLAY;
    EGLContext context = EGL10.EGL_NO_CONTEXT;
    private EGLSurface surface = EGL10.EGL_NO_SURFACE;

    static {
        // Created when the class loads, which runs initEgl once. Because of this, getInstance's
        // null check does not fire.
        instance = new SharedEglContext();
    }

    private SharedEglContext() {
        // Private constructor
        initEgl();
    }

    public static SharedEglContext getInstance() {
        // Return the instance
        if (instance == null) {
            instance = new SharedEglContext();
        }
        return instance;
    }

    /**
     * Retries setup when an earlier attempt left no context.
     */
    private EGLContext getContext() {
        if (context == EGL10.EGL_NO_CONTEXT) {
            initEgl();
        }
        return context;
    }

    /**
     * On any failure it logs and returns with context still EGL_NO_CONTEXT, so callers can retry.
     */
    final void initEgl() {
        egl = (EGL10) EGLContext.getEGL();    //获取egl
        display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);   // 获取eglDisplay
        if (display == EGL10.EGL_NO_DISPLAY) {
            Logger.t("Media2").e("get null egldisplay");
            return;
        }
        int[] versions = new int[2];
        if (!egl.eglInitialize(display, versions)) {    //version中存放着EGL版本号
            Logger.t("Media2").e("egl initialize failed");
            return;
        }
        //所需的参数
        int[] configAttributes = new int[]{EGL10.EGL_RED_SIZE, 8, EGL10.EGL_GREEN_SIZE, 8,
                EGL10.EGL_BLUE_SIZE, 8, EGL10.EGL_ALPHA_SIZE, 8,
                EGL10.EGL_DEPTH_SIZE, 8, EGL10.EGL_STENCIL_SIZE, 8,
                EGL10.EGL_RENDERABLE_TYPE, 4, EGL10.EGL_NONE};
        int[] configNum = new int[1];
        // 第一次调用传入的configs是null，只为得到相符合的配置数目
        if (!egl.eglChooseConfig(display, configAttributes, null, 1, configNum)) {
            Logger.t("Media2").e("egl first choose config failed");
            return;
        }
        if (configNum[0] <= 0) {
            Logger.t("Media2").e("egl check config failed");
            return;
        }

        // 第二次调用是为了选择与用户的设置相符合的配置项
        EGLConfig[] configs = new EGLConfig[configNum[0]];
        if (!egl.eglChooseConfig(display, configAttributes, configs, configNum[0], configNum)) {
            Logger.t("Media2").e("egl second choose config failed");
            return;
        }

        int[] attributes = new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
        // Created with no shared context, so this context is the root of the share group. The
        // chosen config is not kept.
        context = egl.eglCreateContext(display, configs[0], EGL10.EGL_NO_CONTEXT, attributes);
    }
}
