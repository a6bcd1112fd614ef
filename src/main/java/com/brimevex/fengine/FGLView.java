package com.brimevex.fengine;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.view.MotionEvent;

/**
 * The engine's surface. It owns the renderer, forwards the activity lifecycle to it, and hands
 * the view size and the touches to the engine on the UI thread.
 */
class FGLView extends GLSurfaceView {
	
	FGLRenderer mRenderer = new FGLRenderer();
	boolean mInit = false;
	
	public FGLView(Context context) {
		super(context);
		setRenderer(mRenderer);
	}
	
	public void RenderingColorBuffer() {
		mRenderer.RenderColorBuffer();
	}
	
	public void willPause() {
		mRenderer.willPause();
	}
	
	public void pause() {
		onPause();
		mRenderer.onPause();
	}
	
	public void willResume() {
		mRenderer.willResume();
	}
	
	public void resume() {
		onResume();
		mRenderer.onResume();
	}
	
	public void destroy() {
		mRenderer.onDestroy();
	}
	
	/**
	 * The first size initialises the engine; every later one changes its surface.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (!mInit) {
			FNative.Init(Build.VERSION.SDK_INT, w, h);
			mInit = true;
		} else {
			FNative.ChangeSurface(w, h, w > h ? 1 : 0);
		}
	}
	
	/**
	 * Down and up report the pointer that changed; move and cancel report every pointer.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP: {
			int index = event.getActionIndex();
			int type = (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN) ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP;
			mRenderer.onTouchEvent(type, event.getX(index), event.getY(index), event.getPointerId(index));
		} break;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_CANCEL:
			for (int i = 0; i < event.getPointerCount(); ++i) {
				mRenderer.onTouchEvent(action, event.getX(i), event.getY(i), event.getPointerId(i));
			}
			break;
		}
		return true;
	}
}
