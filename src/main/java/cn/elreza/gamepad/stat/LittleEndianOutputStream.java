/*
 * Writes ints and shorts least significant byte first to an underlying stream and counts the bytes
 * written in position; toLittleEndianBytes gives the same four-byte form as an array.
 */
package cn.elreza.gamepad.stat;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class LittleEndianOutputStream extends OutputStream {

    private OutputStream out;

    public LittleEndianOutputStream(DataOutputStream stream) {
        out = new DataOutputStream(stream);
    }

    private byte[] scratch = new byte[8];

    /**
     * Example: 0x01020304 is written as bytes 04 03 02 01.
     */
    public final void writeIntLE(int v) throws IOException {
        out.write((v >> 0) & 0xFF);
        out.write((v >> 8) & 0xFF);
        out.write((v >> 16) & 0xFF);
        out.write((v >> 24) & 0xFF);
        advancePosition(4);
    }

    int position = 0;

    private void advancePosition(int k) {
        position += k;

        // Past Integer.MAX_VALUE the sum wraps negative, so the count is held at the maximum
        // instead.
        if (position < 0) {
            position = Integer.MAX_VALUE;
        }
    }

    public final void writeShortLE(short v) throws IOException {
        out.write((v >> 0) & 0xFF);
        out.write((v >> 8) & 0xFF);
        advancePosition(2);
    }

    @Override
    public void write(int oneByte) throws IOException {
        out.write(oneByte);
        advancePosition(1);
    }

    @Override
    public void flush() throws IOException {
        out.flush();
    }

    @Override
    public void close() throws IOException {
        out.close();
    }

    public static byte[] toLittleEndianBytes(int data) {

        byte[] tmpBytes = new byte[4];
        ByteBuffer wrap = ByteBuffer.wrap(tmpBytes);

        wrap.order(ByteOrder.LITTLE_ENDIAN);

        // The int view takes the little-endian order set just above, so 10 becomes {10, 0, 0, 0}.
        wrap.asIntBuffer().put(data);

        return wrap.array();
    }
}
