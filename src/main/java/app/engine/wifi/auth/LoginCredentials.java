package app.engine.wifi.auth;

/**
 * The credentials a probe's login uses.
 */
public class LoginCredentials {
}
