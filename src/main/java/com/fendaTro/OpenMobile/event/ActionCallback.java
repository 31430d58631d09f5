package com.fendaTro.OpenMobile.event;

/**
 * Lets an action report that it has finished.
 */
interface ActionCallback {
    /** Fired when the action was executed. */
    void actionExecuted();
}
