package com.sollevel.auth;

import android.content.Context;

import app.device.StringUtils;
import app.policy.DirectoryManager;

/**
 * Whether the profile allows ISEEL, the encrypted form of the credentials: the engine
 * configuration must support it and carry the server's public key.
 */
class IseelPolicy {

    private static IseelPolicy instance;

    private final Context context;

    private IseelPolicy(Context context) {
        this.context = context;
    }

    static synchronized IseelPolicy getInstance(Context context) {
        if (instance == null) {
            instance = new IseelPolicy(context);
        }
        return instance;
    }

    boolean isISEELEnabled() {
        DirectoryManager dirMgr = DirectoryManager.getInstance(context);
        return dirMgr.getProfileISEELSupported() && !StringUtils.isNullOrEmpty(dirMgr.getISEELPublicKey());
    }
}
