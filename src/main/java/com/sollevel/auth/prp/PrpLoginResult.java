/*
 * Holds a login key, an API config that the constructor leaves null, and its own LinkedList of
 * entries. The entries are copied from the given list, so later changes to the caller's list do
 * not show here.
 */
package com.sollevel.auth.prp;

import app.policy.AuthConfig;
import inflight.policy.AuthServicePolicy;
import com.sollevel.auth.LoginRequest;

import java.util.LinkedList;
import java.util.List;

/**
 * A LoginRequest that also carries a list of entries
 */
public class PrpLoginResult extends LoginRequest
{
    public final String key;
    public final List<AuthConfig.Entry> entries = new LinkedList<>();

    public AuthServicePolicy.Api config;

    public PrpLoginResult(String key, List<AuthConfig.Entry> list)
    {
        this.key = key;
        // A null list throws NullPointerException here.
        entries.addAll(list);
    }
}
