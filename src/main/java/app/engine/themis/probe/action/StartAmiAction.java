package app.engine.themis.probe.action;

import app.core.model.AccessType;
import app.wifi.manager.WifiNetwork;

import com.sollevel.statemachine.Payload;

/**
 * Payload of a probe's "am I online" check: the network and its access type.
 */
public class StartAmiAction extends Payload {
    private final WifiNetwork network;
    private final AccessType accessType;

    public StartAmiAction(WifiNetwork network, AccessType accessType) {
        this.network = network;
        this.accessType = accessType;
    }
}
