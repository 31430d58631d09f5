/*
 * Runnable that logs the call and then asks the helper's hotspot to upload its logs, skipping the
 * upload when the hotspot is null.
 */
package com.sollevel.auth.devicescape;

import com.sollevel.jsonlog.logger.JsonLogger;

class DSUploadLogsTask implements Runnable
{
    final DSHelper helper;

    DSUploadLogsTask(DSHelper helper) {
        super();
        this.helper = helper;
    }

    @Override
    public void run()
    {
        JsonLogger.i("OM.DSHelper", new Object[]{"Calling hotspotUploadLogs"});
        if (helper.hotspot != null)
        {
            helper.hotspot.hotspotUploadLogs();
        }
    }
}
