package base.core.auth.openaccess;

import app.core.model.AccessType;

import com.sollevel.auth.NaiCredentialBuilder;

/**
 * Open access networks are the Devicescape ones: the hotspot library logs in to them with its own
 * accounts, not with the user's.
 */
public class OpenAccessUtil {

    /**
     * True for a network whose directory record names the Devicescape access procedure; false
     * without a record.
     */
    public static boolean isOpenAccess(NaiCredentialBuilder authRecord) {
        return authRecord != null && authRecord.getAuthMethod() == AccessType.DS;
    }
}
