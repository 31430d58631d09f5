package com.sollevel.conn.wlan.events;

import app.wifi.manager.WifiNetwork;

public class LinkConnectedEvent extends WifiLinkEvent {

    public LinkConnectedEvent(WifiNetwork network) {
        super("LinkConnectedEvent", network);
    }
}
