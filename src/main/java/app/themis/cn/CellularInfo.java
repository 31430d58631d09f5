package app.themis.cn;

/**
 * The identity of one cellular cell: MCC, MNC, LAC and cell id for GSM/UMTS/LTE, system id,
 * network id and base station id for CDMA. A value the cell does not have is -1.
 */
public class CellularInfo {
    private final int mobileCountryCode;
    private final int mobileNetworkCode;
    private final int locationAreaCode;
    private final int cellId;
    private final int systemId;
    private final int networkId;
    private final int baseStationId;

    public CellularInfo(int mobileCountryCode, int mobileNetworkCode, int locationAreaCode, int cellId,
                        int systemId, int networkId, int baseStationId) {
        this.mobileCountryCode = mobileCountryCode;
        this.mobileNetworkCode = mobileNetworkCode;
        this.locationAreaCode = locationAreaCode;
        this.cellId = cellId;
        this.systemId = systemId;
        this.networkId = networkId;
        this.baseStationId = baseStationId;
    }

    public int getBaseStationId() {
        return baseStationId;
    }

    public int getCellId() {
        return cellId;
    }

    public int getLocationAreaCode() {
        return locationAreaCode;
    }

    public int getMobileCountryCode() {
        return mobileCountryCode;
    }

    public int getMobileNetworkCode() {
        return mobileNetworkCode;
    }

    public int getNetworkId() {
        return networkId;
    }

    public int getSystemId() {
        return systemId;
    }
}
