package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * Stand-in for the device's EGL on the host. EGLContext.getEGL() creates this class; Android's own
 * needs native code that Robolectric does not have, and Robolectric does not instrument
 * javax.microedition.khronos.egl, so a class of this name on the test class path takes its place.
 * The host has no display: no thread makes a context current, so the current display, surface and
 * context are always none, and every call that would need a display is unsupported.
 */
public class EGLImpl implements EGL10 {
	public EGLDisplay eglGetCurrentDisplay() { return EGL_NO_DISPLAY; }
	public EGLSurface eglGetCurrentSurface(int readdraw) { return EGL_NO_SURFACE; }
	public EGLContext eglGetCurrentContext() { return EGL_NO_CONTEXT; }
	public int eglGetError() { throw none(); }
	public boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) { throw none(); }
	public boolean eglChooseConfig(EGLDisplay display, int[] attrib_list, EGLConfig[] configs, int config_size, int[] num_config) { throw none(); }
	public boolean eglCopyBuffers(EGLDisplay display, EGLSurface surface, Object native_pixmap) { throw none(); }
	public EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext share_context, int[] attrib_list) { throw none(); }
	public EGLSurface eglCreatePbufferSurface(EGLDisplay display, EGLConfig config, int[] attrib_list) { throw none(); }
	public EGLSurface eglCreatePixmapSurface(EGLDisplay display, EGLConfig config, Object native_pixmap, int[] attrib_list) { throw none(); }
	public EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object native_window, int[] attrib_list) { throw none(); }
	public boolean eglDestroyContext(EGLDisplay display, EGLContext context) { throw none(); }
	public boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) { throw none(); }
	public boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value) { throw none(); }
	public boolean eglGetConfigs(EGLDisplay display, EGLConfig[] configs, int config_size, int[] num_config) { throw none(); }
	public EGLDisplay eglGetDisplay(Object native_display) { throw none(); }
	public boolean eglInitialize(EGLDisplay display, int[] major_minor) { throw none(); }
	public boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context) { throw none(); }
	public boolean eglQueryContext(EGLDisplay display, EGLContext context, int attribute, int[] value) { throw none(); }
	public String eglQueryString(EGLDisplay display, int name) { throw none(); }
	public boolean eglQuerySurface(EGLDisplay display, EGLSurface surface, int attribute, int[] value) { throw none(); }
	public boolean eglReleaseThread() { throw none(); }
	public boolean eglTerminate(EGLDisplay display) { throw none(); }
	public boolean eglWaitGL() { throw none(); }
	public boolean eglWaitNative(int engine, Object bindTarget) { throw none(); }

	private static UnsupportedOperationException none() {
		return new UnsupportedOperationException("no EGL display on the host");
	}
}
