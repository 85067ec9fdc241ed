package com.mivorio.dev2392.app217365;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Serves stubs/content on localhost:8080, where the app's addresses point, for tests and the
 * start command. Started once per JVM; a server already on that port (python3 -m http.server)
 * serves the same folder.
 */
final class ContentServer {
	private static boolean started;

	static synchronized void start() throws IOException {
		if (started) {
			return;
		}
		final Path root = Paths.get("stubs/content").toAbsolutePath();
		HttpServer server;
		try {
			server = HttpServer.create(new InetSocketAddress("localhost", 8080), 0);
		} catch (BindException e) {
			started = true;
			return;
		}
		server.createContext("/", exchange -> {
			Path file = root.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
			if (!file.startsWith(root) || !Files.isRegularFile(file)) {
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
		started = true;
	}
}
