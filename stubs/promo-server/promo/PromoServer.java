/*
 * Replacement for the promo server (https://promo-server.example), which can't be reached here: a small HTTPS
 * server on 127.0.0.1 that serves the files under a root folder (this folder, by default) by the request's
 * path, and answers 404 for a missing one. Its certificate, for promo-server.example, is made by keytool once
 * per run, and only it is trusted. The app reaches it through the JVM's https.proxyHost and https.proxyPort:
 * a tunnel on 127.0.0.1 takes each CONNECT and joins it to the server.
 */
package promo;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class PromoServer {
	public static final Path ROOT = Paths.get("stubs", "promo-server");
	private static final char[] PASSWORD = "promo-server".toCharArray();
	private static SSLContext tls;

	/** Starts serving root on 127.0.0.1:port (0 for any free port), and points https.proxyHost/Port at it. */
	public static HttpServer start(Path root, int port) throws Exception {
		Path base = root.toAbsolutePath().normalize();
		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(tls()));
		server.createContext("/", exchange -> {
			Path file = base.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
			if (!file.startsWith(base) || !Files.isRegularFile(file)) {
				exchange.sendResponseHeaders(404, -1);
			} else {
				byte[] body = Files.readAllBytes(file);
				exchange.sendResponseHeaders(200, body.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
			}
			exchange.close();
		});
		server.start();
		ServerSocket tunnels = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		Thread accept = new Thread(() -> {
			try {
				while (true) {
					Socket client = tunnels.accept();
					new Thread(() -> tunnel(client, server.getAddress().getPort())).start();
				}
			} catch (IOException e) {
			}
		});
		accept.setDaemon(true);
		accept.start();
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(tunnels.getLocalPort()));
		return server;
	}

	/** Makes the server's key and certificate, and has the JVM's HTTPS connections trust that certificate alone. */
	private static synchronized SSLContext tls() throws Exception {
		if (tls == null) {
			Path store = Files.createTempDirectory("promo-server").resolve("promo-server.p12");
			new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair",
					"-keyalg", "EC", "-dname", "CN=promo-server.example", "-ext", "SAN=dns:promo-server.example",
					"-keystore", store.toString(), "-storepass", new String(PASSWORD)).start().waitFor();
			KeyStore keys = KeyStore.getInstance(store.toFile(), PASSWORD);
			KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keyManagers.init(keys, PASSWORD);
			TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			trustManagers.init(keys);
			tls = SSLContext.getInstance("TLS");
			tls.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
			HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
		}
		return tls;
	}

	/** Answers a CONNECT, then carries its bytes both ways between the client and the server's port. */
	private static void tunnel(Socket client, int port) {
		try (Socket c = client; Socket server = new Socket(InetAddress.getLoopbackAddress(), port)) {
			InputStream in = c.getInputStream();
			for (int endOfLine = 0, b; endOfLine < 4 && (b = in.read()) >= 0; ) {
				endOfLine = b == '\r' || b == '\n' ? endOfLine + 1 : 0;
			}
			c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
			Thread up = new Thread(() -> {
				try {
					in.transferTo(server.getOutputStream());
					server.shutdownOutput();
				} catch (IOException e) {
				}
			});
			up.start();
			server.getInputStream().transferTo(c.getOutputStream());
			up.join();
		} catch (Exception e) {
		}
	}
}
