package app.core.connection.prompt;

import java.util.ArrayList;
import java.util.List;

/**
 * Extras of a login-failed connection status: whether the login was rejected, whether the
 * credentials were auto-assigned, and the error codes met while failing over to other networks.
 */
public class CredentialPromptInfo {
    private final boolean loginRejected;
    private final boolean autoAssignedCredentials;
    private final List<Integer> failoverErrorList;

    /**
     * A null error list is kept as an empty one.
     */
    public CredentialPromptInfo(boolean loginRejected, boolean autoAssignedCredentials, List<Integer> failoverErrorList) {
        this.loginRejected = loginRejected;
        this.autoAssignedCredentials = autoAssignedCredentials;
        this.failoverErrorList = (failoverErrorList != null) ? failoverErrorList : new ArrayList<Integer>();
    }

    public List<Integer> getFailoverErrorList() {
        return failoverErrorList;
    }

    public boolean isAutoAssignedCredentials() {
        return autoAssignedCredentials;
    }

    public boolean isLoginRejected() {
        return loginRejected;
    }

    /**
     * The prompt is final when the login was rejected and no failover attempt is left pending
     * (no failover errors were recorded).
     */
    public boolean isFinalState() {
        return loginRejected && failoverErrorList.isEmpty();
    }
}
