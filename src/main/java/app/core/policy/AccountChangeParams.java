package app.core.policy;

/**
 * What the user changed on the account screen, carried by OMAccountChangeEvent to the engine and
 * to analytics.
 */
public class AccountChangeParams {

    /**
     * Where the account screen was opened from.
     */
    public enum LaunchSource {
        SETTINGS, DIALOG_PROMPT, NOTIFICATION
    }

    public boolean usernameChanged;
    public boolean passwordChanged;
    public boolean domainChanged;
    public boolean prefixChanged;
    public boolean credentialsChanged;
    public boolean hasUsername;
    public boolean hasPassword;
    public boolean emailDomain;
    public boolean savePassword;
    /**
     * True when the change was not started by the user.
     */
    public boolean autoTrigger;
    public LaunchSource launchSource;
}
