package app.device;

import android.content.Context;

import app.policy.ActiveProfileManager;

import connection.Credentials;

/**
 * Checks on the user's stored credentials.
 */
public final class CredentialUtils {

    /**
     * Set when the credentials were changed and still need the banner's check.
     */
    private static volatile boolean credChangedForBanner = false;

    private CredentialUtils() {
    }

    /**
     * True when the active profile holds both a user name and a password.
     */
    public static boolean areCredentialsSet(Context context) {
        ActiveProfileManager apm = ActiveProfileManager.getInstance(context);
        return !StringUtils.isNullOrEmpty(apm.getUserName()) && !StringUtils.isNullOrEmpty(apm.getPassword());
    }

    /**
     * True when the given credentials hold both a user name and a password.
     */
    public static boolean areCredentialsSet(Context context, Credentials credentials) {
        return credentials != null && !StringUtils.isNullOrEmpty(credentials.getUsername())
                && !StringUtils.isNullOrEmpty(credentials.getPassword());
    }

    /**
     * A user name carries its domain as "user@domain" or "DOMAIN\\user".
     */
    public static boolean isDomainPresent(String userName) {
        return userName != null && (userName.indexOf('@') > 0 || userName.indexOf('\\') > 0);
    }

    public static boolean hasCredentialsChanged() {
        return credChangedForBanner;
    }

    public static void setCredChangedForBanner(boolean changed) {
        credChangedForBanner = changed;
    }
}
