package app.core.link;

import android.net.wifi.SupplicantState;

/**
 * State of the Wi-Fi supplicant, one constant for each state of the system's SupplicantState.
 */
public enum SupplicantStateType {
    DISCONNECTED,
    INTERFACE_DISABLED,
    INACTIVE,
    SCANNING,
    AUTHENTICATING,
    ASSOCIATING,
    ASSOCIATED,
    FOUR_WAY_HANDSHAKE,
    GROUP_HANDSHAKE,
    COMPLETED,
    DORMANT,
    UNINITIALIZED,
    INVALID;

    /**
     * Maps the system's supplicant state by name; null and unknown states give INVALID.
     */
    public static SupplicantStateType fromSupplicantState(SupplicantState state) {
        if (state == null) {
            return INVALID;
        }
        try {
            return valueOf(state.name());
        } catch (IllegalArgumentException e) {
            return INVALID;
        }
    }
}
