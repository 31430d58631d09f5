package sdk.core.network.status;

/**
 * Extra of a CONNECTED progress event: the quality-of-experience action that the connection
 * took, and where an inherited login came from.
 */
public class QoeInfo {
    private final int qoeActionCode;
    private final String inheritSource;

    public QoeInfo(int qoeActionCode, String inheritSource) {
        this.qoeActionCode = qoeActionCode;
        this.inheritSource = inheritSource;
    }

    public int getQoeActionCode() {
        return qoeActionCode;
    }

    public String getInheritSource() {
        return inheritSource;
    }
}
