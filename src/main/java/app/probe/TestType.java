package app.probe;

/**
 * Kind of connection test: the full speed test or the short one.
 */
public enum TestType {
    FULL_TEST,
    MINI_TEST
}
