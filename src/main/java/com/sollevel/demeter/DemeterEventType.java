package com.sollevel.demeter;

/**
 * The step of a perceptron collection that PerceptronController broadcasts and DemeterManager
 * records: a collection starts, merges a new update into the current one, restarts with a new
 * network list, or stops.
 */
public enum DemeterEventType {
    START,
    MERGE,
    RESTART,
    STOP
}
