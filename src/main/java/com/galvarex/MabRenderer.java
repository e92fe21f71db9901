/*
 * Drives an OpenGL surface through a small state machine. The first frame shows an optional splash
 * image, and the second releases it and initialises native graphics. Later frames either render
 * natively or, when a screenshot has been requested, capture one after extra rendered frames.
 * Lifecycle, input and network notifications from the host are forwarded to static native methods.
 * The frame, surface and lifecycle methods are synchronized on the renderer, so requests from
 * other threads never interleave with a frame, and once cleanUp has run, drawing stops.
 */
package com.galvarex;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.os.Bundle;

import java.nio.IntBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class MabRenderer implements GLSurfaceView.Renderer {

    /**
     * Receives the captured bitmap once, on the thread running onDrawFrame; the listener is
     * dropped afterwards.
     */
    public interface ScreenshotListener {
	public void Done(Bitmap screenshot);
    }
		
    private boolean exited = false;
    private boolean is_paused = false;
    private int width = 320;
    private int height = 240;
    /**
     * Frame state: 0 splash, 1 graphics init, 2 screenshot capture, 3 normal rendering.
     */
    private int app_state = 0;
    /**
     * Counts frames rendered in state 2 before pixels are read.
     */
    private int screenshot_state = 0;
    private ScreenshotListener screenshot_listener = null;
    private Rect screenshot_rect = null;
    MabSplashScreen splash_renderer = null;

    boolean test_switch = false;
    /**
     * Triggered at the start of each frame in the active state, before native rendering.
     */
    static public MabEvent OnDrawFrame = new MabEvent();

    Context context;

    public MabRenderer(Context context) {
        this.context = context;
    }

    public static float getContentScale() {
        /* Get the real screen density. */
        return MabActivity.getInstance().getResources().getDisplayMetrics().density;
    }

    /**
     * Absent meta-data or a missing SPLASH_SCREEN entry leaves the id at 0, and then no splash is
     * drawn.
     */
    private void drawSplashScreenPreInit()
    {
        int splash_screen_id = 0;
        try {
            Bundle metadata = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;

            splash_screen_id = metadata.getInt("com.galvarex.SPLASH_SCREEN");
        } catch (PackageManager.NameNotFoundException e) {
            MabLog.msg("Failed to load meta-data, NameNotFound: " + e.getMessage());
        } catch (NullPointerException e) {
            MabLog.msg("Failed to load meta-data, NullPointer: " + e.getMessage());
        }
        if ( splash_screen_id != 0 )
        {
            splash_renderer = new MabSplashScreen();
            splash_renderer.init(context, splash_screen_id);
            splash_renderer.updateViewSize(width, height);
            splash_renderer.renderTexture();
        }
    }

    /**
     * Draws the splash a final time before releasing it; clearing the field makes this run only
     * once.
     */
    private void drawSplashScreenPostInit()
    {
        if ( splash_renderer != null )
        {
            splash_renderer.renderTexture();
            splash_renderer.tearDown();
            splash_renderer = null;
        }
    }

    /**
     * Only an active renderer is switched into capture; in states 0 and 1 the stored listener
     * makes init choose state 2 instead. A later request replaces any pending listener and region.
     */
    public synchronized void takeScreenshot(Rect region, ScreenshotListener listener)
    {
        // Before graphics init, the screenshot waits until init has run.
        if (app_state == 3)
            app_state = 2;
        screenshot_state = 0;
        screenshot_listener = listener;
        screenshot_rect = region;
    }

    /**
     * Clamps the requested region to the surface; e.g. a 500x100 rect at (10,20) on a 320x240
     * surface reads 320x100 from (10,20).
     */
    public void createScreenshot(GL10 gl)
    {
        int x = 0;
        int y = 0;
        int w = width;
        int h = height;
        if ( screenshot_rect != null ) {
            x = screenshot_rect.left;
            y = screenshot_rect.top;
            w = screenshot_rect.width();
            h = screenshot_rect.height();
            MabLog.msg(screenshot_rect.toString());
            if ( x > width ) x = 0;
            if ( y > height ) y = 0;
            if ( w > width ) w = width;
            if ( h > height ) h = height;
        }

        MabLog.msg("X: " + x + " Y: " + y + " W: " + w + " H: " + h + " W: " + width + " H: " + height);

        int bitmapBuffer[] = new int[w * h];
        int bitmapSource[] = new int[w * h];
        IntBuffer intBuffer = IntBuffer.wrap(bitmapBuffer);
        intBuffer.position(0);
        // OpenGL returns rows bottom-up, which is why the image is flipped vertically below.
        gl.glReadPixels(x, y, w, h, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, intBuffer);

        // Swap red and blue and flip the image vertically
        for (int i = 0; i < h; i++) {
            for (int j = 0; j < w; j++) {
                int texturePixel = bitmapBuffer[i * w + j];
                // Bits 0-7 and 16-23 trade places: 0xFF0000FF becomes 0xFFFF0000, while alpha and
                // the middle byte stay put.
                int blue = (texturePixel >> 16) & 0xff;
                int red = (texturePixel << 16) & 0x00ff0000;
                int pixel = (texturePixel & 0xff00ff00) | red | blue;
                // Row i lands at row h-i-1, so the first row read becomes the bitmap's last.
                bitmapSource[(h - i - 1) * w + j] = pixel;
            }
        }
        Bitmap bmp = Bitmap.createBitmap(bitmapSource, w, h, Bitmap.Config.ARGB_8888);

        if (screenshot_listener != null)
        {
            screenshot_listener.Done(bmp);
            screenshot_listener = null;
        }
    }

    @Override
    public synchronized void onDrawFrame(GL10 gl) {
        if (exited)
            return;

        if (app_state == 3) { /* Active state */
            OnDrawFrame.trigger();
            nativeRender();
        } else if (app_state == 2) { /* Screenshot state */
            // Two ordinary frames are rendered first, and the capture happens on the third frame
            // after entering state 2.
            if (screenshot_state < 2)
            {
                nativeRender();
                screenshot_state++;
            } else {
                createScreenshot(gl);
                app_state = 3;
                screenshot_state = 0;
            }
        } else if (app_state == 1) { /* Graphics init state */
            drawSplashScreenPostInit();
            nativeInitGraphics(width, height);
            // A screenshot requested before init is taken right after init.
            app_state = (screenshot_listener != null) ? 2 : 3;
        } else if (app_state == 0) { /* Initial state, shows the splash screen */
            drawSplashScreenPreInit();
            app_state = 1;
        }
    }

    @Override
    public synchronized void onSurfaceCreated(GL10 gl, EGLConfig config) {

        if (!is_paused) {
            // this may be called more than once on some devices, so only
            // call onGraphicsContextAquired if the app is not paused
            MabLog.msg("onSurfaceCreated - calling context aquired");
            // The wheel is shown around context acquisition only if it was hidden, and hidden
            // again afterwards; a wheel that was already visible is left alone.
            boolean visible = MabActivity.getInstance().isLoadingWheelVisible();
            if (!visible) {
                MabActivity.getInstance().displayLoadingWheel(true, 0.5f);
            }
            nativeOnGraphicsContextAquired();
            if (!visible) {
                MabActivity.getInstance().displayLoadingWheel(false, 0.5f);
            }
        }
    }

    @Override
    public synchronized void onSurfaceChanged(GL10 gl, int w, int h) {
        // The stored size limits screenshots and sizes the splash on the first frame.
        width = w;
        height = h;
        nativeResize(w, h);

    }

    /**
     * Pausing reports both the app pause and the loss of the graphics context to native code.
     */
    public synchronized void onPause() {
        is_paused = true;
        nativeApplicationPaused();
        nativeOnGraphicsContextLost();
    }

    public synchronized void onResume() {
        is_paused = false;
        nativeApplicationResumed();
    }

    public synchronized void onRestarted() {
        nativeApplicationRestarted();
    }

    public synchronized void onStopped() {
        nativeApplicationStopped();
    }

    public synchronized void onBackPressed() {
        nativeOnBackButtonPressed();
    }

    public synchronized void onNetworkStateChanged(boolean is_connected) {
        nativeNetworkStateChanged(is_connected);
    }

    public synchronized void onWindowFocusChanged(boolean hasFocus) {
        nativeApplicationFocusChanged(hasFocus);
    }

    public synchronized void genericMessage(String message, int value) {
        MabLog.msg("Generic message: " + message + " (" + value + ")");
        MabRenderer.nativeGenericMessage(message, value);
    }

    /**
     * exited makes every later onDrawFrame return at once.
     */
    public synchronized void cleanUp() {
        MabLog.msg("Calling native done");
        nativeDone();
        exited = true;
    }

    private static native void nativeInitGraphics(int width, int height);

    private static native void nativeResize(int w, int h);

    private static native void nativeOnGraphicsContextAquired();

    private static native void nativeOnGraphicsContextLost();

    private static native void nativeDone();

    // pause, resume, state messages etc
    public static native void nativeApplicationPaused();

    public static native void nativeApplicationResumed();

    public static native void nativeApplicationRestarted();

    public static native void nativeApplicationStopped();

    public static native void nativeApplicationFocusChanged(boolean hasFocus);

    public static native void nativeOnOFDashboardAppear();

    public static native void nativeOnOFDashboardDisappear();

    public static native void nativeNetworkStateChanged(boolean is_connected);

    public static native void nativeGenericMessage(String message, int value);

    public static native void nativeOnBackButtonPressed();

    private static native void nativeRender();

}
