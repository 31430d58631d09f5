package com.sollevel.conn.wlan.events;

import app.wifi.manager.WifiNetwork;

public class LinkAuthenticationFailed extends WifiLinkEvent {

    public LinkAuthenticationFailed(WifiNetwork network) {
        super("LinkAuthenticationFailed", network);
    }
}
