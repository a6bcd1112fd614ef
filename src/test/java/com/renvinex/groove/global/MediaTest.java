/*
 * Robolectric tests for the media helpers. FileDownloader fetches a body from a local HTTP server
 * and gives null on failure. SaveMusic and SavePicture write into the public Music and Pictures
 * folders and broadcast a media-scan intent for each file. MainActivity's device id, signing-key
 * hash and exit are also checked. setUp gives each test a freshly built activity.
 */
package com.renvinex.groove.global;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.util.Base64;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.List;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MediaTest {
	MainActivity activity;

	@Before
	public void setUp() {
		// setup() takes the activity through create, start and resume, so the static calls below
		// are checked against a live activity.
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void download() throws Exception {
		byte[] body = new byte[3000];
		// The fixed seed 5 gives the same 3000 bytes on every run, so a failure can be repeated.
		new Random(5).nextBytes(body);
		// Port 0 lets the system pick a free port, which is read back with getAddress().getPort()
		// when the URL is built.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/song", exchange -> {
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		try {
			FileData data = FileDownloader.Download("http://127.0.0.1:" + server.getAddress().getPort() + "/song");
			assertArrayEquals(body, data.buffer);
			assertEquals(body.length, data.size);
		} finally {
			server.stop(0);
		}
		int closed;
		// A socket bound to port 0 and closed at once leaves a port that was just free and now has
		// no listener, so the download below cannot connect and must return null.
		try (ServerSocket socket = new ServerSocket(0, 1, server.getAddress().getAddress())) {
			closed = socket.getLocalPort();
		}
		assertNull(FileDownloader.Download("http://127.0.0.1:" + closed + "/song"));
		// A malformed URL also yields null rather than an exception.
		assertNull(FileDownloader.Download("not a url"));
	}

	@Test
	public void saveMusicAndPicture() throws Exception {
		byte[] bytes = {1, 2, 3, 4};
		// Earlier broadcasts are cleared, so the count of 2 covers only the two saves.
		shadowOf(activity).clearBroadcastIntents();
		SaveMusic.Save(bytes, "song.mp3");
		SavePicture.Save(bytes, "shot.png");
		File music = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "song.mp3");
		File picture = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "shot.png");
		assertArrayEquals(bytes, Files.readAllBytes(music.toPath()));
		assertArrayEquals(bytes, Files.readAllBytes(picture.toPath()));
		List<Intent> sent = shadowOf(activity).getBroadcastIntents();
		assertEquals(2, sent.size());
		// Broadcasts come in call order: the music file first (i = 0), then the picture.
		for (int i = 0; i < 2; ++i) {
			assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, sent.get(i).getAction());
			assertEquals(Uri.fromFile(i == 0 ? music : picture), sent.get(i).getData());
		}
	}

	@Test
	public void deviceIdKeyHashAndExit() throws Exception {
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
		assertEquals("a1b2c3", MainActivity.GetDeviceID());

		// Before any signature is set on the package info, no hash can be made and the result is
		// null.
		assertNull(MainActivity.printKeyHash(activity));
		byte[] cert = {9, 8, 7, 6};
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).signatures = new Signature[] {new Signature(cert)};
		// The expected value is the SHA digest of the four certificate bytes. Flag 0 is
		// Base64.DEFAULT, which ends the text with a newline, so the result must match that
		// exactly.
		String hash = Base64.encodeToString(MessageDigest.getInstance("SHA").digest(cert), 0);
		assertEquals(hash, MainActivity.printKeyHash(activity));

		MainActivity.ExitApp();
		assertTrue(activity.isFinishing());
		// After ExitApp the activity is finishing and GetActivity no longer returns it.
		assertNull(MainActivity.GetActivity());
	}
}
