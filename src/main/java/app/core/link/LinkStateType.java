package app.core.link;

import android.net.NetworkInfo;

/**
 * State of the Wi-Fi link, as the system reports it in NETWORK_STATE_CHANGED_ACTION. LINK_IDLE is
 * the link manager's own resting state between attempts.
 */
public enum LinkStateType {
    LINK_IDLE,
    LINK_SCANNING,
    LINK_CONNECTING,
    LINK_AUTHENTICATING,
    LINK_OBTAINING_IPADDR,
    LINK_CONNECTED,
    LINK_SUSPENDED,
    LINK_DISCONNECTING,
    LINK_DISCONNECTED,
    LINK_FAILED,
    LINK_BLOCKED,
    VERIFYING_POOR_LINK,
    LINK_CAPTIVE_PORTAL_CHECK,
    UNKNOWN;

    /**
     * Maps the system's detailed state; null and states without a counterpart give UNKNOWN.
     */
    public static LinkStateType fromDetailedState(NetworkInfo.DetailedState state) {
        if (state == null) {
            return UNKNOWN;
        }
        switch (state) {
            case IDLE:                  return LINK_IDLE;
            case SCANNING:              return LINK_SCANNING;
            case CONNECTING:            return LINK_CONNECTING;
            case AUTHENTICATING:        return LINK_AUTHENTICATING;
            case OBTAINING_IPADDR:      return LINK_OBTAINING_IPADDR;
            case CONNECTED:             return LINK_CONNECTED;
            case SUSPENDED:             return LINK_SUSPENDED;
            case DISCONNECTING:         return LINK_DISCONNECTING;
            case DISCONNECTED:          return LINK_DISCONNECTED;
            case FAILED:                return LINK_FAILED;
            case BLOCKED:               return LINK_BLOCKED;
            case VERIFYING_POOR_LINK:   return VERIFYING_POOR_LINK;
            case CAPTIVE_PORTAL_CHECK:  return LINK_CAPTIVE_PORTAL_CHECK;
            default:                    return UNKNOWN;
        }
    }
}
