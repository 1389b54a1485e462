/*
 * Replacement for the promo server (http://promo-server.example), which can't be reached here: a small HTTP
 * server on 127.0.0.1 that serves the files under a root folder (this folder, by default) by the request's
 * path, and answers 404 for a missing one. The app reaches it through the JVM's http.proxyHost and
 * http.proxyPort, so its requests come in absolute form and are answered by their path.
 */
package promo;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class PromoServer {
	public static final Path ROOT = Paths.get("stubs", "promo-server");

	/** Starts serving root on 127.0.0.1:port (0 for any free port), and points http.proxyHost/Port at it. */
	public static HttpServer start(Path root, int port) throws IOException {
		Path base = root.toAbsolutePath().normalize();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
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
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		return server;
	}
}
