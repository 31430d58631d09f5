package app.themis.kronos;

/**
 * Whether a group of pending results is to be looked up at the Themis (Kronos) server.
 */
public enum KronosState {
    use
}
