/*
 * Turns connection-layer values into integer codes for reporting, and one of them back into an
 * enum. reasonCode folds a status code, a raw error code and an optional detail object into one
 * reason code. connTypeCode, statusCode and eventCode give fixed numbers for enum constants, and
 * connModeFromCode reverses connTypeCode. The two statuses reasonCode treats specially, 127 and
 * 125, are the values statusCode gives for AUTO_DISCONNECT and PERIODIC_SERVICE_CHECK.
 * isDisconnectedCode and isConnectedCode test statusCode's values for DISCONNECTED and CONNECTED.
 * The class keeps no fields, so calls do not depend on each other or on their order.
 */
package app.autoconnect;

import com.sollevel.events.OMAvailableNetworksEvent.NetworkUpdateType;
import app.core.model.ConnectionMode;
import app.core.model.ConnectionStatus;
import core.monitor.info.DeviceStateInfo;
import core.monitor.info.ServiceCheckResult;
import core.provision.policy.Decision;

public class ErrorCodeMapper {
    // Maps a status code, a raw error code and optional detail to a reporting reason code (0 if none)
    static int reasonCode(int statusCode, int errorCode, Object detail) {
        int code = 0;
        // Status 127 overrides the error code: only detail equal to Decision.Rejected gives 109,
        // and any other detail, null included, gives 0.
        if (statusCode == 127) {
            return detail instanceof Decision && detail == Decision.Rejected ? 109 : code;
        }
        // Status 125 also ignores the error code; a ServiceCheckResult whose flag is 0 gives 128,
        // a flag of 1 gives 129, and any other flag or detail type leaves 0.
        if (statusCode == 125) {
            if (detail instanceof ServiceCheckResult) {
                ServiceCheckResult result = (ServiceCheckResult) detail;
                if (result.isUnitedServiceCheckFailure() == 0) {
                    code = 128;
                } else if (result.isUnitedServiceCheckFailure() == 1) {
                    code = 129;
                }
            }
            return code;
        }
        // All other statuses map on the error code alone, and many raw codes share one reason:
        // 17001, 17402, 17510 and 26010 all give 108, while an unlisted code such as 17000 falls
        // to default and returns 0.
        switch (errorCode) {
            case 20:
            case 50:
            case 51:
            case 52:
            case 53:
                code = 117;
                break;
            case 14407:
            case 26000:
                code = 113;
                break;
            case 17001:
            case 17402:
            case 17510:
            case 26010:
                code = 108;
                break;
            case 17050:
            case 26050:
                code = 112;
                break;
            case 17100:
            case 17505:
            case 26005:
                code = 111;
                break;
            case 17102:
            case 17504:
            case 26102:
                code = 115;
                break;
            case 17103:
            case 17300:
            case 18100:
                code = 116;
                break;
            case 17105:
                code = 103;
                break;
            case 17255:
                code = 101;
                break;
            case 17303:
                code = 120;
                break;
            case 17304:
            case 22500:
                code = 104;
                break;
            case 17503:
                code = 114;
                break;
            case 18101:
            case 23005:
                code = 102;
                break;
            case 19001:
                code = 106;
                break;
            case 19002:
                code = 107;
                break;
            case 19109:
                code = 125;
                break;
            case 19110:
                // 19110 is the only error code that reads detail: a DeviceStateInfo in power-save
                // mode gives 127, otherwise 126, and any other detail, null included, leaves 0.
                if (detail instanceof DeviceStateInfo) {
                    code = ((DeviceStateInfo) detail).isPowerSaveMode() ? 127 : 126;
                }
                break;
            case 20001:
                code = 121;
                break;
            case 20002:
                code = 122;
                break;
            case 20003:
                code = 123;
                break;
            case 20004:
                code = 124;
                break;
            case 21001:
                code = 119;
                break;
            case 21002:
            case 99999:
                code = 100;
                break;
            case 22002:
            case 22005:
            case 22101:
            case 22201:
            case 22301:
                code = 118;
                break;
            case 26001:
                code = 105;
                break;
            default:
                break;
        }
        return code;
    }

    static int connTypeCode(ConnectionMode type) {
        // Null and any mode outside the three listed, such as UNINITIALIZED, give 0, which
        // connModeFromCode maps back to UNINITIALIZED; the round trip therefore keeps OS_CONN,
        // USER_CONN and AUTO_CONN and folds everything else to UNINITIALIZED.
        if (type == null) return 0;
        switch (type) {
            case OS_CONN:    return 1;
            case USER_CONN:  return 2;
            case AUTO_CONN:  return 3;
            default:         return 0;
        }
    }

    static int statusCode(ConnectionStatus status) {
        // -1 marks null or an unlisted status and lies outside the real codes, which run 101 to
        // 131. Several statuses share a code: CONNECTING and LINK_CONNECTING both give 101, and
        // the four authentication and login phases give 108, so a code cannot always be turned
        // back into one status.
        if (status == null) return -1;
        switch (status) {
            case CONNECTING:
            case LINK_CONNECTING:            return 101;
            case OBTAINING_IP:               return 103;
            case LINK_CONNECTED:             return 102;
            case RECEIVED_IP:                return 104;
            case CHECKING_CONNECTVITY:       return 105;
            case AMION_FAILED:               return 106;
            case AUTHENTICATING:
            case PRE_AUTH:
            case PRE_AUTH_RESULT_ACTION:
            case LOGGING_IN:                 return 108;
            case LOGOUT_COMPLETED:           return 110;
            case CONNECTED_WALLED:           return 107;
            case DISCONNECTING:              return 123;
            case DISCONNECTED:               return 112;
            case CONNECTED:                  return 111;
            case WIFI_KEY_REQUIRED:          return 113;
            case WIFI_KEY_INVALID:           return 114;
            case LOGIN_FAILED:               return 129;
            case ASSOCIATION_FAILED:
            case IP_CONFIG_FAILED:           return 121;
            case CAPTCHA_PENDING:            return 115;
            case CAPTCHA_CLOSE_LOGIN_FAILED: return 119;
            case CAPTCHA_FAILED:             return 117;
            case CAPTCHA_GATEWAY_REJECTED:   return 120;
            case CAPTCHA_SUCCESS:            return 118;
            case CAPTCHA_TIMEOUT:            return 116;
            case LOGIN_SUCCESS:              return 122;
            case PRE_AMION:                  return 124;
            case PERIODIC_SERVICE_CHECK:     return 125;
            case NEED_NETWORK_TC_ACCEPT:     return 126;
            case AUTO_DISCONNECT:            return 127;
            case CHECKING_QOE:               return 128;
            case LOGGING_OUT:                return 130;
            case NETWORK_REQUEST_BLOCKED:    return 131;
            default:                         return -1;
        }
    }

    static int eventCode(NetworkUpdateType event) {
        // Null and any update type not listed give 0, so 0 means no known event.
        if (event == null) return 0;
        switch (event) {
            case ScanCompleted:         return 1;
            case ProvisionCompleted:    return 2;
            case AssessmentUpdate:      return 3;
            case ConnectionStatusUpdate:return 4;
            default:                    return 0;
        }
    }

    static ConnectionMode connModeFromCode(int code) {
        // Any code outside 1 to 3, including the 0 that connTypeCode gives for null, yields
        // UNINITIALIZED rather than null.
        switch (code) {
            case 1:  return ConnectionMode.OS_CONN;
            case 2:  return ConnectionMode.USER_CONN;
            case 3:  return ConnectionMode.AUTO_CONN;
            default: return ConnectionMode.UNINITIALIZED;
        }
    }

    // Names the values of WifiManager's WIFI_STATE_* constants
    static String wifiStateName(int state) {
        // Values outside 0 to 4 return an empty string rather than null.
        switch (state) {
            case 0:  return "WIFI_STATE_DISABLING";
            case 1:  return "WIFI_STATE_DISABLED";
            case 2:  return "WIFI_STATE_ENABLING";
            case 3:  return "WIFI_STATE_ENABLED";
            case 4:  return "WIFI_STATE_UNKNOWN";
            default: return "";
        }
    }

    static boolean isDisconnectedCode(int code) {
        // Only DISCONNECTED's code counts; DISCONNECTING (123) and AUTO_DISCONNECT (127) from
        // statusCode do not.
        return code == 112;
    }

    static boolean isConnectedCode(int code) {
        // Only CONNECTED's 111 counts; CONNECTED_WALLED maps to 107 in statusCode and so reads as
        // not connected.
        return code == 111;
    }

    public static boolean isMarkedForFHIS2Probe(WifiNetwork target) {
        // A null target gives false instead of being dereferenced.
        return target != null && target.isFhis2UserProbe();
    }
}
