/*
 * Encodes one statistics event as a binary packet: a fixed header, a 32-byte pid block and a field
 * count. These are followed by each key from fieldNames paired by index with a value from values.
 * After the body is written, the length is patched into the header of the byte copy that toBytes
 * returns.
 */
package cn.elreza.gamepad.stat;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * 统计数据包, 以小端字节序编码:
 * 头部(偏移12处的4字节在最后写入长度)、32字节pid、字段数,
 * 随后依次为各字段的 key_len / key / value_len / value, 最后以两个0结束
 */
public class StatPacket {

    /**
     * The order must match the values array built in the constructor and the comma-separated line
     * order that StatReporter writes.
     */
    String[] fieldNames = { "action", // 事件类型 1
            "chanel", // 渠道名字 2
            "app_pkgname", // 包名 3
            "app_version", // 版本号 4
            "gp_desc", // 手柄描述5
            "gp_name", // 手柄名字6
            "gp_pid", // 手柄pid7
            "gp_vid" }; // 手柄vid8;

    private String[] values;

    int index = 0;

    private String pid;

    public StatPacket(String action, String channel, String app_pkgname, String app_version, String gp_desc,
            String gp_name, String gp_pid, String gp_vid, String pid) {

        values = new String[] { action, channel, app_pkgname, app_version, gp_desc, gp_name, gp_pid, gp_vid };
        this.pid = pid;
    }

    public byte[] toBytes() throws IOException {

        int magic = 0xc409c409;
        // Seconds since the epoch, cut to an int.
        int timesstamp = (int) (System.currentTimeMillis() / 1000);
        int reserved = 0;

        byte[] verifyBytes = new byte[32];
        // pid bytes in the platform default charset, truncated to 32 and padded with zeros; a null
        // or empty pid leaves the block as zeros.
        if (pid != null && pid.length() > 0) {

            int pidLen = pid.getBytes().length;
            System.arraycopy(pid.getBytes(), 0, verifyBytes, 0, (pidLen > verifyBytes.length ? verifyBytes.length
                    : pidLen));
        }

        ByteArrayOutputStream byteOutPutStream = new ByteArrayOutputStream();

        LittleEndianOutputStream dataOutputStream = new LittleEndianOutputStream(new DataOutputStream(byteOutPutStream));

        dataOutputStream.writeIntLE(10);

        dataOutputStream.writeIntLE(magic);
        dataOutputStream.writeIntLE(timesstamp);
        // 此处的4字节最后会被替换为长度
        dataOutputStream.writeIntLE(reserved);
        dataOutputStream.writeShortLE((short) 9001);
        dataOutputStream.writeShortLE((short) 0);
        dataOutputStream.writeIntLE(888);
        dataOutputStream.writeIntLE(32);

        dataOutputStream.write(verifyBytes);

        dataOutputStream.writeIntLE(values.length);

        // len starts at 48 and adds every key and value with its 4-byte length prefix, and the two
        // closing zero ints add 8 more below, so the stored length is 16 less than the array size.
        // Example: if the fields take F bytes, the array is 72 + F bytes and the header holds 56 +
        // F.
        int len = 48;
        for (int i = 0; i < fieldNames.length; i++) {

            String eventKey = fieldNames[i];
            byte[] eventKeyBytes = eventKey.getBytes("UTF-8");

            dataOutputStream.writeIntLE(eventKeyBytes.length);
            len += 4;
            dataOutputStream.write(eventKeyBytes);
            len += eventKeyBytes.length;

            String eventValue = values[i];
            byte[] eventValueBytes = eventValue.getBytes("UTF-8");
            dataOutputStream.writeIntLE(eventValueBytes.length);
            len += 4;
            dataOutputStream.write(eventValueBytes);
            len += eventValueBytes.length;
        }

        dataOutputStream.writeIntLE(0);
        dataOutputStream.writeIntLE(0);

        dataOutputStream.flush();

        // toByteArray returns a copy, so the length is patched into this copy rather than into the
        // stream.
        byte[] bytes = byteOutPutStream.toByteArray();

        byte[] int2Bytes = LittleEndianOutputStream.toLittleEndianBytes(len + 4 + 4);

        // Offset 12 is the reserved int, after the three ints at offsets 0, 4 and 8.
        bytes[12] = int2Bytes[0];
        bytes[13] = int2Bytes[1];
        bytes[14] = int2Bytes[2];
        bytes[15] = int2Bytes[3];

        dataOutputStream.close();

        return bytes;

    }

}
