/*
 * Runnable that asks the helper's hotspot to disconnect, logs the returned code and passes it on
 * to sendLogoutStatus; if an exception is thrown, only its message is logged.
 */
package com.sollevel.auth.devicescape;

import com.sollevel.jsonlog.logger.JsonLogger;

class DSDisconnectTask implements Runnable
{
    final DSHelper helper;

    DSDisconnectTask(DSHelper helper) {
        super();
        this.helper = helper;
    }

    @Override
    public void run()
    {
        try {
            int retVal = helper.hotspot.hotspotDisconnect();
            JsonLogger.i("OM.DSHelper", new Object[]{"hotspotDisconnect result=", retVal});
            helper.sendLogoutStatus(retVal);
        } catch (Exception e) {
            JsonLogger.e("OM.DSHelper", e.getMessage());
        }
    }

}
