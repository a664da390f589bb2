/*
 * Stand-in network front for the servers in stubs/servers: one HTTP server on 127.0.0.1 at the
 * JVM's http.proxyPort. The code's http:// URLs stay as written; the proxy setting sends them
 * here, and each request goes to the stand-in registered for its Host header.
 */
package loopback;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public final class LoopbackHttp {
	private static final Map<String, HttpHandler> HOSTS = new ConcurrentHashMap<>();
	private static HttpServer server;

	private LoopbackHttp() {
	}

	/** Serves requests for host (name without port) with handler, starting the front if needed. */
	public static synchronized void route(String host, HttpHandler handler) throws IOException {
		if (server == null) {
			int port = Integer.getInteger("http.proxyPort", 18089);
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			server.createContext("/", LoopbackHttp::dispatch);
			server.setExecutor(Executors.newCachedThreadPool());
			server.start();
		}
		HOSTS.put(host, handler);
	}

	private static void dispatch(HttpExchange exchange) throws IOException {
		String host = exchange.getRequestHeaders().getFirst("Host");
		HttpHandler handler = host == null ? null : HOSTS.get(host.replaceFirst(":\\d+$", ""));
		if (handler == null) {
			reply(exchange, 404, "no stand-in for " + host);
			return;
		}
		try {
			handler.handle(exchange);
		} catch (RuntimeException e) {
			reply(exchange, 500, String.valueOf(e));
		}
	}

	/** The query string (or a form body) as decoded name/value pairs, in order. */
	public static Map<String, String> params(String query) {
		Map<String, String> out = new LinkedHashMap<>();
		if (query == null || query.isEmpty())
			return out;
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			out.put(URLDecoder.decode(name, StandardCharsets.UTF_8),
					URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return out;
	}

	public static void reply(HttpExchange exchange, int status, String body) throws IOException {
		reply(exchange, status, "text/plain; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
	}

	public static void reply(HttpExchange exchange, int status, String type, byte[] body)
			throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
