package com.sollevel.conn.wlan.events;

import app.wifi.manager.WifiNetwork;

public class WifiKeyRequiredEvent extends WifiLinkEvent {

    public WifiKeyRequiredEvent(WifiNetwork network) {
        super("WifiKeyRequiredEvent", network);
    }
}
