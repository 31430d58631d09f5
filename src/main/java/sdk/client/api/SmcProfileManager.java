package sdk.client.api;

import android.content.Context;

/**
 * Holds the preference profile that is in force. Subclasses load the profiles of their kind and
 * choose the active one; until one is chosen getActive returns null.
 */
public class SmcProfileManager {
    protected final Context context;
    protected SmcProfile active;

    public SmcProfileManager(Context context) {
        this.context = context;
    }

    public SmcProfile getActive() {
        return active;
    }
}
