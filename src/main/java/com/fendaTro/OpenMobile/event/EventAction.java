/*
 * Base for event actions. It holds the name, scope, owning config and synchronous flag, all fixed
 * at construction, plus a mutable aborted flag that subclasses and listeners in this package may
 * set.
 */
package com.fendaTro.OpenMobile.event;

abstract class EventAction implements EventAction2 {
    protected final String      name;
    protected final ActionScope scope;

    protected final ConfigOwner store;
    protected       boolean     aborted = false;

    private   final boolean     synchronous;

    public EventAction(String name, ActionScope scope, ConfigOwner store, boolean isSync) {
        this.name = name;
        this.scope = scope;

        this.store = store;

        this.synchronous = isSync;
    }

    public String getName() {
        return name;
    }
    public ActionScope getScope() {
        return scope;
    }
    public ConfigOwner getStore() { return store; }

    @Override
    public boolean isAborted() { return aborted; }
    @Override
    public boolean isSynchronous() { return this.synchronous; }
    /**
     * Subclasses call this to report completion; a null callback is allowed and is simply skipped.
     */
    protected void onCompleted(ActionCallback callback) {
        if(null != callback) {
            callback.actionExecuted();
        }
    }
}
