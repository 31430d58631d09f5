/*
 * Builds two lookup tables that turn enum ordinals into small case numbers, one for VPN action
 * types and one for connection states, so code can switch on these enums through a plain int
 * array. Each table is sized to its enum's values().length. Mapped constants get numbers counting
 * up from 1, and every other slot stays 0. The static initializer fills both tables once, when the
 * class is initialized.
 */
package com.sollevel.demeter;

import app.core.state.ConnectionState;

import com.sollevel.events.OMVpnActionEvent;

class StateSwitchMaps {
    /**
     * START, UPDATE and END map to 1, 2 and 3.
     */
    static final int[] $SwitchMap$com$sollevel$events$OMVpnActionEvent$ActionType =
            new int[OMVpnActionEvent.VpnActionType.values().length];
    static final int[] $SwitchMap$app$core$state$ConnectionState;

    static {
        try {
            // Each assignment sits in its own try block. If a constant is missing from the enum at
            // run time, the NoSuchFieldError is caught and only that entry stays 0, instead of
            // class initialization failing.
            $SwitchMap$com$sollevel$events$OMVpnActionEvent$ActionType[OMVpnActionEvent.VpnActionType.START.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$sollevel$events$OMVpnActionEvent$ActionType[OMVpnActionEvent.VpnActionType.UPDATE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$sollevel$events$OMVpnActionEvent$ActionType[OMVpnActionEvent.VpnActionType.END.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        // Sixteen connection states are mapped, to 1 through 16 in the order listed; any other
        // constant keeps 0.
        $SwitchMap$app$core$state$ConnectionState = new int[ConnectionState.values().length];
        try {
            $SwitchMap$app$core$state$ConnectionState[ConnectionState.LINK_CONNECTING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$app$core$state$ConnectionState[ConnectionState.ASSOCIATION_FAILED.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$app$core$state$ConnectionState[ConnectionState.IP_CONFIG_FAILED.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$app$core$state$ConnectionState[ConnectionState.CONNECTED_WALLED.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$app$core$state$ConnectionState[ConnectionState.RECEIVED_IP.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$app$core$state$ConnectionState[ConnectionState.CHECKING_CONNECTVITY.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$app$core$state$ConnectionState[ConnectionState.NETWORK_REQUEST_BLOCKED.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$app$core$state$ConnectionState[ConnectionState.AMION_FAILED.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$app$core$state$ConnectionState[ConnectionState.CONNECTED.ordinal()] = 9;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$app$core$state$ConnectionState[ConnectionState.LOGGING_IN.ordinal()] = 10;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$app$core$state$ConnectionState[ConnectionState.LOGIN_SUCCESS.ordinal()] = 11;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$app$core$state$ConnectionState[ConnectionState.LOGIN_FAILED.ordinal()] = 12;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$app$core$state$ConnectionState[ConnectionState.AUTO_DISCONNECT.ordinal()] = 13;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$app$core$state$ConnectionState[ConnectionState.USER_DISCONNECT.ordinal()] = 14;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$app$core$state$ConnectionState[ConnectionState.RE_LOGIN.ordinal()] = 15;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$app$core$state$ConnectionState[ConnectionState.DISCONNECTED.ordinal()] = 16;
        } catch (NoSuchFieldError e) {}
    }
}
