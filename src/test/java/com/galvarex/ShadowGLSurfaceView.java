package com.galvarex;

import android.opengl.GLSurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/** Part of the engine's stand-in: what is queued for the render thread runs at once. */
@Implements(GLSurfaceView.class)
public class ShadowGLSurfaceView extends ShadowSurfaceView {
    @Implementation
    protected void queueEvent(Runnable r) {
        r.run();
    }
}
