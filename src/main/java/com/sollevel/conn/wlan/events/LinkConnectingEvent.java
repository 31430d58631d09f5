package com.sollevel.conn.wlan.events;

import app.wifi.manager.WifiNetwork;

public class LinkConnectingEvent extends WifiLinkEvent {

    public LinkConnectingEvent(WifiNetwork network) {
        super("LinkConnectingEvent", network);
    }
}
