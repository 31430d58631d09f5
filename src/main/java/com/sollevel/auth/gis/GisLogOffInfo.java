/*
 * Authentication info that also exposes a log-off URL.
 */
package com.sollevel.auth.gis;

import com.sollevel.auth.AuthInfo;

public interface GisLogOffInfo extends AuthInfo
{
    String getLogOffURL();
}
