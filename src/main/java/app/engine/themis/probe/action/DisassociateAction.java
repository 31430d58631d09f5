package app.engine.themis.probe.action;

import app.core.model.AccessType;
import app.wifi.manager.WifiNetwork;

import com.sollevel.statemachine.Payload;

/**
 * Payload of the end of a probe: the network to leave, its access type, whether the app's message
 * is suppressed, and the logon URL.
 */
public class DisassociateAction extends Payload {
    private final WifiNetwork network;
    private final AccessType accessType;
    private final boolean suppressMessage;
    private final String logonUrl;

    public DisassociateAction(WifiNetwork network, AccessType accessType, boolean suppressMessage, String logonUrl) {
        this.network = network;
        this.accessType = accessType;
        this.suppressMessage = suppressMessage;
        this.logonUrl = logonUrl;
    }
}
