/*
 * Tests that FGLView and FGLRenderer pass the view size, the activity lifecycle, touches, keys and
 * headset changes to the engine, read back from ShadowFNative.log. The first size must arrive as
 * Init and a later one, after rotation, as ChangeSurface; the renderer reports its creation once
 * and stops updating once destroyed.
 */
package com.brimevex.fengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Build;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EngineViewTest {
	static final List<String> LIFECYCLE = Arrays.asList("OnCreate()", "WillResume()", "OnResume()", "WillPause()", "OnPause()", "OnDestroy()", "Update()");

	/**
	 * Filters the log down to the given names, keeping their order; it walks a copy, so entries
	 * appended meanwhile cannot break the loop.
	 */
	static List<String> calls(List<String> names) {
		List<String> found = new ArrayList<String>();
		for (String call : new ArrayList<String>(ShadowFNative.log)) {
			if (names.contains(call)) found.add(call);
		}
		return found;
	}

	@Test
	public void lifecycleAndSizeReachEngine() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		FGLView view = EngineDelegate.shared().mView;
		assertTrue(view.getWidth() > 0);
		// Init carries the SDK level and the size that onSizeChanged got first.
		assertTrue(ShadowFNative.log.contains("Init(" + Build.VERSION.SDK_INT + ", " + view.getWidth() + ", " + view.getHeight() + ")"));
		controller.pause().stop().destroy();
		// A frame drawn after destroy must add no Update() to the expected sequence.
		view.mRenderer.onDrawFrame(null);
		assertEquals(Arrays.asList("WillResume()", "OnResume()", "WillPause()", "OnPause()", "OnDestroy()"), calls(LIFECYCLE));
	}

	@Test
	public void rotationReachesEngineAsNewSurface() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		ShadowFNative.log.clear();
		// Landscape qualifiers plus a configuration change make the view wider than tall, so
		// ChangeSurface gets 1 as its last argument.
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange();
		ShadowLooper.idleMainLooper();
		FGLView view = EngineDelegate.shared().mView;
		// The same activity instance survives, and the empty lifecycle list below shows the engine
		// sees no pause or resume for a rotation.
		assertSame(activity, controller.get());
		assertTrue(view.getWidth() > view.getHeight());
		assertTrue(ShadowFNative.log.contains("ChangeSurface(" + view.getWidth() + ", " + view.getHeight() + ", 1)"));
		assertEquals(Arrays.asList(), calls(LIFECYCLE));
	}

	@Test
	public void colorBufferWithoutCurrentSurfaceSwapsNothing() {
		Robolectric.buildActivity(MainActivity.class).setup();
		List<String> before = new ArrayList<String>(ShadowFNative.log);
		JavaManager.RenderingColorBuffer();
		assertEquals(before, ShadowFNative.log);
	}

	@Test
	public void rendererCreatesOnceAndUpdatesUntilDestroyed() {
		FGLRenderer renderer = new FGLRenderer();
		// The second onSurfaceCreated must not repeat OnCreate, WillResume and OnResume.
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceCreated(null, null);
		renderer.onDrawFrame(null);
		renderer.onDestroy();
		renderer.onDrawFrame(null);
		assertEquals(Arrays.asList("OnCreate()", "WillResume()", "OnResume()", "Update()", "OnDestroy()"), calls(LIFECYCLE));
	}

	/**
	 * Builds an event whose pointer ids equal their index, taking x, y pairs from xy; two pairs
	 * give two pointers.
	 */
	static MotionEvent touch(int action, float... xy) {
		int count = xy.length / 2;
		PointerProperties[] properties = new PointerProperties[count];
		PointerCoords[] coords = new PointerCoords[count];
		for (int i = 0; i < count; ++i) {
			properties[i] = new PointerProperties();
			properties[i].id = i;
			coords[i] = new PointerCoords();
			coords[i].x = xy[i * 2];
			coords[i].y = xy[i * 2 + 1];
		}
		return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void twoFingerTouchesReachEngine() {
		Robolectric.buildActivity(MainActivity.class).setup();
		FGLView view = EngineDelegate.shared().mView;
		ShadowFNative.log.clear();
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 20));
		// Pointer index 1 is packed into the action bits, so only the pointer at (30, 40) with id
		// 1 is reported as begun.
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 10, 20, 30, 40));
		// Move reports every pointer, pointer up only the one at index 1, up pointer 0, and cancel
		// every pointer it holds.
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 11, 21, 31, 41));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 11, 21, 31, 41));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 12, 22));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_CANCEL, 5, 6));
		assertEquals(Arrays.asList("TouchBegan(10.0, 20.0, 0)", "TouchBegan(30.0, 40.0, 1)",
				"TouchMoved(11.0, 21.0, 0)", "TouchMoved(31.0, 41.0, 1)", "TouchEnded(31.0, 41.0, 1)",
				"TouchEnded(12.0, 22.0, 0)", "TouchCanceled(5.0, 6.0, 0)"), ShadowFNative.log);
	}

	@Test
	public void keysAndHeadsetReachEngine() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowFNative.log.clear();
		// Back returns false, so the key is not consumed, and reaches the engine as key code 4;
		// headset state 1 and 0 become true and false.
		assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		activity.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
		activity.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
		ShadowLooper.idleMainLooper();
		assertEquals(Arrays.asList("OnKeyDown(4)", "ChangeHeadsetState(true)", "ChangeHeadsetState(false)"), ShadowFNative.log);
	}
}
