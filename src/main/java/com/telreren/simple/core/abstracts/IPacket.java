package com.telreren.simple.core.abstracts;

/**
 * This is the base class for all packet objects.
 * A packet is a run of bytes in bytes(), starting at offset() and size() bytes long,
 * with the type byte the remote end gave it.
 *
 * */
public abstract class IPacket {

    public static final byte VPN_PACKET = 0;

    public abstract byte[] bytes();

    public abstract int offset();

    public abstract int size();

    public abstract byte type();
}
