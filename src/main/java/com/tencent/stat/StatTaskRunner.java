package com.tencent.stat;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Sends statistics events to the statistics server over TCP, one event a line, on its own worker
 * thread. The server answers "OK n" for the n events it took.
 */
public class StatTaskRunner {
	private final String host;
	private final int port;
	private final ExecutorService worker = Executors.newSingleThreadExecutor();

	public StatTaskRunner(String host, int port) {
		this.host = host;
		this.port = port;
	}

	/** Hands the list's flush to the worker thread; with clearAfter the list is emptied once sent. */
	public Future<?> flush(List list, boolean forced, boolean clearAfter) {
		return worker.submit(new FlushListTask(this, list, forced, clearAfter));
	}

	/**
	 * Sends the listed events. An empty list is sent only when forced. Throws when the server
	 * can't be reached or doesn't take every event, so the caller keeps the list.
	 */
	static void flushList(StatTaskRunner owner, List list, boolean forced) {
		List events;
		synchronized (list) {
			events = new ArrayList(list);
		}
		if (events.isEmpty() && !forced)
			return;
		try (Socket socket = new Socket()) {
			socket.connect(new InetSocketAddress(owner.host, owner.port), 10000);
			socket.setSoTimeout(10000);
			Writer out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
			for (Object event : events)
				out.write(String.valueOf(event).replace('\n', ' ') + "\n");
			out.flush();
			socket.shutdownOutput();
			String answer = new BufferedReader(new InputStreamReader(socket.getInputStream(),
					StandardCharsets.UTF_8)).readLine();
			if (!("OK " + events.size()).equals(answer))
				throw new IllegalStateException("statistics server answered " + answer);
		} catch (IOException e) {
			throw new IllegalStateException("statistics flush failed", e);
		}
	}
}
