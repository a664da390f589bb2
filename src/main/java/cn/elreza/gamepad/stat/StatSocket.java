/*
 * Holds one TCP connection to the statistics host and hands out a single DataOutputStream over it;
 * connect must succeed before getStream is called.
 */
package cn.elreza.gamepad.stat;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class StatSocket {

    private Socket socket = null;
    private String host;
    /**
     * The constructor always replaces this value.
     */
    private int port = 18080;

    DataOutputStream stream;

    /**
     * Used as both the connect timeout and the read timeout, in milliseconds.
     */
    final int timeoutMillis = 3000;

    public StatSocket(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public synchronized void connect() throws IOException {

        // Connects only once; after a failure socket is reset to null so a later call can retry,
        // and the error is rethrown.
        if (socket == null) {

            socket = new Socket();

            InetSocketAddress address = new InetSocketAddress(host, port);

            try {
                socket.setSoTimeout(timeoutMillis);
                socket.connect(address, timeoutMillis);
            } catch (IOException e) {
                e.printStackTrace();
                socket = null;
                throw e;
            }

        }

    }

    public synchronized DataOutputStream getStream() {

        if (socket == null) {
            throw new IllegalStateException("socket not connect");
        }

        DataOutputStream dataOutputStream = null;
        try {

            // The stream is created once and reused; if getOutputStream throws, null is returned.
            if (stream == null) {
                stream = new DataOutputStream(socket.getOutputStream());
            }

            dataOutputStream = stream;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return dataOutputStream;
    }
}
