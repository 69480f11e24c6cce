// Stand-in for the license4j licence library (com.license4j), which no registry serves.
// Only the members the project calls.
package com.license4j;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/** Fingerprints of this machine that a licence can be tied to. */
public final class HardwareID {
    private HardwareID() {
    }

    /** A stable identifier derived from this machine's host name. */
    public static String getHardwareIDFromHostName() {
        String host;
        try {
            host = InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            host = System.getenv().getOrDefault("HOSTNAME", "localhost");
        }
        return UUID.nameUUIDFromBytes(host.getBytes(StandardCharsets.UTF_8)).toString().toUpperCase();
    }
}
