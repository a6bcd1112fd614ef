/*
 * Tests, under Robolectric, the device services JavaManager gives the engine: message boxes, text
 * measure, images, files, browser, screen, orientation, vibration, network, device id, language
 * and push messages. Calls back into the engine are checked as strings in ShadowFNative.log, in
 * call order.
 */
package com.brimevex.fengine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Native graphics mode makes Bitmap compress, decode and eraseColor work on real pixels, which the
 * image test compares value by value.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EngineServicesTest {
	MainActivity activity;

	@Before
	public void start() {
		// The log is cleared after setup, so the Init and lifecycle calls that setup causes never
		// reach a test's assertions.
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowFNative.log.clear();
	}

	static AlertDialog showBox(String second, int tag) {
		JavaManager.ShowMessageBox("Title", "Message", "Yes", second, tag);
		// Idling the main looper lets any work ShowMessageBox posted there run, so the dialog
		// exists before the latest one is read.
		ShadowLooper.idleMainLooper();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void messageBoxButtonsReachEngine() {
		AlertDialog box = showBox("No", 7);
		assertEquals("Title", shadowOf(box).getTitle());
		assertEquals("Message", shadowOf(box).getMessage());
		assertEquals("Yes", box.getButton(DialogInterface.BUTTON_POSITIVE).getText());
		// Tag 7 with the negative button must reach the engine as MessageBoxCallback(7, 1), and
		// tag 3 with the positive button below as (3, 0).
		box.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		showBox("No", 3).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("[MessageBoxCallback(7, 1), MessageBoxCallback(3, 0)]", ShadowFNative.log.toString());
		// A null second label leaves the negative button GONE.
		assertEquals(View.GONE, showBox(null, 1).getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
	}

	@Test
	public void textSizeGrowsWithFontAndText() {
		FSize small = JavaManager.GetTextSize("Groove", 12);
		assertTrue(small.width > 0 && small.height > 0 && small.line > 0);
		// Doubling the font size from 12 to 24 must raise the height, and a longer text at the
		// same size must widen the result.
		assertTrue(JavaManager.GetTextSize("Groove", 24).height > small.height);
		assertTrue(JavaManager.GetTextSize("Groove Groove", 12).width > small.width);
	}

	static byte[] png(int color) {
		// A 2 by 2 bitmap filled with one colour and saved as lossless PNG, so every decoded pixel
		// must equal that colour.
		Bitmap bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	@Test
	public void imagesDecodeScaleAndSwapRedAndBlue() throws Exception {
		byte[] png = png(0xFF112233);
		ImageData data = JavaManager.GetImageData(png);
		assertEquals(2, data.width);
		assertArrayEquals(new int[] {0xFF112233, 0xFF112233, 0xFF112233, 0xFF112233}, data.pixels);
		// GetImage scales the 2 by 2 picture to 4 by 3, so 12 pixels, and swaps the red and blue
		// bytes: 0xFF112233 becomes 0xFF332211; index 5 is row 1, column 1 of the 4-wide result.
		data = JavaManager.GetImage(png, png.length, 4, 3);
		assertEquals(4 * 3, data.pixels.length);
		assertEquals(0xFF332211, data.pixels[5]);
		// Bytes that are not an image give null from both decoders instead of an exception.
		assertNull(JavaManager.GetImageData(new byte[] {1, 2, 3}));
		assertNull(JavaManager.GetImage(new byte[] {1, 2, 3}, 3, 4, 4));

		// Port 0 lets the system pick a free loopback port, which the URL below reads back;
		// stopping in finally shuts the server even if the download throws.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/a.png", exchange -> {
			exchange.sendResponseHeaders(200, png.length);
			exchange.getResponseBody().write(png);
			exchange.close();
		});
		server.start();
		try {
			data = JavaManager.GetLinkImage("http://127.0.0.1:" + server.getAddress().getPort() + "/a.png", 3, 5);
		} finally {
			server.stop(0);
		}
		// GetLinkImage fetches the same PNG and scales it to 3 by 5; index 7 is row 2, column 1,
		// again with red and blue swapped.
		assertEquals(3, data.width);
		assertEquals(5, data.height);
		assertEquals(0xFF332211, data.pixels[7]);
	}

	@Test
	public void filesAreSavedAndRead() {
		byte[] bytes = {1, 2, 3, 4};
		assertTrue(JavaManager.SaveFile("a.bin", bytes));
		assertEquals(4, JavaManager.GetFileSizeWithSaved("a.bin"));
		assertArrayEquals(bytes, JavaManager.ReadFileWithSaved("a.bin"));
		// The two-argument SaveFile writes under a folder of the app's files directory, creating
		// img/ on the way.
		assertTrue(JavaManager.SaveFile("img/", "b.bin", bytes));
		assertTrue(new File(activity.getFilesDir(), "img/b.bin").isFile());
		assertEquals(0, JavaManager.GetFileSizeWithSaved("none.bin"));
		assertNull(JavaManager.ReadFileWithSaved("none.bin"));
		// The asset manager's reference count is taken as the baseline before the two asset calls.
		int open = ReflectionHelpers.getField(activity.getAssets(), "mNumRefs");
		assertEquals("engine asset\n", new String(JavaManager.ReadFile("sample.txt")));
		// 13 is the byte count of "engine asset" plus its newline.
		assertEquals(13, JavaManager.GetFileSize("sample.txt"));
		// Both asset streams are closed again.
		assertEquals(open, (int) ReflectionHelpers.getField(activity.getAssets(), "mNumRefs"));
		// Missing assets act like missing saved files: null data and size 0.
		assertNull(JavaManager.ReadFile("none.txt"));
		assertEquals(0, JavaManager.GetFileSize("none.txt"));
	}

	@Test
	public void deviceServicesAnswer() {
		JavaManager.OpenUrl("http://127.0.0.1/page");
		JavaManager.KeepScreen(false);
		// The main looper is idled before the intent and window flags are read, so work these
		// calls post to it has run.
		ShadowLooper.idleMainLooper();
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://127.0.0.1/page", browser.getDataString());
		assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		JavaManager.KeepScreen(true);
		ShadowLooper.idleMainLooper();
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

		// SetLandscape maps 0 to portrait, 1 to reverse portrait, 2 to reverse landscape and 3 to
		// landscape; 4, outside that range, falls back to landscape.
		int[] orientations = {ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT,
				ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE};
		for (int i = 0; i < 4; ++i) {
			JavaManager.SetLandscape(i);
			assertEquals(orientations[i], activity.getRequestedOrientation());
		}
		JavaManager.SetLandscape(4);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());

		JavaManager.VibrateDevice(150);
		assertEquals(150, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

		ConnectivityManager connect = JavaManager.GetConnectManager();
		// With Wi-Fi disconnected and mobile connected, WWAN and Internet report true and Wi-Fi
		// false, so a mobile link alone is enough for CanConnectInternet.
		shadowOf(connect).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		shadowOf(connect).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		assertTrue(JavaManager.CanConnectWWAN() && JavaManager.CanConnectInternet());
		assertFalse(JavaManager.CanConnectWifi());
		shadowOf(connect).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		assertFalse(JavaManager.CanConnectInternet());

		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
		assertEquals("a1b2c3", JavaManager.GetAndroidID());
		assertEquals(activity.getResources().getConfiguration().locale.toString(), JavaManager.GetSystemLanguage());
	}

	@Test
	public void pushMessageShowsOnceInMessageBox() throws Exception {
		// frame keeps the GL thread busy in the first queued event for up to 10 seconds, so no
		// engine update can run while the dialog is checked; updated marks an event queued later.
		CountDownLatch frame = new CountDownLatch(1), updated = new CountDownLatch(1);
		FGLView view = EngineDelegate.shared().mView;
		view.queueEvent(() -> { try { frame.await(10, TimeUnit.SECONDS); } catch (InterruptedException e) { } });
		// CreateGCM must register a receiver for DISPLAY_MESSAGE_ACTION, as the check after
		// DestroyGCM shows; displayMessage then puts "hello" in a message box.
		GCMManager.CreateGCM(activity, "1234");
		GCMManager.displayMessage(activity, "hello");
		ShadowLooper.idleMainLooper();
		AlertDialog box = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("hello", shadowOf(box).getMessage());
		// The engine updates on its GL thread, after the frame that it is in.
		assertFalse(ShadowFNative.log.contains("Update()"));
		frame.countDown();
		// GL events run in queue order, so once this later event counts down, the work queued
		// before it has finished and the update can be checked.
		view.queueEvent(updated::countDown);
		assertTrue(updated.await(10, TimeUnit.SECONDS));
		assertTrue(ShadowFNative.log.contains("Update()"));
		// Forgetting earlier dialogs lets the null check prove that the same message sent again
		// opens no second box.
		ShadowAlertDialog.reset();
		activity.sendBroadcast(new Intent(GCMManager.DISPLAY_MESSAGE_ACTION).putExtra(GCMManager.EXTRA_MESSAGE, "hello"));
		ShadowLooper.idleMainLooper();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		GCMManager.DestroyGCM(activity);
		assertFalse(shadowOf(activity.getApplication()).hasReceiverForIntent(new Intent(GCMManager.DISPLAY_MESSAGE_ACTION)));
	}
}
