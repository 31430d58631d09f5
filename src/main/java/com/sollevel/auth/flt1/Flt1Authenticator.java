package com.sollevel.auth.flt1;

import android.content.Context;

import com.sollevel.auth.gis.GisAuthenticator;

/**
 * Login to an FLT1 (in-flight) gateway, which speaks GIS without a captcha: the same discovery,
 * credentials post and reply as GisAuthenticator.
 */
public class Flt1Authenticator extends GisAuthenticator {

    public Flt1Authenticator(Context context) {
        super(context, "Flt1Authenticator", "OM.Flt1Authenticator");
    }

    @Override
    public String getOwnerName() {
        return "Flt1Authenticator";
    }
}
