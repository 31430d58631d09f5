/*
 * Carries a poll URL fixed at construction and an AmIOn entry, which is null until setAmIOnEntry
 * is called.
 */
package com.sollevel.auth.gis.payload;

import app.device.AmIOnEntry;

import com.sollevel.statemachine.Payload;

public class PollPayload extends Payload
{
    private AmIOnEntry amIOnEntry;
    private final String pollUrl;

    public PollPayload(String pollUrl) {
        this.pollUrl = pollUrl;
    }

    public AmIOnEntry getAmIOnEntry() {
        return this.amIOnEntry;
    }

    public String getPollURL() {
        return this.pollUrl;
    }

    public void setAmIOnEntry(AmIOnEntry amIOnEntry) {
        this.amIOnEntry = amIOnEntry;
    }
}
