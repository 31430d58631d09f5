package app.policy;

/**
 * One application entry of the quality profile's application list; the quality profile's reader
 * fills it.
 */
public class ApplicationEntry {
}
