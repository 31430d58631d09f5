package com.sollevel.conn.wlan.events;

import app.wifi.manager.WifiNetwork;

public class LinkDisconnectedEvent extends WifiLinkEvent {

    public LinkDisconnectedEvent(WifiNetwork network) {
        super("LinkDisconnectedEvent", network);
    }
}
