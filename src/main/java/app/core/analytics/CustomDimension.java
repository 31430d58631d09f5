package app.core.analytics;

/**
 * The custom dimensions of the analytics hits. Each has a fixed slot, counted from 1 in the order
 * listed here.
 */
public enum CustomDimension {
    Client_ID,
    Profile_ID,
    Install_ID,
    Activation_Params,
    Account_Params,
    Connection_Params,
    Credential_State,
    Extra_Params,
    Usage_Limit,
    User_Preferences,
    IGNORE_BATTERY_OPTIMIZATIONS;

    /**
     * The slot of this dimension: Client_ID is 1, Profile_ID 2, and so on.
     */
    public int index() {
        return ordinal() + 1;
    }
}
