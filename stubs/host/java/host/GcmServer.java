package host;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stand-in for Google's GCM send server (https://android.googleapis.com/gcm/send), which the real
 * gcm-server Sender posts to: a server on loopback that takes the JVM's HTTPS CONNECT and then
 * speaks TLS as that host, with a key and certificate made at start by the JDK's keytool. start()
 * points the JVM at it (https.proxyHost/https.proxyPort and a default SSL socket factory from the
 * JDK's SunJSSE that trusts the certificate); close() stops it and restores those settings.
 * Robolectric puts Conscrypt first among the JVM's security providers, whose EC parameters
 * SunJSSE cannot use, so while the server runs only the JDK's own providers are listed.
 * It answers the GCM plain-text protocol from each request: HTTP 401 without an API key,
 * "Error=MissingRegistration" without a registration id, else "id=<message id>". Every request's
 * form fields (registration_id, data.title, ...) and its key ("key") are kept in requests.
 */
public class GcmServer implements Closeable {
	public static final String HOST = "android.googleapis.com";
	public final List<Map<String, String>> requests = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	private final ServerSocket server;
	private final SSLSocketFactory tls;
	private final SSLSocketFactory oldFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
	private final String oldHost = System.getProperty("https.proxyHost");
	private final String oldPort = System.getProperty("https.proxyPort");
	private final Provider[] oldProviders = Security.getProviders();

	public static GcmServer start() throws Exception {
		return new GcmServer();
	}

	private GcmServer() throws Exception {
		server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		for (Provider provider : oldProviders) {
			if (!provider.getClass().getModule().isNamed()) {
				Security.removeProvider(provider.getName());
			}
		}
		try {
			tls = makeContext().getSocketFactory();
		} catch (Exception e) {
			close();
			throw e;
		}
		Thread thread = new Thread(this::serve, "GcmServer");
		thread.setDaemon(true);
		thread.start();
		HttpsURLConnection.setDefaultSSLSocketFactory(tls);
		System.setProperty("https.proxyHost", server.getInetAddress().getHostAddress());
		System.setProperty("https.proxyPort", String.valueOf(server.getLocalPort()));
	}

	/** A TLS context whose key is a new self-signed certificate for HOST, which it also trusts. */
	private static SSLContext makeContext() throws Exception {
		Path dir = Files.createTempDirectory("gcm");
		Path file = dir.resolve("gcm.p12");
		String password = UUID.randomUUID().toString();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try {
			Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
					"-genkeypair", "-alias", "gcm", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
					"-dname", "CN=" + HOST, "-ext", "SAN=dns:" + HOST, "-storetype", "PKCS12",
					"-keystore", file.toString(), "-storepass", password, "-keypass", password)
					.redirectErrorStream(true).start();
			String output = new String(keytool.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
			if (keytool.waitFor() != 0) {
				throw new IOException("keytool failed: " + output);
			}
			try (InputStream in = Files.newInputStream(file)) {
				keys.load(in, password.toCharArray());
			}
		} finally {
			Files.deleteIfExists(file);
			Files.delete(dir);
		}
		KeyStore trusted = KeyStore.getInstance("PKCS12");
		trusted.load(null, null);
		trusted.setCertificateEntry("gcm", keys.getCertificate("gcm"));
		KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
		kmf.init(keys, password.toCharArray());
		TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
		tmf.init(trusted);
		SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
		context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
		return context;
	}

	private void serve() {
		while (!server.isClosed()) {
			try (Socket raw = server.accept()) {
				// The proxy leg: CONNECT HOST:443, answered before the TLS leg starts.
				String connect = readHead(raw.getInputStream()).get(null);
				OutputStream rawOut = raw.getOutputStream();
				if (!connect.startsWith("CONNECT " + HOST + ":443 ")) {
					rawOut.write("HTTP/1.1 403 Forbidden\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
					continue;
				}
				rawOut.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
				rawOut.flush();
				try (SSLSocket socket = (SSLSocket) tls.createSocket(raw, HOST, 443, false)) {
					socket.setUseClientMode(false);
					answer(socket);
				}
			} catch (IOException e) {
				if (!server.isClosed()) {
					e.printStackTrace();
				}
			}
		}
	}

	private void answer(SSLSocket socket) throws IOException {
		InputStream in = new BufferedInputStream(socket.getInputStream());
		Map<String, String> head = readHead(in);
		String length = head.get("content-length");
		String body = new String(in.readNBytes(length == null ? 0 : Integer.parseInt(length)), StandardCharsets.UTF_8);
		Map<String, String> request = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				request.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		String authorization = head.getOrDefault("authorization", "");
		String key = authorization.startsWith("key=") ? authorization.substring(4) : "";
		request.put("key", key);
		requests.add(request);
		String status = "200 OK";
		String text;
		if (!head.get(null).startsWith("POST /gcm/send ")) {
			status = "404 Not Found";
			text = "";
		} else if (key.isEmpty()) {
			status = "401 Unauthorized";
			text = "Unauthorized";
		} else if (request.getOrDefault("registration_id", "").isEmpty()) {
			text = "Error=MissingRegistration";
		} else {
			text = "id=0:" + System.nanoTime() + "%" + Integer.toHexString(request.hashCode());
		}
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		OutputStream out = socket.getOutputStream();
		out.write(("HTTP/1.1 " + status + "\r\nContent-Type: text/plain; charset=UTF-8\r\nContent-Length: " + bytes.length
				+ "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
		out.write(bytes);
		out.flush();
	}

	/** Reads a request line and headers up to the blank line: the line under null, headers in lower case. */
	private static Map<String, String> readHead(InputStream in) throws IOException {
		Map<String, String> head = new HashMap<String, String>();
		head.put(null, readLine(in));
		for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
			int colon = line.indexOf(':');
			if (colon > 0) {
				head.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
			}
		}
		return head;
	}

	/** Reads one line byte by byte, so that nothing after it is taken from the stream. */
	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		for (int b = in.read(); b != '\n'; b = in.read()) {
			if (b < 0) {
				throw new IOException("connection closed mid-line");
			}
			if (b != '\r') {
				line.write(b);
			}
		}
		return line.toString(StandardCharsets.US_ASCII);
	}

	@Override
	public void close() throws IOException {
		server.close();
		HttpsURLConnection.setDefaultSSLSocketFactory(oldFactory);
		restore("https.proxyHost", oldHost);
		restore("https.proxyPort", oldPort);
		for (int i = 0; i < oldProviders.length; ++i) {
			if (Security.getProvider(oldProviders[i].getName()) == null) {
				Security.insertProviderAt(oldProviders[i], i + 1);
			}
		}
	}

	private static void restore(String name, String value) {
		if (value == null) {
			System.clearProperty(name);
		} else {
			System.setProperty(name, value);
		}
	}
}
