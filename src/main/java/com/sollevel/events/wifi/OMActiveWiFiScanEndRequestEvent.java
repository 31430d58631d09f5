package com.sollevel.events.wifi;

import com.sollevel.events.OMEvent;

/**
 * Ends the periodic scanning that an OMActiveWiFiScanRequestEvent with an interval started.
 */
public class OMActiveWiFiScanEndRequestEvent extends OMEvent {
}
