/*
 * Wraps one AcaMigrationManager.MigrationResponse in an OMEvent, set once in the constructor and
 * handed back unchanged by its single getter.
 */
package com.sollevel.events;

import com.sollevel.aca.AcaMigrationManager;

public class OMAcaMigrationResponseEvent
        extends OMEvent {
    private AcaMigrationManager.MigrationResponse acaMigrationResponse;

    public OMAcaMigrationResponseEvent(AcaMigrationManager.MigrationResponse acaMigrationResponse) {
        this.acaMigrationResponse = acaMigrationResponse;
    }

    public AcaMigrationManager.MigrationResponse getAcaMigrationResponse() {
        return acaMigrationResponse;
    }
}
