package com.sollevel.conn.wlan.events;

import app.wifi.manager.WifiNetwork;

public class LinkAssociationFailedEvent extends WifiLinkEvent {

    public LinkAssociationFailedEvent(WifiNetwork network) {
        super("LinkAssociationFailedEvent", network);
    }
}
