package app.autoconnect;

/**
 * {@code ConnectionStatusEvent} represents the status of a network connection and details about its connection state.
 */
public class ConnectionStatusEvent extends ConnectionEvent {

    /**
     * Immutable: all fields are final and set in the constructor.
     */
    private final int statusCode;
    private final int connectionMode;
    private final int errorCode;
    private final Object extras;

    /**
     * Protected, so outside the package only subclasses can create status events.
     */
    protected ConnectionStatusEvent(BaseNetwork network, int statusCode, int connectionMode, int errorCode, Object extras) {
        super(network);
        this.statusCode = statusCode;
        this.connectionMode = connectionMode;
        this.errorCode = errorCode;
        this.extras = extras;
    }

    /**
     * Gets the current connection error code
     */
    public int getConnectionErrorCode() {
        return errorCode;
    }

    /**
     * Gets the connection mode for the specific network
     */
    public int getConnectionMode() {
        return connectionMode;
    }

    /**
     * Gets the current status code
     */
    public int getConnectionStatusCode() {
        return statusCode;
    }

    /**
     * Gets the extras associated with this event
     */
    public Object getExtras() {
        // Untyped payload. Callers must know the expected type and cast it themselves.
        return extras;
    }

}
