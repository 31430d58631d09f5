package com.sollevel.aca;

/**
 * The requests the ACA migration sends for the user: the e-mail step, and a retry with the
 * credentials a roaming-server user entered again.
 */
public enum AcaRequestType {
    SendEmail,
    RsUserRetry
}
