package app.core.activation;

/**
 * How an activation (profile provisioning) was started: from the web wizard, a URL, the user's
 * entries (PIN and profile id, or e-mail), the default profile, or none of these.
 */
public enum ActivationType {
    NONE,
    WEB_WIZARD,
    URL_DRIVEN,
    USER_DRIVEN,
    PIN_PROFILEID,
    EMAIL,
    DEFAULT_ACTIVATE
}
