package app.wifi.mds;

import app.core.model.ConnectionStatus;
import app.core.model.NetworkType;

import connection.ConnectionRecord;

/**
 * The mobile data network the device is on: its operator, its network class (e.g. "4G") and
 * whether it is roaming.
 */
public class MdsNetworkInfo extends ConnectionRecord {

    private final String simOperatorName;
    private final String networkClass;
    private final boolean roaming;

    public MdsNetworkInfo(String simOperatorName, String networkClass, boolean roaming) {
        super(NetworkType.MDS);
        this.simOperatorName = simOperatorName;
        this.networkClass = networkClass;
        this.roaming = roaming;
        setConnectionStatus(ConnectionStatus.CONNECTED);
    }

    public String getSimOperatorName() {
        return simOperatorName;
    }

    public String getNetworkClass() {
        return networkClass;
    }

    public boolean isRoaming() {
        return roaming;
    }
}
