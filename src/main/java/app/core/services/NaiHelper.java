package app.core.services;

import android.content.Context;

import app.device.NaiBuilder;
import app.policy.ActiveProfileManager;
import app.policy.DirectoryManager;

/**
 * The user's network access identifier, built from the stored credentials in the profile's auth
 * format: from the saved ones, or from the ones entered but not yet verified.
 */
public class NaiHelper {

    public static String getFormattedNai(Context context) {
        ActiveProfileManager profile = ActiveProfileManager.getInstance(context);
        return buildNai(context, profile.getPrefix(), profile.getUserName(), profile.getDomain());
    }

    public static String getUnverifiedNai(Context context) {
        ActiveProfileManager profile = ActiveProfileManager.getInstance(context);
        return buildNai(context, profile.getUnverifiedPrefix(), profile.getUnverifiedUserName(),
                profile.getUnverifieddomain());
    }

    private static String buildNai(Context context, String prefix, String userName, String domain) {
        NaiBuilder builder = new NaiBuilder();
        builder.setCustomerPrefix(prefix);
        builder.setUserName(userName);
        builder.setDomain(domain);
        return builder.naiString(DirectoryManager.getInstance(context));
    }
}
