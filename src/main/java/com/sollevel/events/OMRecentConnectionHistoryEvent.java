package com.sollevel.events;

import app.policy.ConnectionRecord;

/**
 * This event carries the information about the recent connection(s) made
 */

public class OMRecentConnectionHistoryEvent extends OMEvent {

    private ConnectionRecord connectionRecord;

    /**
     * Stores the record as given, so a null record is kept and returned unchanged by the getter.
     */
    public OMRecentConnectionHistoryEvent(ConnectionRecord connectionRecord) {
    	
        this.connectionRecord = connectionRecord;
        
        
    }

    public ConnectionRecord getConnectionRecord() {
    	
        return this.connectionRecord;
    }
}
