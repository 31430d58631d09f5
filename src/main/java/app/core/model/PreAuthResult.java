package app.core.model;

/**
 * Verdict of the pre-authentication check: proceed to login, stay associated behind the walled
 * garden, or disconnect.
 */
public enum PreAuthResult {
    PROCEED,
    ASSOCIATE,
    DISCONNECT
}
