package com.sollevel.events;

/**
 * The user tapped one of the app's buttons (or menu entries); analytics counts the taps.
 */
public class OMButtonTappedEvent extends OMEvent {

    public enum ButtonAction {
        TAKE_A_TOUR,
        SENDLOG,
        USAGEMETER,
        SPEED_TEST,
        HOTSPOT_FINDER,
        MANUAL_PROFILE_UPDTATE,
        SPEED_TEST_START,
        SPEED_TEST_CANCEL,
        SPEED_TEST_RESTART,
        SNOOZE,
        DONT_NOTIFY,
        VERIFY_NOW_BUTTON
    }

    private final ButtonAction buttonTapped;

    public OMButtonTappedEvent(ButtonAction buttonTapped) {
        this.buttonTapped = buttonTapped;
    }

    public ButtonAction getButtonTapped() {
        return buttonTapped;
    }
}
