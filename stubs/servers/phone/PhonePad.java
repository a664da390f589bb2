/*
 * Stand-in for the phone's virtual-gamepad app (a peer, not part of this project): it speaks
 * KOMsg datagrams (src/main/proto/KOMsg.proto) with GamePadServer on UDP port 31121 on loopback.
 * It searches, connects (and keeps alive by connecting again), presses buttons, moves the stick,
 * asks for the game list, starts a game and quits; what the server sends back is queued for
 * await. Each phone binds its own loopback address, e.g. 127.0.0.2: the server makes its device
 * id from the address's last byte.
 */
package phone;

import cn.elreza.gamepad.server.KOMsgProtos;
import cn.elreza.gamepad.server.MGameSummary;

import com.google.gson.Gson;

import java.io.Closeable;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class PhonePad implements Closeable {

	public static final int SERVER_PORT = 31121;
	public static final String VERSION = "2.0";
	public static final long TIMEOUT_MS = 5000;

	private final String name;
	private final DatagramSocket socket;
	private final InetSocketAddress server = new InetSocketAddress("127.0.0.1", SERVER_PORT);
	private final LinkedList<KOMsgProtos.KOMsg> received = new LinkedList<KOMsgProtos.KOMsg>();
	private Runnable pump = () -> { };

	/** A phone named name on address host (any free port). */
	public PhonePad(String name, String host) throws SocketException {
		this.name = name;
		socket = new DatagramSocket(new InetSocketAddress(host, 0));
		Thread reader = new Thread(this::readLoop, "phone-" + name);
		reader.setDaemon(true);
		reader.start();
	}

	/** Run while waiting for an answer (e.g. the app's main looper, where the server posts work). */
	public PhonePad setPump(Runnable pump) {
		this.pump = pump;
		return this;
	}

	public InetSocketAddress address() {
		return (InetSocketAddress) socket.getLocalSocketAddress();
	}

	public KOMsgProtos.SearchResp search() throws IOException {
		send(msg(1));
		return await(2).getSresp();
	}

	/** Connects, or keeps the connection alive; the answer holds the game and the player id. */
	public KOMsgProtos.ConnectResp connect() throws IOException {
		send(msg(3).setCreq(KOMsgProtos.ConnectReq.newBuilder().setName(name).setPid("phone-" + name)
				.setClientVersion(VERSION)));
		return await(4).getCresp();
	}

	/** Buttons down (action 0) or up (1); buttons: a bit per button (GamePadEvent.BUTTON_KEYS). */
	public void buttons(int action, int buttons) throws IOException {
		send(msg(7).setEreq(KOMsgProtos.PadEvent.newBuilder().setEventType(1).setAction(action).setData(buttons)));
	}

	public void stick(float x, float y) throws IOException {
		send(msg(7).setEreq(KOMsgProtos.PadEvent.newBuilder().setEventType(2).setAxisX(x).setAxisY(y)));
	}

	/** The chunks of the game list as they arrive: up to the first one with fewer than four games. */
	public List<KOMsgProtos.GameListResponse> gameList() throws IOException {
		send(msg(8));
		List<KOMsgProtos.GameListResponse> chunks = new ArrayList<KOMsgProtos.GameListResponse>();
		do {
			chunks.add(await(9).getGameListResponse());
		} while (games(chunks.get(chunks.size() - 1)).size() == 4);
		return chunks;
	}

	public static List<MGameSummary> games(KOMsgProtos.GameListResponse chunk) {
		return Arrays.asList(new Gson().fromJson(chunk.getGameList(), MGameSummary[].class));
	}

	public void startGame(int gameId) throws IOException {
		send(msg(10).setStartGameReq(KOMsgProtos.StartGameReq.newBuilder().setGameId(gameId)));
	}

	public KOMsgProtos.QrespMessage quit() throws IOException {
		send(msg(5).setQreq(KOMsgProtos.QreqMessage.newBuilder().setPid("phone-" + name)));
		return await(6).getQresp();
	}

	/** The first queued message of this cmdtype, waiting up to TIMEOUT_MS; the others stay queued. */
	public KOMsgProtos.KOMsg await(int cmdtype) {
		long end = System.currentTimeMillis() + TIMEOUT_MS;
		while (System.currentTimeMillis() < end) {
			synchronized (received) {
				for (Iterator<KOMsgProtos.KOMsg> it = received.iterator(); it.hasNext(); ) {
					KOMsgProtos.KOMsg m = it.next();
					if (m.getCmdtype() == cmdtype) {
						it.remove();
						return m;
					}
				}
				try {
					received.wait(10);
				} catch (InterruptedException e) {
					throw new IllegalStateException(e);
				}
			}
			pump.run();
		}
		throw new IllegalStateException(name + ": no answer with cmdtype " + cmdtype);
	}

	@Override
	public void close() {
		socket.close();
	}

	private static KOMsgProtos.KOMsg.Builder msg(int cmdtype) {
		return KOMsgProtos.KOMsg.newBuilder().setCmdtype(cmdtype);
	}

	private void send(KOMsgProtos.KOMsg.Builder msg) throws IOException {
		byte[] bytes = msg.build().toByteArray();
		socket.send(new DatagramPacket(bytes, bytes.length, server));
	}

	private void readLoop() {
		byte[] buffer = new byte[8192];
		while (!socket.isClosed()) {
			try {
				DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
				socket.receive(packet);
				KOMsgProtos.KOMsg m = KOMsgProtos.KOMsg.parseFrom(Arrays.copyOf(packet.getData(), packet.getLength()));
				synchronized (received) {
					received.add(m);
					received.notifyAll();
				}
			} catch (IOException e) {
				// closed
			}
		}
	}
}
