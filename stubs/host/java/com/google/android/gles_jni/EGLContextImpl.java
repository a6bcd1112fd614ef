package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

/**
 * Stand-in for the device's EGL context on the host, beside the stand-in EGLImpl. EGL10 makes its
 * EGL_NO_CONTEXT from this class; Android's own creates a GL whose class needs native code. The
 * host has no GL.
 */
public class EGLContextImpl extends EGLContext {
	public EGLContextImpl(long context) {
	}

	public GL getGL() {
		throw new UnsupportedOperationException("no GL on the host");
	}
}
