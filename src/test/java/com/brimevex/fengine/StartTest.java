/*
 * Starts and closes both the game's MainActivity and the engine's MainActivity, checking that each
 * shows an FGLView as its first content view and reports OnResume and OnDestroy; the game's
 * activity must also kill its own process when destroyed.
 */
package com.brimevex.fengine;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	static void startAndClose(Class<? extends Activity> activityClass) {
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(activityClass).setup();
		ViewGroup content = controller.get().findViewById(android.R.id.content);
		assertTrue(content.getChildAt(0) instanceof FGLView);
		assertTrue(ShadowFNative.log.toString(), ShadowFNative.log.contains("OnResume()"));
		controller.pause().stop().destroy();
		assertTrue(ShadowFNative.log.contains("OnDestroy()"));
	}

	@Test
	public void gameStarts() {
		// A known pid lets the test check that destroying the game's activity killed that process.
		ShadowProcess.setPid(4321);
		startAndClose(com.renvinex.groove.global.MainActivity.class);
		assertTrue(ShadowProcess.wasKilled(4321));
	}

	@Test
	public void engineStarts() {
		startAndClose(MainActivity.class);
	}
}
