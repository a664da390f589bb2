/*
 * Stand-in for the statistics server that com.tencent.stat.StatTaskRunner flushes to: a TCP
 * server on loopback that reads one event a line until the sender ends its output, keeps the
 * events and answers "OK n".
 */
package statflush;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class StatFlushServer implements AutoCloseable {
	private final ServerSocket server;
	private final List<String> events = new ArrayList<>();
	private final Thread accept;

	public StatFlushServer() throws IOException {
		server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		accept = new Thread(this::serve, "stat-flush-server");
		accept.setDaemon(true);
		accept.start();
	}

	public int port() {
		return server.getLocalPort();
	}

	public synchronized List<String> events() {
		return new ArrayList<>(events);
	}

	private void serve() {
		while (!server.isClosed()) {
			try (Socket client = server.accept()) {
				BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(),
						StandardCharsets.UTF_8));
				List<String> batch = new ArrayList<>();
				for (String line; (line = in.readLine()) != null;)
					batch.add(line);
				synchronized (this) {
					events.addAll(batch);
				}
				OutputStream out = client.getOutputStream();
				out.write(("OK " + batch.size() + "\n").getBytes(StandardCharsets.UTF_8));
				out.flush();
			} catch (IOException e) {
				// closed, or a sender that went away: wait for the next one
			}
		}
	}

	@Override
	public void close() throws IOException, InterruptedException {
		server.close();
		accept.join(); // a listening socket still takes connections until its accept() returns
	}
}
