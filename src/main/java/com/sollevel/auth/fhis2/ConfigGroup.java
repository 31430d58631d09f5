package com.sollevel.auth.fhis2;

import com.sollevel.auth.LoginRequest;

import java.util.LinkedList;
import java.util.List;

/**
 * Holds a named group of FHISConfig entries as a LoginRequest; the list starts empty and flagged
 * starts false.
 */
public final class ConfigGroup extends LoginRequest{
    public final List<FHISConfig> configs;
    public final String name;
    public boolean flagged;

    public ConfigGroup(String name) {
        this.configs = new LinkedList<>();
        this.flagged = false;
        this.name = name;
    }
}
