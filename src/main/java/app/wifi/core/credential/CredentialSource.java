package app.wifi.core.credential;

/**
 * Credentials handed to the engine from outside the stored profile.
 */
public interface CredentialSource {

    String getDomain();

    String getPassword();

    String getPrefix();

    String getUserName();
}
