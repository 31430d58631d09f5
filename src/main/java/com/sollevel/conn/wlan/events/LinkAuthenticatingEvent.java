package com.sollevel.conn.wlan.events;

import app.wifi.manager.WifiNetwork;

public class LinkAuthenticatingEvent extends WifiLinkEvent {

    public LinkAuthenticatingEvent(WifiNetwork network) {
        super("LinkAuthenticatingEvent", network);
    }
}
