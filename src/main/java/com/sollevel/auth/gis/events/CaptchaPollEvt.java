package com.sollevel.auth.gis.events;

import com.sollevel.auth.captcha.adapter.CaptchaPollAdapter;
import com.sollevel.statemachine.Payload;
import com.sollevel.statemachine.StateMachineEvent;

/**
 * Starts polling for the result of a captcha. The polling state reads a PollPayload: the one a
 * subclass puts into payload, or the adapter when one is set.
 */
public class CaptchaPollEvt extends StateMachineEvent {

    protected CaptchaPollAdapter adapter;

    public CaptchaPollEvt(String name) {
        super(name);
    }

    @Override
    public Payload getPayload() {
        return adapter != null ? adapter : payload;
    }
}
