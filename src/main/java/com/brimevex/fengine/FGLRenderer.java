/*
 * Renderer that drives the native engine from the GL thread: each frame calls FNative.Update while
 * isStart is set, the first surface creation starts the engine, and the other methods forward
 * lifecycle and touch events to FNative one to one.
 */
package com.brimevex.fengine;

import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

class FGLRenderer implements GLSurfaceView.Renderer {
	
	public boolean isCreated = false;
	public boolean isStart = true;
	
	public FGLRenderer() {
		
	}
	
	/**
	 * Presents the frame by swapping buffers on the EGL display and draw surface current on the
	 * calling thread, and does nothing when either is absent.
	 */
	public void RenderColorBuffer() {
		EGL10 egl = (EGL10)EGLContext.getEGL( );
		EGLDisplay dpy = egl.eglGetCurrentDisplay();
		if ( dpy != EGL10.EGL_NO_DISPLAY ) {
			EGLSurface draw = egl.eglGetCurrentSurface( EGL10.EGL_DRAW );
			if ( draw != EGL10.EGL_NO_SURFACE ) {
				egl.eglSwapBuffers( dpy, draw );
			}
		}
	}
	
	@Override
	public void onDrawFrame(GL10 gl) {
		if (isStart) {
			FNative.Update();
		}
	}
	
	public void onSurfaceChanged(GL10 gl, int width, int height) {
	}
	
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// isCreated limits the start sequence to the first surface; a surface created again later
		// does not rerun it.
		if (isCreated == false) {
			FNative.OnCreate();
			FNative.WillResume();
			FNative.OnResume();
			
			isCreated = true;
		}
	}
	
	public void onCreate() {
		FNative.OnCreate();
	}
	
	public void onDestroy() {
		// Cleared before OnDestroy so that later onDrawFrame calls stop calling Update.
		isStart = false;
		FNative.OnDestroy();
	}
	
	public void willPause() {
		FNative.WillPause();
	}
	
	public void willResume() {
		FNative.WillResume();
	}
	
	public void onPause() {
		FNative.OnPause();
	}
	
	public void onResume() {
		FNative.OnResume();
	}
	
	public void onTouchEvent(int action, float x, float y, int tag) {
		// Only down, up, move and cancel are forwarded; any other action is dropped.
		switch(action) {
		case MotionEvent.ACTION_DOWN:
			FNative.TouchBegan(x, y, tag);
			break;
		case MotionEvent.ACTION_UP:
			FNative.TouchEnded(x, y, tag);
			break;
			
		case MotionEvent.ACTION_MOVE:
			FNative.TouchMoved(x, y, tag);
			break;
			
		case MotionEvent.ACTION_CANCEL:
			FNative.TouchCanceled(x, y, tag);
			break;
		}
	}
	
};
