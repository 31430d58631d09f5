package app.types;

/**
 * How the active profile got its credentials: assigned by the account activation, or entered by
 * the user.
 */
public enum CredentialType {
    AUTO_ASSIGNED,
    USER_DEFINED
}
