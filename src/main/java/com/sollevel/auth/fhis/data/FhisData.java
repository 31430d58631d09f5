package com.sollevel.auth.fhis.data;

/**
 * The FHIS configuration of one network, as FhisDataStore returns it.
 */
public interface FhisData {
}
