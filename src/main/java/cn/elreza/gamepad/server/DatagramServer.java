/*
 * Runs one non-blocking UDP channel on a selector and moves protobuf KOMsg packets between the
 * socket and a PacketHandler. start opens the selector and binds the channel, then runLoop must
 * run on its own thread until stop sets the flag; after that the loop closes every registered
 * channel and the selector. Each readable datagram is copied out, parsed and passed to onMessage,
 * and each writable turn sends at most one packet taken from pollOutgoing. The handler's
 * hasPending decides whether write interest is kept, and wakeup lets another thread cut a select
 * wait short after queuing.
 */
package cn.elreza.gamepad.server;

import android.util.Log;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedSelectorException;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.Iterator;

public class DatagramServer {
    private static DatagramServer instance;
    private Selector selector;
    private SelectionKey selectionKey;
    private PacketHandler packetHandler;
    /**
     * Written by stop from another thread and read by the loop thread on each pass, hence
     * volatile.
     */
    private volatile boolean stopped;

    public static synchronized DatagramServer getInstance() {
        if (instance == null) {
            instance = new DatagramServer();
        }
        return instance;
    }

    public void setPacketHandler(PacketHandler handler) {
        this.packetHandler = handler;
    }

    /**
     * selector is only assigned in start, so calling this earlier throws NullPointerException.
     */
    public void wakeup() {
        selector.wakeup();
    }

    public boolean start(int port) {
        boolean ok = true;
        try {
            selector = Selector.open();
            DatagramChannel channel = DatagramChannel.open();
            InetSocketAddress address = new InetSocketAddress(port);
            channel.socket().bind(address);
            channel.configureBlocking(false);
            // Starts with both interests; runLoop then narrows or widens them on each pass.
            selectionKey = channel.register(selector, SelectionKey.OP_READ | SelectionKey.OP_WRITE);
            selectionKey.attach(new ReceiveBuffer());
            this.stopped = false;
        } catch (IOException e) {
            e.printStackTrace();
            ok = false;
        }
        return ok;
    }

    /**
     * Only raises the flag; the channels are closed by runLoop once its current select returns,
     * within about 16 ms at the longest timeout.
     */
    public boolean stop() {
        stopped = true;
        return true;
    }

    /**
     * Keeps going after a failed key so each channel gets its own close attempt; returns false if
     * any close or the selector close threw IOException.
     */
    private boolean closeAll() {
        Iterator<SelectionKey> iterator = selector.keys().iterator();
        boolean ok = true;
        while (iterator.hasNext()) {
            try {
                SelectionKey key = iterator.next();
                key.cancel();
                key.channel().close();
            } catch (IOException e) {
                e.printStackTrace();
                ok = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            // a closed channel keeps its port until its selector lets go of it
            selector.close();
        } catch (IOException e) {
            e.printStackTrace();
            ok = false;
        }
        return ok;
    }

    public void runLoop() {
        // select timeouts grow while there is nothing to send
        long[] timeouts = {1L, 2L, 4L, 8L, 16L};
        // index walks through the timeouts one step per idle pass: 1, 2, 4, 8, then 16 ms, where
        // it stays until a pending packet resets it to 0.
        int index = 0;
        while (!this.stopped) {
            try {
                selector.select(timeouts[index]);
                Iterator<SelectionKey> iterator = selector.selectedKeys().iterator();
                while (iterator.hasNext()) {
                    try {
                        SelectionKey key = iterator.next();
                        // The selector never clears its selected set itself; without removal the
                        // same key would be handled again on the next pass.
                        iterator.remove();
                        if (key.isValid()) {
                            if (key.isReadable()) {
                                read(key);
                                // After a read the key switches to write so a reply can go out on
                                // the next turn; continue skips the write check in this pass.
                                key.interestOps(SelectionKey.OP_WRITE);
                                continue;
                            }
                            if (key.isWritable()) {
                                write(key);
                                key.interestOps(SelectionKey.OP_READ);
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Decided after every pass so interest matches the queue: pending packets restore
                // write interest and reset the backoff.
                if (selectionKey.isValid()) {
                    if (packetHandler != null && packetHandler.hasPending()) {
                        selectionKey.interestOps(SelectionKey.OP_READ | SelectionKey.OP_WRITE);
                        index = 0;
                        continue;
                    }
                    // A datagram channel is nearly always writable, so keeping write interest with
                    // nothing to send would make select return at once and spin.
                    selectionKey.interestOps(SelectionKey.OP_READ);
                    index++;
                    if (index >= timeouts.length) {
                        index = timeouts.length - 1;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClosedSelectorException e) {
                e.printStackTrace();
            }
        }
        closeAll();
    }

    private void read(SelectionKey key) throws IOException {
        DatagramChannel channel = (DatagramChannel) key.channel();
        ReceiveBuffer receiveBuffer = (ReceiveBuffer) key.attachment();
        ((Buffer) receiveBuffer.buffer).clear();
        // In non-blocking mode receive returns null when no datagram is waiting, and bytes past
        // the 8192-byte buffer are dropped.
        SocketAddress address = channel.receive(receiveBuffer.buffer);
        ByteBuffer buffer = receiveBuffer.buffer;
        KOMsgProtos.KOMsg msg = null;
        try {
            // Copies just the received bytes, since the backing array still holds data from
            // earlier datagrams past this length.
            int length = buffer.position();
            byte[] data = buffer.array();
            byte[] bytes = new byte[length];
            for (int i = 0; i < length; i++) {
                bytes[i] = data[i];
            }
            // A parse failure is caught below, leaving msg null so nothing is delivered.
            msg = KOMsgProtos.KOMsg.parseFrom(bytes);
            // Only cmdtype 7 messages are logged.
            if (msg != null && msg.getCmdtype() == 7) {
                Log.i("GPLog", "Socket: read -> msg :[" + msg.toString().replace("\n", " ") + "]");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (msg != null && packetHandler != null) {
            packetHandler.onMessage(msg, address);
        }
    }

    /**
     * Sends at most one packet per writable turn; with no handler or an empty queue nothing is
     * sent.
     */
    private void write(SelectionKey key) throws IOException {
        if (packetHandler != null) {
            OutgoingPacket packet = packetHandler.pollOutgoing();
            if (packet != null) {
                if (packet.message != null && packet.message.getCmdtype() == 7) {
                    Log.i("GPLog", "Socket: write -> msg :[" + packet.message.toString().replace("\n", " ") + "]");
                }
                ((DatagramChannel) key.channel()).send(ByteBuffer.wrap(packet.message.toByteArray()), packet.address);
            }
        }
    }

    class ReceiveBuffer {
        /**
         * Caps the size of a datagram that can be read whole; one instance is attached to the key
         * in start and reused for every read.
         */
        int capacity = 8192;
        ByteBuffer buffer = ByteBuffer.allocate(capacity);

        public ReceiveBuffer() {
        }
    }

    /**
     * onMessage is called on the loop thread; pollOutgoing returns null when there is nothing to
     * send; hasPending is checked once per loop pass.
     */
    interface PacketHandler {
        void onMessage(KOMsgProtos.KOMsg msg, SocketAddress sa);

        OutgoingPacket pollOutgoing();

        boolean hasPending();
    }

    /**
     * Pairs a message with the address it is to be sent to.
     */
    public static class OutgoingPacket {
        KOMsgProtos.KOMsg message;
        SocketAddress address;

        public OutgoingPacket(KOMsgProtos.KOMsg msg, SocketAddress addr) {
            message = msg;
            address = addr;
        }
    }
}
