/*
 * Reads one packet from the given stream and returns it as an IPacket.
 */
package com.telreren.simple.core.interfaces;

import com.telreren.simple.core.abstracts.IPacket;

import java.io.IOException;
import java.io.InputStream;

public interface PacketDecoder {
    IPacket decode(InputStream s) throws IOException;
}
