/*
 * Holds two lookup tables indexed by enum ordinal, one for AccessType and one for
 * UsageLimit.LimitType. Each listed constant gets a fixed case number counting up from 1.
 */
package com.sollevel.auth;

import app.core.model.AccessType;
import base.app.util.UsageLimit;

// maps enum ordinals to switch case indexes
class AuthSwitchMap {
    /**
     * Sized to the enum's constant count, so every ordinal is a valid index. Constants not
     * assigned below, such as Unknown, stay 0. Example: X8021's slot holds 5 whatever X8021's
     * ordinal is.
     */
    static final int[] accessTypeSwitchMap = new int[AccessType.values().length];
    static final int[] limitTypeSwitchMap;

    static {
        // Each assignment has its own NoSuchFieldError guard, so a constant missing from the enum
        // at run time skips only its own entry and class initialisation still completes.
        try {
            accessTypeSwitchMap[AccessType.GIS.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            accessTypeSwitchMap[AccessType.CG.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            accessTypeSwitchMap[AccessType.GC.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            accessTypeSwitchMap[AccessType.PRP1.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            accessTypeSwitchMap[AccessType.X8021.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            accessTypeSwitchMap[AccessType.FLT2.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            accessTypeSwitchMap[AccessType.FLT1.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            accessTypeSwitchMap[AccessType.DS.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            accessTypeSwitchMap[AccessType.FHIS.ordinal()] = 9;
        } catch (NoSuchFieldError e) {}
        try {
            accessTypeSwitchMap[AccessType.FHIS2.ordinal()] = 10;
        } catch (NoSuchFieldError e) {}
        limitTypeSwitchMap = new int[UsageLimit.LimitType.values().length];
        try {
            limitTypeSwitchMap[UsageLimit.LimitType.Time.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            limitTypeSwitchMap[UsageLimit.LimitType.Volume.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
    }
}
