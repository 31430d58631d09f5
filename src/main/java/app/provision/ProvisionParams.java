package app.provision;

import app.device.StringUtils;
import app.policy.ActiveProfileManager;
import app.policy.DirectoryManager;
import app.provision.ProvisionManager.ProvisionResult;

/**
 * Credentials and the auto-login choice that a caller hands to doProvision. apply() writes them
 * to the active profile; values that were not given keep what the profile already holds.
 */
public class ProvisionParams {
    private String prefix;
    private String username;
    private String domain;
    private String password;
    private boolean autoLoginSet;
    private boolean autoConnect;

    public ProvisionParams(String prefix, String username, String domain, String password, boolean autoLoginSet, boolean autoConnect) {
        this.prefix = prefix;
        this.username = username;
        this.domain = domain;
        this.password = password;
        this.autoLoginSet = autoLoginSet;
        this.autoConnect = autoConnect;
    }

    /**
     * A user name or a password counts as credentials; prefix and domain alone do not.
     */
    public boolean hasCredentials() {
        return !StringUtils.isNullOrEmpty(username) || !StringUtils.isNullOrEmpty(password);
    }

    /**
     * Writes the given credentials and the auto-login choice to the active profile.
     */
    public ProvisionResult apply(DirectoryManager directoryManager, ActiveProfileManager profile) {
        String newPrefix = prefix != null ? prefix : profile.getPrefix();
        String newUser = username != null ? username : profile.getUserName();
        String newDomain = domain != null ? domain : profile.getDomain();
        String newPassword = password != null ? password : profile.getPassword();

        if (hasCredentials()) {
            profile.setCredentials(newPrefix, newUser, newDomain, true);
            profile.setPassword(newPassword);
        }
        if (autoLoginSet) {
            profile.setAutoconnect(autoConnect);
        }
        return ProvisionResult.SUCCESS;
    }

    @Override
    public String toString() {
        // The password is never written out.
        return "prefix=" + prefix + " username=" + username + " domain=" + domain + " password=" + (password != null ? "*" : "null")
                + " autoLoginSet=" + autoLoginSet + " autoConnect=" + autoConnect;
    }
}
