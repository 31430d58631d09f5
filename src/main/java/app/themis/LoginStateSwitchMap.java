package app.themis;

import app.core.state.ConnectionState;

/**
 * Maps login states to the case indices used when switching on them.
 */
class LoginStateSwitchMap {
    /**
     * Indexed by ordinal; states not listed keep 0. Each entry catches NoSuchFieldError, so a
     * missing constant leaves the others set.
     */
    static final int[] loginStateMap = new int[ConnectionState.values().length];

    static {
        try {
            loginStateMap[ConnectionState.LOGIN_SUCCESS.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            loginStateMap[ConnectionState.CONNECTED.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            loginStateMap[ConnectionState.LOGIN_FAILED.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
