package app.wifi.core.auth;

/**
 * User name and password that the user entered for one network, used instead of the stored
 * profile credentials when connecting to it.
 */
public class Credential2 {

    private final String username;
    private final String password;

    public Credential2(String username, String password) {
        this.username = username;
        this.password = password;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }
}
