package app.policy.model;

import java.util.HashMap;

/**
 * A plain HashMap of NetworkRecord by string key that adds no behaviour.
 */
public class NetworkRecordMap extends HashMap<String, NetworkRecord> {}
