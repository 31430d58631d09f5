/*
 * Stand-in for the OpenVPN engine's profile (de.blinkt.openvpn.VpnProfile): a named OpenVPN
 * configuration text with a generated UUID, as the OpenVPNService stand-in takes it.
 */
package de.blinkt.openvpn;

import java.util.UUID;

public class VpnProfile {
    private final String name;
    private final String config;
    private final String uuid = UUID.randomUUID().toString();

    public VpnProfile(String name, String config) {
        this.name = name;
        this.config = config;
    }

    public String getName() {
        return name;
    }

    public String getConfig() {
        return config;
    }

    public String getUUIDString() {
        return uuid;
    }

    /**
     * The host of the config's "remote HOST PORT PROTO" line, or null when it has none.
     */
    public String getRemoteHost() {
        for (String line : config.split("\n")) {
            String[] parts = line.trim().split("\\s+");
            if (parts.length >= 2 && parts[0].equals("remote")) {
                return parts[1];
            }
        }
        return null;
    }
}
