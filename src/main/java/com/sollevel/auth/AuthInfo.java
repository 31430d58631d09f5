package com.sollevel.auth;

/**
 * What a protocol knows about a login it made (GisLogOffInfo adds the logoff URL).
 */
public interface AuthInfo {
}
