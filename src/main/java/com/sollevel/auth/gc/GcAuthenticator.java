package com.sollevel.auth.gc;

import android.content.Context;

import com.sollevel.auth.gis.GisAuthenticator;

/**
 * Login to a GC gateway, which speaks GIS: the same discovery, credentials post and reply as
 * GisAuthenticator.
 */
public class GcAuthenticator extends GisAuthenticator {

    public GcAuthenticator(Context context) {
        super(context, "GcAuthenticator", "OM.GcAuthenticator");
    }

    @Override
    public String getOwnerName() {
        return "GcAuthenticator";
    }
}
