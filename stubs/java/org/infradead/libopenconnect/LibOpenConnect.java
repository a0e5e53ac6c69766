/*
 * Stand-in for libopenconnect's Java binding (not available here): only the two nested types the
 * app keeps in fields. Nothing of the OpenConnect library is called.
 */
package org.infradead.libopenconnect;

/**
 * Holds the OpenConnect types the app names.
 */
public class LibOpenConnect {
    /**
     * Addresses and routes of an OpenConnect session.
     */
    public static class IPInfo {
    }

    /**
     * Traffic counters of an OpenConnect session.
     */
    public static class VPNStats {
    }
}
