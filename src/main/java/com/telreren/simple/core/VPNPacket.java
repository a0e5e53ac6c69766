package com.telreren.simple.core;

import com.telreren.simple.core.abstracts.IPacket;

/**
 * Reusable packet: one buffer that the encoder and decoder fill again for every packet.
 * It holds the largest frame either of them builds (10 KB).
 */
public class VPNPacket extends IPacket {

    private byte[] buffer = new byte[10 * 1024];
    private int offset = 0;
    private int size = 0;
    private byte type = VPN_PACKET;

    @Override
    public byte[] bytes() {
        return buffer;
    }

    @Override
    public int offset() {
        return offset;
    }

    @Override
    public int size() {
        return size;
    }

    @Override
    public byte type() {
        return type;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setType(byte type) {
        this.type = type;
    }
}
