/*
 * Stand-in network front for the servers in stubs/servers: one HTTP server on 127.0.0.1 at the
 * JVM's http.proxyPort. The code's http:// URLs stay as written; the proxy setting sends them
 * here, and each request goes to the stand-in registered for its Host header. Web servers take a
 * raw '|' in a query (the game's reports send one), com.sun's HttpServer refuses it: the port is
 * a relay that quotes it and carries one request per connection to the HttpServer.
 */
package loopback;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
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
			ServerSocket front = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/", LoopbackHttp::dispatch);
			server.setExecutor(Executors.newCachedThreadPool());
			server.start();
			int inner = server.getAddress().getPort();
			Thread accept = new Thread(() -> {
				while (true) {
					try {
						Socket client = front.accept();
						server.getExecutor().execute(() -> relay(client, inner));
					} catch (IOException e) {
						return;
					}
				}
			}, "LoopbackHttp");
			accept.setDaemon(true);
			accept.start();
		}
		HOSTS.put(host, handler);
	}

	private static void relay(Socket client, int port) {
		try (client; Socket inner = new Socket("127.0.0.1", port)) {
			Thread back = new Thread(() -> pass(inner, client, false));
			back.start();
			pass(client, inner, true);
			back.join();
		} catch (IOException | InterruptedException e) {
			// the peer went away
		}
	}

	/* Copies one message: its first line (a request's URI quoted) with "Connection: close" after
	 * it, then the rest as it comes. */
	private static void pass(Socket from, Socket to, boolean request) {
		try {
			InputStream in = from.getInputStream();
			OutputStream out = to.getOutputStream();
			ByteArrayOutputStream line = new ByteArrayOutputStream();
			for (int c; (c = in.read()) != -1 && c != '\n';)
				line.write(c);
			String first = line.toString(StandardCharsets.ISO_8859_1).trim();
			if (request)
				first = first.replace("|", "%7C");
			out.write((first + "\r\nConnection: close\r\n").getBytes(StandardCharsets.ISO_8859_1));
			in.transferTo(out);
			to.shutdownOutput();
		} catch (IOException e) {
			// the peer went away
		}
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
