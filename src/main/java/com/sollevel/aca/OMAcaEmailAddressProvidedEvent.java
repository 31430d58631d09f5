package com.sollevel.aca;

import com.sollevel.events.OMEvent;

/**
 * The user entered the e-mail address under which the account is to be migrated.
 */
public class OMAcaEmailAddressProvidedEvent extends OMEvent {

    private final String emailAddress;

    public OMAcaEmailAddressProvidedEvent(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public String getEmailAddress() {
        return emailAddress;
    }
}
