package com.sollevel.conn.wlan.events;

import app.wifi.manager.WifiNetwork;

public class ObtainIPAddrEvent extends WifiLinkEvent {

    public ObtainIPAddrEvent(WifiNetwork network) {
        super("ObtainIPAddrEvent", network);
    }
}
