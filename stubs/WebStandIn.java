// Stand-in for en.wikipedia.org and www.worldclimate.com, which no machine here reaches: an HTTP proxy on
// localhost that answers each request with a page stored on this machine. City and WorldClimate keep their URLs
// and reach it through -Dhttp.proxyHost=localhost -Dhttp.proxyPort=<port>.
// Start: java stubs/WebStandIn.java <port> <pages folder>
package stubs;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import com.sun.net.httpserver.HttpServer;

public class WebStandIn {

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), args[1]);
	}

	/**
	 * Answers with the file <folder>/<host><path>, followed by ?<query> when the URL has one, or 404 when there is
	 * no such file.
	 */
	public static HttpServer start(int port, String folder) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", exchange -> {
			URI uri = exchange.getRequestURI();
			String query = uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery();
			Path file = Paths.get(folder, uri.getHost() + uri.getRawPath() + query);
			if (Files.isRegularFile(file)) {
				byte[] page = Files.readAllBytes(file);
				exchange.sendResponseHeaders(200, page.length);
				exchange.getResponseBody().write(page);
			} else {
				exchange.sendResponseHeaders(404, -1);
			}
			exchange.close();
		});
		server.start();
		return server;
	}
}
