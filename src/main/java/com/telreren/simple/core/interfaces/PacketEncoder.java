/*
 * Builds one IPacket from bytes read from the given stream.
 */
package com.telreren.simple.core.interfaces;

import com.telreren.simple.core.abstracts.IPacket;

import java.io.IOException;
import java.io.InputStream;

public interface PacketEncoder {
    IPacket encode(InputStream s) throws IOException;
}
