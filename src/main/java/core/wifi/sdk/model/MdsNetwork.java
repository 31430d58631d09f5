package core.wifi.sdk.model;

import app.autoconnect.BaseNetwork;
import app.wifi.mds.MdsNetworkInfo;

/**
 * The mobile data network as the screens see it.
 */
public class MdsNetwork extends BaseNetwork {

    private String mdsNetworkType = "";
    private String operatorName = "";
    private boolean roaming = false;

    private MdsNetwork() {
        super("mds");
    }

    public MdsNetwork(MdsNetworkInfo info) {
        super("mds");
        mdsNetworkType = info.getNetworkClass();
        operatorName = info.getSimOperatorName();
        roaming = info.isRoaming();
    }

    /**
     * The class of the mobile network, e.g. "4G".
     */
    public String getMdsNetworkType() {
        return mdsNetworkType;
    }

    @Override
    public MdsNetwork copy() {
        MdsNetwork copy = new MdsNetwork();
        copy.mdsNetworkType = mdsNetworkType;
        copy.operatorName = operatorName;
        copy.roaming = roaming;
        return copy;
    }

    @Override
    public MdsNetwork clone() {
        return copy();
    }

    @Override
    public String toString() {
        return "MDS<" + operatorName + ":" + mdsNetworkType + (roaming ? "(ROAMING)" : "") + ">";
    }
}
