package com.sollevel.conn.wlan.events;

import app.wifi.manager.WifiNetwork;

public class LinkDisconnectingEvent extends WifiLinkEvent {

    public LinkDisconnectingEvent(WifiNetwork network) {
        super("LinkDisconnectingEvent", network);
    }
}
