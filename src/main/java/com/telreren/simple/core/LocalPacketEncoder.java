/*
 * Turns each read from the local interface into one compressed tunnel frame. encode reads up to 5
 * KB and prefixes the data with its length. doCompress then compresses that block through the
 * native compress method using direct buffers. encode writes a frame of 0x60, a length, 0xf0, the
 * uncompressed size and the compressed bytes into a single reused VPNPacket. All buffers and the
 * packet are instance state, so a returned packet is overwritten by the next encode call on the
 * same encoder.
 */
package com.telreren.simple.core;

import com.telreren.simple.core.abstracts.IPacket;
import com.telreren.simple.core.interfaces.PacketEncoder;

import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class LocalPacketEncoder implements PacketEncoder {

    public static byte[] mMagicHeader;
    public static byte[] lzoMagicHeader;

    static {
        // The native libraries load once, when the class is initialised; compress is resolved from
        // them.
        System.loadLibrary("stlport_shared");
        System.loadLibrary("lzo-static");
        System.loadLibrary("packet_parser");
        mMagicHeader = new byte[]{0x60};
        lzoMagicHeader = new byte[]{(byte) 0xf0};
    }

    public native int compress(ByteBuffer src, int srcLength, ByteBuffer dst);

    private ByteBuffer srcBuff = ByteBuffer.allocateDirect(10 * 1024);
    private ByteBuffer destBuff = ByteBuffer.allocateDirect(10 * 1024);
    private byte[] workBuff = new byte[5 * 1024];
    private ByteBuffer workByteBuffer = ByteBuffer.allocate(5 * 1024);
    private ByteBuffer temByteBuffer = ByteBuffer.allocateDirect(4 * 1024);


    public int doCompress(byte[] bytes, int length, byte[] out) {

        srcBuff.put(bytes, 0, length);

        int compressedBytes = this.compress(srcBuff, srcBuff.position(), destBuff);
        destBuff.get(out, 0, compressedBytes);

        ((Buffer) srcBuff).clear();
        ((Buffer) destBuff).clear();

        return compressedBytes;

    }

    public VPNPacket packet = new VPNPacket();


    @Override
    public IPacket encode(InputStream s) throws IOException {

        ((Buffer) workByteBuffer).clear();
        int readBytes = s.read(workBuff);

        if (readBytes == -1) {
            throw new IOException("Local Interface closed");
        }

        // For a 100-byte read, this puts the 4-byte length 100 and then the data, leaving position
        // at 104, so 104 bytes get compressed.
        workByteBuffer.putInt(readBytes);
        workByteBuffer.put(workBuff, 0, readBytes);

        int position = workByteBuffer.position();
        // The compressed output is written back into workBuff, whose raw bytes have already been
        // copied into workByteBuffer.
        int compressedBytes = this.doCompress(workByteBuffer.array(), position, workBuff);

        ((Buffer) workByteBuffer).clear();
        workByteBuffer.put(mMagicHeader);
        // The 5 counts the marker byte and the 4-byte size that follow. For example, 60 compressed
        // bytes give a length field of 65 and a 70-byte frame, and RemotePacketDecoder subtracts
        // the same 5.
        workByteBuffer.putInt(5 + compressedBytes);
        workByteBuffer.put(lzoMagicHeader);
        // Uncompressed block size, 104 in the example above.
        workByteBuffer.putInt(position);
        workByteBuffer.put(workBuff, 0, compressedBytes);

        int lastPosition = workByteBuffer.position();
        ((Buffer) workByteBuffer).rewind();
        workByteBuffer.get(packet.bytes(), 0, lastPosition);
        packet.setSize(lastPosition);
        packet.setOffset(0);
        return packet;
    }

}
