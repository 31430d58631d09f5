package com.sollevel.auth.cg;

import android.content.Context;

import com.sollevel.auth.gis.GisAuthenticator;

/**
 * Login to a CG gateway, which speaks GIS: the same discovery, credentials post and reply as
 * GisAuthenticator.
 */
public class CgAuthenticator extends GisAuthenticator {

    public CgAuthenticator(Context context) {
        super(context, "CgAuthenticator", "OM.CgAuthenticator");
    }

    @Override
    public String getOwnerName() {
        return "CgAuthenticator";
    }
}
