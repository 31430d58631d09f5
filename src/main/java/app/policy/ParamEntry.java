package app.policy;

/**
 * One parameter entry of the quality profile's parameter list; the quality profile's reader
 * fills it.
 */
public class ParamEntry {
}
