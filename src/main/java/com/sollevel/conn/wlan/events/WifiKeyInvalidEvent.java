package com.sollevel.conn.wlan.events;

import app.wifi.manager.WifiNetwork;

public class WifiKeyInvalidEvent extends WifiLinkEvent {

    public WifiKeyInvalidEvent(WifiNetwork network) {
        super("WifiKeyInvalidEvent", network);
    }
}
