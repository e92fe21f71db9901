package com.galvarex;

import org.robolectric.annotation.Implements;

/** ShadowGLSurfaceView for the game's own subclass, which Robolectric would otherwise not shadow. */
@Implements(MabGLSurfaceView.class)
public class ShadowMabGLSurfaceView extends ShadowGLSurfaceView {
}
