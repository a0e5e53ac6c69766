/*
 * Checks the LZO frame format from both ends. LocalPacketEncoder reads a packet from a stream and
 * returns an upload frame, and RemotePacketDecoder reads download frames one after another from a
 * stream. Each side's native compress or decompress is used to verify the other side: the
 * decoder's doDecompress checks an encoded body, and the encoder's doCompress builds the download
 * frames fed to decode. Malformed, oversized and truncated frames, and an empty local stream, must
 * each fail with a specific IOException message.
 */
package com.telreren.simple.core;

import com.telreren.simple.core.abstracts.IPacket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/**
 * The LZO frames PacketHandler writes to and reads from the server, through the native packet_parser.
 * Upload frame: 0x60, int 5 + compressed length, 0xf0, int body length, LZO1X(int packet length, packet).
 * Download frame: int 5 + compressed length, 0xf0, int body length, LZO1X(int 1 + packet length, type, packet).
 */
@RunWith(RobolectricTestRunner.class)
public class PacketCodecTest {

    /**
     * An IPacket is a window onto a larger array, so only offset to offset + size is copied.
     */
    private static byte[] bytes(IPacket p) {
        return Arrays.copyOfRange(p.bytes(), p.offset(), p.offset() + p.size());
    }

    @Test
    public void encodeWritesUploadFrames() throws IOException {
        LocalPacketEncoder encoder = new LocalPacketEncoder();
        // A short body is one LZO1X literal run: 17 + length, the bytes, then the end marker 11 00 00
        byte[] frame = bytes(encoder.encode(new ByteArrayInputStream("ping".getBytes())));
        // Worked example: the body is int 4 plus "ping", 8 bytes. LZO writes 17 + 8 = 25, the 8
        // bytes and 11 00 00, 12 bytes in all, so the length field is 5 + 12 = 17 and the body
        // length is 8.
        assertArrayEquals(new byte[]{0x60, 0, 0, 0, 17, (byte) 0xf0, 0, 0, 0, 8,
                25, 0, 0, 0, 4, 'p', 'i', 'n', 'g', 0x11, 0, 0}, frame);

        // A full-size (MTU 1420) packet, through the same encoder: the body decompresses to it
        byte[] packet = new byte[1420];
        // Mixed bytes, so the LZO output has both matches and literals rather than one plain run.
        for (int i = 0; i < packet.length; i++) packet[i] = (byte) (i % 7 == 0 ? i : 'a');
        frame = bytes(encoder.encode(new ByteArrayInputStream(packet)));
        ByteBuffer head = ByteBuffer.wrap(frame);
        assertEquals(0x60, head.get());
        int compressed = head.getInt() - 5;
        assertEquals((byte) 0xf0, head.get());
        assertEquals(4 + packet.length, head.getInt());
        // The header is 10 bytes: the 0x60 marker, the 4-byte length, 0xf0 and the 4-byte body
        // length.
        assertEquals(10 + compressed, frame.length);
        byte[] body = new byte[10 * 1024];
        int n = new RemotePacketDecoder().doDecompress(Arrays.copyOfRange(frame, 10, frame.length), compressed, body);
        ByteBuffer expected = ByteBuffer.allocate(4 + packet.length).putInt(packet.length).put(packet);
        assertArrayEquals(expected.array(), Arrays.copyOf(body, n));
    }

    /** A download frame, its body compressed by the encoder's native compress. */
    private static byte[] frame(int type, byte[] packet) throws IOException {
        // The body starts with the length of type plus packet, i.e. 1 + packet.length, then the
        // type byte and the packet, as in the download frame above.
        byte[] body = ByteBuffer.allocate(5 + packet.length).putInt(1 + packet.length).put((byte) type).put(packet).array();
        byte[] compressed = new byte[10 * 1024];
        int n = new LocalPacketEncoder().doCompress(body, body.length, compressed);
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(frame);
        // Unlike an upload frame, a download frame has no leading 0x60.
        out.writeInt(5 + n);
        out.writeByte(0xf0);
        out.writeInt(body.length);
        out.write(compressed, 0, n);
        return frame.toByteArray();
    }

    @Test
    public void decodeReadsDownloadFramesInTurn() throws IOException {
        byte[] packet = new byte[1400];
        Arrays.fill(packet, (byte) 'x');
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        stream.write(frame(IPacket.VPN_PACKET, packet));
        stream.write(frame(7, "pong".getBytes()));
        ByteArrayInputStream in = new ByteArrayInputStream(stream.toByteArray());

        // A single decoder must read both frames in turn from the same stream, so each decode must
        // consume exactly one frame.
        RemotePacketDecoder decoder = new RemotePacketDecoder();
        IPacket p = decoder.decode(in);
        assertEquals(IPacket.VPN_PACKET, p.type());
        assertArrayEquals(packet, bytes(p));
        p = decoder.decode(in);
        assertEquals(7, p.type());
        assertArrayEquals("pong".getBytes(), bytes(p));
    }

    @Test
    public void badInputThrows() throws IOException {
        byte[] good = frame(IPacket.VPN_PACKET, "pong".getBytes());
        byte[] corrupt = good.clone();
        // Index 9 is the first compressed byte, just after the 10-byte header.
        corrupt[9] = (byte) 0xff;                  // LZO body no longer decompresses
        byte[] tooLong = good.clone();
        // Index 1 is the length field's second-highest byte, so 0x7f makes the length several
        // megabytes.
        tooLong[1] = 0x7f;                         // length beyond the decoder's buffer
        // Cutting two bytes off the end makes the stream end partway through the compressed body.
        byte[] cut = Arrays.copyOf(good, good.length - 2);
        String[] messages = {"Malformed packet gotten", "Malformed packet gotten", "EOF reached, aborting read"};
        byte[][] frames = {corrupt, tooLong, cut};
        for (int i = 0; i < frames.length; i++) {
            try {
                new RemotePacketDecoder().decode(new ByteArrayInputStream(frames[i]));
                fail("decoded " + Arrays.toString(frames[i]));
            } catch (IOException e) {
                assertEquals(messages[i], e.getMessage());
            }
        }
        try {
            // An empty stream means the local interface has nothing more to give, so encode must
            // throw rather than return an empty frame.
            new LocalPacketEncoder().encode(new ByteArrayInputStream(new byte[0]));
            fail();
        } catch (IOException e) {
            assertEquals("Local Interface closed", e.getMessage());
        }
    }
}
