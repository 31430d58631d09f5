package connection.qoe;

/**
 * Extras of a connection status that the QoE handler caused. The action code is reported to the
 * status listeners as the early notification status.
 */
public class QoeAction {

    private final int qoeActionCode;

    public QoeAction(int qoeActionCode) {
        this.qoeActionCode = qoeActionCode;
    }

    public int getQoeActionCode() {
        return qoeActionCode;
    }
}
