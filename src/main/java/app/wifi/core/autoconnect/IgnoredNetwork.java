package app.wifi.core.autoconnect;

import app.autoconnect.BaseNetwork;

/**
 * A network whose connection events the screens leave alone.
 */
public abstract class IgnoredNetwork extends BaseNetwork {

    protected IgnoredNetwork(String networkType) {
        super(networkType);
    }
}
