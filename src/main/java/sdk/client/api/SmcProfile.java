package sdk.client.api;

/**
 * A preference profile as the SDK reports it: its id, version and name.
 */
public interface SmcProfile {
    String getID();

    String getVersion();

    String getName();
}
