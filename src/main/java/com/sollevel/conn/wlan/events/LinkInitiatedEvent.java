package com.sollevel.conn.wlan.events;

import app.wifi.manager.WifiNetwork;

public class LinkInitiatedEvent extends WifiLinkEvent {

    public LinkInitiatedEvent(WifiNetwork network) {
        super("LinkInitiatedEvent", network);
    }
}
