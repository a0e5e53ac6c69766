/*
 * Reverses LocalPacketEncoder's framing. decode reads a 4-byte length, a one-byte marker and a
 * 4-byte size, then reads the compressed body in full and decompresses it natively through direct
 * buffers in doDecompress. It parses the result as a 4-byte size, a type byte and the payload.
 * Lengths are checked against the 10 KB buffers before copying, and an out-of-range value raises
 * IOException. The returned VPNPacket is reused, so its contents change on the next decode.
 */
package com.telreren.simple.core;

import com.telreren.simple.core.abstracts.IPacket;
import com.telreren.simple.core.interfaces.PacketDecoder;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class RemotePacketDecoder implements PacketDecoder {

    static {
        System.loadLibrary("stlport_shared");
        System.loadLibrary("lzo-static");
        System.loadLibrary("packet_parser");
    }

    public native int decompress(ByteBuffer src, int length, ByteBuffer dest);

    private ByteBuffer srcBuff = ByteBuffer.allocateDirect(10 * 1024);
    private ByteBuffer destBuff = ByteBuffer.allocateDirect(10 * 1024);
    private byte[] buff = new byte[10 * 1024];
    private VPNPacket packet = new VPNPacket();
    String TAG = "RemotePacketDecoder";

    public int doDecompress(byte[] in, int length, byte[] out) {

        srcBuff.put(in, 0, length);
        int desB = decompress(srcBuff, length, destBuff);
        // A negative count is a native failure. Counts larger than destBuff or out are also
        // rejected, so the copy below cannot overrun either buffer.
        if (desB < 0 || desB > destBuff.capacity() || desB > out.length) {
            ((Buffer) srcBuff).clear();
            ((Buffer) destBuff).clear();
            return -1;
        }
        destBuff.get(out, 0, desB);
        ((Buffer) srcBuff).clear();
        ((Buffer) destBuff).clear();

        return desB;
    }


    @Override
    public IPacket decode(InputStream s) throws IOException {

        int readBytes = 0;

        // A fresh DataInputStream per call works because DataInputStream adds no buffering of its
        // own, so no bytes are held back between frames.
        DataInputStream dataInputStream = new DataInputStream(s);

        // Removes the marker and size fields from the count, so a length field of 65 leaves 60
        // body bytes.
        int length = dataInputStream.readInt() - 5;
        byte lzoHeader = dataInputStream.readByte();
        int lzoSize = dataInputStream.readInt();


        // readInt and readByte signal end of stream with EOFException. This check instead rejects
        // the literal value -1 in any field, such as a length field of 4.
        if (length == -1 || lzoHeader == -1 || lzoSize == -1) {
            throw new IOException("EOF reached. Aborting read");
        }

        if (length < 0 || length > buff.length || length > srcBuff.capacity()) {
            throw new IOException("Malformed packet gotten");
        }

        // read may return fewer bytes than requested, so the loop repeats until the whole body is
        // in buff.
        while (readBytes != length) {
            int read = dataInputStream.read(buff, readBytes, length - readBytes);

            if (read == -1) {
                throw new IOException("EOF reached, aborting read");
            }

            readBytes += read;
        }

        // Decompressing buff into itself works because doDecompress first copies the input into
        // srcBuff.
        int dsize = this.doDecompress(buff, readBytes, buff);

        if (dsize < 0) {
            throw new IOException("Malformed packet gotten");
        }

        dataInputStream = new DataInputStream(new ByteArrayInputStream(buff, 0, dsize));

        int actualPacketSize = dataInputStream.readInt();
        byte type = dataInputStream.readByte();

        // The size includes the type byte, so a size of 41 means one type byte and 40 payload
        // bytes.
        if (actualPacketSize < 1 || actualPacketSize - 1 > packet.bytes().length) {
            throw new IOException("Malformed packet gotten");
        }

        // A short read from the in-memory stream means the decompressed block ended early.
        if (dataInputStream.read(packet.bytes(), 0, actualPacketSize - 1) != actualPacketSize - 1) {

            throw new IOException("Malformed packet gotten");
        }

        packet.setOffset(0);
        packet.setSize(actualPacketSize - 1);
        packet.setType(type);
        dataInputStream.close();
        return packet;

    }
}
