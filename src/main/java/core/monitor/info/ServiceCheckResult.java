package core.monitor.info;

/**
 * Result of a periodic service check: 0 when the check failed, 1 when it passed.
 */
public class ServiceCheckResult {

    private final int unitedServiceCheckFailure;

    public ServiceCheckResult(int unitedServiceCheckFailure) {
        this.unitedServiceCheckFailure = unitedServiceCheckFailure;
    }

    public int isUnitedServiceCheckFailure() {
        return unitedServiceCheckFailure;
    }
}
