/*
 * Stand-in for the update server that LatestVision and UpdateManager ask. It listens on this
 * machine only, answers the version check (a path with "downcheck") with its newest version code
 * and any other path with its file. While it runs, the JVM's http.proxyHost and http.proxyPort
 * point the app's update address at it.
 */
package com.wt.host;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class UpdateServer {
	private final HttpServer server;

	public UpdateServer(int newestVersion, byte[] file) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = exchange.getRequestURI().toString().contains("downcheck")
					? (newestVersion + "\n").getBytes(StandardCharsets.UTF_8) : file;
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	public void stop() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop(0);
	}
}
