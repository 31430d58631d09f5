/*
 * Supplies the ad ID helper with the application context that AidRecordManager stored during
 * getInstance.
 */
package com.sollevel.aid;

import base.ads.identifier.client.ContextProvider;

class AdIdContextProvider implements ContextProvider {
    final AdIdUploadTask task;

    AdIdContextProvider(AdIdUploadTask task) {
        this.task = task;
    }

    @Override
    public Object getContext() {
        return AidRecordManager.appContext;
    }

}
