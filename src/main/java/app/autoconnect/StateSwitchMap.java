/*
 * Fills three static lookup tables, each an int array indexed by the ordinal of an enum constant,
 * that give each listed constant a case number starting at 1. The tables are filled once, by the
 * field initializer and the static block, when the class is first initialized. The fields are
 * final, but that stops only reassignment, not writes to the array cells. Every assignment sits in
 * its own try block catching NoSuchFieldError, so a constant absent from the enum at run time
 * leaves just that cell 0 while the rest are still filled. Constants not listed also read 0, the
 * default for a new int array.
 */
package app.autoconnect;

import com.sollevel.events.OMAvailableNetworksEvent.NetworkUpdateType;
import app.core.model.ConnectionMode;
import app.core.model.ConnectionStatus;

// Enum switch tables used by ErrorCodeMapper
class StateSwitchMap {
    /**
     * Sized from ConnectionMode.values(), so every ordinal is a valid index. Unlike the other two
     * tables, it is created in its declaration, which runs before the static block.
     */
    static final int[] $SwitchMap$core$connection$ConnectionMode = new int[ConnectionMode.values().length];
    /**
     * Assigned in the static block. Its numbers are positions in this table, not eventCode's
     * reporting codes: ProvisionCompleted is 4 here, while eventCode returns 2 for it.
     */
    static final int[] $SwitchMap$com$sollevel$events$OMAvailableNetworksEvent$NetworkUpdateType;
    /**
     * Its 35 case numbers follow the order of the case list in ErrorCodeMapper.statusCode, from
     * CONNECTING as 1 to NETWORK_REQUEST_BLOCKED as 35; they are indices, not the 101 to 131 codes
     * statusCode returns.
     */
    static final int[] $SwitchMap$core$connection$ConnectionStatus;

    static {
        // Catching NoSuchFieldError here leaves the OS_CONN cell 0 if that constant is missing and
        // lets initialization go on. An uncaught error in a static initializer would leave the
        // whole class unusable.
        try {
            // The numbers 1 to 3 match what connTypeCode returns for the same three modes.
            $SwitchMap$core$connection$ConnectionMode[ConnectionMode.OS_CONN.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$core$connection$ConnectionMode[ConnectionMode.USER_CONN.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$core$connection$ConnectionMode[ConnectionMode.AUTO_CONN.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        // This table must be created before the writes below, because its field has no
        // initializer.
        $SwitchMap$com$sollevel$events$OMAvailableNetworksEvent$NetworkUpdateType = new int[NetworkUpdateType.values().length];
        try {
            $SwitchMap$com$sollevel$events$OMAvailableNetworksEvent$NetworkUpdateType[NetworkUpdateType.ScanCompleted.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$sollevel$events$OMAvailableNetworksEvent$NetworkUpdateType[NetworkUpdateType.ConnectionStatusUpdate.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$sollevel$events$OMAvailableNetworksEvent$NetworkUpdateType[NetworkUpdateType.AssessmentUpdate.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$sollevel$events$OMAvailableNetworksEvent$NetworkUpdateType[NetworkUpdateType.ProvisionCompleted.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$core$connection$ConnectionStatus = new int[ConnectionStatus.values().length];
        try {
            // CONNECTING and LINK_CONNECTING get separate numbers here, 1 and 2, although
            // statusCode gives both 101, so this table keeps every listed status distinct.
            $SwitchMap$core$connection$ConnectionStatus[ConnectionStatus.CONNECTING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$core$connection$ConnectionStatus[ConnectionStatus.LINK_CONNECTING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$core$connection$ConnectionStatus[ConnectionStatus.OBTAINING_IP.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$core$connection$ConnectionStatus[ConnectionStatus.LINK_CONNECTED.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$core$connection$ConnectionStatus[ConnectionStatus.RECEIVED_IP.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$core$connection$ConnectionStatus[ConnectionStatus.CHECKING_CONNECTVITY.ordinal()] = 6;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$core$connection$ConnectionStatus[ConnectionStatus.AMION_FAILED.ordinal()] = 7;
        } catch (NoSuchFieldError e) {
        }
        try {
            // AUTHENTICATING through LOGGING_IN get 8 to 11 one by one, while statusCode collapses
            // all four into 108.
            $SwitchMap$core$connection$ConnectionStatus[ConnectionStatus.AUTHENTICATING.ordinal()] = 8;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$core$connection$ConnectionStatus[ConnectionStatus.PRE_AUTH.ordinal()] = 9;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$core$connection$ConnectionStatus[ConnectionStatus.PRE_AUTH_RESULT_ACTION.ordinal()] = 10;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$core$connection$ConnectionStatus[ConnectionStatus.LOGGING_IN.ordinal()] = 11;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$core$connection$ConnectionStatus[ConnectionStatus.LOGOUT_COMPLETED.ordinal()] = 12;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$core$connection$ConnectionStatus[ConnectionStatus.CONNECTED_WALLED.ordinal()] = 13;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$core$connection$ConnectionStatus[ConnectionStatus.DISCONNECTING.ordinal()] = 14;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$core$connection$ConnectionStatus[ConnectionStatus.DISCONNECTED.ordinal()] = 15;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$core$connection$ConnectionStatus[ConnectionStatus.CONNECTED.ordinal()] = 16;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$core$connection$ConnectionStatus[ConnectionStatus.WIFI_KEY_REQUIRED.ordinal()] = 17;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$core$connection$ConnectionStatus[ConnectionStatus.WIFI_KEY_INVALID.ordinal()] = 18;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$core$connection$ConnectionStatus[ConnectionStatus.LOGIN_FAILED.ordinal()] = 19;
        } catch (NoSuchFieldError e) {
        }
        try {
            // ASSOCIATION_FAILED and IP_CONFIG_FAILED stay distinct here as 20 and 21, though
            // statusCode gives both 121.
            $SwitchMap$core$connection$ConnectionStatus[ConnectionStatus.ASSOCIATION_FAILED.ordinal()] = 20;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$core$connection$ConnectionStatus[ConnectionStatus.IP_CONFIG_FAILED.ordinal()] = 21;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$core$connection$ConnectionStatus[ConnectionStatus.CAPTCHA_PENDING.ordinal()] = 22;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$core$connection$ConnectionStatus[ConnectionStatus.CAPTCHA_CLOSE_LOGIN_FAILED.ordinal()] = 23;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$core$connection$ConnectionStatus[ConnectionStatus.CAPTCHA_FAILED.ordinal()] = 24;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$core$connection$ConnectionStatus[ConnectionStatus.CAPTCHA_GATEWAY_REJECTED.ordinal()] = 25;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$core$connection$ConnectionStatus[ConnectionStatus.CAPTCHA_SUCCESS.ordinal()] = 26;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$core$connection$ConnectionStatus[ConnectionStatus.CAPTCHA_TIMEOUT.ordinal()] = 27;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$core$connection$ConnectionStatus[ConnectionStatus.LOGIN_SUCCESS.ordinal()] = 28;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$core$connection$ConnectionStatus[ConnectionStatus.PRE_AMION.ordinal()] = 29;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$core$connection$ConnectionStatus[ConnectionStatus.PERIODIC_SERVICE_CHECK.ordinal()] = 30;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$core$connection$ConnectionStatus[ConnectionStatus.NEED_NETWORK_TC_ACCEPT.ordinal()] = 31;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$core$connection$ConnectionStatus[ConnectionStatus.AUTO_DISCONNECT.ordinal()] = 32;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$core$connection$ConnectionStatus[ConnectionStatus.CHECKING_QOE.ordinal()] = 33;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$core$connection$ConnectionStatus[ConnectionStatus.LOGGING_OUT.ordinal()] = 34;
        } catch (NoSuchFieldError e) {
        }
        try {
            // This is the last entry; any ConnectionStatus constant not listed in this block reads
            // 0 from this table.
            $SwitchMap$core$connection$ConnectionStatus[ConnectionStatus.NETWORK_REQUEST_BLOCKED.ordinal()] = 35;
        } catch (NoSuchFieldError e) {
        }
    }
}
