package app.themis.cn;

/**
 * One cellular network whose Themis status is asked for.
 */
public class CnRequest {
    private final CellularInfo cellularNetwork;

    /**
     * A request for the same cellular network as the given one.
     */
    public CnRequest(CnRequest request) {
        this.cellularNetwork = request.cellularNetwork;
    }

    @Override
    public CnRequest clone() {
        return new CnRequest(this);
    }

    public CellularInfo getCellularNetwork() {
        return cellularNetwork;
    }
}
