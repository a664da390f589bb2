/*
 * Stand-in for the gamepad SDK's statistics server (report.example:51234, TCP; stubs/servers/hosts
 * points the name here): reads the little-endian StatPackets that StatReporter uploads and keeps
 * each packet's fields (with its "pid") for runs and tests to read back.
 */
package statserver;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

public final class StatServer {
	public static final int PORT = 51234;
	private static final int MAGIC = 0xc409c409;

	/** every packet read: field name -> value, in order, with "pid" last */
	public static final LinkedBlockingQueue<Map<String, String>> PACKETS = new LinkedBlockingQueue<>();
	private static ServerSocket server;

	private StatServer() {
	}

	public static synchronized void start() throws IOException {
		if (server != null)
			return;
		server = new ServerSocket(PORT, 50, InetAddress.getLoopbackAddress());
		Thread accept = new Thread(() -> {
			while (true) {
				try (Socket socket = server.accept()) {
					read(socket.getInputStream());
				} catch (IOException e) {
					if (server.isClosed())
						return;
				}
			}
		}, "stat-server");
		accept.setDaemon(true);
		accept.start();
	}

	/** Reads packets until the client closes the connection. */
	static void read(InputStream stream) throws IOException {
		DataInputStream in = new DataInputStream(stream);
		byte[] head = new byte[16];
		while (true) {
			try {
				in.readFully(head);
			} catch (EOFException end) {
				return;
			}
			ByteBuffer h = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN);
			if (h.getInt(0) != 10 || h.getInt(4) != MAGIC)
				throw new IOException("not a StatPacket");
			byte[] body = new byte[h.getInt(12)];
			in.readFully(body);
			ByteBuffer b = ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN);
			b.position(12); // version shorts, 888, pid length
			byte[] pid = new byte[32];
			b.get(pid);
			int count = b.getInt();
			Map<String, String> fields = new LinkedHashMap<>();
			for (int i = 0; i < count; i++) {
				String key = string(b);
				fields.put(key, string(b));
			}
			if (b.getInt() != 0 || b.getInt() != 0 || b.hasRemaining())
				throw new IOException("bad StatPacket end");
			fields.put("pid", new String(pid, StandardCharsets.UTF_8).replace("\0", ""));
			PACKETS.add(fields);
		}
	}

	private static String string(ByteBuffer b) {
		byte[] bytes = new byte[b.getInt()];
		b.get(bytes);
		return new String(bytes, StandardCharsets.UTF_8);
	}
}
