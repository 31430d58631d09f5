package com.sollevel.events;

/**
 * Reports how the user's replacement of the activated profile ended.
 */
public class OMReplaceProfileEvent extends OMProfileChangeEvent {

    public enum ReplaceProfileState {COMPLETE, ABORTED}

    private final ReplaceProfileState replaceProfileState;

    public OMReplaceProfileEvent(ReplaceProfileState replaceProfileState) {
        this.replaceProfileState = replaceProfileState;
    }

    public ReplaceProfileState getReplaceProfileState() {
        return replaceProfileState;
    }
}
