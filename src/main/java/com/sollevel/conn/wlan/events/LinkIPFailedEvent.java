package com.sollevel.conn.wlan.events;

import app.wifi.manager.WifiNetwork;

public class LinkIPFailedEvent extends WifiLinkEvent {

    public LinkIPFailedEvent(WifiNetwork network) {
        super("LinkIPFailedEvent", network);
    }
}
