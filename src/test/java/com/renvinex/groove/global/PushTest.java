/*
 * Robolectric tests for GCM push handling. Starting MainActivity registers with GCMRegistrar and
 * hands the registration id to the native SetGcmRegistrationId. A RECEIVE broadcast goes through
 * the app's receiver to GCMIntentService, which reports the msg extra to native code and posts a
 * notification when that extra is present. Further tests cover displayMessage's overlay, which
 * moves GCMManager.gX, and sendGcm against a local GcmServer. ShadowFNative.log records every
 * native call the tests count.
 */
package com.renvinex.groove.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.brimevex.fengine.ShadowFNative;
import com.google.android.gcm.GCMRegistrar;

import host.GcmServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
	/** Starts the game; getRegId's background task runs in place, its result on the main looper. */
	static ActivityController<MainActivity> start() {
		// The log is static, so it is cleared here to make the counts in each test cover only this
		// start.
		ShadowFNative.log.clear();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	/**
	 * Runs the service that the manifest's GCM receiver started through the game's
	 * GCMIntentService, as Android does.
	 */
	static void handleStartedService() {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// The next started service is checked to be GCMIntentService before it runs. handleIntent
		// runs it synchronously, so its native calls are logged when this returns.
		assertEquals(GCMIntentService.class.getName(), intent.getComponent().getClassName());
		Robolectric.buildIntentService(GCMIntentService.class, intent).create().handleIntent().destroy();
	}

	/** Sends a push as the push service does: a RECEIVE broadcast for the app's package. */
	static void push(Intent receive) {
		Context app = RuntimeEnvironment.getApplication();
		// Receivers for GCM messages filter on a category equal to the app's package, so both the
		// package and the category are set. idle delivers the broadcast before the started service
		// is taken.
		app.sendBroadcast(receive.setPackage(app.getPackageName()).addCategory(app.getPackageName()));
		shadowOf(Looper.getMainLooper()).idle();
		handleStartedService();
	}

	@Test
	public void startRegistersAndCloseUndoesIt() {
		ActivityController<MainActivity> controller = start();
		MainActivity activity = controller.get();
		String id = GCMRegistrar.getRegistrationId(activity);
		assertFalse(id.isEmpty());
		String set = "SetGcmRegistrationId(" + id + ")";
		// The log is the failure message, so a wrong count shows every native call made.
		assertEquals(ShadowFNative.log.toString(), 1, Collections.frequency(ShadowFNative.log, set));
		handleStartedService();
		// The registration also started the service, and handling it reports the same id a second
		// time.
		assertEquals(2, Collections.frequency(ShadowFNative.log, set));
		controller.pause().stop().destroy();
		float x = GCMManager.gX;
		GCMManager.displayMessage(RuntimeEnvironment.getApplication(), "after close");
		shadowOf(Looper.getMainLooper()).idle();
		// After the activity is destroyed, displayMessage no longer moves gX. The delta 0 demands
		// an exact float match.
		assertEquals(x, GCMManager.gX, 0);
		// Registered already: the next start does not register again.
		start().pause().stop().destroy();
		// No service is started because the id from the first start is still registered.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
	}

	@Test
	public void pushMessageNotifies() {
		start();
		Context app = RuntimeEnvironment.getApplication();
		// Services started during start are dropped, so push handles the one started by its own
		// broadcast.
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
		ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		Intent receive = new Intent("com.google.android.c2dm.intent.RECEIVE");
		push(receive);
		assertTrue(ShadowFNative.log.contains("ReceiveGcmMessage(null)"));
		assertEquals(0, notifications.size());
		// The same Intent is reused, and putExtra changes it in place, so this second push carries
		// msg.
		push(receive.putExtra("msg", "hello"));
		assertTrue(ShadowFNative.log.contains("ReceiveGcmMessage(hello)"));
		// Without a msg extra, native code gets null and no notification is posted. With "hello",
		// exactly one appears.
		assertEquals(1, notifications.size());
		Notification notification = notifications.getAllNotifications().get(0);
		assertEquals(app.getString(R.string.app_name), shadowOf(notification).getContentTitle());
		assertEquals("hello", shadowOf(notification).getContentText());
		// Tapping the notification opens MainActivity.
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
	}

	@Test
	public void displayMessageAddsOverlay() {
		MainActivity activity = start().get();
		float x = GCMManager.gX;
		GCMManager.displayMessage(activity, "hi");
		shadowOf(Looper.getMainLooper()).idle();
		// Each displayMessage moves gX by 100 and adds a view with id 1234.
		assertEquals(x + 100, GCMManager.gX, 0);
		assertNotNull(activity.findViewById(1234));
	}

	@Test
	public void sendGcmReachesServer() throws Exception {
		// sendGcm reports only by printing, so both streams are captured and put back in finally.
		PrintStream out = System.out, err = System.err;
		ByteArrayOutputStream printed = new ByteArrayOutputStream(), errors = new ByteArrayOutputStream();
		try (GcmServer server = GcmServer.start()) {
			System.setOut(new PrintStream(printed, true, "UTF-8"));
			System.setErr(new PrintStream(errors, true, "UTF-8"));
			GCMManager.sendGcm("reg-1", "api-key");
			// An empty registration id reaches the server, which answers with the
			// MissingRegistration error printed below.
			GCMManager.sendGcm("", "api-key");
			// Without a key the server answers 401, which is printed as an exception only.
			GCMManager.sendGcm("reg-1", "");
			// The first request carries the fixed title and message texts. They are compared in
			// URL-encoded form, as the server map holds them.
			Map<String, String> request = server.requests.get(0);
			assertEquals("reg-1", request.get("registration_id"));
			assertEquals("api-key", request.get("key"));
			assertEquals(URLEncoder.encode("타이틀 제목", "UTF-8"), request.get("data.title"));
			assertEquals(URLEncoder.encode("내용 : 메시지가 보입니다", "UTF-8"), request.get("data.msg"));
			// All three sends reached the server, including the one refused with 401.
			assertEquals(3, server.requests.size());
		} finally {
			System.setOut(out);
			System.setErr(err);
		}
		// %n is the platform line separator, matching what println writes. Only the first two
		// sends print to standard output.
		assertEquals(String.format("Send success%nSend fail : MissingRegistration%n"), printed.toString("UTF-8"));
		assertTrue(errors.toString("UTF-8").contains("InvalidRequestException: HTTP Status Code: 401"));
	}
}
